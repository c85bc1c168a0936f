/*
 * Checks three static helpers of Utils against the filled catalog and refinement repositories:
 * reordering qualified item types, creating a refine config for a catalog item, and collecting
 * inherited facet sources per catalog.
 */
package atg.commerce.search.web.assetmanager;

import static example.Example.*;
import static org.junit.Assert.*;

import atg.commerce.search.refinement.InheritedRefineElement;
import atg.repository.RepositoryItem;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

public class UtilsTest {
  @Before
  public void setUp() throws Exception {
    build();
    fill();
  }

  @Test
  public void reorderQualifiedTypesPutsRefineElementsFirst() {
    // A list that already starts with a refine element comes back as the same instance. The second
    // input becomes refineElement, then category, then catalog.
    List<String> facetsFirst = List.of("r:refineElement", "c:category");
    assertSame(facetsFirst, Utils.reorderQualifiedTypes(facetsFirst));
    assertEquals(List.of("r:refineElement", "c:category", "c:catalog"),
        Utils.reorderQualifiedTypes(List.of("c:catalog", "r:refineElement", "c:category")));
  }

  @Test
  public void createChildRefineConfigAddsConfigToParent() throws Exception {
    RepositoryItem shirts = item(PRODUCT_CATALOG, "shirts", "category");
    // The new config is stored in the refinement repository and set as shirts' refineConfig, so
    // both lookups give one object.
    Utils.createChildRefineConfig(resolve(PRODUCT_CATALOG), shirts);
    RepositoryItem config = (RepositoryItem) shirts.getPropertyValue("refineConfig");
    assertEquals("commerceRefineConfig", config.getItemDescriptor().getItemDescriptorName());
    assertSame(config, item(REFINEMENT_REPOSITORY, config.getRepositoryId(), "commerceRefineConfig"));
  }

  @Test
  public void inheritedElementsSourcesByItemType() throws Exception {
    // For a catalog, the map has one entry, keyed by its own id. It lists global facets before
    // those of the catalog.
    Map<String, List<InheritedRefineElement>> outlet = Utils.getInheritedElementsSources(item(PRODUCT_CATALOG, "outlet", "catalog"), "catalog");
    assertEquals(List.of("Price/inheritedFacets.source.global", "Brand/inheritedFacets.source.catalog"), outlet.get("outlet").stream()
        .map(e -> e.getRefineElement().getItemDisplayName() + "/" + e.getInheritedFrom()).collect(Collectors.toList()));
    assertEquals(1, outlet.size());
    RepositoryItem men = item(PRODUCT_CATALOG, "men", "category");
    // For a category, the item's own catalogRefineElementMap is returned as it is; a product gives
    // an empty map.
    assertSame(men.getPropertyValue("catalogRefineElementMap"), Utils.getInheritedElementsSources(men, "category"));
    assertTrue(Utils.getInheritedElementsSources(item(PRODUCT_CATALOG, "jeans", "product"), "product").isEmpty());
  }
}
