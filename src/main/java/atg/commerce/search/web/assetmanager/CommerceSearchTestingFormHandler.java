/*
 * Prepares and adjusts searches run from the asset management search test form against a commerce
 * catalog. A selected category id is kept in the form's value properties. Whenever that id is set,
 * selected or cleared, it is looked up in the merchandising catalog repository to get a display
 * name. Before each search, preSearch limits the facet search tools to catalogs of the search site
 * or of no site. In cooperative or category mode it also sets the site's default catalog, the
 * category and whether only deployed assets count. preApplyFacetChanges picks a category that
 * holds every result when changed facets are applied, and getFacetSources parses the response's
 * facet source.
 */
package atg.commerce.search.web.assetmanager;

import atg.commerce.catalog.custom.CustomCatalogTools;
import atg.commerce.search.refinement.CommerceFacetSourceGenerator;
import atg.commerce.search.refinement.custom.CustomCatalogFacetSearchTools;
import atg.core.util.StringUtils;
import atg.droplet.DropletException;
import atg.multisite.SiteManager;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.Repository;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryView;
import atg.search.routing.command.search.SelectConfigMapping;
import atg.search.web.assetmanager.SearchTestingFormHandler;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.servlet.ServletException;
import javax.xml.transform.TransformerException;

/**
 * Commerce-specific form handler for the Asset Management Search UI.
 */
public class CommerceSearchTestingFormHandler extends 
  SearchTestingFormHandler {
  
  public static final String CLASS_VERSION =
    "$Id: //product/DCS-UI/version/10.0.3/search/src/classes/atg/commerce/search/web/assetmanager/CommerceSearchTestingFormHandler.java#2 $$Change: 651448 $";

  /**
   * Display name of the chosen category; set only by prepareCategoryName and left null by clear,
   * by a missing id, by a stale id or by a lookup failure.
   */
  protected String mCategoryName;

  /**
   * Repository queried for catalog and category items; if it is not injected, preSearch and
   * prepareCategoryName fail inside their try blocks and only log the error.
   */
  protected Repository mMerchandisingProductCatalogRepository;

  //-----------------------------------------------------------------------------
  /**
   * @return The category associated with this search session.
   */
  public String getCategoryName () {
    return mCategoryName;
  }

  //-----------------------------------------------------------------------------
  /**
   * @return the repository to access the close category/product items
   */
  public Repository getMerchandisingProductCatalogRepository() {
    return mMerchandisingProductCatalogRepository;
  }

  /**
   * @param pMerchandisingProductCatalogRepository - the close category/product repository bean to
   * inject
   */
  public void setMerchandisingProductCatalogRepository(
      Repository pMerchandisingProductCatalogRepository) {
    mMerchandisingProductCatalogRepository = pMerchandisingProductCatalogRepository;
  }

  /**
   * Stores the given category id and refreshes the category name.
   */
  public void setPreloadedCategoryId(String pId) {
    // Stores the id under the property manager's category id name, which is where
    // prepareCategoryName reads it back.
    setValueProperty(mPropertyManager.getSearchTestCategoryIdPropertyName(), pId);
    prepareCategoryName();
  }

  /* (non-Javadoc)
   * @see atg.search.web.assetmanager.SearchTestingFormHandler#setRepositoryId(java.lang.String)
   */
  @Override
  public void setRepositoryId(String pId) {
    super.setRepositoryId(pId);
    // A null id is still passed to the base class, but the category name is not refreshed and
    // keeps its previous value.
    if (pId == null) {
      return;
    }
    prepareCategoryName();
  }

  /*
   * (non-Javadoc)
   * @see atg.search.web.assetmanager.SearchTestingFormHandler#preSearch
   * (atg.servlet.DynamoHttpServletRequest, atg.servlet.DynamoHttpServletResponse)
   */
  @Override
  protected void preSearch(DynamoHttpServletRequest pRequest, 
                           DynamoHttpServletResponse pResponse) throws ServletException, 
                                                                       IOException {
   super.preSearch(pRequest, pResponse);

   CustomCatalogFacetSearchTools facetSearchTools = 
     (CustomCatalogFacetSearchTools) getCurrentFacetSearchTools();
   String siteId = getSearchSite();
   Set<String> catalogIds = new HashSet<String>();
   // The catalog restriction applies only when cross-site search is off and a site is known;
   // otherwise catalogIds stays empty.
   if (!isAllowCrossSiteSearch() && !StringUtils.isEmpty(siteId)) {

     try {
       // catalogs assigned to this site or to no site at all
       RepositoryView view = getMerchandisingProductCatalogRepository().getView("catalog");
       QueryBuilder qb = view.getQueryBuilder();
       // Catalogs qualify if their siteIds contain the search site or if siteIds is empty (count
       // equals 0); both comparisons use EQUALS and are joined by OR.
       RepositoryItem[] catalogs = view.executeQuery(qb.createOrQuery(
         new Query[]{qb.createComparisonQuery(qb.createConstantQueryExpression(siteId), 
                                        qb.createPropertyQueryExpression("siteIds"), QueryBuilder.EQUALS), 
                     qb.createComparisonQuery(qb.createConstantQueryExpression(0), 
                                        qb.createCountQueryExpression(qb.createPropertyQueryExpression("siteIds")), QueryBuilder.EQUALS)}));
       if (catalogs != null && catalogs.length > 0) {
         for (RepositoryItem catalog : catalogs) {
           catalogIds.add(catalog.getRepositoryId());
         }
       }
     }
     catch (Exception ex) {
       if (isLoggingError ()) {
         logError (ex.getMessage(), ex);
       }
     }
   }
   // Set on every search, even with an empty array, so a restriction from an earlier search does
   // not carry over.
   facetSearchTools.setCatalogIds(catalogIds.toArray(new String[catalogIds.size()]));
    
    
    // If we're doing the Cooperative logic, then additional preparation of the
    // search request object is required.
    if ("cooperative".equals(mCategoryAndSearchTextMode) ||
        "category".equals(mSearchInputMode)) {
      
      // We need to set the catalog id!
      if (!StringUtils.isEmpty(siteId)) {
        try {
          RepositoryItem site = SiteManager.getSiteManager().getSite(siteId);
          // The default catalog comes from the site through CustomCatalogTools; a null site result
          // leaves the catalog id untouched, and a failure is only logged.
          RepositoryItem defaultCatalog = ((CustomCatalogTools) facetSearchTools.getCatalogTools()).getCatalogForSite(site);
          if (null != defaultCatalog) {
            facetSearchTools.setCatalogId(defaultCatalog.getRepositoryId());
          }
        }
        catch (Exception ex) {
          if (isLoggingError ()) {
            logError (ex.getMessage(), ex);
          }
        }
      }
      
      String categoryId;
      // When changed facets are being applied, the category determined from the facets replaces
      // the one entered in the form.
      if (mApplyChangedFacets) {
        categoryId = mDeterminedCategoryId;
      }
      else {
        categoryId = (String) getValueProperty(mPropertyManager.getSearchTestCategoryIdPropertyName());
        // An empty form value becomes null, so the tools receive no category rather than a blank
        // id.
        if (StringUtils.isEmpty(categoryId)) {
          categoryId = null;
        }
      }

      facetSearchTools.setCategoryId(categoryId);

      // Force that only deployed assets are considered when doing a non-test search.
      getQueryFormHandler().setForceDeployedOnlyAssets(
        !mTestEnvironmentModel.isTestingMode());
    }
  }
  
  
  @Override
  protected void clear () {
    // The cached name is dropped before the base class clears its own state.
    mCategoryName = null;
    super.clear();
  }


  //-----------------------------------------------------------------------------
  /**
   * Refreshes the category name for the currently selected category id.
   */
  public boolean handleSelectCategory (DynamoHttpServletRequest pRequest, 
                                       DynamoHttpServletResponse pResponse) throws ServletException, 
                                                                                   IOException {
    prepareCategoryName();
    return true;
  }


  //-----------------------------------------------------------------------------
  /**
   * Extends the base version to refresh the category name as well.
   *
   * @see atg.search.web.assetmanager.SearchTestingFormHandler#handleClear
   */
  @Override
  public boolean handleClear (DynamoHttpServletRequest pRequest, 
                              DynamoHttpServletResponse pResponse) throws ServletException, 
                                                                          IOException {
    // The category name is rebuilt from the id as it stands before the base handleClear runs.
    handleSelectCategory(pRequest, pResponse);
    return super.handleClear(pRequest, pResponse);
  }

  private void prepareCategoryName () {
    // Reset first so that every early return and any caught exception leave no stale name behind.
    mCategoryName = null;

    try {
      String catId = 
        (String)getValueProperty(mPropertyManager.getSearchTestCategoryIdPropertyName());
      if (catId == null || catId.length() == 0) {
        return;
      }

      RepositoryItem categoryRepositoryItem = 
        mMerchandisingProductCatalogRepository.getItem(catId, "category");
      // The id no longer matches a category item, so it is removed from the form and a form error
      // built from the bundle message is reported.
      if (categoryRepositoryItem == null) {
        setValueProperty(mPropertyManager.getSearchTestCategoryIdPropertyName(), 
                         null);
        String msg = 
          mMultiBundleFormatter.format("searchTestFolderFormHandler.error.outOfDateSavedItems.category");
        addFormException(new DropletException(msg));
        return;
      }
      mCategoryName = categoryRepositoryItem.getItemDisplayName();
    }
    catch (Exception ex) {
      if (isLoggingError ()) {
        logError (ex.getMessage(), ex);
      }
    }
  }

  /**
   * Returns null unless the facet tools, the response, its refinements, the refinement source and
   * the source text are all present; otherwise returns the list built by the generator's
   * parseSource.
   */
  public List getFacetSources() 
    throws TransformerException  
  {
    List result = null;
    CustomCatalogFacetSearchTools commerceFacetSearchTools = (CustomCatalogFacetSearchTools)getCurrentFacetSearchTools();
    
    if ((commerceFacetSearchTools != null) &&
        (getSearchResponse() != null) && 
        (getSearchResponse().getRefinements() != null) &&
        (getSearchResponse().getRefinements().getSource() != null))
    {
      CommerceFacetSourceGenerator commerceFacetSourceGenerator = 
        commerceFacetSearchTools.getFacetSourceGenerator();
      
      String facetSource = getSearchResponse().getRefinements().getSource().getSource();
      // This is a safety precaution.  If no facetSources exist, then the search returns
      // null in this field.  So this whole section may not be executed.
      if (facetSource != null)
      {
        result = commerceFacetSourceGenerator.parseSource(facetSource);
      }
    }
    
    return result;
  }
  

   protected void preApplyFacetChanges (DynamoHttpServletRequest pRequest,
       DynamoHttpServletResponse pResponse) {
     // override the categoryId if it was modified by facet change
     CustomCatalogFacetSearchTools facetSearchTools = (CustomCatalogFacetSearchTools)getCurrentFacetSearchTools ();
     // Cleared first, so if facets are not applied, or no category holds every result, the search
     // runs without a category.
     facetSearchTools.setCategoryId(null);
     if (mApplyChangedFacets) {
       // check if this search is on all items
       List determinedCategories = getSearchResponse().getRefinements().getSelectConfig().getMappings();
       int totalItemsCount =  getSearchResponse().getRefinements().getSelectConfig().getTotal();
       List<String> categoriesContainAllItems = new ArrayList<String>();
      
       for (Object category : determinedCategories) {
         // A mapping whose count equals the total holds every result, and the "$map" entry is
         // skipped. For example, with a total of 40 and mappings A:40, B:12 and $map:40, only A is
         // collected.
         if (totalItemsCount ==  ((SelectConfigMapping)category).getCount() && 
             !((SelectConfigMapping)category).getMappingValue().equals("$map")) {
           categoriesContainAllItems.add(((SelectConfigMapping)category).getMappingValue());
         }
       }
      
       if (categoriesContainAllItems.size () > 0 ) {
         // Only the last entry of the list returned by reorderCategories becomes the category id;
         // the size is checked again because that list may come back empty.
         categoriesContainAllItems = ((CustomCatalogFacetSearchTools)getCurrentFacetSearchTools ()).reorderCategories(categoriesContainAllItems);
         if (categoriesContainAllItems.size() > 0) {
           facetSearchTools.setCategoryId (categoriesContainAllItems.get(categoriesContainAllItems.size() - 1));
         }
       }
      
     } else {
       // Without applied facet changes, the refine configuration XML is removed from the outgoing
       // search request.
       mSearchRequest.setRefineConfigXml(null);
     }
   }
}
