package atg.web.service;

import atg.nucleus.GenericService;
import atg.service.asset.AssetWrapper;
import atg.web.tree.TreeNode;

/**
 * This class implements StyleFinder interface for assets.
 * A tree node's own style is returned when it has one.
 * Otherwise empty string is returned.
 */ 
public class FacetTreeStyleFinder extends GenericService implements StyleFinder {
    /**
     * Class version string
     */
    public static String CLASS_VERSION =
        "$Id: //product/DCS-UI/version/10.0.3/search/src/classes/atg/web/service/FacetTreeStyleFinder.java#2 $$Change: 651448 $";
  
    /**
     * Returns a node style
     *
     * @param pNode the node to find the style.
     * @return the node style, or an empty string
     */
    public String getStyle(TreeNode pNode, String pKey) {
        // The key is ignored; the style comes only from the node itself, so it is whatever the
        // factory last set on it.
        String style = pNode.getStyle();
      
        // Null is mapped to an empty string so callers never receive null from this finder.
        return style != null ? style : "";
    }
  
    /**
     * Returns an asset style
     *
     * @param pAsset the asset to find the style
     * @return always an empty string
     */
    public String getStyle(AssetWrapper pAsset, String pKey) {
        // Assets carry no style here, so every asset and key yields an empty string.
        return "";
    }
  
    /**
     * Returns an asset style
     *
     * @param pAssetURI the URI of the asset to find the style
     * @return always an empty string
     */
    public String getStyle(String pAssetURI, String pKey) {
        return "";
    }
}
