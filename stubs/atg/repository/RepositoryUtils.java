// Stand-in for the host platform: item type checks.
package atg.repository;

public class RepositoryUtils {
  /** @return true when the item's type, or one of its super-types, has that name */
  public static boolean isTypeOfItemDesc(RepositoryItem pItem, String pDescriptorName) throws RepositoryException {
    for (RepositoryItemDescriptor d = pItem.getItemDescriptor(); d != null; d = d.getSuperDescriptor())
      if (d.getItemDescriptorName().equals(pDescriptorName))
        return true;
    return false;
  }

  /** @return true when pDescriptor is pType or one of its sub-types */
  public static boolean isTypeOfItemDesc(RepositoryItemDescriptor pDescriptor, RepositoryItemDescriptor pType) {
    for (RepositoryItemDescriptor d = pDescriptor; d != null; d = d.getSuperDescriptor())
      if (d == pType)
        return true;
    return false;
  }

  public static MutableRepositoryItem getMutableRepositoryItem(RepositoryItem pItem) {
    return pItem instanceof MutableRepositoryItem ? (MutableRepositoryItem) pItem : null;
  }
}
