// Stand-in for the host platform: gives the style of a tree node or an asset.
package atg.web.service;

import atg.service.asset.AssetWrapper;
import atg.web.tree.TreeNode;

public interface StyleFinder {
  String getStyle(TreeNode pNode, String pKey);

  String getStyle(AssetWrapper pAsset, String pKey);

  String getStyle(String pAssetURI, String pKey);
}
