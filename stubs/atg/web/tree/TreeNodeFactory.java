// Stand-in for the host platform: makes a tree's nodes.
package atg.web.tree;

public interface TreeNodeFactory {
  TreeNode createNode(String pPath, TreeDefinition pTreeDefinition) throws TreeException;

  TreeNode createNode(String pParentPath, String pAssetURI, TreeDefinition pTreeDefinition) throws TreeException;
}
