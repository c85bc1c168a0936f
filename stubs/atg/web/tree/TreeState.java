// Stand-in for the host platform: a session's browse tree state.
package atg.web.tree;

public class TreeState {
  private TreeDefinition mTreeDefinition;

  public TreeDefinition getTreeDefinition() {
    return mTreeDefinition;
  }

  public void setTreeDefinition(TreeDefinition pTreeDefinition) {
    mTreeDefinition = pTreeDefinition;
  }
}
