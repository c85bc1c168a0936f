// Stand-in for the host platform: asset URIs, "atgrep:/<repository>/<item type>/<id>".
package atg.web.assetmanager;

import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;

public class Utils {
  public static String getAssetURI(RepositoryItem pItem) throws RepositoryException {
    return "atgrep:/" + pItem.getRepository().getRepositoryName() + "/"
        + pItem.getItemDescriptor().getItemDescriptorName() + "/" + pItem.getRepositoryId();
  }
}
