// Stand-in for the host platform: the catalog tools over the product catalog. A catalog's
// "rootCategories" are its top categories, a category's "parentCategory" its parent, a site's
// "defaultCatalog" its catalog.
package atg.commerce.catalog.custom;

import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CustomCatalogTools {
  private Repository mCatalog;

  public Repository getCatalog() {
    return mCatalog;
  }

  public void setCatalog(Repository pCatalog) {
    mCatalog = pCatalog;
  }

  public RepositoryItem findCatalogItem(String pCatalogId) throws RepositoryException {
    return pCatalogId == null ? null : mCatalog.getItem(pCatalogId, "catalog");
  }

  /** @return the category's ancestors, root first, or an empty list when it is not reachable in pCatalog */
  public List<RepositoryItem> getAncestors(RepositoryItem pCategory, RepositoryItem pCatalog) {
    List<RepositoryItem> ancestors = new ArrayList<>();
    for (RepositoryItem parent = parent(pCategory); parent != null; parent = parent(parent))
      ancestors.add(0, parent);
    RepositoryItem root = ancestors.isEmpty() ? null : ancestors.get(0);
    if (pCatalog == null || !((Collection) pCatalog.getPropertyValue("rootCategories")).contains(root))
      ancestors.clear();
    return ancestors;
  }

  private static RepositoryItem parent(RepositoryItem pCategory) {
    return (RepositoryItem) pCategory.getPropertyValue("parentCategory");
  }

  public RepositoryItem getCatalogForSite(RepositoryItem pSite) {
    return (RepositoryItem) pSite.getPropertyValue("defaultCatalog");
  }
}
