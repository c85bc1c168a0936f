// Stand-in for the host platform: what the asset editor shows of a property.
package atg.remote.assetmanager.editor.model;

public class PropertyState {
  private PropertyDescriptorState mDescriptor;
  private Object mValue;

  public PropertyDescriptorState getDescriptor() {
    return mDescriptor;
  }

  public void setDescriptor(PropertyDescriptorState pDescriptor) {
    mDescriptor = pDescriptor;
  }

  public Object getValue() {
    return mValue;
  }

  public void setValue(Object pValue) {
    mValue = pValue;
  }
}
