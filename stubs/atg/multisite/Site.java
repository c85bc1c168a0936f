// Stand-in for the host platform: a site as a site context holds it.
package atg.multisite;

public class Site {
  private final String mId;

  Site(String pId) {
    mId = pId;
  }

  public String getId() {
    return mId;
  }
}
