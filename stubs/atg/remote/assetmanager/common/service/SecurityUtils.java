// Stand-in for the host platform: the asset editor's security checks. The host's security layer
// is not here, so no property is locked by it.
package atg.remote.assetmanager.common.service;

import atg.service.asset.AssetWrapper;

public class SecurityUtils {
  public static boolean isReadonlyPropertyBySecurityOnly(AssetWrapper pAsset, String pPropertyName) {
    return false;
  }
}
