/*
 * Exercises the search testing form. It covers how the form names the chosen category, which
 * catalogs and category it hands to the facet search tools before a search, and how it reads facet
 * sources and applies facet changes. setUp fixes the site storeA, the question shirt and a
 * two-facet refine config, so each test changes only what it checks. The tools are resolved as a
 * component and read after each handleSearch. results flattens the response's select refinements
 * into the total and value:count pairs.
 */
package atg.commerce.search.web.assetmanager;

import static example.Example.*;
import static org.junit.Assert.*;

import atg.commerce.search.refinement.custom.CustomCatalogFacetSearchTools;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

public class SearchTestingTest {
  /**
   * Refine config XML naming two facets; facetSourcesFromResponse expects exactly Color then Size.
   */
  private static final String FACETS = "<refineConfig><refineElement name=\"Color\"/><refineElement name=\"Size\"/></refineConfig>";
  private final DynamoHttpServletResponse mResponse = new DynamoHttpServletResponse();
  private DynamoHttpServletRequest mRequest;
  private CommerceSearchTestingFormHandler mForm;
  private CustomCatalogFacetSearchTools mTools;

  @Before
  public void setUp() throws Exception {
    build();
    fill();
    mRequest = request(null);
    mForm = resolve(SEARCH_TESTING_FORM);
    mTools = resolve(FACET_SEARCH_TOOLS);
    mForm.setSearchSite("storeA");
    mForm.getSearchRequest().setQuestion("shirt");
    mForm.getSearchRequest().setRefineConfigXml(FACETS);
  }

  /**
   * Gives, for example, "2 [shirts:2, men:2]": the total, followed by each mapping value with its
   * count in response order.
   */
  private String results() {
    return mForm.getSearchResponse().getRefinements().getSelectConfig().getTotal() + " "
        + mForm.getSearchResponse().getRefinements().getSelectConfig().getMappings().stream()
            .map(m -> m.getMappingValue() + ":" + m.getCount()).collect(Collectors.toList());
  }

  @Test
  public void categoryNameFollowsChosenCategory() throws Exception {
    mForm.setRepositoryId("testShirts");
    assertEquals("Shirts", mForm.getCategoryName());
    mForm.setValueProperty("categoryId", "men");
    mForm.handleSelectCategory(mRequest, mResponse);
    assertEquals("Men", mForm.getCategoryName());
    // A preloaded id with no category clears both the name and categoryId, and adds a form
    // exception explaining why.
    mForm.setPreloadedCategoryId("gone");
    assertNull(mForm.getCategoryName());
    assertNull(mForm.getValueProperty("categoryId"));
    assertEquals("The category of this saved search test no longer exists and has been cleared.",
        mForm.getFormExceptions().get(0).getMessage());
    mForm.setPreloadedCategoryId("men");
    // handleClear drops the category even though men was preloaded.
    mForm.handleClear(mRequest, mResponse);
    assertNull(mForm.getCategoryName());
  }

  @Test
  public void siteSearchKeptToSiteAndSharedCatalogs() throws Exception {
    // An empty categoryId in category mode searches the whole site. The scope is storeA's catalog
    // clothing plus outlet, with clothing as the single catalog, no category, and only deployed
    // assets.
    mForm.setSearchInputMode("category");
    mForm.setValueProperty("categoryId", "");
    mForm.handleSearch(mRequest, mResponse);
    assertEquals(Set.of("clothing", "outlet"), Set.of(mTools.getCatalogIds()));
    assertEquals("clothing", mTools.getCatalogId());
    assertNull(mTools.getCategoryId());
    assertTrue(mForm.getQueryFormHandler().isForceDeployedOnlyAssets());
    assertEquals("2 [shirts:2, men:2]", results());

    // Cross-site search in testing mode lifts both the catalog restriction (no ids) and the
    // deployed-only restriction. With an empty question, the clearance category alone scopes the
    // result to one hit.
    mForm.setAllowCrossSiteSearch(true);
    mForm.getTestEnvironmentModel().setTestingMode(true);
    mForm.setValueProperty("categoryId", "clearance");
    mForm.getSearchRequest().setQuestion("");
    mForm.handleSearch(mRequest, mResponse);
    assertEquals(0, mTools.getCatalogIds().length);
    assertEquals("clearance", mTools.getCategoryId());
    assertFalse(mForm.getQueryFormHandler().isForceDeployedOnlyAssets());
    assertEquals("1 [clearance:1, sale:1]", results());
  }

  @Test
  public void outsideCategoryModeToolsKeepCategory() throws Exception {
    // Outside category mode, the tools' category stays as set and only the catalog ids change,
    // here to storeB's outlet, with no single catalog id.
    mTools.setCategoryId("sale");
    mForm.setSearchSite("storeB");
    mForm.handleSearch(mRequest, mResponse);
    assertEquals(List.of("outlet"), Arrays.asList(mTools.getCatalogIds()));
    assertEquals("sale", mTools.getCategoryId());
    assertNull(mTools.getCatalogId());
  }

  @Test
  public void facetSourcesFromResponse() throws Exception {
    // Facet sources stay null until a search runs, and return to null once the request has no
    // refine config XML.
    assertNull(mForm.getFacetSources());
    mForm.handleSearch(mRequest, mResponse);
    assertEquals(List.of("Color", "Size"), mForm.getFacetSources());
    mForm.getSearchRequest().setRefineConfigXml(null);
    mForm.handleSearch(mRequest, mResponse);
    assertNull(mForm.getFacetSources());
  }

  @Test
  public void applyingFacetChangesSearchesMostSpecificCategory() throws Exception {
    // After a cooperative search for shirt, applying facet changes narrows the tools to shirts,
    // the most specific category found, and searches again.
    mForm.setCategoryAndSearchTextMode("cooperative");
    mForm.handleSearch(mRequest, mResponse);
    mForm.setApplyChangedFacets(true);
    mForm.handleApplyFacetChanges(mRequest, mResponse);
    assertEquals("shirts", mTools.getCategoryId());
    assertEquals("2 [shirts:2, men:2]", results());
    mForm.setApplyChangedFacets(false);
    // With applyChangedFacets false, the request's refine config XML is cleared instead.
    mForm.handleApplyFacetChanges(mRequest, mResponse);
    assertNull(mForm.getSearchRequest().getRefineConfigXml());
    mForm.getSearchRequest().setQuestion("");
    mForm.handleSearch(mRequest, mResponse);
    mForm.setApplyChangedFacets(true);
    // An empty question leaves no category to narrow to, so the tools' category stays null.
    mForm.handleApplyFacetChanges(mRequest, mResponse);
    assertNull(mTools.getCategoryId());
  }
}
