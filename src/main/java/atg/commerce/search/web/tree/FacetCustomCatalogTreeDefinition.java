package atg.commerce.search.web.tree;

import atg.commerce.search.web.assetmanager.Utils;
import atg.epub.servlet.ProjectContext;
import atg.epub.servlet.VersioningLayerTools;
import atg.nucleus.Nucleus;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryUtils;
import atg.servlet.ServletUtil;
import atg.web.tree.TreeException;

public class FacetCustomCatalogTreeDefinition extends FacetStandardCatalogTreeDefinition
{

	public static String  CLASS_VERSION =
			"$Id: //product/DCS-UI/version/10.0.3/search/src/classes/atg/commerce/search/web/tree/FacetCustomCatalogTreeDefinition.java#2 $$Change: 651448 $";

	private final static String CATALOG = "catalog";
	private final static String CATEGORY =	"category";
	private final static String REFINE_CONFIG = "refineConfig";
    private static final String VERSIONING_LAYER_TOOLS = "/atg/epub/servlet/VersioningLayerTools";

	// -------------------------------------------------------------------------------
	// - TreeDefinition methods overridden by FacetCustomCatalogTreeDefinition
	// -------------------------------------------------------------------------------

	/**
	 * The method links a pChild to a pParent in the hierarchy. When a project is
	 * active, a refineConfig is created for a category or catalog parent that has none.
	 *
	 * @param pChild Item to link to the pParent
	 * @param pParent Parent container to which the pChild item must be linked
	 * @throws RepositoryException if a repository error occurs
	 * @throws TreeException if a tree modification or access error occurs
	 */
	@Override
	public void linkItem(final RepositoryItem pChild,
						 final RepositoryItem pParent)
			throws RepositoryException, TreeException
  {
    // A refineConfig is created only inside an active project, so that the new item belongs to the
    // project's versioned workspace.
    VersioningLayerTools vlt = (VersioningLayerTools) Nucleus.getGlobalNucleus().resolveName(VERSIONING_LAYER_TOOLS);
    ProjectContext context = vlt.getProjectContext( ServletUtil.getCurrentRequest() );
		if (context != null && context.getProject() != null)
		{
			// Unlike the parent class, a catalog parent also gets a refineConfig here, not only a
			// category parent.
			if (RepositoryUtils.isTypeOfItemDesc(pParent, CATEGORY) ||
				RepositoryUtils.isTypeOfItemDesc(pParent, CATALOG))
			{
				RepositoryItem refineConfig =
					(RepositoryItem)pParent.getPropertyValue(REFINE_CONFIG);
				if (refineConfig==null)
				{
	        // The config must exist before linking, because linked facets are stored under the
	        // parent's refineConfig.
	        Utils.createChildRefineConfig( pParent.getRepository(), pParent );
				}
			}
		}
		// Linking always happens, whether or not a project is active or a config was created.
		super.linkItem(pChild, pParent);
	}
}
