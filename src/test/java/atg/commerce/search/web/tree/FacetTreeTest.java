package atg.commerce.search.web.tree;

import static example.Example.*;
import static org.junit.Assert.*;

import atg.commerce.search.refinement.custom.CustomCatalogFacetSearchTools;
import atg.commerce.search.web.assetmanager.CatalogFacetAssetFormHandler;
import atg.commerce.search.web.assetmanager.CommerceCategoryPathHelper;
import atg.commerce.search.web.assetmanager.Utils;
import atg.remote.assetmanager.editor.model.RefineConfigProperties;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryItem;
import atg.web.service.FacetTreeStyleFinder;
import atg.web.tree.CannotDeleteNonEmptyContainerException;
import atg.web.tree.FacetTreeNodeFactory;
import atg.web.tree.TreeException;
import atg.web.tree.TreeNode;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

public class FacetTreeTest {
  private FacetCustomCatalogTreeDefinition mTree;

  @Before
  public void setUp() throws Exception {
    build();
    fill();
    // The "facets" request applies to every test; linkOutsideProjectCreatesNoRefineConfig replaces
    // it with request(null).
    request("facets");
    mTree = resolve(CUSTOM_TREE);
  }

  private static RepositoryItem element(String pId) throws Exception {
    return item(REFINEMENT_REPOSITORY, pId, "refineElement");
  }

  private static RepositoryItem category(String pId) throws Exception {
    return item(PRODUCT_CATALOG, pId, "category");
  }

  private static RepositoryItem catalog(String pId) throws Exception {
    return item(PRODUCT_CATALOG, pId, "catalog");
  }

  @Test
  public void linkInProjectCreatesRefineConfig() throws Exception {
    FacetStandardCatalogTreeDefinition standard = resolve(STANDARD_TREE);
    // Linking to a category that has no config creates one with all four flags true.
    standard.linkItem(element("size"), category("shirts"));
    assertEquals(List.of(element("size")), Utils.getLocalRefineElements(category("shirts")));
    CatalogFacetAssetFormHandler form = resolve(CATEGORY_FORM);
    form.setRepositoryId("shirts");
    assertEquals("global=true catalog=true category=true children=true", flags(form));
    assertEquals("true/true/true/true", flags((RefineConfigProperties) refineConfigState(category("shirts")).getValue()));
    // The standard tree refuses a catalog parent and leaves it without a config; the custom tree
    // accepts the same link.
    assertThrows(TreeException.class, () -> standard.linkItem(element("size"), catalog("outlet")));
    assertNull(catalog("outlet").getPropertyValue("refineConfig"));
    mTree.linkItem(element("size"), catalog("outlet"));
    assertEquals(List.of(element("size")), Utils.getLocalRefineElements(catalog("outlet")));
  }

  @Test
  public void linkOutsideProjectCreatesNoRefineConfig() throws Exception {
    request(null);
    // Here linking an element fails and creates no config, but linking a category still works and
    // appends to childCategories.
    assertThrows(TreeException.class, () -> mTree.linkItem(element("size"), category("sale")));
    assertNull(category("sale").getPropertyValue("refineConfig"));
    mTree.linkItem(category("sale"), category("men"));
    assertEquals(List.of(category("shirts"), category("sale")), category("men").getPropertyValue("childCategories"));
  }

  @Test
  public void typesStartWithRefineElements() throws Exception {
    // Under a catalog, refineElement nodes must come before category nodes.
    List<TreeNode> nodes = mTree.getChildren("$catalog:clothing", "clothing", "catalog", null, 0, 0);
    assertEquals(List.of("$catalog:clothing$refineElement:brand", "$catalog:clothing$category:men"),
        nodes.stream().map(TreeNode::getPath).collect(Collectors.toList()));
  }

  @Test
  public void unlinkItemFromAllLeavesEveryHoldingParent() throws Exception {
    mTree.linkItem(element("color"), category("shirts"));
    ((MutableRepositoryItem) category("shirts")).setPropertyValue("childCategories", null);
    // "color" is now held by both "shirts" and "men", and unlinkItemFromAll must remove it from
    // each of them.
    mTree.unlinkItemFromAll(element("color"));
    assertEquals(List.of(), mTree.getParents(element("color")));
    assertEquals(List.of(element("size")), Utils.getLocalRefineElements(category("men")));
    assertEquals(List.of(element("brand")), Utils.getLocalRefineElements(catalog("clothing")));
  }

  @Test
  public void cloneCategoryCopiesItsConfigElementsAndChildren() throws Exception {
    RepositoryItem menConfig = (RepositoryItem) category("men").getPropertyValue("refineConfig");
    // The clone gets a new id, and the returned path places it under the target catalog.
    String path = mTree.cloneAsset("$catalog:clothing$category:men", "$catalog:outlet");
    RepositoryItem copy = mTree.pathToRepItem(path);
    assertEquals("$catalog:outlet$category:" + copy.getRepositoryId(), path);
    assertNotSame(category("men"), copy);
    assertTrue(((List) catalog("outlet").getPropertyValue("rootCategories")).contains(copy));
    RepositoryItem copyConfig = (RepositoryItem) copy.getPropertyValue("refineConfig");
    // The clone is deep: config, elements, child elements and child categories are all new items,
    // and the source keeps its own.
    assertNotSame(menConfig, copyConfig);
    List<RepositoryItem> elements = Utils.getLocalRefineElements(copy);
    assertEquals(List.of("Color", "Size"), elements.stream().map(RepositoryItem::getItemDisplayName).collect(Collectors.toList()));
    assertFalse(elements.contains(element("color")));
    RepositoryItem shade = (RepositoryItem) ((List) elements.get(0).getPropertyValue("childElements")).get(0);
    assertEquals("Shade", shade.getItemDisplayName());
    assertNotSame(element("shade"), shade);
    RepositoryItem shirtsCopy = (RepositoryItem) ((List) copy.getPropertyValue("childCategories")).get(0);
    assertNotSame(category("shirts"), shirtsCopy);
    assertSame(menConfig, category("men").getPropertyValue("refineConfig"));
    assertEquals(List.of(element("color"), element("size")), menConfig.getPropertyValue("refineElements"));
    assertEquals(List.of(element("shade")), element("color").getPropertyValue("childElements"));
  }

  @Test
  public void deleteRefineElementGoesWithItsChildren() throws Exception {
    // Deleting an element also deletes its child elements, here "shade".
    mTree.deleteItem(element("color"));
    assertNull(element("color"));
    assertNull(element("shade"));
    assertEquals(List.of(element("size")), Utils.getLocalRefineElements(category("men")));
  }

  @Test
  public void deleteEmptyCategoryOnceAndRefuseNonEmpty() throws Exception {
    // An empty category is deleted and removed from its parent's childCategories; a non-empty one
    // is refused and kept.
    mTree.deleteItem(category("clearance"));
    assertNull(category("clearance"));
    assertEquals(List.of(), category("sale").getPropertyValue("childCategories"));
    assertThrows(CannotDeleteNonEmptyContainerException.class, () -> mTree.deleteItem(category("men")));
    assertNotNull(category("men"));
  }

  @Test
  public void grayedTypesGetGrayedStyle() throws Exception {
    FacetTreeStyleFinder finder = resolve(STYLE_FINDER);
    List<TreeNode> nodes = mTree.getChildren("$catalog:clothing", "clothing", "catalog", null, 0, 0);
    // Node 1 is the category "men" and gets the grayed style; node 0 is the refineElement "brand"
    // and gets none.
    assertEquals("grayed", finder.getStyle(nodes.get(1), null));
    assertEquals("", finder.getStyle(nodes.get(0), null));
    TreeNode element = new TreeNode("$catalog:clothing$refineElement:brand");
    // populateNode must keep a style that is already set.
    element.setStyle("bold");
    ((FacetTreeNodeFactory) mTree.getTreeNodeFactory()).populateNode(element, mTree);
    assertEquals("bold", element.getStyle());
  }

  @Test
  public void categoryHierarchyFromCatalogOrTree() throws Exception {
    ((CustomCatalogFacetSearchTools) resolve(FACET_SEARCH_TOOLS)).setCatalogId("clothing");
    CommerceCategoryPathHelper helper = resolve(CATEGORY_PATH_HELPER);
    assertEquals(List.of("Men", "Shirts"), helper.getCategoryHierarchy("shirts", request(null)));
    assertEquals(List.of("Sale", "Clearance"), helper.getCategoryHierarchy("clearance", request(null)));
    // An unknown id yields an empty list rather than null.
    assertEquals(List.of(), helper.getCategoryHierarchy("unknown", request(null)));
  }
}
