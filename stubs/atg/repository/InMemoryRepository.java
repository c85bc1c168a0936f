// Stand-in for the host platform: one in-memory repository class for all of the host's
// repositories. Items are live objects: a write lands on the stored item at once, so updateItem
// has nothing left to store.
package atg.repository;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

public class InMemoryRepository implements MutableRepository {
  private final String mName;
  private final Map<String, RepositoryItemDescriptor> mDescriptors = new LinkedHashMap<>();
  private final Map<String, Item> mItems = new LinkedHashMap<>();
  private int mLastId;

  public InMemoryRepository(String pName) {
    mName = pName;
  }

  public RepositoryItemDescriptor addItemDescriptor(String pName, String pSuperName, String... pProperties) {
    RepositoryItemDescriptor descriptor = new RepositoryItemDescriptor(pName, mDescriptors.get(pSuperName), pProperties);
    mDescriptors.put(pName, descriptor);
    return descriptor;
  }

  public String getRepositoryName() {
    return mName;
  }

  public RepositoryItem getItem(String pId, String pDescriptorName) throws RepositoryException {
    Item item = mItems.get(pId);
    return item != null && RepositoryUtils.isTypeOfItemDesc(item, pDescriptorName) ? item : null;
  }

  public RepositoryItemDescriptor getItemDescriptor(String pName) {
    return mDescriptors.get(pName);
  }

  /** A view holds the items made with that very type, not those of its sub-types. */
  public RepositoryView getView(String pName) {
    // The host's view of a type also returns items of that type's sub-types, but here items of
    // sub-types are left out.
    return new RepositoryView(mItems.values().stream()
        .filter(item -> item.mDescriptor.getItemDescriptorName().equals(pName)).collect(Collectors.toList()));
  }

  public MutableRepositoryItem createItem(String pDescriptorName) throws RepositoryException {
    String id;
    // Ids here are the type name, a dash and a counter, while the host draws new ids from its id
    // generator.
    do id = pDescriptorName + "-" + ++mLastId; while (mItems.containsKey(id));
    return createItem(id, pDescriptorName);
  }

  public MutableRepositoryItem createItem(String pId, String pDescriptorName) throws RepositoryException {
    RepositoryItemDescriptor descriptor = mDescriptors.get(pDescriptorName);
    if (descriptor == null)
      throw new RepositoryException("no item type " + pDescriptorName + " in " + mName);
    return new Item(pId, descriptor);
  }

  public RepositoryItem addItem(MutableRepositoryItem pItem) throws RepositoryException {
    if (pItem.getRepository() != this || mItems.putIfAbsent(pItem.getRepositoryId(), (Item) pItem) != null)
      throw new RepositoryException("cannot add " + pItem + " to " + mName);
    return pItem;
  }

  public void updateItem(MutableRepositoryItem pItem) throws RepositoryException {
    if (pItem.getRepository() != this)
      throw new RepositoryException(pItem + " is not an item of " + mName);
  }

  public void removeItem(String pId, String pDescriptorName) throws RepositoryException {
    if (getItem(pId, pDescriptorName) == null)
      throw new RepositoryException("no " + pDescriptorName + " " + pId + " in " + mName);
    mItems.remove(pId);
  }

  private class Item implements MutableRepositoryItem {
    private final String mId;
    private final RepositoryItemDescriptor mDescriptor;
    private final Map<String, Object> mValues = new HashMap<>();

    Item(String pId, RepositoryItemDescriptor pDescriptor) {
      mId = pId;
      mDescriptor = pDescriptor;
      for (String name : pDescriptor.getPropertyNames())
        mValues.put(name, pDescriptor.initialValue(name));
    }

    public Object getPropertyValue(String pPropertyName) {
      return mValues.get(pPropertyName);
    }

    public void setPropertyValue(String pPropertyName, Object pValue) {
      mValues.put(pPropertyName, pValue);
    }

    /**
     * Always reads the property named displayName, while the host reads the property that the item
     * type names as its display property.
     */
    public String getItemDisplayName() {
      return (String) mValues.get("displayName");
    }

    public String getRepositoryId() {
      return mId;
    }

    public RepositoryItemDescriptor getItemDescriptor() {
      return mDescriptor;
    }

    public Repository getRepository() {
      return InMemoryRepository.this;
    }

    public String toString() {
      return mDescriptor.getItemDescriptorName() + ":" + mId;
    }
  }
}
