package example;

import atg.beans.DynamicPropertyDescriptor;
import atg.commerce.catalog.custom.CustomCatalogTools;
import atg.commerce.search.refinement.CommerceFacetSourceGenerator;
import atg.commerce.search.refinement.InheritedRefineElement;
import atg.commerce.search.refinement.custom.CustomCatalogFacetSearchTools;
import atg.commerce.search.web.CommerceSearchWebConfiguration;
import atg.commerce.search.web.assetmanager.CatalogFacetAssetFormHandler;
import atg.commerce.search.web.assetmanager.CommerceCategoryPathHelper;
import atg.commerce.search.web.assetmanager.CommerceRefineConfigFormHandler;
import atg.commerce.search.web.assetmanager.CommerceSearchTestingFormHandler;
import atg.commerce.search.web.assetmanager.Utils;
import atg.commerce.search.web.tree.FacetCustomCatalogTreeDefinition;
import atg.commerce.search.web.tree.FacetStandardCatalogTreeDefinition;
import atg.commerce.search.web.tree.SiteFacetCustomCatalogTreeDefinition;
import atg.core.i18n.MultiBundleFormatter;
import atg.epub.servlet.ProjectContext;
import atg.epub.servlet.VersioningLayerTools;
import atg.multisite.SiteContextManager;
import atg.multisite.SiteManager;
import atg.nucleus.Nucleus;
import atg.remote.assetmanager.editor.model.PropertyState;
import atg.remote.assetmanager.editor.model.PropertyUpdate;
import atg.remote.assetmanager.editor.model.RefineConfigProperties;
import atg.remote.assetmanager.editor.model.RefineConfigPropertyState;
import atg.remote.assetmanager.editor.model.RefineElementProperties;
import atg.remote.assetmanager.editor.service.AssetEditorInfo;
import atg.remote.assetmanager.editor.service.RefineConfigPropertyServiceImpl;
import atg.repository.InMemoryRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryItem;
import atg.repository.servlet.RepositoryFormHashtable;
import atg.repository.servlet.RepositoryFormList;
import atg.service.asset.AssetWrapper;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.ServletUtil;
import atg.web.assetmanager.AssetManagerResources;
import atg.web.service.FacetTreeStyleFinder;
import atg.web.tree.FacetTreeNodeFactory;
import atg.web.tree.TreeNode;
import atg.web.tree.TreeRegistry;
import atg.web.tree.TreeState;
import atg.web.tree.repository.MutableRepositoryTreeDefinition;
import atg.web.viewmapping.MappedPropertyView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * The host's part: builds the repositories and the project's components as the host's
 * configuration would, fills a small catalog and runs each job of the add-on.
 */
public class Example {
  public static final String PRODUCT_CATALOG = "/atg/commerce/catalog/ProductCatalog";
  public static final String REFINEMENT_REPOSITORY = "/atg/search/repository/RefinementRepository";
  public static final String SITE_REPOSITORY = "/atg/multisite/SiteRepository";
  public static final String SEARCH_TEST_REPOSITORY = "/atg/search/repository/SearchTestingRepository";
  public static final String WEB_CONFIGURATION = "/atg/commerce/search/web/CommerceSearchWebConfiguration";
  public static final String CATALOG_TOOLS = "/atg/commerce/catalog/CatalogTools";
  public static final String FACET_SEARCH_TOOLS = "/atg/commerce/search/refinement/CommerceFacetSearchTools";
  public static final String CATEGORY_FORM = "/atg/commerce/search/web/assetmanager/CategoryFacetFormHandler";
  public static final String CATALOG_FORM = "/atg/commerce/search/web/assetmanager/CatalogFacetFormHandler";
  public static final String REFINE_CONFIG_FORM = "/atg/commerce/search/web/assetmanager/RefineConfigFormHandler";
  public static final String SEARCH_TESTING_FORM = "/atg/commerce/search/web/assetmanager/SearchTestingFormHandler";
  public static final String CATEGORY_PATH_HELPER = "/atg/commerce/search/web/assetmanager/CategoryPathHelper";
  public static final String STANDARD_TREE = "/atg/commerce/search/web/tree/FacetStandardCatalogTreeDefinition";
  public static final String CUSTOM_TREE = "/atg/commerce/search/web/tree/FacetCustomCatalogTreeDefinition";
  public static final String SITE_TREE = "/atg/commerce/search/web/tree/SiteFacetCustomCatalogTreeDefinition";
  public static final String TREE_STATE = "/atg/commerce/search/web/tree/FacetTreeState";
  public static final String STYLE_FINDER = "/atg/web/service/FacetTreeStyleFinder";
  public static final String PROPERTY_SERVICE = "/atg/remote/assetmanager/editor/service/RefineConfigPropertyService";

  /** Builds the host: the repositories, and the project's components registered under their paths. */
  public static Nucleus build() {
    Nucleus nucleus = new Nucleus();
    InMemoryRepository catalog = nucleus.register(PRODUCT_CATALOG, new InMemoryRepository("ProductCatalog"));
    catalog.addItemDescriptor("catalog", null, "displayName", "siteIds[]", "refineConfig", "globalRefineElements[]",
        "parentCatalogRefineElements[]", "rootCategories[]");
    catalog.addItemDescriptor("category", null, "displayName", "refineConfig", "catalogRefineElementMap{}",
        "childCategories[]", "parentCategory");
    catalog.addItemDescriptor("product", null, "displayName", "categories[]");
    InMemoryRepository refinements = nucleus.register(REFINEMENT_REPOSITORY, new InMemoryRepository("RefinementRepository"));
    refinements.addItemDescriptor("refineConfig", null, "displayName", "canInheritFromGlobal", "canInheritFromCatalog",
        "canInheritFromCategory", "canChildrenInherit=true", "refineElements[]");
    refinements.addItemDescriptor("commerceRefineConfig", "refineConfig");
    refinements.addItemDescriptor("refineElement", null, "displayName", "priority", "childElements[]");
    InMemoryRepository sites = nucleus.register(SITE_REPOSITORY, new InMemoryRepository("SiteRepository"));
    sites.addItemDescriptor("siteConfiguration", null, "displayName", "defaultCatalog");
    InMemoryRepository searchTests = nucleus.register(SEARCH_TEST_REPOSITORY, new InMemoryRepository("SearchTestingRepository"));
    searchTests.addItemDescriptor("searchTest", null, "displayName", "categoryId");

    SiteManager siteManager = nucleus.register(SiteManager.PATH, new SiteManager());
    siteManager.setSiteRepository(sites);
    siteManager.setMultisiteEnabled(true);
    SiteContextManager siteContextManager = nucleus.register("/atg/multisite/SiteContextManager", new SiteContextManager());
    nucleus.register("/atg/epub/servlet/VersioningLayerTools", new VersioningLayerTools());

    CommerceSearchWebConfiguration configuration = nucleus.register(WEB_CONFIGURATION, new CommerceSearchWebConfiguration());
    configuration.setResourceBundle("atg.commerce.search.web.WebAppResources");
    configuration.setContextRoot("/CommerceSearch");
    MultiBundleFormatter formatter = nucleus.register(AssetManagerResources.FORMATTER_PATH, new MultiBundleFormatter());
    formatter.setBundleNames(new String[] {configuration.getResourceBundle()});

    CustomCatalogTools catalogTools = nucleus.register(CATALOG_TOOLS, new CustomCatalogTools());
    catalogTools.setCatalog(catalog);
    CustomCatalogFacetSearchTools facetSearchTools = nucleus.register(FACET_SEARCH_TOOLS, new CustomCatalogFacetSearchTools());
    facetSearchTools.setCatalogTools(catalogTools);
    facetSearchTools.setFacetSourceGenerator(new CommerceFacetSourceGenerator());

    for (String[] form : new String[][] {{CATEGORY_FORM, "category"}, {CATALOG_FORM, "catalog"}}) {
      CatalogFacetAssetFormHandler handler = nucleus.register(form[0], new CatalogFacetAssetFormHandler());
      handler.setRepository(catalog);
      handler.setItemDescriptorName(form[1]);
    }
    CommerceRefineConfigFormHandler refineConfigForm = nucleus.register(REFINE_CONFIG_FORM, new CommerceRefineConfigFormHandler());
    refineConfigForm.setRepository(refinements);
    refineConfigForm.setItemDescriptorName("refineConfig");
    refineConfigForm.setMultiBundleFormatter(formatter);

    FacetTreeNodeFactory nodeFactory = nucleus.register("/atg/web/tree/FacetTreeNodeFactory", new FacetTreeNodeFactory());
    nodeFactory.setGrayedTextNodes(List.of("catalog", "category"));
    nodeFactory.setGrayedStyleName("grayed");
    nucleus.register(STYLE_FINDER, new FacetTreeStyleFinder());
    MutableRepositoryTreeDefinition[] trees = {nucleus.register(STANDARD_TREE, new FacetStandardCatalogTreeDefinition()),
        nucleus.register(CUSTOM_TREE, new FacetCustomCatalogTreeDefinition()),
        nucleus.register(SITE_TREE, new SiteFacetCustomCatalogTreeDefinition())};
    for (MutableRepositoryTreeDefinition tree : trees) {
      tree.setRepositories(catalog, refinements, sites);
      tree.addType("ProductCatalog:catalog", "rootCategories=category", "refineConfig.refineElements=refineElement");
      tree.addType("ProductCatalog:category", "childCategories=category", "refineConfig.refineElements=refineElement");
      tree.addType("RefinementRepository:refineElement", "childElements=refineElement");
      tree.addType("RefinementRepository:refineConfig", "refineElements=refineElement");
      tree.setRootNodeRQL(new LinkedHashMap<>(Map.of("ProductCatalog:catalog", "'ALL'")));
      tree.setTreeNodeFactory(nodeFactory);
    }
    SiteFacetCustomCatalogTreeDefinition siteTree = (SiteFacetCustomCatalogTreeDefinition) trees[2];
    siteTree.addType("SiteRepository:siteConfiguration");
    siteTree.setSiteContextManager(siteContextManager);
    siteTree.setGlobalRefineConfigRQL(new LinkedHashMap<>(Map.of("RefinementRepository:refineConfig", "ALL")));
    siteTree.setSiteRQL(new LinkedHashMap<>(Map.of("SiteRepository:siteConfiguration", "ALL")));
    TreeRegistry treeRegistry = nucleus.register("/atg/web/tree/TreeRegistry", new TreeRegistry());
    treeRegistry.setSessionTreeComponentNames(Map.of("ProductCatalog", TREE_STATE));

    CommerceCategoryPathHelper pathHelper = nucleus.register(CATEGORY_PATH_HELPER, new CommerceCategoryPathHelper());
    pathHelper.setFacetSearchTools(facetSearchTools);
    pathHelper.setTreeRegistry(treeRegistry);

    CommerceSearchTestingFormHandler searchForm = nucleus.register(SEARCH_TESTING_FORM, new CommerceSearchTestingFormHandler());
    searchForm.setMerchandisingProductCatalogRepository(catalog);
    searchForm.setFacetSearchTools(facetSearchTools);
    searchForm.setSearchTestRepository(searchTests);
    searchForm.setMultiBundleFormatter(formatter);

    nucleus.register(PROPERTY_SERVICE, new RefineConfigPropertyServiceImpl());
    return nucleus;
  }

  /** A request that the host handles on this thread, inside a project when one is named. */
  public static DynamoHttpServletRequest request(String pProject) {
    DynamoHttpServletRequest request = new DynamoHttpServletRequest();
    if (pProject != null)
      request.setAttribute(VersioningLayerTools.PROJECT_CONTEXT, new ProjectContext(pProject));
    TreeState treeState = new TreeState();
    treeState.setTreeDefinition((FacetCustomCatalogTreeDefinition) resolve(CUSTOM_TREE));
    request.setAttribute(TREE_STATE, treeState);
    ServletUtil.setCurrentRequest(request);
    return request;
  }

  /**
   * Fills a small catalog. Catalog "clothing" (site "storeA") has the root category "men" with the
   * child "shirts"; catalog "outlet", of no site, has "sale" with the child "clearance". Refine
   * elements: "price" (global), "brand", "color" with the child "shade", "size".
   */
  public static void fill() throws Exception {
    InMemoryRepository catalog = resolve(PRODUCT_CATALOG);
    InMemoryRepository refinements = resolve(REFINEMENT_REPOSITORY);
    RepositoryItem shade = add(refinements, "shade", "refineElement", "displayName", "Shade", "priority", 1);
    RepositoryItem price = add(refinements, "price", "refineElement", "displayName", "Price", "priority", 1);
    RepositoryItem brand = add(refinements, "brand", "refineElement", "displayName", "Brand", "priority", 2);
    RepositoryItem color = add(refinements, "color", "refineElement", "displayName", "Color", "priority", 3,
        "childElements", new ArrayList<>(List.of(shade)));
    RepositoryItem size = add(refinements, "size", "refineElement", "displayName", "Size", "priority", 4);
    add(refinements, "global", "refineConfig", "displayName", "Global facets", "refineElements", new ArrayList<>(List.of(price)));
    RepositoryItem clothingConfig = add(refinements, "rcClothing", "commerceRefineConfig", "canInheritFromGlobal", true,
        "canInheritFromCatalog", true, "canInheritFromCategory", true, "refineElements", new ArrayList<>(List.of(brand)));
    RepositoryItem menConfig = add(refinements, "rcMen", "commerceRefineConfig", "canInheritFromGlobal", true,
        "canInheritFromCatalog", false, "canInheritFromCategory", true, "canChildrenInherit", false,
        "refineElements", new ArrayList<>(List.of(color, size)));

    MutableRepositoryItem men = add(catalog, "men", "category", "displayName", "Men", "refineConfig", menConfig);
    MutableRepositoryItem shirts = add(catalog, "shirts", "category", "displayName", "Shirts", "parentCategory", men);
    men.setPropertyValue("childCategories", new ArrayList<>(List.of(shirts)));
    MutableRepositoryItem sale = add(catalog, "sale", "category", "displayName", "Sale");
    MutableRepositoryItem clearance = add(catalog, "clearance", "category", "displayName", "Clearance", "parentCategory", sale);
    sale.setPropertyValue("childCategories", new ArrayList<>(List.of(clearance)));
    RepositoryItem clothing = add(catalog, "clothing", "catalog", "displayName", "Clothing", "siteIds", new ArrayList<>(List.of("storeA")),
        "refineConfig", clothingConfig, "globalRefineElements", List.of(price), "rootCategories", new ArrayList<>(List.of(men)));
    RepositoryItem outlet = add(catalog, "outlet", "catalog", "displayName", "Outlet", "globalRefineElements", List.of(price),
        "parentCatalogRefineElements", List.of(brand), "rootCategories", new ArrayList<>(List.of(sale)));
    shirts.setPropertyValue("catalogRefineElementMap", Map.of(
        "clothing", List.of(new InheritedRefineElement(brand, "inheritedFacets.source.catalog"),
            new InheritedRefineElement(color, "inheritedFacets.source.category")),
        "outlet", List.of(new InheritedRefineElement(brand, "inheritedFacets.source.catalog"))));
    add(catalog, "oxford", "product", "displayName", "Oxford shirt", "categories", List.of(shirts));
    add(catalog, "polo", "product", "displayName", "Polo shirt", "categories", List.of(shirts));
    add(catalog, "jeans", "product", "displayName", "Jeans", "categories", List.of(men));
    add(catalog, "tee", "product", "displayName", "Sale tee", "categories", List.of(clearance));

    add(resolve(SITE_REPOSITORY), "storeA", "siteConfiguration", "displayName", "Store A", "defaultCatalog", clothing);
    add(resolve(SITE_REPOSITORY), "storeB", "siteConfiguration", "displayName", "Store B", "defaultCatalog", outlet);
    add(resolve(SEARCH_TEST_REPOSITORY), "testShirts", "searchTest", "displayName", "Shirts test", "categoryId", "shirts");
  }

  /** Adds an item with the given property names and values. */
  public static MutableRepositoryItem add(InMemoryRepository pRepository, String pId, String pType, Object... pValues)
      throws Exception {
    MutableRepositoryItem item = pRepository.createItem(pId, pType);
    for (int i = 0; i < pValues.length; i += 2)
      item.setPropertyValue((String) pValues[i], pValues[i + 1]);
    pRepository.addItem(item);
    return item;
  }

  @SuppressWarnings("unchecked")
  public static <T> T resolve(String pPath) {
    return (T) Nucleus.getGlobalNucleus().resolveName(pPath);
  }

  public static RepositoryItem item(String pRepositoryPath, String pId, String pType) throws Exception {
    return ((InMemoryRepository) resolve(pRepositoryPath)).getItem(pId, pType);
  }

  /** The form values of a category whose list of refine elements keeps only pKept. */
  public static RepositoryFormHashtable refineConfigForm(RepositoryItem pRefineConfig, RepositoryItem... pKept) {
    RepositoryFormList elements = new RepositoryFormList();
    for (RepositoryItem kept : pKept)
      elements.add(new RepositoryFormHashtable(kept));
    RepositoryFormHashtable refineConfig = new RepositoryFormHashtable(pRefineConfig);
    refineConfig.put("REFINEELEMENTS", elements);
    return refineConfig;
  }

  /** What the asset editor gets for the "refineConfig" property of an item. */
  public static RefineConfigPropertyState refineConfigState(RepositoryItem pItem) {
    RefineConfigPropertyServiceImpl service = resolve(PROPERTY_SERVICE);
    return (RefineConfigPropertyState) service.createPropertyState(new AssetEditorInfo(new AssetWrapper(pItem)),
        new DynamicPropertyDescriptor("refineConfig", "Facets", RepositoryItem.class, false),
        new MappedPropertyView(Map.of(), "/CommerceSearch", "/editor/refineConfig.jsp", "/atg/web/viewmapping/RefineConfigView"));
  }

  static String names(Object pItems) {
    return ((List<?>) pItems).stream().map(o -> o instanceof RepositoryItem ? ((RepositoryItem) o).getItemDisplayName()
        : o instanceof TreeNode ? ((TreeNode) o).getPath() : String.valueOf(o)).collect(Collectors.joining(", ", "[", "]"));
  }

  static String flags(Object pForm) {
    CatalogFacetAssetFormHandler form = (CatalogFacetAssetFormHandler) pForm;
    return "global=" + form.getCanInheritFromGlobal() + " catalog=" + form.getCanInheritFromCatalog() + " category="
        + form.getCanInheritFromCategory() + " children=" + form.getCanChildrenInherit();
  }

  static String facets(List<RefineElementProperties> pFacets) {
    return pFacets.stream().map(f -> f.getDisplayName() + "(" + f.getPriority() + (f.getSource() == null ? "" : ", " + f.getSource()) + ")")
        .collect(Collectors.joining(", ", "[", "]"));
  }

  static void print(String pJob, Object pResult) {
    System.out.println(pJob + " -> " + pResult);
  }

  public static void main(String[] pArgs) throws Exception {
    DynamoHttpServletResponse response = new DynamoHttpServletResponse();

    // Build: configuration and Utils
    build();
    fill();
    CommerceSearchWebConfiguration configuration = resolve(WEB_CONFIGURATION);
    print("CommerceSearchWebConfiguration at " + WEB_CONFIGURATION, "resourceBundle=" + configuration.getResourceBundle()
        + " contextRoot=" + configuration.getContextRoot());
    RepositoryItem shirts = item(PRODUCT_CATALOG, "shirts", "category");
    Utils.createChildRefineConfig(resolve(PRODUCT_CATALOG), shirts);
    print("Utils.createChildRefineConfig(category Shirts)", "refineConfig " + shirts.getPropertyValue("refineConfig"));
    print("Utils.getLocalRefineElements(category Men)", names(Utils.getLocalRefineElements(item(PRODUCT_CATALOG, "men", "category"))));
    for (String[] source : new String[][] {{"outlet", "catalog"}, {"shirts", "category"}}) {
      Map<String, List<InheritedRefineElement>> sources = Utils.getInheritedElementsSources(item(PRODUCT_CATALOG, source[0], source[1]), source[1]);
      print("Utils.getInheritedElementsSources(" + source[1] + " " + source[0] + ")", sources.entrySet().stream()
          .map(e -> e.getKey() + "=" + e.getValue().stream().map(r -> r.getRefineElement().getItemDisplayName() + "/" + r.getInheritedFrom())
              .collect(Collectors.toList())).sorted().collect(Collectors.joining(" ")));
    }
  }
}
