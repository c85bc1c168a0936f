// Stand-in for the host platform: messages by key from a list of resource bundles; the first
// bundle that holds the key gives the message, and an unknown key is its own message.
package atg.core.i18n;

import atg.servlet.DynamoHttpServletRequest;

import java.util.ResourceBundle;

public class MultiBundleFormatter {
  private String[] mBundleNames = {};

  public void setBundleNames(String[] pBundleNames) {
    mBundleNames = pBundleNames;
  }

  public String format(String pKey) {
    for (String name : mBundleNames) {
      ResourceBundle bundle = ResourceBundle.getBundle(name);
      if (bundle.containsKey(pKey))
        return bundle.getString(pKey);
    }
    return pKey;
  }

  public String format(String pKey, DynamoHttpServletRequest pRequest) {
    return format(pKey);
  }
}
