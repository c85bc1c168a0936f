// Stand-in for the host platform: the request's project context, which the host keeps among the
// request's components; none outside a project.
package atg.epub.servlet;

import atg.servlet.DynamoHttpServletRequest;

public class VersioningLayerTools {
  public static final String PROJECT_CONTEXT = "/atg/epub/servlet/ProjectContext";

  public ProjectContext getProjectContext(DynamoHttpServletRequest pRequest) {
    return pRequest == null ? null : (ProjectContext) pRequest.resolveName(PROJECT_CONTEXT);
  }
}
