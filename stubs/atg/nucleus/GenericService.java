// Stand-in for the host platform: a service's logging. Errors go to standard error; no service
// here is set to log debug messages.
package atg.nucleus;

public class GenericService {
  public boolean isLoggingDebug() {
    return false;
  }

  public boolean isLoggingError() {
    return true;
  }

  public void logDebug(String pMessage) {
    System.err.println("**** debug\t" + getClass().getSimpleName() + "\t" + pMessage);
  }

  public void logError(Throwable pError) {
    logError(String.valueOf(pError), pError);
  }

  /**
   * Only the message is printed; the platform's logger also logs pError itself.
   */
  public void logError(String pMessage, Throwable pError) {
    System.err.println("**** error\t" + getClass().getSimpleName() + "\t" + pMessage);
  }
}
