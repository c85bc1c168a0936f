package atg.commerce.search.web.tree;

import atg.core.util.StringUtils;
import atg.multisite.SiteContext;
import atg.multisite.SiteContextManager;
import atg.multisite.SiteManager;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.web.tree.TreeException;
import atg.web.tree.TreeNodeInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A TreeDefinition Class implementation for facets custom catalog with siteing.
 */
public class SiteFacetCustomCatalogTreeDefinition extends
		FacetCustomCatalogTreeDefinition {
	// -------------------------------------
	// Class Variables
	// -------------------------------------
	public static String CLASS_VERSION = "$Id: //product/DCS-UI/version/10.0.3/search/src/classes/atg/commerce/search/web/tree/SiteFacetCustomCatalogTreeDefinition.java#2 $$Change: 651448 $";

	public static final String SITE_PROPERTY = "siteIds";
	public static final String SITE_TYPE_NAME = "siteConfiguration";

	SiteContextManager mSiteContextManager;

	public void setSiteContextManager(SiteContextManager pSiteContextManager) {
		mSiteContextManager = pSiteContextManager;
	}

	public SiteContextManager getSiteContextManager() {
		return mSiteContextManager;
	}

	private LinkedHashMap<String, String> mGlobalRefineConfigRQL;

	public LinkedHashMap<String, String> getGlobalRefineConfigRQL() {
		return mGlobalRefineConfigRQL;
	}

	public void setGlobalRefineConfigRQL(LinkedHashMap<String, String> pGlobalRefineConfigRQL) {
		this.mGlobalRefineConfigRQL = pGlobalRefineConfigRQL;
	}

	private LinkedHashMap<String, String> mSiteRQL;

	public LinkedHashMap<String, String> getSiteRQL() {
		return mSiteRQL;
	}

	public void setSiteRQL(LinkedHashMap<String, String> pSiteRQL) {
		this.mSiteRQL = pSiteRQL;
	}

	// ----------------------------------
	// TreeDefinition methods overridden

	/**
	 * Overriding to get controlled order. Add first Global template.
	 * Then add site root nodes.
	 * Then add site template.
	 */
	@Override
	public HashMap getRootNodeRQL() {
		LinkedHashMap<String, String> rootNodeRQL = new LinkedHashMap<String, String>();

		Map<String, String> globalRefineConfigRQL = this.getGlobalRefineConfigRQL();
		if(globalRefineConfigRQL != null && !globalRefineConfigRQL.isEmpty()){
			// The insertion order of the LinkedHashMap sets the root order: global templates
			// first, then sites, then site templates. A later put with the same key replaces the
			// value but keeps the earlier position.
			rootNodeRQL.putAll(globalRefineConfigRQL);
		}

		Map<String, String> parentRootNodeRQL = super.getRootNodeRQL();

		if(SiteManager.getSiteManager().isMultisiteEnabled()){
			Map<String, String> siteRQL = this.getSiteRQL();
			if(siteRQL != null && !siteRQL.isEmpty()){
				rootNodeRQL.putAll(siteRQL);
			}

			if (parentRootNodeRQL != null && !parentRootNodeRQL.isEmpty()) {
				for (Map.Entry<String, String> entry : parentRootNodeRQL.entrySet()) {
					// Each quoted parent query is wrapped to match only items with no site ids.
					// For example, 'x = 1' becomes 'COUNT(siteIds) = 0 AND (x = 1)'. A value not
					// wrapped in single quotes is left as it is.
					rootNodeRQL.put(entry.getKey(), entry.getValue().replaceAll("^'(.*)'$",
							"'COUNT(" + SITE_PROPERTY + ") = 0 AND ($1)'"));
				}
			}
		}else if(parentRootNodeRQL != null && !parentRootNodeRQL.isEmpty()){
			rootNodeRQL.putAll(parentRootNodeRQL);
		}

		return rootNodeRQL;
	}


	/**
	 * Add options to get correct count.
	 */
	@Override
	public Map getChildrenCountByType(String pId, String pType) throws TreeException {
		if (SITE_TYPE_NAME.equals(pType)) {
			// The children of a site node are counted within that site's context, as getChildren
			// lists them.
			SiteContextManager manager = getSiteContextManager();
			SiteContext sc = manager.getSiteContext(pId);
			manager.pushSiteContext(sc);
			try {
				return getRQLCountByType(super.getRootNodeRQL());
			} finally {
				manager.popSiteContext(sc);
			}
		}
		return super.getChildrenCountByType(pId, pType);
	}

	/**
	 * We want to make sure than when we fetch sub-catalogs for a site, only
	 * catalogs assigned to the site will be fetched.
	 */
	@Override
	public List getChildren(String pPath, String pId, String pType,
			String pChildType, int pStartIndex, int pCount)
			throws TreeException {

		// check if the parent is a site to get catalogs
		if (isSiteParent(pPath)) {
			try {
				// start a new site context
				SiteContextManager manager = getSiteContextManager();
				SiteContext sc = manager.getSiteContext(getSiteIdFromPath(pPath));
				// Pushing the site context makes the root query run for that one site. The finally
				// block pops it even when the query throws.
				manager.pushSiteContext(sc);

				try {
					// constraint the root catalogs to the current site context
					HashMap<String, String> queries = new HashMap<String, String>(1);
					// Only the query for the requested child type is run. Paging (pStartIndex,
					// pCount) is ignored for site parents.
					queries.put(pChildType, (String) super.getRootNodeRQL().get(pChildType));

					// fetch the root catalogs for the current site context
					return repositoryItemsToNodes(pPath, executeRootRQLQuery(queries));
				} finally {
					manager.popSiteContext(sc);
				}
			} catch (Exception ex) {
				// Any failure, including one in getting the site context, is rethrown as a
				// TreeException.
				throw new TreeException(ex.getMessage(), ex);
			}
		}

		// for other item types, call super
		return super.getChildren(pPath, pId, pType, pChildType,
				pStartIndex, pCount);
	}

	/**
	 * Keep only the repository item parents. If there are none and the item has
	 * site ids, add the current site when it is one of them.
	 */
	@Override
	public List getParents(RepositoryItem pItem) throws RepositoryException {
		List parents = super.getParents(pItem);

		ArrayList<RepositoryItem> newParents = new ArrayList<RepositoryItem>(parents.size());

		// extract all RepoItem parents
		for (Object parent : parents) {
			if (parent instanceof RepositoryItem) {
				newParents.add((RepositoryItem) parent);
			}
		}

		// if we get no item parents, check if we can add a site instead
		if (newParents.isEmpty() && pItem.getItemDescriptor().hasProperty(SITE_PROPERTY)) {
			SiteContext sc = SiteContextManager.getCurrentSiteContext();

			// if we have a current site context
			if (sc != null) {

				// for all collection parents (site ids)
				for (Object parent : parents) {
					if (parent instanceof Collection) {
						Collection setOfParents = (Collection) parent;
						String currentSiteId = sc.getSite().getId();

						// if the site id is the current site id, we get it as a site item
						if (setOfParents.contains(currentSiteId)) {
							newParents.add(SiteManager.getSiteManager()
									.getSite(currentSiteId));
						}
					}
				}
			}
		}

		return newParents;
	}

	// ----------------------------------
	// Protected methods

	/**
	 * Check if pNodePath has a site as the direct parent
	 */
	protected boolean isSiteParent(String pNodePath) {
		if (StringUtils.isBlank(pNodePath)) {
			return false;
		}

		String parentPath = TreeNodeInfo.getParentPath(pNodePath);
		// The node type is the text between the last entry divider and the last inner divider. The
		// method returns true only for a root-level siteConfiguration node.
		String nodeType = pNodePath.substring(
				pNodePath.lastIndexOf(TreeNodeInfo.sPathEntryDivider)
						+ TreeNodeInfo.sPathEntryDivider.length(), pNodePath
						.lastIndexOf(TreeNodeInfo.sPathInnerDivider));

		return StringUtils.isBlank(parentPath) && SITE_TYPE_NAME.equals(nodeType);
	}

	/**
	 * Extract the site id from pNodePath. Return "" if none found.
	 */
	protected String getSiteIdFromPath(String pNodePath) {
		if(pNodePath != null) {
			// The entry divider is used as a regex, so every '$' in it is escaped so that it is
			// matched literally.
			String[] nodes = pNodePath.split(TreeNodeInfo.sPathEntryDivider.replaceAll("\\$", "\\\\\\$"));
			for (String node : nodes) {
				// The first path entry that starts with siteConfiguration supplies the id, which
				// is the text after its inner divider.
				if (node.startsWith(SITE_TYPE_NAME)) {
					return node.substring(node.indexOf(TreeNodeInfo.sPathInnerDivider)
							+ TreeNodeInfo.sPathInnerDivider.length());
				}
			}
		}
		return "";
	}

}
