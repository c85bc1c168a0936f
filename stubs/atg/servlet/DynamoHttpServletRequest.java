// Stand-in for the host platform: a request. Its own (request and session) components are looked
// up first, then the global container's.
package atg.servlet;

import atg.nucleus.Nucleus;

import java.util.HashMap;
import java.util.Map;

public class DynamoHttpServletRequest {
  private final Map<String, Object> mComponents = new HashMap<>();

  public void setAttribute(String pPath, Object pComponent) {
    mComponents.put(pPath, pComponent);
  }

  public Object resolveName(String pPath) {
    Object component = mComponents.get(pPath);
    return component != null ? component : Nucleus.getGlobalNucleus().resolveName(pPath);
  }
}
