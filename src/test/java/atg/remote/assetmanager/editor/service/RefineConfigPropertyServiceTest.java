/*
 * Checks the read-only refineConfig property that the asset editor shows for catalogs and
 * categories. It covers the four inheritance flags, local facets, inherited facets per catalog,
 * catalog display names, and the property's descriptor and URI. The last test expects the update
 * calls to leave the item unchanged.
 */
package atg.remote.assetmanager.editor.service;

import static example.Example.*;
import static org.junit.Assert.*;

import atg.multisite.SiteContextManager;
import atg.remote.assetmanager.editor.model.PropertyDescriptorState;
import atg.remote.assetmanager.editor.model.PropertyUpdate;
import atg.remote.assetmanager.editor.model.RefineConfigProperties;
import atg.remote.assetmanager.editor.model.RefineConfigPropertyState;
import atg.remote.assetmanager.editor.model.RefineElementProperties;
import atg.repository.RepositoryItem;
import atg.service.asset.AssetWrapper;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

public class RefineConfigPropertyServiceTest {
  @Before
  public void setUp() throws Exception {
    build();
    fill();
    request(null);
  }

  /**
   * Renders each facet as name/priority/source, for example
   * "Brand/2/inheritedFacets.source.catalog"; the source reads null for facets set locally.
   */
  private static List<String> facets(List<RefineElementProperties> pFacets) {
    return pFacets.stream().map(f -> f.getDisplayName() + "/" + f.getPriority() + "/" + f.getSource()).collect(Collectors.toList());
  }

  @Test
  public void categoryStateShowsConfigAndInheritedFacets() throws Exception {
    SiteContextManager sites = resolve("/atg/multisite/SiteContextManager");
    // The state is built while storeA is the current site, which adds siteId=storeA to the URI.
    // Popping right after keeps this thread's site stack as it was.
    sites.pushSiteContext(sites.getSiteContext("storeA"));
    RefineConfigPropertyState state = refineConfigState(item(PRODUCT_CATALOG, "men", "category"));
    sites.popSiteContext(SiteContextManager.getCurrentSiteContext());
    RefineConfigProperties value = (RefineConfigProperties) state.getValue();
    assertEquals("true/false/true/false", flags(value));
    assertEquals(List.of("Color/3/null", "Size/4/null"), facets(value.getLocalFacets()));
    // Each catalog holding men gets its own list: in clothing men also inherits Color from a
    // category, while in outlet it inherits only Brand.
    assertEquals(List.of("Brand/2/inheritedFacets.source.catalog", "Color/3/inheritedFacets.source.category"),
        facets(value.getInheritedFacets().get("clothing")));
    assertEquals(List.of("Brand/2/inheritedFacets.source.catalog"), facets(value.getInheritedFacets().get("outlet")));
    assertEquals(Map.of("clothing", "Clothing", "outlet", "Outlet"), value.getCatalogsDisplayName());
    assertEquals("category", state.getOwnerType());
    assertTrue(state.getUri().endsWith("&assetURI=atgrep:/ProductCatalog/category/men&siteId=storeA"));
    PropertyDescriptorState descriptor = state.getDescriptor();
    // Descriptor fields compared as one list: name, display name, type, module and view class.
    assertEquals(List.of("refineConfig", "Facets", "atg.repository.RepositoryItem", "CommerceSearch", "RefineConfigView"), List.of(
        descriptor.getPropertyName(), descriptor.getDisplayName(), descriptor.getType(), descriptor.getModuleName(), descriptor.getViewClass()));
    assertTrue(descriptor.isReadOnly());
  }

  @Test
  public void catalogWithoutConfigShowsDefaultsAndGlobalThenParentFacets() throws Exception {
    // outlet has no refineConfig, so its flags show as all true and it has no local facets. Its
    // inherited list puts the global Price before the catalog's Brand.
    RefineConfigPropertyState state = refineConfigState(item(PRODUCT_CATALOG, "outlet", "catalog"));
    RefineConfigProperties value = (RefineConfigProperties) state.getValue();
    assertEquals("true/true/true/true", flags(value));
    assertEquals(List.of(), value.getLocalFacets());
    assertEquals(List.of("Price/1/inheritedFacets.source.global", "Brand/2/inheritedFacets.source.catalog"),
        facets(value.getInheritedFacets().get("outlet")));
    assertNull(value.getCatalogsDisplayName());
    assertEquals("catalog", state.getOwnerType());
    // No site is pushed here, so the URI carries no siteId, and no catalog display names are
    // given.
    assertFalse(state.getUri().contains("siteId"));
  }

  @Test
  public void updatesLeaveItemAsItIs() throws Exception {
    // Each update method gets an empty PropertyUpdate. None changes men's refineConfig or its two
    // refine elements, and createAssetPropertyServiceData gives null.
    RefineConfigPropertyServiceImpl service = resolve(PROPERTY_SERVICE);
    RepositoryItem men = item(PRODUCT_CATALOG, "men", "category");
    Object config = men.getPropertyValue("refineConfig");
    AssetEditorInfo info = new AssetEditorInfo(new AssetWrapper(men));
    service.validatePropertyUpdate(info, new PropertyUpdate());
    service.applyPropertyUpdate(info, new PropertyUpdate());
    assertFalse(service.isModifiedPropertyUpdate(info, new PropertyUpdate()));
    assertNull(service.createAssetPropertyServiceData(null));
    assertSame(config, men.getPropertyValue("refineConfig"));
    assertEquals(2, ((List) ((RepositoryItem) config).getPropertyValue("refineElements")).size());
  }
}
