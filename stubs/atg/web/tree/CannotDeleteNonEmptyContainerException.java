// Stand-in for the host platform: a tree item that still has children cannot be deleted.
package atg.web.tree;

public class CannotDeleteNonEmptyContainerException extends TreeException {
  public CannotDeleteNonEmptyContainerException(String pMessage) {
    super(pMessage);
  }
}
