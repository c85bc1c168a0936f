/*
 * Exercises the facet inheritance flags of the catalog and category editor form, and the removal
 * of refine elements that are dropped from a refine config. Each test points a form at an item
 * with setRepositoryId, edits flags or values, and calls handleUpdate or handleCreate. It then
 * checks the stored items. A true return means success; a false one comes with a form exception
 * carrying ERROR. The flags helper joins the four flags so that one string comparison checks them
 * all, in the order global, catalog, category, children.
 */
package atg.commerce.search.web.assetmanager;

import static example.Example.*;
import static org.junit.Assert.*;

import atg.repository.InMemoryRepository;
import atg.repository.RepositoryItem;
import atg.repository.servlet.RepositoryFormHashtable;
import atg.repository.servlet.RepositoryFormList;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class CatalogFacetFormsTest {
  /**
   * Expected message of the first form exception whenever removing a refine element fails.
   */
  private static final String ERROR = "The facets of this item could not be saved. Please try again.";
  private final DynamoHttpServletResponse mResponse = new DynamoHttpServletResponse();
  private DynamoHttpServletRequest mRequest;
  private CatalogFacetAssetFormHandler mForm;

  /**
   * Runs before every test. Later tests set refineConfig and remove refine elements, so each test
   * relies on build and fill giving it a fresh fixture.
   */
  @Before
  public void setUp() throws Exception {
    build();
    fill();
    mRequest = request("facets");
    mForm = resolve(CATEGORY_FORM);
  }

  /**
   * Gives the four flags as one space-separated string; for example "true false true false" means
   * global true, catalog false, category true, children false.
   */
  private String flags() {
    return mForm.getCanInheritFromGlobal() + " " + mForm.getCanInheritFromCatalog() + " " + mForm.getCanInheritFromCategory() + " "
        + mForm.getCanChildrenInherit();
  }

  @Test
  public void openingShowsStoredFlagsOrAllTrue() {
    mForm.setRepositoryId("men");
    assertEquals("true false true false", flags());
    // With no stored flags, as for shirts, every flag opens as true.
    mForm.setRepositoryId("shirts");
    assertEquals("true true true true", flags());
  }

  @Test
  public void modifiedWhenAnyFlagDiffersElseBaseAnswer() {
    mForm.setRepositoryId("men");
    assertFalse(mForm.isModified());
    mForm.setCanChildrenInherit(true);
    assertTrue(mForm.isModified());
    // Re-selecting men resets the form to the stored flags, so each check changes one thing. The
    // last check changes only a plain value property, which still makes the form modified.
    mForm.setRepositoryId("men");
    mForm.setCanInheritFromCatalog(true);
    assertTrue(mForm.isModified());
    mForm.setRepositoryId("men");
    mForm.setValueProperty("displayName", "Gents");
    assertTrue(mForm.isModified());
  }

  @Test
  public void updateCreatesConfigOnlyForChangedFlags() throws Exception {
    // sale opens with all flags true, so an update with nothing changed must leave refineConfig
    // null.
    mForm.setRepositoryId("sale");
    assertTrue(mForm.handleUpdate(mRequest, mResponse));
    assertNull(item(PRODUCT_CATALOG, "sale", "category").getPropertyValue("refineConfig"));
    mForm.setRepositoryId("sale");
    // Changing one flag makes the update create a commerceRefineConfig in the refinement
    // repository and link it as refineConfig. Flags left unchanged are stored as true.
    mForm.setCanInheritFromCategory(false);
    assertTrue(mForm.handleUpdate(mRequest, mResponse));
    RepositoryItem config = (RepositoryItem) item(PRODUCT_CATALOG, "sale", "category").getPropertyValue("refineConfig");
    assertSame(config, item(REFINEMENT_REPOSITORY, config.getRepositoryId(), "commerceRefineConfig"));
    assertEquals(false, config.getPropertyValue("canInheritFromCategory"));
    assertEquals(true, config.getPropertyValue("canInheritFromGlobal"));
  }

  @Test
  public void createWithChangedFlagsLinksNewConfig() throws Exception {
    mForm = resolve(CATALOG_FORM);
    // A null id puts the form in create mode. The new catalog's id is read back from the form
    // after handleCreate.
    mForm.setRepositoryId(null);
    mForm.setValueProperty("displayName", "Kids");
    mForm.setCanChildrenInherit(false);
    assertTrue(mForm.handleCreate(mRequest, mResponse));
    RepositoryItem kids = item(PRODUCT_CATALOG, mForm.getRepositoryId(), "catalog");
    assertEquals("Kids", kids.getItemDisplayName());
    assertEquals(false, ((RepositoryItem) kids.getPropertyValue("refineConfig")).getPropertyValue("canChildrenInherit"));
  }

  @Test
  public void updateRemovesDroppedRefineElements() throws Exception {
    RepositoryItem config = (RepositoryItem) item(PRODUCT_CATALOG, "men", "category").getPropertyValue("refineConfig");
    RepositoryItem size = item(REFINEMENT_REPOSITORY, "size", "refineElement");
    mForm.setRepositoryId("men");
    // The value under REFINECONFIG keeps only size. The update must drop color from the list and
    // delete the color item, while size stays the same object.
    mForm.getValue().put("REFINECONFIG", refineConfigForm(config, size));
    assertTrue(mForm.handleUpdate(mRequest, mResponse));
    assertEquals(List.of(size), config.getPropertyValue("refineElements"));
    assertNull(item(REFINEMENT_REPOSITORY, "color", "refineElement"));
    assertSame(size, item(REFINEMENT_REPOSITORY, "size", "refineElement"));
  }

  @Test
  public void failedRemovalGivesFormError() throws Exception {
    RepositoryItem config = (RepositoryItem) item(PRODUCT_CATALOG, "men", "category").getPropertyValue("refineConfig");
    mForm.setRepositoryId("men");
    mForm.getValue().put("REFINECONFIG", refineConfigForm(config));
    ((InMemoryRepository) resolve(REFINEMENT_REPOSITORY)).removeItem("color", "refineElement");
    // color was deleted just before, so the form's own removal of it fails; the update reports
    // ERROR and returns false.
    assertFalse(mForm.handleUpdate(mRequest, mResponse));
    assertEquals(ERROR, mForm.getFormExceptions().get(0).getMessage());
  }

  @Test
  public void refineConfigFormRemovesDroppedElementsAndReportsFailures() throws Exception {
    CommerceRefineConfigFormHandler form = resolve(REFINE_CONFIG_FORM);
    RepositoryItem size = item(REFINEMENT_REPOSITORY, "size", "refineElement");
    // The refine config form is driven directly here. Keeping only size in refineElements drops
    // color from rcMen.
    form.setRepositoryId("rcMen");
    RepositoryFormList kept = new RepositoryFormList();
    kept.add(new RepositoryFormHashtable(size));
    form.setValueProperty("refineElements", kept);
    assertTrue(form.handleUpdate(mRequest, mResponse));
    assertEquals(List.of(size), form.getRepositoryItem().getPropertyValue("refineElements"));
    assertNull(item(REFINEMENT_REPOSITORY, "color", "refineElement"));

    form.setRepositoryId("rcMen");
    form.setValueProperty("refineElements", new RepositoryFormList());
    ((InMemoryRepository) resolve(REFINEMENT_REPOSITORY)).removeItem("size", "refineElement");
    // The empty list would drop size, but size was deleted first, so the removal fails and the
    // handler returns false with ERROR.
    assertFalse(form.handleUpdate(mRequest, mResponse));
    assertEquals(ERROR, form.getFormExceptions().get(0).getMessage());
  }
}
