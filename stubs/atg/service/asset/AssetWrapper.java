// Stand-in for the host platform: an asset as the asset editor hands it on.
package atg.service.asset;

import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.web.assetmanager.Utils;

public class AssetWrapper {
  private final RepositoryItem mAsset;

  public AssetWrapper(RepositoryItem pAsset) {
    mAsset = pAsset;
  }

  public Object getAsset() {
    return mAsset;
  }

  public String getType() {
    try {
      return mAsset.getItemDescriptor().getItemDescriptorName();
    } catch (RepositoryException e) {
      return null;
    }
  }

  public String geturi() {
    try {
      return Utils.getAssetURI(mAsset);
    } catch (RepositoryException e) {
      return null;
    }
  }
}
