package atg.web.tree;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Tree node factory that applies the grayed style to nodes whose type
 * is among the grayed-text node types.
 */
public class FacetTreeNodeFactory extends BasicTreeNodeFactory {
    /**
     * Class version string
     */
    public static String CLASS_VERSION =
        "$Id: //product/DCS-UI/version/10.0.3/search/src/classes/atg/web/tree/FacetTreeNodeFactory.java#2 $$Change: 651448 $";
    
    
    /**
     * Starts empty, so no node is grayed until the list is configured; a null list also matches
     * nothing.
     */
    List mGrayedTextNodes = new ArrayList();
    /**
     * Unset by default; a matching node would then have its style set to null.
     */
    String mGrayedStyleName;

    /**
     * sets gray-text node types
     *
     * @param pGrayedTextNodes gray-text node types
     */
    public void setGrayedTextNodes(List pGrayedTextNodes) {
        mGrayedTextNodes = pGrayedTextNodes;
    }

    /**
     * @return gray-text node types
     */
    public List getGrayedTextNodes() {
        return mGrayedTextNodes;
    }

    /**
     * sets the new style name
     *
     * @param pGrayedStyleName the new style name
     */
    public void setGrayedStyleName(String pGrayedStyleName) {
        mGrayedStyleName = pGrayedStyleName;
    }

    /**
     * @return the new style name
     */
    public String getGrayedStyleName() {
        return mGrayedStyleName;
    }


    /**
     * Populates the node through the superclass and applies the grayed
     * style to it when its type is among the grayed-text node types.
     *
     * @param pNode tree node
     * @param pTreeDefinition tree definition
     * @return populated node
     * @exception TreeException tree exception
     */
    public TreeNode populateNode(TreeNode pNode, TreeDefinition pTreeDefinition)
            throws TreeException {
        // The style is applied after the superclass has populated the node, so the type is set and
        // any style the superclass assigned is overwritten for matching types.
        TreeNode node = super.populateNode(pNode, pTreeDefinition);
        //check if node is among grayed-text nodes
        applyStyle(node, getGrayedTextNodes(), getGrayedStyleName());
        return node;
    }

    /**
     * Create an asset tree node
     *
     * @param pParentPath parent path
     * @param pAssetURI asset uri
     * @param pTreeDefinition tree definition
     * @return new tree node
     * @exception TreeException tree exception
     */
    public TreeNode createNode(String pParentPath, String pAssetURI,
                                      TreeDefinition pTreeDefinition)
            throws TreeException {
        // Newly created nodes get the same check as populated ones, so grayed types are styled
        // whichever path produces the node.
        TreeNode node = super.createNode(pParentPath, pAssetURI, pTreeDefinition);
        //check if node has a type among grayed-text prop values
        applyStyle(node, getGrayedTextNodes(), getGrayedStyleName());
        return node;
    }

    /**
     * method for applying style to node
     *
     * @param pNode target node
     * @param pTypes node types for apply style
     * @param pStyleName style name
     */
    protected void applyStyle(TreeNode pNode,
                              Collection<String> pTypes, String pStyleName){
        //check if node has a type among prop values
        if (containString(pTypes, pNode.getType()))
            pNode.setStyle(pStyleName);
    }

    private boolean containString(Collection<String> pCollection, String pEqString){
        // A null type list or a null node type never matches, so such nodes keep their style.
        if (pCollection != null && pEqString != null){
            // Linear scan with equals, so duplicates are harmless and a null entry in the list
            // never matches.
            for (String type : pCollection)
                if (pEqString.equals(type))
                    return true;
        }
        return false;
    }
}
