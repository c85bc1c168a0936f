// Stand-in for the host platform: the project (workspace) that a request works in.
package atg.epub.servlet;

public class ProjectContext {
  private final Object mProject;

  public ProjectContext(Object pProject) {
    mProject = pProject;
  }

  public Object getProject() {
    return mProject;
  }
}
