// Stand-in for the host platform: an item type, with its properties and a super-type. A property
// declared as "name[]" is a list and "name{}" a map, both empty in a new item; "name=true" has
// the default true.
package atg.repository;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class RepositoryItemDescriptor {
  private final String mName;
  private final RepositoryItemDescriptor mSuperDescriptor;
  private final Map<String, String> mProperties = new LinkedHashMap<>();

  public RepositoryItemDescriptor(String pName, RepositoryItemDescriptor pSuperDescriptor, String... pProperties) {
    mName = pName;
    mSuperDescriptor = pSuperDescriptor;
    if (pSuperDescriptor != null)
      mProperties.putAll(pSuperDescriptor.mProperties);
    for (String property : pProperties) {
      String[] nameAndDefault = property.split("=");
      String name = nameAndDefault[0].replaceAll("\\[]|\\{}", "");
      mProperties.put(name, nameAndDefault.length > 1 ? nameAndDefault[1] : nameAndDefault[0].substring(name.length()));
    }
  }

  public String getItemDescriptorName() {
    return mName;
  }

  public RepositoryItemDescriptor getSuperDescriptor() {
    return mSuperDescriptor;
  }

  public boolean hasProperty(String pName) {
    return mProperties.containsKey(pName);
  }

  public Set<String> getPropertyNames() {
    return mProperties.keySet();
  }

  /** @return the value that a new item starts with */
  Object initialValue(String pName) {
    switch (mProperties.get(pName)) {
      case "[]": return new ArrayList<>();
      case "{}": return new HashMap<>();
      case "": return null;
      default: return Boolean.valueOf(mProperties.get(pName));
    }
  }
}
