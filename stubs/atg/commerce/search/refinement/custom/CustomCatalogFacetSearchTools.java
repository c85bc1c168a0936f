// Stand-in for the host platform: the facet search settings of a custom catalog search: the
// catalogs and the category that a search is kept to.
package atg.commerce.search.refinement.custom;

import atg.commerce.catalog.custom.CustomCatalogTools;
import atg.commerce.search.refinement.CommerceFacetSourceGenerator;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class CustomCatalogFacetSearchTools {
  private CustomCatalogTools mCatalogTools;
  private CommerceFacetSourceGenerator mFacetSourceGenerator;
  private String mCatalogId;
  private String[] mCatalogIds = {};
  private String mCategoryId;

  public CustomCatalogTools getCatalogTools() {
    return mCatalogTools;
  }

  public void setCatalogTools(CustomCatalogTools pCatalogTools) {
    mCatalogTools = pCatalogTools;
  }

  public CommerceFacetSourceGenerator getFacetSourceGenerator() {
    return mFacetSourceGenerator;
  }

  public void setFacetSourceGenerator(CommerceFacetSourceGenerator pFacetSourceGenerator) {
    mFacetSourceGenerator = pFacetSourceGenerator;
  }

  public String getCatalogId() {
    return mCatalogId;
  }

  public void setCatalogId(String pCatalogId) {
    mCatalogId = pCatalogId;
  }

  public String[] getCatalogIds() {
    return mCatalogIds;
  }

  public void setCatalogIds(String[] pCatalogIds) {
    mCatalogIds = pCatalogIds;
  }

  public String getCategoryId() {
    return mCategoryId;
  }

  public void setCategoryId(String pCategoryId) {
    mCategoryId = pCategoryId;
  }

  public RepositoryItem findCategory(String pCategoryId) throws RepositoryException {
    return mCatalogTools.getCatalog().getItem(pCategoryId, "category");
  }

  /** @return the categories ordered by depth, so that the most specific one is last */
  public List<String> reorderCategories(List<String> pCategoryIds) {
    List<String> ordered = new ArrayList<>(pCategoryIds);
    ordered.sort(Comparator.comparingInt(id -> {
      int depth = 0;
      try {
        for (RepositoryItem c = findCategory(id); c != null; c = (RepositoryItem) c.getPropertyValue("parentCategory"))
          depth++;
      } catch (RepositoryException e) {
      }
      return depth;
    }));
    return ordered;
  }
}
