// Stand-in for the host platform: a form error.
package atg.droplet;

import javax.servlet.ServletException;

public class DropletException extends ServletException {
  public DropletException(String pMessage) {
    super(pMessage);
  }
}
