// Stand-in for the host platform: the plain node factory. A node's type and label come from the
// item that its path names.
package atg.web.tree;

import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;

public class BasicTreeNodeFactory implements TreeNodeFactory {
  public TreeNode createNode(String pPath, TreeDefinition pTreeDefinition) throws TreeException {
    return populateNode(new TreeNode(pPath), pTreeDefinition);
  }

  /** @param pAssetURI "atgrep:/repository/type/id" */
  public TreeNode createNode(String pParentPath, String pAssetURI, TreeDefinition pTreeDefinition) throws TreeException {
    String[] uri = pAssetURI.split("/");
    return createNode(pParentPath + TreeNodeInfo.sPathEntryDivider + uri[2] + TreeNodeInfo.sPathInnerDivider + uri[3],
        pTreeDefinition);
  }

  public TreeNode populateNode(TreeNode pNode, TreeDefinition pTreeDefinition) throws TreeException {
    String entry = pNode.mPath.substring(pNode.mPath.lastIndexOf(TreeNodeInfo.sPathEntryDivider) + 1);
    pNode.mType = entry.substring(0, entry.indexOf(TreeNodeInfo.sPathInnerDivider));
    pNode.mTreeDefinition = pTreeDefinition;
    try {
      RepositoryItem item = pTreeDefinition.pathToRepItem(pNode.mPath);
      pNode.mLabel = item == null ? null : item.getItemDisplayName();
    } catch (RepositoryException e) {
      throw new TreeException(e);
    }
    return pNode;
  }
}
