package atg.commerce.search.web.tree;

import static example.Example.*;
import static org.junit.Assert.*;

import atg.multisite.SiteContextManager;
import atg.multisite.SiteManager;
import atg.repository.RepositoryItem;
import atg.web.tree.TreeException;
import atg.web.tree.TreeNode;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class SiteFacetTreeTest {
  private SiteFacetCustomCatalogTreeDefinition mTree;
  private SiteContextManager mSites;

  @Before
  public void setUp() throws Exception {
    build();
    fill();
    request(null);
    mTree = resolve(SITE_TREE);
    mSites = resolve("/atg/multisite/SiteContextManager");
  }

  /**
   * Pops every site context still pushed so none leaks into the next test.
   */
  @After
  public void popSites() {
    while (SiteContextManager.getCurrentSiteContext() != null)
      mSites.popSiteContext(SiteContextManager.getCurrentSiteContext());
  }

  private static List<String> paths(List pNodes) {
    return ((List<TreeNode>) pNodes).stream().map(TreeNode::getPath).collect(Collectors.toList());
  }

  @Test
  public void rootQueriesInOrder() {
    // Query order is refine configs, sites, then catalogs with no site; with multisite off the
    // site query is dropped and all catalogs match.
    assertEquals("{RefinementRepository:refineConfig=ALL, SiteRepository:siteConfiguration=ALL, "
        + "ProductCatalog:catalog='COUNT(siteIds) = 0 AND (ALL)'}", mTree.getRootNodeRQL().toString());
    ((SiteManager) resolve(SiteManager.PATH)).setMultisiteEnabled(false);
    assertEquals("{RefinementRepository:refineConfig=ALL, ProductCatalog:catalog='ALL'}", mTree.getRootNodeRQL().toString());
  }

  @Test
  public void siteChildrenAreItsCatalogsAndContextIsPopped() throws Exception {
    assertEquals(List.of("$siteConfiguration:storeA$catalog:clothing"),
        paths(mTree.getChildren("$siteConfiguration:storeA", "storeA", "siteConfiguration", "ProductCatalog:catalog", 0, 0)));
    // getChildren for a site pushes its context and must pop it, also when it throws for an
    // unknown type.
    assertNull(SiteContextManager.getCurrentSiteContext());
    assertThrows(TreeException.class,
        () -> mTree.getChildren("$siteConfiguration:storeA", "storeA", "siteConfiguration", "ProductCatalog:unknown", 0, 0));
    assertNull(SiteContextManager.getCurrentSiteContext());
    // Root children follow the query order: global config, both sites, then the unsited "outlet".
    assertEquals(List.of("$refineConfig:global", "$siteConfiguration:storeA", "$siteConfiguration:storeB", "$catalog:outlet"),
        paths(mTree.getChildren("", null, null, null, 0, 0)));
    assertEquals(List.of("$catalog:outlet$category:sale"), paths(mTree.getChildren("$catalog:outlet", "outlet", "catalog", null, 0, 0)));
  }

  @Test
  public void childCountsOfSiteAreItsCatalogs() throws Exception {
    // Counts are keyed by qualified type; a site's children are only its catalogs.
    assertEquals(Map.of("ProductCatalog:catalog", 1), mTree.getChildrenCountByType("storeA", "siteConfiguration"));
    assertNull(SiteContextManager.getCurrentSiteContext());
    assertEquals(Map.of("ProductCatalog:category", 1, "RefinementRepository:refineElement", 2),
        mTree.getChildrenCountByType("men", "category"));
  }

  @Test
  public void parentsAreItemsOrTheCurrentSite() throws Exception {
    RepositoryItem clothing = item(PRODUCT_CATALOG, "clothing", "catalog");
    // A catalog has a site parent only while the current site owns it: none with no site or
    // storeB, storeA with storeA.
    assertEquals(List.of(), mTree.getParents(clothing));
    mSites.pushSiteContext(mSites.getSiteContext("storeB"));
    assertEquals(List.of(), mTree.getParents(clothing));
    mSites.pushSiteContext(mSites.getSiteContext("storeA"));
    assertEquals(List.of(item(SITE_REPOSITORY, "storeA", "siteConfiguration")), mTree.getParents(clothing));
    assertEquals(List.of(item(PRODUCT_CATALOG, "men", "category")), mTree.getParents(item(REFINEMENT_REPOSITORY, "color", "refineElement")));
  }

  @Test
  public void siteParentAndSiteIdFromPaths() {
    assertTrue(mTree.isSiteParent("$siteConfiguration:storeA"));
    assertFalse(mTree.isSiteParent("$siteConfiguration:storeA$catalog:clothing"));
    assertFalse(mTree.isSiteParent(""));
    assertEquals("storeA", mTree.getSiteIdFromPath("$siteConfiguration:storeA$catalog:clothing"));
    // A path not under a site gives an empty string, not null.
    assertEquals("", mTree.getSiteIdFromPath("$catalog:outlet$category:sale"));
  }
}
