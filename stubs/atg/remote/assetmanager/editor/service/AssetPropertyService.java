// Stand-in for the host platform: a service that the asset editor calls for one kind of property.
package atg.remote.assetmanager.editor.service;

import atg.beans.DynamicPropertyDescriptor;
import atg.remote.assetmanager.editor.model.PropertyState;
import atg.remote.assetmanager.editor.model.PropertyUpdate;
import atg.web.viewmapping.MappedPropertyView;

public interface AssetPropertyService {
  PropertyState createPropertyState(AssetEditorInfo pEditorInfo, DynamicPropertyDescriptor pPropertyDescriptor,
      MappedPropertyView pPropertyView);

  void applyPropertyUpdate(AssetEditorInfo pEditorInfo, PropertyUpdate pUpdate);

  void validatePropertyUpdate(AssetEditorInfo pEditorInfo, PropertyUpdate pUpdate);

  boolean isModifiedPropertyUpdate(AssetEditorInfo pEditorInfo, PropertyUpdate pUpdate);

  Object createAssetPropertyServiceData(DynamicPropertyDescriptor pDescriptor);
}
