// Stand-in for the host platform: a property of an item type as the asset editor describes it.
package atg.beans;

public class DynamicPropertyDescriptor {
  private final String mName;
  private final String mDisplayName;
  private final Class mPropertyType;
  private final boolean mRequired;

  public DynamicPropertyDescriptor(String pName, String pDisplayName, Class pPropertyType, boolean pRequired) {
    mName = pName;
    mDisplayName = pDisplayName;
    mPropertyType = pPropertyType;
    mRequired = pRequired;
  }

  public String getName() {
    return mName;
  }

  public String getDisplayName() {
    return mDisplayName;
  }

  public Class getPropertyType() {
    return mPropertyType;
  }

  public boolean isRequired() {
    return mRequired;
  }
}
