// Stand-in for the host platform: a service's logging. Errors go to standard error; debug is off
// unless set.
package atg.nucleus;

public class GenericService {
  private boolean mLoggingDebug;

  public void setLoggingDebug(boolean pLoggingDebug) {
    mLoggingDebug = pLoggingDebug;
  }

  public boolean isLoggingDebug() {
    return mLoggingDebug;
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

  public void logError(String pMessage, Throwable pError) {
    System.err.println("**** error\t" + getClass().getSimpleName() + "\t" + pMessage);
  }
}
