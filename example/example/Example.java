/*
 * Builds an in-memory commerce-search host, seeds a small catalog and drives each registered
 * component through scripted scenarios, printing every outcome to standard output. main builds and
 * fills once, then runs the scenario methods in a fixed order, and each scenario calls build() and
 * fill() again so that deletions and relinks made by an earlier scenario don't carry over.
 * Components are read back through resolve(), which asks Nucleus.getGlobalNucleus() rather than
 * the instance build() returns; main discards that return value. Scenarios call request() first,
 * which sets the current request on the thread and, when a project name is given, a project
 * context.
 */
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
import atg.remote.assetmanager.editor.model.PropertyDescriptorState;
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
  /**
   * Nucleus paths shared by build(), which registers each component under them, and the scenarios,
   * which resolve the components by the same strings.
   */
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
  /**
   * Used twice: as the TreeRegistry session component name for "ProductCatalog" and as the request
   * attribute key under which request() stores its TreeState, so both uses stay in step through
   * this one constant.
   */
  public static final String TREE_STATE = "/atg/commerce/search/web/tree/FacetTreeState";
  public static final String STYLE_FINDER = "/atg/web/service/FacetTreeStyleFinder";
  public static final String PROPERTY_SERVICE = "/atg/remote/assetmanager/editor/service/RefineConfigPropertyService";

  /** Builds the host: the repositories, and the project's components registered under their paths. */
  public static Nucleus build() {
    Nucleus nucleus = new Nucleus();
    // fill() stores lists in the properties whose names end in [] and a Map in
    // catalogRefineElementMap{}, matching these declarations.
    InMemoryRepository catalog = nucleus.register(PRODUCT_CATALOG, new InMemoryRepository("ProductCatalog"));
    catalog.addItemDescriptor("catalog", null, "displayName", "siteIds[]", "refineConfig", "globalRefineElements[]",
        "parentCatalogRefineElements[]", "rootCategories[]");
    catalog.addItemDescriptor("category", null, "displayName", "refineConfig", "catalogRefineElementMap{}",
        "childCategories[]", "parentCategory");
    catalog.addItemDescriptor("product", null, "displayName", "categories[]");
    InMemoryRepository refinements = nucleus.register(REFINEMENT_REPOSITORY, new InMemoryRepository("RefinementRepository"));
    // rcClothing and rcMen in fill() set some of these flags explicitly; rcMen turns
    // canInheritFromCatalog and canChildrenInherit to false, and rcClothing leaves
    // canChildrenInherit unset.
    refinements.addItemDescriptor("refineConfig", null, "displayName", "canInheritFromGlobal=true", "canInheritFromCatalog=true",
        "canInheritFromCategory=true", "canChildrenInherit=true", "refineElements[]");
    // Declared with "refineConfig" in the slot where the other descriptors pass null, and with no
    // property names of its own, yet fill() sets the canInherit flags and refineElements on items
    // of this type.
    refinements.addItemDescriptor("commerceRefineConfig", "refineConfig");
    refinements.addItemDescriptor("refineElement", null, "displayName", "priority", "childElements[]");
    InMemoryRepository sites = nucleus.register(SITE_REPOSITORY, new InMemoryRepository("SiteRepository"));
    sites.addItemDescriptor("siteConfiguration", null, "displayName", "defaultCatalog");
    InMemoryRepository searchTests = nucleus.register(SEARCH_TEST_REPOSITORY, new InMemoryRepository("SearchTestingRepository"));
    searchTests.addItemDescriptor("searchTest", null, "displayName", "categoryId");

    // Multisite starts enabled; siteTree() turns it off to print the root RQL and then back on
    // before its remaining calls.
    SiteManager siteManager = nucleus.register(SiteManager.PATH, new SiteManager());
    siteManager.setSiteRepository(sites);
    siteManager.setMultisiteEnabled(true);
    SiteContextManager siteContextManager = nucleus.register("/atg/multisite/SiteContextManager", new SiteContextManager());
    // request() stores its ProjectContext under this class's PROJECT_CONTEXT constant.
    nucleus.register("/atg/epub/servlet/VersioningLayerTools", new VersioningLayerTools());

    CommerceSearchWebConfiguration configuration = nucleus.register(WEB_CONFIGURATION, new CommerceSearchWebConfiguration());
    configuration.setResourceBundle("atg.commerce.search.web.WebAppResources");
    configuration.setContextRoot("/CommerceSearch");
    // The formatter's only bundle is read back from the configuration, so changing the resource
    // bundle at the line above changes both; the same formatter goes to the refine config form and
    // the search testing form.
    MultiBundleFormatter formatter = nucleus.register(AssetManagerResources.FORMATTER_PATH, new MultiBundleFormatter());
    formatter.setBundleNames(new String[] {configuration.getResourceBundle()});

    CustomCatalogTools catalogTools = nucleus.register(CATALOG_TOOLS, new CustomCatalogTools());
    catalogTools.setCatalog(catalog);
    // The facet tools reach the product catalog only through catalogTools; the category path
    // helper and the search testing form both get this one instance, so categoryPaths() setting
    // its catalog id affects what the helper sees.
    CustomCatalogFacetSearchTools facetSearchTools = nucleus.register(FACET_SEARCH_TOOLS, new CustomCatalogFacetSearchTools());
    facetSearchTools.setCatalogTools(catalogTools);
    facetSearchTools.setFacetSourceGenerator(new CommerceFacetSourceGenerator());

    // One handler class serves both forms, told apart only by the item descriptor name; both edit
    // the product catalog repository.
    for (String[] form : new String[][] {{CATEGORY_FORM, "category"}, {CATALOG_FORM, "catalog"}}) {
      CatalogFacetAssetFormHandler handler = nucleus.register(form[0], new CatalogFacetAssetFormHandler());
      handler.setRepository(catalog);
      handler.setItemDescriptorName(form[1]);
    }
    // Unlike the two asset forms, this handler edits refineConfig items in the refinement
    // repository.
    CommerceRefineConfigFormHandler refineConfigForm = nucleus.register(REFINE_CONFIG_FORM, new CommerceRefineConfigFormHandler());
    refineConfigForm.setRepository(refinements);
    refineConfigForm.setItemDescriptorName("refineConfig");
    refineConfigForm.setMultiBundleFormatter(formatter);

    // Catalog and category nodes are listed for the "grayed" style; treeDeletesStyles() prints the
    // styles the custom tree's nodes end up with.
    FacetTreeNodeFactory nodeFactory = nucleus.register("/atg/web/tree/FacetTreeNodeFactory", new FacetTreeNodeFactory());
    nodeFactory.setGrayedTextNodes(List.of("catalog", "category"));
    nodeFactory.setGrayedStyleName("grayed");
    nucleus.register(STYLE_FINDER, new FacetTreeStyleFinder());
    // The array order matters: the site tree must stay third because it is cast from trees[2]
    // below.
    MutableRepositoryTreeDefinition[] trees = {nucleus.register(STANDARD_TREE, new FacetStandardCatalogTreeDefinition()),
        nucleus.register(CUSTOM_TREE, new FacetCustomCatalogTreeDefinition()),
        nucleus.register(SITE_TREE, new SiteFacetCustomCatalogTreeDefinition())};
    for (MutableRepositoryTreeDefinition tree : trees) {
      tree.setRepositories(catalog, refinements, sites);
      // Each type string names a repository and descriptor, followed by property=descriptor pairs;
      // here catalogs reach categories through rootCategories and refine elements through
      // refineConfig.refineElements, and categories nest through childCategories.
      tree.addType("ProductCatalog:catalog", "rootCategories=category", "refineConfig.refineElements=refineElement");
      tree.addType("ProductCatalog:category", "childCategories=category", "refineConfig.refineElements=refineElement");
      tree.addType("RefinementRepository:refineElement", "childElements=refineElement");
      tree.addType("RefinementRepository:refineConfig", "refineElements=refineElement");
      // Map.of gives an immutable map, so the setter receives a mutable LinkedHashMap copy; the
      // same is done for the site tree's maps below.
      tree.setRootNodeRQL(new LinkedHashMap<>(Map.of("ProductCatalog:catalog", "'ALL'")));
      tree.setTreeNodeFactory(nodeFactory);
    }
    // The extra site-repository type, site context manager and RQL maps go only to this tree; the
    // other two keep just the shared settings of the loop.
    SiteFacetCustomCatalogTreeDefinition siteTree = (SiteFacetCustomCatalogTreeDefinition) trees[2];
    siteTree.addType("SiteRepository:siteConfiguration");
    siteTree.setSiteContextManager(siteContextManager);
    siteTree.setGlobalRefineConfigRQL(new LinkedHashMap<>(Map.of("RefinementRepository:refineConfig", "ALL")));
    siteTree.setSiteRQL(new LinkedHashMap<>(Map.of("SiteRepository:siteConfiguration", "ALL")));
    TreeRegistry treeRegistry = nucleus.register("/atg/web/tree/TreeRegistry", new TreeRegistry());
    // Maps "ProductCatalog" to the same TREE_STATE path that request() uses as the attribute name
    // for its TreeState.
    treeRegistry.setSessionTreeComponentNames(Map.of("ProductCatalog", TREE_STATE));

    // The helper gets the shared facet tools and the tree registry; categoryPaths() resolves it
    // after setting the tools' catalog id.
    CommerceCategoryPathHelper pathHelper = nucleus.register(CATEGORY_PATH_HELPER, new CommerceCategoryPathHelper());
    pathHelper.setFacetSearchTools(facetSearchTools);
    pathHelper.setTreeRegistry(treeRegistry);

    // The search form reads categories from the product catalog and saved tests from the search
    // testing repository, whose "testShirts" item fill() creates.
    CommerceSearchTestingFormHandler searchForm = nucleus.register(SEARCH_TESTING_FORM, new CommerceSearchTestingFormHandler());
    searchForm.setMerchandisingProductCatalogRepository(catalog);
    searchForm.setFacetSearchTools(facetSearchTools);
    searchForm.setSearchTestRepository(searchTests);
    searchForm.setMultiBundleFormatter(formatter);

    // Registered without any setters; refineConfigState() and propertyService() resolve it by
    // PROPERTY_SERVICE.
    nucleus.register(PROPERTY_SERVICE, new RefineConfigPropertyServiceImpl());
    // main ignores this return value and every scenario reaches components through resolve()
    // instead.
    return nucleus;
  }

  /** A request that the host handles on this thread, inside a project when one is named. */
  public static DynamoHttpServletRequest request(String pProject) {
    DynamoHttpServletRequest request = new DynamoHttpServletRequest();
    // Only a non-null name adds the ProjectContext, so request(null) gives the same request
    // without a project; trees() uses this to repeat link calls outside a project.
    if (pProject != null)
      request.setAttribute(VersioningLayerTools.PROJECT_CONTEXT, new ProjectContext(pProject));
    // Each call makes a fresh TreeState bound to the custom tree definition, so no tree state
    // survives from one request to the next.
    TreeState treeState = new TreeState();
    treeState.setTreeDefinition((FacetCustomCatalogTreeDefinition) resolve(CUSTOM_TREE));
    request.setAttribute(TREE_STATE, treeState);
    // Becomes the thread's current request, replacing any earlier one; this is why scenarios can
    // call request(...) without using the returned object.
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
    // Items are added in dependency order: shade before color, whose childElements refer to it,
    // and all refine elements and configs before the catalog items that point at them.
    RepositoryItem shade = add(refinements, "shade", "refineElement", "displayName", "Shade", "priority", 1);
    RepositoryItem price = add(refinements, "price", "refineElement", "displayName", "Price", "priority", 1);
    RepositoryItem brand = add(refinements, "brand", "refineElement", "displayName", "Brand", "priority", 2);
    RepositoryItem color = add(refinements, "color", "refineElement", "displayName", "Color", "priority", 3,
        "childElements", new ArrayList<>(List.of(shade)));
    RepositoryItem size = add(refinements, "size", "refineElement", "displayName", "Size", "priority", 4);
    // Not kept in a variable; it holds only price and is the single refineConfig item, besides the
    // two commerce configs, in the refinement repository.
    add(refinements, "global", "refineConfig", "displayName", "Global facets", "refineElements", new ArrayList<>(List.of(price)));
    RepositoryItem clothingConfig = add(refinements, "rcClothing", "commerceRefineConfig", "canInheritFromGlobal", true,
        "canInheritFromCatalog", true, "canInheritFromCategory", true, "refineElements", new ArrayList<>(List.of(brand)));
    // With canInheritFromCatalog and canChildrenInherit false, rcMen is the one config whose flags
    // differ from the descriptor's =true settings.
    RepositoryItem menConfig = add(refinements, "rcMen", "commerceRefineConfig", "canInheritFromGlobal", true,
        "canInheritFromCatalog", false, "canInheritFromCategory", true, "canChildrenInherit", false,
        "refineElements", new ArrayList<>(List.of(color, size)));

    // Parent and child links are written in both directions by hand: shirts names men as
    // parentCategory at creation, and men's childCategories is set only after shirts exists; sale
    // and clearance follow the same pattern.
    MutableRepositoryItem men = add(catalog, "men", "category", "displayName", "Men", "refineConfig", menConfig);
    MutableRepositoryItem shirts = add(catalog, "shirts", "category", "displayName", "Shirts", "parentCategory", men);
    // Lists that later calls may change are wrapped in ArrayList; the List.of lists used for
    // globalRefineElements and product categories are immutable.
    men.setPropertyValue("childCategories", new ArrayList<>(List.of(shirts)));
    MutableRepositoryItem sale = add(catalog, "sale", "category", "displayName", "Sale");
    MutableRepositoryItem clearance = add(catalog, "clearance", "category", "displayName", "Clearance", "parentCategory", sale);
    sale.setPropertyValue("childCategories", new ArrayList<>(List.of(clearance)));
    // Only clothing carries siteIds ("storeA"); outlet has none, even though storeB below names
    // outlet as its default catalog.
    RepositoryItem clothing = add(catalog, "clothing", "catalog", "displayName", "Clothing", "siteIds", new ArrayList<>(List.of("storeA")),
        "refineConfig", clothingConfig, "globalRefineElements", List.of(price), "rootCategories", new ArrayList<>(List.of(men)));
    RepositoryItem outlet = add(catalog, "outlet", "catalog", "displayName", "Outlet", "globalRefineElements", List.of(price),
        "parentCatalogRefineElements", List.of(brand), "rootCategories", new ArrayList<>(List.of(sale)));
    // Keyed by catalog id: within clothing, men lists brand from the catalog and color from a
    // category, while within outlet it lists only brand; main prints this map through
    // Utils.getInheritedElementsSources.
    men.setPropertyValue("catalogRefineElementMap", Map.of(
        "clothing", List.of(new InheritedRefineElement(brand, "inheritedFacets.source.catalog"),
            new InheritedRefineElement(color, "inheritedFacets.source.category")),
        "outlet", List.of(new InheritedRefineElement(brand, "inheritedFacets.source.catalog"))));
    // Two products sit in shirts, one directly in men and one in clearance, giving the search
    // testing scenario items in several categories.
    add(catalog, "oxford", "product", "displayName", "Oxford shirt", "categories", List.of(shirts));
    add(catalog, "polo", "product", "displayName", "Polo shirt", "categories", List.of(shirts));
    add(catalog, "jeans", "product", "displayName", "Jeans", "categories", List.of(men));
    add(catalog, "tee", "product", "displayName", "Sale tee", "categories", List.of(clearance));

    add(resolve(SITE_REPOSITORY), "storeA", "siteConfiguration", "displayName", "Store A", "defaultCatalog", clothing);
    add(resolve(SITE_REPOSITORY), "storeB", "siteConfiguration", "displayName", "Store B", "defaultCatalog", outlet);
    // The saved test stores the category as the id string "shirts", not as a repository item.
    add(resolve(SEARCH_TEST_REPOSITORY), "testShirts", "searchTest", "displayName", "Shirts test", "categoryId", "shirts");
  }

  /** Adds an item with the given property names and values. */
  public static MutableRepositoryItem add(InMemoryRepository pRepository, String pId, String pType, Object... pValues)
      throws Exception {
    // Values are read in name/value pairs, so add(r, "x", "t", "displayName", "X", "priority", 1)
    // sets two properties, at i = 0 and i = 2; an odd count throws ArrayIndexOutOfBoundsException
    // on pValues[i + 1], and a non-String name throws ClassCastException.
    MutableRepositoryItem item = pRepository.createItem(pId, pType);
    for (int i = 0; i < pValues.length; i += 2)
      item.setPropertyValue((String) pValues[i], pValues[i + 1]);
    // All properties are set before the item is added, so the repository receives it complete.
    pRepository.addItem(item);
    return item;
  }

  /**
   * The cast is unchecked, so a component of the wrong type fails with ClassCastException where
   * the caller assigns the result, not inside this method.
   */
  @SuppressWarnings("unchecked")
  public static <T> T resolve(String pPath) {
    return (T) Nucleus.getGlobalNucleus().resolveName(pPath);
  }

  /**
   * Looks an item up by id and descriptor name in the repository registered at pRepositoryPath;
   * that component must be an InMemoryRepository or the cast fails.
   */
  public static RepositoryItem item(String pRepositoryPath, String pId, String pType) throws Exception {
    return ((InMemoryRepository) resolve(pRepositoryPath)).getItem(pId, pType);
  }

  /** The form values of a category whose list of refine elements keeps only pKept. */
  public static RepositoryFormHashtable refineConfigForm(RepositoryItem pRefineConfig, RepositoryItem... pKept) {
    // Each kept item gets its own form table; with no pKept the list is empty, which forms() uses
    // to drop every element.
    RepositoryFormList elements = new RepositoryFormList();
    for (RepositoryItem kept : pKept)
      elements.add(new RepositoryFormHashtable(kept));
    RepositoryFormHashtable refineConfig = new RepositoryFormHashtable(pRefineConfig);
    // forms() stores the returned table under "REFINECONFIG" in the category form's value before
    // calling handleUpdate.
    refineConfig.put("REFINEELEMENTS", elements);
    return refineConfig;
  }

  /** What the asset editor gets for the "refineConfig" property of an item. */
  public static RefineConfigPropertyState refineConfigState(RepositoryItem pItem) {
    // The descriptor and view built here are what the editor would pass for the "refineConfig"
    // property; the view's context root "/CommerceSearch" matches the one build() sets on the
    // configuration.
    RefineConfigPropertyServiceImpl service = resolve(PROPERTY_SERVICE);
    return (RefineConfigPropertyState) service.createPropertyState(new AssetEditorInfo(new AssetWrapper(pItem)),
        new DynamicPropertyDescriptor("refineConfig", "Facets", RepositoryItem.class, false),
        new MappedPropertyView(Map.of(), "/CommerceSearch", "/editor/refineConfig.jsp", "/atg/web/viewmapping/RefineConfigView"));
  }

  /**
   * Takes Object so raw property values can be passed, and casts it to List: a non-list value
   * throws ClassCastException and null a NullPointerException. Items print by display name and
   * tree nodes by path, so a list of price and brand prints "[Price, Brand]" and an empty list
   * prints "[]".
   */
  static String names(Object pItems) {
    return ((List<?>) pItems).stream().map(o -> o instanceof RepositoryItem ? ((RepositoryItem) o).getItemDisplayName()
        : o instanceof TreeNode ? ((TreeNode) o).getPath() : String.valueOf(o)).collect(Collectors.joining(", ", "[", "]"));
  }

  /**
   * Prints the form's four inheritance flags in the order global, catalog, category, children.
   */
  public static String flags(CatalogFacetAssetFormHandler form) {
    return "global=" + form.getCanInheritFromGlobal() + " catalog=" + form.getCanInheritFromCatalog() + " category="
        + form.getCanInheritFromCategory() + " children=" + form.getCanChildrenInherit();
  }

  /**
   * Same four flags, slash-joined in the same order; values true, false, true, false print as
   * "true/false/true/false".
   */
  public static String flags(RefineConfigProperties pValue) {
    return pValue.getCanInheritFromGlobal() + "/" + pValue.getCanInheritFromCatalog() + "/" + pValue.getCanInheritFromCategory() + "/"
        + pValue.getCanChildrenInherit();
  }

  /**
   * Folds the editor descriptor into one line: name, quoted display name, type, module, view class
   * and read-only flag.
   */
  static String descriptor(PropertyDescriptorState pDescriptor) {
    return pDescriptor.getPropertyName() + " \"" + pDescriptor.getDisplayName() + "\" " + pDescriptor.getType() + " module="
        + pDescriptor.getModuleName() + " view=" + pDescriptor.getViewClass() + " readOnly=" + pDescriptor.isReadOnly();
  }

  /**
   * The source is added only when non-null, so an element named Color with priority 3 and no
   * source prints "Color(3)".
   */
  static String facets(List<RefineElementProperties> pFacets) {
    return pFacets.stream().map(f -> f.getDisplayName() + "(" + f.getPriority() + (f.getSource() == null ? "" : ", " + f.getSource()) + ")")
        .collect(Collectors.joining(", ", "[", "]"));
  }

  static void print(String pJob, Object pResult) {
    System.out.println(pJob + " -> " + pResult);
  }

  public static void main(String[] pArgs) throws Exception {
    // One response object serves every handler call of the run, passed to forms() and
    // searchTesting().
    DynamoHttpServletResponse response = new DynamoHttpServletResponse();

    // Build: configuration and Utils
    build();
    fill();
    CommerceSearchWebConfiguration configuration = resolve(WEB_CONFIGURATION);
    print("CommerceSearchWebConfiguration at " + WEB_CONFIGURATION, "resourceBundle=" + configuration.getResourceBundle()
        + " contextRoot=" + configuration.getContextRoot());
    // fill() gives shirts no refineConfig, so the printed property shows what
    // createChildRefineConfig left on it.
    RepositoryItem shirts = item(PRODUCT_CATALOG, "shirts", "category");
    Utils.createChildRefineConfig(resolve(PRODUCT_CATALOG), shirts);
    print("Utils.createChildRefineConfig(category Shirts)", "refineConfig " + shirts.getPropertyValue("refineConfig"));
    print("Utils.getLocalRefineElements(category Men)", names(Utils.getLocalRefineElements(item(PRODUCT_CATALOG, "men", "category"))));
    // Each pair is an item id and its descriptor name, and the descriptor name is also passed as
    // the second argument of getInheritedElementsSources.
    for (String[] source : new String[][] {{"outlet", "catalog"}, {"men", "category"}}) {
      Map<String, List<InheritedRefineElement>> sources = Utils.getInheritedElementsSources(item(PRODUCT_CATALOG, source[0], source[1]), source[1]);
      // Entries are printed as displayName/inheritedFrom and sorted as strings, so the line
      // doesn't depend on the map's iteration order.
      print("Utils.getInheritedElementsSources(" + source[1] + " " + source[0] + ")", sources.entrySet().stream()
          .map(e -> e.getKey() + "=" + e.getValue().stream().map(r -> r.getRefineElement().getItemDisplayName() + "/" + r.getInheritedFrom())
              .collect(Collectors.toList())).sorted().collect(Collectors.joining(" ")));
    }
    // Each scenario rebuilds and refills the host, so the order here only decides the order of the
    // printed lines.
    forms(response);
    trees();
    treeCopies();
    treeDeletesStyles();
    categoryPaths();
    siteTree();
    searchTesting(response);
    propertyService();
  }

  static void forms(DynamoHttpServletResponse pResponse) throws Exception {
    build();
    fill();
    // The category form calls below run inside the project "facets".
    DynamoHttpServletRequest request = request("facets");
    CatalogFacetAssetFormHandler form = resolve(CATEGORY_FORM);
    // One handler is reused: setRepositoryId switches it between items, and the flags and
    // isModified printed for each come from the item just loaded.
    for (String id : new String[] {"men", "shirts"}) {
      form.setRepositoryId(id);
      print("Category form opens " + id, flags(form) + " modified=" + form.isModified());
    }
    // Shirts is still loaded here, so only canChildrenInherit differs from what the form read.
    form.setCanChildrenInherit(false);
    print("Category form shirts, canChildrenInherit=false: isModified", form.isModified());
    form.handleUpdate(request, pResponse);
    // Read back from the repository rather than the form, to show what handleUpdate stored.
    RepositoryItem config = (RepositoryItem) item(PRODUCT_CATALOG, "shirts", "category").getPropertyValue("refineConfig");
    print("Category form shirts handleUpdate", "refineConfig " + config + " children=" + config.getPropertyValue("canChildrenInherit")
        + " errors=" + form.getFormExceptions());
    form.setRepositoryId("sale");
    form.handleUpdate(request, pResponse);
    print("Category form sale, flags unchanged, handleUpdate", "refineConfig " + item(PRODUCT_CATALOG, "sale", "category").getPropertyValue("refineConfig"));
    // Clearing the id before handleCreate makes the handler create a new category;
    // getRepositoryItem then returns it.
    form.setRepositoryId(null);
    form.setValueProperty("displayName", "Socks");
    form.setCanInheritFromGlobal(false);
    form.handleCreate(request, pResponse);
    RepositoryItem socks = form.getRepositoryItem();
    config = (RepositoryItem) socks.getPropertyValue("refineConfig");
    print("Category form handleCreate Socks, canInheritFromGlobal=false", socks + " refineConfig " + config + " global="
        + config.getPropertyValue("canInheritFromGlobal"));
    RepositoryItem men = item(PRODUCT_CATALOG, "men", "category");
    RepositoryItem menConfig = (RepositoryItem) men.getPropertyValue("refineConfig");
    form.setRepositoryId("men");
    // Only color is kept in men's element list, so size is dropped; the print then looks size up
    // to show whether it still exists in the refinement repository.
    form.getValue().put("REFINECONFIG", refineConfigForm(menConfig, item(REFINEMENT_REPOSITORY, "color", "refineElement")));
    form.handleUpdate(request, pResponse);
    print("Category form men keeps Color, drops Size: handleUpdate", "refineElements=" + names(menConfig.getPropertyValue("refineElements"))
        + " size in repository=" + item(REFINEMENT_REPOSITORY, "size", "refineElement") + " errors=" + form.getFormExceptions());
    form.setRepositoryId("men");
    form.getValue().put("REFINECONFIG", refineConfigForm(menConfig));
    ((InMemoryRepository) resolve(REFINEMENT_REPOSITORY)).removeItem("color", "refineElement");
    form.handleUpdate(request, pResponse);
    print("Category form men drops Color, already removed: handleUpdate", "errors=" + form.getFormExceptions());

    // Rebuilt so color and size exist again for the refine config form.
    build();
    fill();
    CommerceRefineConfigFormHandler configForm = resolve(REFINE_CONFIG_FORM);
    configForm.setRepositoryId("rcMen");
    // Keeps only size, so color is dropped from rcMen's elements.
    RepositoryFormList kept = new RepositoryFormList();
    kept.add(new RepositoryFormHashtable(item(REFINEMENT_REPOSITORY, "size", "refineElement")));
    configForm.setValueProperty("refineElements", kept);
    // Each handleUpdate gets a fresh request in the "facets" project, which also replaces the
    // thread's current request.
    configForm.handleUpdate(request("facets"), pResponse);
    print("Refine config form rcMen keeps Size, drops Color: handleUpdate", "refineElements="
        + names(configForm.getRepositoryItem().getPropertyValue("refineElements")) + " color in repository="
        + item(REFINEMENT_REPOSITORY, "color", "refineElement") + " errors=" + configForm.getFormExceptions());
    configForm.setRepositoryId("rcMen");
    // An empty list drops every element, and size is removed from the repository first, mirroring
    // the category form case above.
    configForm.setValueProperty("refineElements", new RepositoryFormList());
    ((InMemoryRepository) resolve(REFINEMENT_REPOSITORY)).removeItem("size", "refineElement");
    configForm.handleUpdate(request("facets"), pResponse);
    print("Refine config form rcMen drops Size, already removed: handleUpdate", "errors=" + configForm.getFormExceptions());
  }

  static void trees() throws Exception {
    build();
    fill();
    FacetStandardCatalogTreeDefinition standard = resolve(STANDARD_TREE);
    FacetCustomCatalogTreeDefinition custom = resolve(CUSTOM_TREE);
    RepositoryItem size = item(REFINEMENT_REPOSITORY, "size", "refineElement");
    RepositoryItem shirts = item(PRODUCT_CATALOG, "shirts", "category");
    RepositoryItem outlet = item(PRODUCT_CATALOG, "outlet", "catalog");
    // Only the side effect is needed: the link calls below run inside the project "facets".
    request("facets");
    // Shirts has no refineConfig after fill(), so the print shows what the link leaves on it.
    custom.linkItem(size, shirts);
    print("In a project, custom tree links Size under category Shirts", "refineConfig " + shirts.getPropertyValue("refineConfig")
        + " elements=" + names(Utils.getLocalRefineElements(shirts)));
    CatalogFacetAssetFormHandler form = resolve(CATEGORY_FORM);
    form.setRepositoryId("shirts");
    // Compares the form's flags with those the property service reports for the same refineConfig.
    print("Category form opens Shirts, whose refineConfig the link made", flags(form) + " refineConfig property flags="
        + flags((RefineConfigProperties) refineConfigState(shirts).getValue()));
    // attempt() turns a thrown exception into text, so a refused link is printed instead of ending
    // the run.
    print("In a project, standard tree links Size under catalog Outlet", attempt(() -> standard.linkItem(size, outlet))
        + " refineConfig " + outlet.getPropertyValue("refineConfig"));
    custom.linkItem(size, outlet);
    print("In a project, custom tree links Size under catalog Outlet", "refineConfig " + outlet.getPropertyValue("refineConfig")
        + " elements=" + names(Utils.getLocalRefineElements(outlet)));
    // From here the link calls run without a project context.
    request(null);
    RepositoryItem sale = item(PRODUCT_CATALOG, "sale", "category");
    print("Outside a project, custom tree links Size under category Sale", attempt(() -> custom.linkItem(size, sale))
        + " refineConfig " + sale.getPropertyValue("refineConfig"));
    RepositoryItem men = item(PRODUCT_CATALOG, "men", "category");
    // Links a category, not a refine element, under a category in the custom tree.
    custom.linkItem(sale, men);
    print("Outside a project, custom tree links category Sale under Men", "childCategories=" + names(men.getPropertyValue("childCategories")));
    print("Custom tree getFullyQualifiedTypes", custom.getFullyQualifiedTypes());

    // Printed before and after unlinkItemFromAll to show which parent links it removed.
    print("Parents of Size before unlinkItemFromAll", names(custom.getParents(size)));
    custom.unlinkItemFromAll(size);
    print("unlinkItemFromAll(Size)", "parents=" + names(custom.getParents(size)) + " men's elements="
        + names(Utils.getLocalRefineElements(men)));

  }

  static void treeCopies() throws Exception {
    build();
    fill();
    request("facets");
    FacetCustomCatalogTreeDefinition custom = resolve(CUSTOM_TREE);
    RepositoryItem men = item(PRODUCT_CATALOG, "men", "category");
    // Paths are chains of $descriptor:id segments from a root catalog down to the item; the
    // returned path of the copy is turned back into an item by pathToRepItem.
    String copyPath = custom.cloneAsset("$catalog:clothing$category:men", "$catalog:outlet");
    RepositoryItem copy = custom.pathToRepItem(copyPath);
    print("cloneAsset(category Men, catalog Outlet)", copyPath + " refineConfig " + copy.getPropertyValue("refineConfig")
        + " elements=" + Utils.getLocalRefineElements(copy) + " children=" + copy.getPropertyValue("childCategories")
        + " outlet's categories=" + names(item(PRODUCT_CATALOG, "outlet", "catalog").getPropertyValue("rootCategories")));
    print("Men after the copy", "refineConfig " + men.getPropertyValue("refineConfig") + " elements=" + Utils.getLocalRefineElements(men));
    // Clones a refine element under a category; the print shows whether the copy carries
    // childElements.
    String elementPath = custom.cloneAsset("$catalog:clothing$category:men$refineElement:color", "$catalog:clothing$category:men$category:shirts");
    RepositoryItem colorCopy = custom.pathToRepItem(elementPath);
    print("cloneAsset(Color, category Shirts)", elementPath + " childElements=" + colorCopy.getPropertyValue("childElements"));

  }

  static void treeDeletesStyles() throws Exception {
    build();
    fill();
    request("facets");
    FacetCustomCatalogTreeDefinition custom = resolve(CUSTOM_TREE);
    // Color has the child element shade; the print looks both up afterwards along with men's local
    // elements.
    custom.deleteItem(item(REFINEMENT_REPOSITORY, "color", "refineElement"));
    print("deleteItem(Color)", "color=" + item(REFINEMENT_REPOSITORY, "color", "refineElement") + " shade="
        + item(REFINEMENT_REPOSITORY, "shade", "refineElement") + " men's elements="
        + names(Utils.getLocalRefineElements(item(PRODUCT_CATALOG, "men", "category"))));
    RepositoryItem clearance = item(PRODUCT_CATALOG, "clearance", "category");
    // attempt() reports a refusal instead of ending the run; clearance and sale's children are
    // looked up again to show whether anything changed.
    print("deleteItem(empty category Clearance)", attempt(() -> custom.deleteItem(clearance)) + " clearance="
        + item(PRODUCT_CATALOG, "clearance", "category") + " sale's children=" + item(PRODUCT_CATALOG, "sale", "category").getPropertyValue("childCategories"));
    // Men still has the child category shirts at this point.
    print("deleteItem(category Men, with children)", attempt(() -> custom.deleteItem(item(PRODUCT_CATALOG, "men", "category"))));

    FacetTreeStyleFinder styleFinder = resolve(STYLE_FINDER);
    List<TreeNode> nodes = custom.getChildren("$catalog:clothing", "clothing", "catalog", null, 0, 0);
    print("Custom tree children of catalog Clothing, with styles", nodes.stream()
        .map(n -> n.getPath() + " style=" + n.getStyle() + " finder=\"" + styleFinder.getStyle(n, null) + "\"").collect(Collectors.toList()));
    FacetTreeNodeFactory factory = (FacetTreeNodeFactory) custom.getTreeNodeFactory();
    // A node built by hand with style "bold" is run through the factory to show what populateNode
    // does to a style already set.
    TreeNode styled = new TreeNode("$catalog:clothing$refineElement:brand");
    styled.setStyle("bold");
    factory.populateNode(styled, custom);
    print("populateNode(refine element node styled bold)", "style=" + styled.getStyle());

  }

  static void categoryPaths() throws Exception {
    build();
    fill();
    ((CustomCatalogFacetSearchTools) resolve(FACET_SEARCH_TOOLS)).setCatalogId("clothing");
    CommerceCategoryPathHelper pathHelper = resolve(CATEGORY_PATH_HELPER);
    DynamoHttpServletRequest request = request(null);
    for (String id : new String[] {"shirts", "clearance", "unknown"})
      print("getCategoryHierarchy(" + id + "), tools' catalog clothing", pathHelper.getCategoryHierarchy(id, request));
  }

  static void siteTree() throws Exception {
    build();
    fill();
    request(null);
    SiteFacetCustomCatalogTreeDefinition tree = resolve(SITE_TREE);
    // The root RQL is printed with multisite on, then off, and the setting is restored before the
    // site-specific calls that follow.
    print("Site tree getRootNodeRQL, multisite on", tree.getRootNodeRQL());
    print("Site tree roots", names(tree.getChildren("", null, null, null, 0, 0)));
    ((SiteManager) resolve(SiteManager.PATH)).setMultisiteEnabled(false);
    print("Site tree getRootNodeRQL, multisite off", tree.getRootNodeRQL());
    ((SiteManager) resolve(SiteManager.PATH)).setMultisiteEnabled(true);
    // The current site id is printed after the call to show whether getChildren leaves a site
    // context on the thread.
    print("Site tree getChildren(site Store A, catalogs)", names(tree.getChildren("$siteConfiguration:storeA", "storeA",
        "siteConfiguration", "ProductCatalog:catalog", 0, 0)) + " current site after=" + SiteContextManager.getCurrentSiteId());
    print("Site tree getChildren(site Store A, unknown type)", attempt(() -> tree.getChildren("$siteConfiguration:storeA", "storeA",
        "siteConfiguration", "ProductCatalog:unknown", 0, 0)) + " current site after=" + SiteContextManager.getCurrentSiteId());
    print("Site tree getChildren(catalog Clothing)", names(tree.getChildren("$siteConfiguration:storeA$catalog:clothing", "clothing",
        "catalog", null, 0, 0)));
    print("Site tree getChildrenCountByType(site Store A)", tree.getChildrenCountByType("storeA", "siteConfiguration"));
    print("Site tree getChildrenCountByType(category Men)", tree.getChildrenCountByType("men", "category"));
    SiteContextManager siteContexts = resolve("/atg/multisite/SiteContextManager");
    RepositoryItem clothing = item(PRODUCT_CATALOG, "clothing", "catalog");
    print("Site tree getParents(catalog Clothing), no current site", names(tree.getParents(clothing)));
    // Push and pop are paired so the later scenarios start without a current site; only the
    // getParents calls in between see Store A.
    siteContexts.pushSiteContext(siteContexts.getSiteContext("storeA"));
    print("Site tree getParents(catalog Clothing), current site Store A", names(tree.getParents(clothing)));
    print("Site tree getParents(Color), current site Store A", names(tree.getParents(item(REFINEMENT_REPOSITORY, "color", "refineElement"))));
    siteContexts.popSiteContext(SiteContextManager.getCurrentSiteContext());
  }

  static void searchTesting(DynamoHttpServletResponse pResponse) throws Exception {
    build();
    fill();
    DynamoHttpServletRequest request = request(null);
    CommerceSearchTestingFormHandler form = resolve(SEARCH_TESTING_FORM);
    // The saved test names category "shirts", so the first print shows the name the form derives
    // from it.
    form.setRepositoryId("testShirts");
    print("Search testing opens saved test testShirts", "category name " + form.getCategoryName());
    form.setValueProperty("categoryId", "men");
    form.handleSelectCategory(request, pResponse);
    print("Search testing handleSelectCategory(men)", "category name " + form.getCategoryName());
    // "gone" matches no category id; the print shows the name, stored id and errors that result.
    form.setPreloadedCategoryId("gone");
    print("Search testing setPreloadedCategoryId(gone)", "category name " + form.getCategoryName() + " categoryId="
        + form.getValueProperty("categoryId") + " errors=" + form.getFormExceptions());
    form.setPreloadedCategoryId("men");
    form.handleClear(request, pResponse);
    print("Search testing handleClear", "category name " + form.getCategoryName());

    CustomCatalogFacetSearchTools tools = resolve(FACET_SEARCH_TOOLS);
    // Searches as site storeA in category mode with an empty category id and a refine config
    // naming Color and Size; the printed catalog and category ids are read back from the shared
    // facet tools.
    form.setSearchSite("storeA");
    form.setSearchInputMode("category");
    form.getSearchRequest().setQuestion("shirt");
    form.getSearchRequest().setRefineConfigXml("<refineConfig><refineElement name=\"Color\"/><refineElement name=\"Size\"/></refineConfig>");
    form.setValueProperty("categoryId", "");
    form.handleSearch(request, pResponse);
    print("Search \"shirt\" for site Store A, category mode", "catalogIds=" + Arrays.asList(tools.getCatalogIds()) + " catalogId="
        + tools.getCatalogId() + " categoryId=" + tools.getCategoryId() + " deployedOnly="
        + form.getQueryFormHandler().isForceDeployedOnlyAssets() + " results=" + results(form));
    print("Search testing getFacetSources", form.getFacetSources());
    // Run with applyChangedFacets true and then false, to compare the results and the refine
    // config XML each leaves.
    form.setApplyChangedFacets(true);
    form.handleApplyFacetChanges(request, pResponse);
    print("Search testing apply changed facets", "categoryId=" + tools.getCategoryId() + " results=" + results(form));
    form.setApplyChangedFacets(false);
    form.handleApplyFacetChanges(request, pResponse);
    print("Search testing apply facets, none changed", "refineConfigXml=" + form.getSearchRequest().getRefineConfigXml()
        + " facet sources=" + form.getFacetSources());
    // Cross-site search in testing mode with an empty question and category clearance;
    // deployedOnly shows the query handler's flag after this search.
    form.setAllowCrossSiteSearch(true);
    form.getTestEnvironmentModel().setTestingMode(true);
    form.setValueProperty("categoryId", "clearance");
    form.getSearchRequest().setQuestion("");
    form.handleSearch(request, pResponse);
    print("Search \"\" across sites in testing mode, category clearance", "catalogIds=" + Arrays.asList(tools.getCatalogIds())
        + " categoryId=" + tools.getCategoryId() + " deployedOnly=" + form.getQueryFormHandler().isForceDeployedOnlyAssets()
        + " results=" + results(form));
  }

  /**
   * Prints the select config's total followed by each mapping as value:count.
   */
  static String results(CommerceSearchTestingFormHandler pForm) {
    return pForm.getSearchResponse().getRefinements().getSelectConfig().getTotal() + " " + pForm.getSearchResponse().getRefinements()
        .getSelectConfig().getMappings().stream().map(m -> m.getMappingValue() + ":" + m.getCount()).collect(Collectors.toList());
  }

  static void propertyService() throws Exception {
    build();
    fill();
    request(null);
    SiteContextManager siteContexts = resolve("/atg/multisite/SiteContextManager");
    // A current site is pushed so the property states below are built for Store A; it is popped
    // right after the loop.
    siteContexts.pushSiteContext(siteContexts.getSiteContext("storeA"));
    // Covers a category with its own config, a catalog and a category whose config fill() left
    // unset.
    for (String[] asset : new String[][] {{"men", "category"}, {"clothing", "catalog"}, {"shirts", "category"}}) {
      RefineConfigPropertyState state = refineConfigState(item(PRODUCT_CATALOG, asset[0], asset[1]));
      RefineConfigProperties value = (RefineConfigProperties) state.getValue();
      print("refineConfig property of " + asset[1] + " " + asset[0], "owner=" + state.getOwnerType() + " flags=" + flags(value)
          + " local=" + facets(value.getLocalFacets()) + " inherited=" + value.getInheritedFacets().entrySet().stream()
          .map(e -> e.getKey() + "=" + facets(e.getValue())).sorted().collect(Collectors.toList()) + " catalogNames="
          + value.getCatalogsDisplayName() + " descriptor=" + descriptor(state.getDescriptor()) + " uri=" + state.getUri());
    }
    siteContexts.popSiteContext(SiteContextManager.getCurrentSiteContext());
    RefineConfigPropertyServiceImpl service = resolve(PROPERTY_SERVICE);
    RepositoryItem men = item(PRODUCT_CATALOG, "men", "category");
    AssetEditorInfo info = new AssetEditorInfo(new AssetWrapper(men));
    // An empty update is passed through validate, apply and isModified, and men's refineConfig and
    // elements are printed afterwards.
    PropertyUpdate update = new PropertyUpdate();
    service.validatePropertyUpdate(info, update);
    service.applyPropertyUpdate(info, update);
    print("refineConfig property updates of category men", "modified=" + service.isModifiedPropertyUpdate(info, update) + " data="
        + service.createAssetPropertyServiceData(null) + " refineConfig " + men.getPropertyValue("refineConfig") + " elements="
        + names(Utils.getLocalRefineElements(men)));
  }

  /**
   * Unlike Runnable, run() may throw checked exceptions, so calls such as linkItem and deleteItem
   * fit in a lambda.
   */
  interface Attempt {
    void run() throws Exception;
  }

  /**
   * Catches only Exception, so Errors still propagate; a failure prints as the exception's simple
   * class name and message, and a null message prints as "null".
   */
  static String attempt(Attempt pAttempt) {
    try {
      pAttempt.run();
      return "done";
    } catch (Exception e) {
      return e.getClass().getSimpleName() + ": " + e.getMessage();
    }
  }
}
