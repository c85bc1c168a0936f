// Stand-in for the host platform: the component container. The host's start registers each
// component under its path; the newest container made is the global one.
package atg.nucleus;

import java.util.HashMap;
import java.util.Map;

public class Nucleus {
  private static Nucleus sGlobalNucleus;
  private final Map<String, Object> mComponents = new HashMap<>();

  public Nucleus() {
    sGlobalNucleus = this;
  }

  public static Nucleus getGlobalNucleus() {
    return sGlobalNucleus;
  }

  public <T> T register(String pPath, T pComponent) {
    mComponents.put(pPath, pComponent);
    return pComponent;
  }

  /**
   * An unregistered path gives null here, while the platform's container would start a configured
   * component.
   */
  public Object resolveName(String pPath) {
    return mComponents.get(pPath);
  }
}
