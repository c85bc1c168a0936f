// Stand-in for the host platform: which session component holds the browse tree state for the
// assets of each repository.
package atg.web.tree;

import java.util.Map;

public class TreeRegistry {
  private Map<String, String> mSessionTreeComponentNames;

  public void setSessionTreeComponentNames(Map<String, String> pNamesByRepository) {
    mSessionTreeComponentNames = pNamesByRepository;
  }

  /** @param pAssetURI "atgrep:/repository/type/id" */
  public String getSessionTreeComponentName(String pAssetURI) {
    return mSessionTreeComponentNames.get(pAssetURI.split("/")[1]);
  }
}
