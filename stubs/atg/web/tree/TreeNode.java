// Stand-in for the host platform: a node of a tree, made by the tree's node factory.
package atg.web.tree;

public class TreeNode {
  final String mPath;
  String mType;
  String mLabel;
  String mStyle;
  TreeDefinition mTreeDefinition;

  public TreeNode(String pPath) {
    mPath = pPath;
  }

  public String getPath() {
    return mPath;
  }

  public String getType() {
    return mType;
  }

  public String getLabel() {
    return mLabel;
  }

  public String getStyle() {
    return mStyle;
  }

  public void setStyle(String pStyle) {
    mStyle = pStyle;
  }

  /** @return the parent node, or null for a root node; this tree has no buckets */
  public TreeNode getNonBucketParent() throws TreeException {
    String parentPath = TreeNodeInfo.getParentPath(mPath);
    return parentPath.isEmpty() ? null : mTreeDefinition.getTreeNodeFactory().createNode(parentPath, mTreeDefinition);
  }
}
