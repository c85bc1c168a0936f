// Stand-in for the host platform: how the asset editor shows a property. Only whether it is
// read-only is kept; the editor's page, not here, would show the rest.
package atg.remote.assetmanager.editor.model;

import java.util.Map;

public class PropertyDescriptorState {
  private boolean mReadOnly;

  public void setAttributes(Map pAttributes) {
  }

  public void setDisplayName(String pDisplayName) {
  }

  public void setPropertyName(String pPropertyName) {
  }

  public boolean isReadOnly() {
    return mReadOnly;
  }

  public void setReadOnly(boolean pReadOnly) {
    mReadOnly = pReadOnly;
  }

  public void setRequired(boolean pRequired) {
  }

  public void setType(String pType) {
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
