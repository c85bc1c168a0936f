// Stand-in for the host platform: the asset editor's view mapping helpers. The repositories here
// are not versioned, so no reference goes from an unversioned item to a versioned one.
package atg.remote.assetmanager.common.service;

import atg.beans.DynamicPropertyDescriptor;
import atg.repository.RepositoryItemDescriptor;

public class ServiceUtils {
  public static String getPropertyDisplayName(DynamicPropertyDescriptor pDescriptor) {
    return pDescriptor.getDisplayName();
  }

  /** @return the web module of a view: its context root without the slash */
  public static String getViewMappedModuleName(String pContextRoot, String pUri) {
    return pContextRoot.replaceFirst("^/", "");
  }

  public static boolean isNonVersionedToVersionedReference(RepositoryItemDescriptor pItemDescriptor,
      DynamicPropertyDescriptor pDescriptor) {
    return false;
  }

  /** @return the view class: the last name of the view component's path */
  public static String getViewMappedViewClass(String pViewComponent) {
    return pViewComponent.substring(pViewComponent.lastIndexOf('/') + 1);
  }
}
