// Stand-in for the host platform: how the asset editor shows a property. It keeps each value it
// is given, for the editor to read.
package atg.remote.assetmanager.editor.model;

import java.util.Map;

public class PropertyDescriptorState {
  private Map mAttributes;
  private String mDisplayName;
  private String mPropertyName;
  private boolean mReadOnly;
  private boolean mRequired;
  private String mType;
  private boolean mLocked;
  private String mModuleName;
  private boolean mNonVersionedToVersionedReference;
  private String mViewClass;

  public Map getAttributes() {
    return mAttributes;
  }

  public void setAttributes(Map pAttributes) {
    mAttributes = pAttributes;
  }

  public String getDisplayName() {
    return mDisplayName;
  }

  public void setDisplayName(String pDisplayName) {
    mDisplayName = pDisplayName;
  }

  public String getPropertyName() {
    return mPropertyName;
  }

  public void setPropertyName(String pPropertyName) {
    mPropertyName = pPropertyName;
  }

  public boolean isReadOnly() {
    return mReadOnly;
  }

  public void setReadOnly(boolean pReadOnly) {
    mReadOnly = pReadOnly;
  }

  public boolean isRequired() {
    return mRequired;
  }

  public void setRequired(boolean pRequired) {
    mRequired = pRequired;
  }

  public String getType() {
    return mType;
  }

  public void setType(String pType) {
    mType = pType;
  }

  public boolean isLocked() {
    return mLocked;
  }

  public void setLocked(boolean pLocked) {
    mLocked = pLocked;
  }

  public String getModuleName() {
    return mModuleName;
  }

  public void setModuleName(String pModuleName) {
    mModuleName = pModuleName;
  }

  public boolean isNonVersionedToVersionedReference() {
    return mNonVersionedToVersionedReference;
  }

  public void setNonVersionedToVersionedReference(boolean pReference) {
    mNonVersionedToVersionedReference = pReference;
  }

  public String getViewClass() {
    return mViewClass;
  }

  public void setViewClass(String pViewClass) {
    mViewClass = pViewClass;
  }
}
