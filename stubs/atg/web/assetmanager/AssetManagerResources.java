// Stand-in for the host platform: the asset manager's messages, from the formatter that the host
// registers for it.
package atg.web.assetmanager;

import atg.core.i18n.MultiBundleFormatter;
import atg.nucleus.Nucleus;
import atg.servlet.DynamoHttpServletRequest;

public class AssetManagerResources {
  public static final String FORMATTER_PATH = "/atg/web/assetmanager/MultiBundleFormatter";

  public static String format(String pKey, DynamoHttpServletRequest pRequest) {
    return ((MultiBundleFormatter) Nucleus.getGlobalNucleus().resolveName(FORMATTER_PATH)).format(pKey, pRequest);
  }
}
