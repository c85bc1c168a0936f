// Stand-in for the host platform: the context of one site.
package atg.multisite;

public class SiteContext {
  private final Site mSite;

  SiteContext(Site pSite) {
    mSite = pSite;
  }

  public Site getSite() {
    return mSite;
  }
}
