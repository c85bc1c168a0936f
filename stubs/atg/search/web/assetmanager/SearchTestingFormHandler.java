// Stand-in for the host platform: the search testing form and, in place of the search server, a
// small search over the product catalog's products: a product matches when its display name holds
// the question text, and is kept to the facet tools' catalogs and category when they are set. The
// response has the number of results, one SelectConfigMapping per category of the results (a
// product counts in its categories and their ancestors) and the request's refine config XML as
// the source of its refinements.
package atg.search.web.assetmanager;

import atg.commerce.search.refinement.custom.CustomCatalogFacetSearchTools;
import atg.core.i18n.MultiBundleFormatter;
import atg.droplet.DropletException;
import atg.nucleus.GenericService;
import atg.repository.Query;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.search.routing.command.search.SelectConfigMapping;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletException;

public class SearchTestingFormHandler extends GenericService {
  protected PropertyManager mPropertyManager = new PropertyManager();
  protected MultiBundleFormatter mMultiBundleFormatter;
  protected String mCategoryAndSearchTextMode;
  protected String mSearchInputMode;
  protected boolean mApplyChangedFacets;
  protected String mDeterminedCategoryId;
  protected TestEnvironmentModel mTestEnvironmentModel = new TestEnvironmentModel();
  protected SearchRequest mSearchRequest = new SearchRequest();
  private final QueryFormHandler mQueryFormHandler = new QueryFormHandler();
  private SearchResponse mSearchResponse;
  private CustomCatalogFacetSearchTools mFacetSearchTools;
  private Repository mSearchTestRepository;
  private String mSearchSite;
  private boolean mAllowCrossSiteSearch;
  private final Map<String, Object> mValues = new HashMap<>();
  private final List<DropletException> mFormExceptions = new ArrayList<>();

  public static class PropertyManager {
    public String getSearchTestCategoryIdPropertyName() {
      return "categoryId";
    }
  }

  public static class TestEnvironmentModel {
    private boolean mTestingMode;

    public boolean isTestingMode() {
      return mTestingMode;
    }

    public void setTestingMode(boolean pTestingMode) {
      mTestingMode = pTestingMode;
    }
  }

  public static class SearchRequest {
    private String mQuestion = "";
    private String mRefineConfigXml;

    public void setQuestion(String pQuestion) {
      mQuestion = pQuestion;
    }

    public String getRefineConfigXml() {
      return mRefineConfigXml;
    }

    public void setRefineConfigXml(String pRefineConfigXml) {
      mRefineConfigXml = pRefineConfigXml;
    }
  }

  public static class QueryFormHandler {
    private boolean mForceDeployedOnlyAssets;

    public boolean isForceDeployedOnlyAssets() {
      return mForceDeployedOnlyAssets;
    }

    public void setForceDeployedOnlyAssets(boolean pForceDeployedOnlyAssets) {
      mForceDeployedOnlyAssets = pForceDeployedOnlyAssets;
    }
  }

  public static class SearchResponse {
    private final Refinements mRefinements;

    SearchResponse(Refinements pRefinements) {
      mRefinements = pRefinements;
    }

    public Refinements getRefinements() {
      return mRefinements;
    }
  }

  public static class Refinements {
    private final SelectConfig mSelectConfig;
    private final Source mSource;

    Refinements(SelectConfig pSelectConfig, Source pSource) {
      mSelectConfig = pSelectConfig;
      mSource = pSource;
    }

    public SelectConfig getSelectConfig() {
      return mSelectConfig;
    }

    public Source getSource() {
      return mSource;
    }
  }

  public static class SelectConfig {
    private final int mTotal;
    private final List<SelectConfigMapping> mMappings;

    SelectConfig(int pTotal, List<SelectConfigMapping> pMappings) {
      mTotal = pTotal;
      mMappings = pMappings;
    }

    public int getTotal() {
      return mTotal;
    }

    public List<SelectConfigMapping> getMappings() {
      return mMappings;
    }
  }

  public static class Source {
    private final String mSource;

    Source(String pSource) {
      mSource = pSource;
    }

    public String getSource() {
      return mSource;
    }
  }

  public void setMultiBundleFormatter(MultiBundleFormatter pMultiBundleFormatter) {
    mMultiBundleFormatter = pMultiBundleFormatter;
  }

  public void setCategoryAndSearchTextMode(String pMode) {
    mCategoryAndSearchTextMode = pMode;
  }

  public void setSearchInputMode(String pMode) {
    mSearchInputMode = pMode;
  }

  public void setApplyChangedFacets(boolean pApplyChangedFacets) {
    mApplyChangedFacets = pApplyChangedFacets;
  }

  public TestEnvironmentModel getTestEnvironmentModel() {
    return mTestEnvironmentModel;
  }

  public SearchRequest getSearchRequest() {
    return mSearchRequest;
  }

  public QueryFormHandler getQueryFormHandler() {
    return mQueryFormHandler;
  }

  public SearchResponse getSearchResponse() {
    return mSearchResponse;
  }

  public CustomCatalogFacetSearchTools getCurrentFacetSearchTools() {
    return mFacetSearchTools;
  }

  public void setFacetSearchTools(CustomCatalogFacetSearchTools pFacetSearchTools) {
    mFacetSearchTools = pFacetSearchTools;
  }

  public void setSearchTestRepository(Repository pSearchTestRepository) {
    mSearchTestRepository = pSearchTestRepository;
  }

  public String getSearchSite() {
    return mSearchSite;
  }

  public void setSearchSite(String pSearchSite) {
    mSearchSite = pSearchSite;
  }

  public boolean isAllowCrossSiteSearch() {
    return mAllowCrossSiteSearch;
  }

  public void setAllowCrossSiteSearch(boolean pAllowCrossSiteSearch) {
    mAllowCrossSiteSearch = pAllowCrossSiteSearch;
  }

  public Object getValueProperty(String pName) {
    return mValues.get(pName);
  }

  public void setValueProperty(String pName, Object pValue) {
    mValues.put(pName, pValue);
  }

  public void addFormException(DropletException pException) {
    mFormExceptions.add(pException);
  }

  public List<DropletException> getFormExceptions() {
    return mFormExceptions;
  }

  /** Opens a saved search test (a "searchTest" item): its values fill the form. */
  public void setRepositoryId(String pId) {
    if (pId == null)
      return;
    try {
      RepositoryItem test = mSearchTestRepository.getItem(pId, "searchTest");
      for (String name : test.getItemDescriptor().getPropertyNames())
        setValueProperty(name, test.getPropertyValue(name));
    } catch (RepositoryException e) {
      logError(e);
    }
  }

  protected void preSearch(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
      throws ServletException, IOException {
  }

  protected void preApplyFacetChanges(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse) {
  }

  protected void clear() {
    mValues.clear();
    mSearchResponse = null;
    mDeterminedCategoryId = null;
  }

  public boolean handleSearch(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
      throws ServletException, IOException {
    preSearch(pRequest, pResponse);
    try {
      search();
    } catch (RepositoryException e) {
      addFormException(new DropletException(e.getMessage()));
    }
    return mFormExceptions.isEmpty();
  }

  /** Searches again in the category that preApplyFacetChanges determined. */
  public boolean handleApplyFacetChanges(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
      throws ServletException, IOException {
    preApplyFacetChanges(pRequest, pResponse);
    mDeterminedCategoryId = getCurrentFacetSearchTools().getCategoryId();
    return handleSearch(pRequest, pResponse);
  }

  public boolean handleClear(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
      throws ServletException, IOException {
    clear();
    return true;
  }

  private void search() throws RepositoryException {
    CustomCatalogFacetSearchTools tools = getCurrentFacetSearchTools();
    Repository catalog = tools.getCatalogTools().getCatalog();
    Set<Object> catalogRoots = new LinkedHashSet<>();
    for (String catalogId : tools.getCatalogIds())
      catalogRoots.addAll((Collection) catalog.getItem(catalogId, "catalog").getPropertyValue("rootCategories"));
    Map<String, Integer> counts = new LinkedHashMap<>();
    int total = 0;
    for (RepositoryItem product : catalog.getView("product").executeQuery(new Query(item -> true))) {
      Set<RepositoryItem> categories = new LinkedHashSet<>();
      for (Object category : (Collection) product.getPropertyValue("categories"))
        for (RepositoryItem c = (RepositoryItem) category; c != null; c = (RepositoryItem) c.getPropertyValue("parentCategory"))
          categories.add(c);
      // The question is matched as a case-insensitive substring of the display name, so the
      // default empty question matches every product; the host's form hands the question to the
      // search server instead.
      if (product.getItemDisplayName().toLowerCase().contains(mSearchRequest.mQuestion.toLowerCase())
          && (tools.getCatalogIds().length == 0 || categories.stream().anyMatch(catalogRoots::contains))
          && (tools.getCategoryId() == null || categories.stream().anyMatch(c -> c.getRepositoryId().equals(tools.getCategoryId())))) {
        total++;
        categories.forEach(c -> counts.merge(c.getRepositoryId(), 1, Integer::sum));
      }
    }
    List<SelectConfigMapping> mappings = new ArrayList<>();
    counts.forEach((id, count) -> mappings.add(new SelectConfigMapping(id, count)));
    String source = mSearchRequest.getRefineConfigXml();
    mSearchResponse = new SearchResponse(new Refinements(new SelectConfig(total, mappings), source == null ? null : new Source(source)));
  }
}
