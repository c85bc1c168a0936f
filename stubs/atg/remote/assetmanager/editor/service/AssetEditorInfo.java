// Stand-in for the host platform: what the asset editor tells a property service of the asset.
package atg.remote.assetmanager.editor.service;

import atg.service.asset.AssetWrapper;

public class AssetEditorInfo {
  private final AssetWrapper mAssetWrapper;

  public AssetEditorInfo(AssetWrapper pAssetWrapper) {
    mAssetWrapper = pAssetWrapper;
  }

  public AssetWrapper getAssetWrapper() {
    return mAssetWrapper;
  }
}
