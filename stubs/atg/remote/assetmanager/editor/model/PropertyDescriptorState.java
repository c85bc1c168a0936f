// Stand-in for the host platform: how the asset editor shows a property.
package atg.remote.assetmanager.editor.model;

import java.util.Map;

public class PropertyDescriptorState {
  private String mPropertyName;
  private String mDisplayName;
  private String mType;
  private boolean mReadOnly;

  public void setAttributes(Map pAttributes) {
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

  public void setRequired(boolean pRequired) {
  }

  public String getType() {
    return mType;
  }

  public void setType(String pType) {
    mType = pType;
  }

  public void setLocked(boolean pLocked) {
  }

  public void setModuleName(String pModuleName) {
  }

  public void setNonVersionedToVersionedReference(boolean pReference) {
  }

  public void setViewClass(String pViewClass) {
  }
}
