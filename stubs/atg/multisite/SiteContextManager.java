// Stand-in for the host platform: the stack of site contexts of this thread; the top one is the
// current site.
package atg.multisite;

import java.util.ArrayDeque;
import java.util.Deque;

public class SiteContextManager {
  private static final ThreadLocal<Deque<SiteContext>> sContexts = ThreadLocal.withInitial(ArrayDeque::new);

  public SiteContext getSiteContext(String pSiteId) {
    return new SiteContext(new Site(pSiteId));
  }

  public void pushSiteContext(SiteContext pContext) {
    sContexts.get().push(pContext);
  }

  public void popSiteContext(SiteContext pContext) {
    sContexts.get().remove(pContext);
  }

  public static SiteContext getCurrentSiteContext() {
    return sContexts.get().peek();
  }

  public static String getCurrentSiteId() {
    SiteContext context = getCurrentSiteContext();
    return context == null ? null : context.getSite().getId();
  }
}
