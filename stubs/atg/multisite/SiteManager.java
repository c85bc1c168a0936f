// Stand-in for the host platform: the sites, items of type "siteConfiguration" in the site
// repository.
package atg.multisite;

import atg.nucleus.Nucleus;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;

public class SiteManager {
  public static final String PATH = "/atg/multisite/SiteManager";

  private Repository mSiteRepository;
  private boolean mMultisiteEnabled;

  public static SiteManager getSiteManager() {
    return (SiteManager) Nucleus.getGlobalNucleus().resolveName(PATH);
  }

  public void setSiteRepository(Repository pSiteRepository) {
    mSiteRepository = pSiteRepository;
  }

  public boolean isMultisiteEnabled() {
    return mMultisiteEnabled;
  }

  public void setMultisiteEnabled(boolean pMultisiteEnabled) {
    mMultisiteEnabled = pMultisiteEnabled;
  }

  public RepositoryItem getSite(String pSiteId) throws RepositoryException {
    return mSiteRepository.getItem(pSiteId, "siteConfiguration");
  }
}
