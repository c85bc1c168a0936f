// Stand-in for the host platform: the asset editor's form over one repository item. The form's
// values are keyed by upper-case property names; a sub-item's values are a nested
// RepositoryFormHashtable and a list of sub-items a RepositoryFormList of them. handleCreate and
// handleUpdate call the hooks in the host's order and write the form's values to the item.
package atg.web.assetmanager.editor;

import atg.droplet.DropletException;
import atg.nucleus.GenericService;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryUtils;
import atg.repository.servlet.RepositoryFormHashtable;
import atg.repository.servlet.RepositoryFormList;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.servlet.ServletException;

public class TreeAssetRepositoryFormHandler extends GenericService {
  private MutableRepository mRepository;
  private String mItemDescriptorName;
  private String mRepositoryId;
  private MutableRepositoryItem mCreatedItem;
  private RepositoryFormHashtable mValue = new RepositoryFormHashtable(null);
  private final List<DropletException> mFormExceptions = new ArrayList<>();

  public void setRepository(MutableRepository pRepository) {
    mRepository = pRepository;
  }

  public void setItemDescriptorName(String pItemDescriptorName) {
    mItemDescriptorName = pItemDescriptorName;
  }

  /** Opens the item with that id; the form starts with no values and no errors. */
  public void setRepositoryId(String pId) {
    mRepositoryId = pId;
    mCreatedItem = null;
    mValue = new RepositoryFormHashtable(null);
    mFormExceptions.clear();
  }

  public String getRepositoryId() {
    return mRepositoryId;
  }

  /** @return the item being created, else the opened item, or null */
  public RepositoryItem getRepositoryItem() {
    try {
      return mCreatedItem != null ? mCreatedItem : mRepository.getItem(mRepositoryId, mItemDescriptorName);
    } catch (RepositoryException e) {
      return null;
    }
  }

  public Dictionary getValue() {
    return mValue;
  }

  public Object getValueProperty(String pName) {
    return mValue.get(pName.toUpperCase());
  }

  public void setValueProperty(String pName, Object pValue) {
    if (pValue == null)
      mValue.remove(pName.toUpperCase());
    else
      mValue.put(pName.toUpperCase(), pValue);
  }

  public void addFormException(DropletException pException) {
    mFormExceptions.add(pException);
  }

  public List<DropletException> getFormExceptions() {
    return mFormExceptions;
  }

  /** @return true when a value of the form differs from the item's */
  public boolean isModified() {
    RepositoryItem item = getRepositoryItem();
    for (Map.Entry<String, Object> entry : mValue.entrySet())
      if (!Objects.equals(toPropertyValue(entry.getValue()), item.getPropertyValue(propertyName(item, entry.getKey()))))
        return true;
    return false;
  }

  protected void preAddItem(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
      throws ServletException, IOException {
  }

  protected void preUpdateItem(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
      throws ServletException, IOException {
  }

  protected void postUpdateItem(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
      throws ServletException, IOException {
  }

  /** Creates a new item of the form's type from the form's values. */
  public boolean handleCreate(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
      throws ServletException, IOException {
    try {
      mCreatedItem = mRepository.createItem(mItemDescriptorName);
      preAddItem(pRequest, pResponse);
      if (mFormExceptions.isEmpty()) {
        writeValues(mCreatedItem, mValue);
        mRepositoryId = mRepository.addItem(mCreatedItem).getRepositoryId();
      }
    } catch (RepositoryException e) {
      addFormException(new DropletException(e.getMessage()));
    }
    mCreatedItem = null;
    return mFormExceptions.isEmpty();
  }

  /** Writes the form's values to the opened item. */
  public boolean handleUpdate(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
      throws ServletException, IOException {
    preUpdateItem(pRequest, pResponse);
    if (!mFormExceptions.isEmpty())
      return false;
    try {
      MutableRepositoryItem item = RepositoryUtils.getMutableRepositoryItem(getRepositoryItem());
      writeValues(item, mValue);
      mRepository.updateItem(item);
    } catch (RepositoryException e) {
      addFormException(new DropletException(e.getMessage()));
      return false;
    }
    postUpdateItem(pRequest, pResponse);
    return mFormExceptions.isEmpty();
  }

  private static void writeValues(RepositoryItem pItem, Map<String, Object> pValues) {
    for (Map.Entry<String, Object> entry : pValues.entrySet()) {
      Object value = entry.getValue();
      for (Object sub : value instanceof RepositoryFormList ? (List) value : List.of(value))
        if (sub instanceof RepositoryFormHashtable)
          writeValues(((RepositoryFormHashtable) sub).getRepositoryItem(), (RepositoryFormHashtable) sub);
      RepositoryUtils.getMutableRepositoryItem(pItem).setPropertyValue(propertyName(pItem, entry.getKey()), toPropertyValue(value));
    }
  }

  private static Object toPropertyValue(Object pFormValue) {
    if (pFormValue instanceof RepositoryFormHashtable)
      return ((RepositoryFormHashtable) pFormValue).getRepositoryItem();
    if (pFormValue instanceof RepositoryFormList) {
      List<Object> items = new ArrayList<>();
      for (Object value : (List) pFormValue)
        items.add(toPropertyValue(value));
      return items;
    }
    return pFormValue;
  }

  private static String propertyName(RepositoryItem pItem, String pKey) {
    try {
      for (String name : pItem.getItemDescriptor().getPropertyNames())
        if (name.equalsIgnoreCase(pKey))
          return name;
    } catch (RepositoryException e) {
    }
    return pKey;
  }
}
