// Stand-in for the host platform: a tree error.
package atg.web.tree;

public class TreeException extends Exception {
  public TreeException(String pMessage) {
    super(pMessage);
  }

  public TreeException(Throwable pCause) {
    super(pCause);
  }

  public TreeException(String pMessage, Throwable pCause) {
    super(pMessage, pCause);
  }
}
