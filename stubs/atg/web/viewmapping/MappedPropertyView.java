// Stand-in for the host platform: the view that the asset editor maps to a property.
package atg.web.viewmapping;

import java.util.Map;

public class MappedPropertyView {
  private final Map mAttributes;
  private final String mContextRoot;
  private final String mUri;
  private final String mViewComponent;

  public MappedPropertyView(Map pAttributes, String pContextRoot, String pUri, String pViewComponent) {
    mAttributes = pAttributes;
    mContextRoot = pContextRoot;
    mUri = pUri;
    mViewComponent = pViewComponent;
  }

  public Map getAttributes() {
    return mAttributes;
  }

  public String getContextRoot() {
    return mContextRoot;
  }

  public String getUri() {
    return mUri;
  }

  public String getViewComponent() {
    return mViewComponent;
  }
}
