// Stand-in for the host platform: one value of a search's select configuration, a category id,
// with the number of results that it holds.
package atg.search.routing.command.search;

public class SelectConfigMapping {
  private final String mMappingValue;
  private final int mCount;

  public SelectConfigMapping(String pMappingValue, int pCount) {
    mMappingValue = pMappingValue;
    mCount = pCount;
  }

  public String getMappingValue() {
    return mMappingValue;
  }

  public int getCount() {
    return mCount;
  }
}
