/*
 * Builds the path of a category as a list of display names that ends with the category itself.
 * getCategoryHierarchy first asks the catalog tools for the category's ancestors within the
 * catalog configured on the facet search tools; when that yields none it falls back to
 * getHierarchyByTree, which walks the session's asset tree and keeps the shortest category chain.
 * The facet search tools and tree registry are injected through setters and are used without null
 * checks.
 */
package atg.commerce.search.web.assetmanager;

import atg.commerce.catalog.custom.CustomCatalogTools;
import atg.commerce.search.refinement.custom.CustomCatalogFacetSearchTools;
import atg.core.util.StringUtils;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryUtils;
import atg.search.web.assetmanager.CategoryPathHelperBase;
import atg.service.asset.AssetResolverException;
import atg.servlet.DynamoHttpServletRequest;
import atg.web.tree.TreeDefinition;
import atg.web.tree.TreeException;
import atg.web.tree.TreeNode;
import atg.web.tree.TreeRegistry;
import atg.web.tree.TreeState;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CommerceCategoryPathHelper extends CategoryPathHelperBase {
	
	/** Class version string **/
	public static String CLASS_VERSION =
	    "$Id: //product/DCS-UI/version/10.0.3/search/src/classes/atg/commerce/search/web/assetmanager/CommerceCategoryPathHelper.java#2 $$Change: 651448 $";

	CustomCatalogFacetSearchTools mFacetSearchTools;

	TreeRegistry mTreeRegistry;
	
	public TreeRegistry getTreeRegistry() {
		return mTreeRegistry;
	}

	public void setTreeRegistry(TreeRegistry pTreeRegistry) {
		mTreeRegistry = pTreeRegistry;
	}

	public CustomCatalogFacetSearchTools getFacetSearchTools() {
		return mFacetSearchTools;
	}

	public void setFacetSearchTools(
			CustomCatalogFacetSearchTools pFacetSearchTools) {
		mFacetSearchTools = pFacetSearchTools;
	}

	private final static String TREE_NODE_TYPE_CATEGORY = "category";
	public List getCategoryHierarchy(String pCategoryId, DynamoHttpServletRequest pRequest) throws RepositoryException, AssetResolverException, TreeException{
		
		// An unknown category id yields an empty list rather than an exception.
		RepositoryItem category = mFacetSearchTools.findCategory(pCategoryId);
		List<String>hierarchy = new ArrayList<String>();
		
		if(category !=null){
			CustomCatalogTools tools =  (CustomCatalogTools)mFacetSearchTools.getCatalogTools();
			RepositoryItem catalog = tools.findCatalogItem(mFacetSearchTools.getCatalogId());
			List ancestors = tools.getAncestors(category, catalog);
			// Ancestor names are added in the order getAncestors returns them; a null or empty
			// result, as for a category with no ancestor in that catalog, falls back to the tree
			// walk.
			if(ancestors != null && ancestors.size() > 0){
				Iterator ancListIter = ancestors.iterator();
				while(ancListIter.hasNext()){
					RepositoryItem ancestor = (RepositoryItem) ancListIter.next();
					hierarchy.add(ancestor.getItemDisplayName());
				}	
				hierarchy.add(category.getItemDisplayName());
			}else{
				hierarchy = getHierarchyByTree(pCategoryId,pRequest);
			 }
		}
		
		return hierarchy;
	}

	public List getHierarchyByTree(String pCategoryId, DynamoHttpServletRequest pRequest) throws RepositoryException, AssetResolverException, TreeException{
		
		RepositoryItem category =  mFacetSearchTools.findCategory(pCategoryId);
		Repository prodCatRepository = category.getRepository();
		final RepositoryItemDescriptor categoryItemDescriptor = prodCatRepository
				.getItemDescriptor(TREE_NODE_TYPE_CATEGORY);
		List<String> hierarchy = new ArrayList<String>();
		
			// The tree state is resolved by name from the request, using the session component the
			// registry associates with this asset's URI; getFamilyTreePaths gives one path for
			// each place the category appears in the tree.
			String assetURI = atg.web.assetmanager.Utils.getAssetURI(
					category);
			// get the component name of the tree state object
			String treeComponentPath = getTreeRegistry().getSessionTreeComponentName(
					assetURI);
			TreeState treeState = (TreeState) pRequest
					.resolveName(treeComponentPath);
			TreeDefinition treeDef = treeState.getTreeDefinition();
			List<String> pathsToNode = treeDef.getFamilyTreePaths(assetURI);

			List<String> tempPathStorage = new ArrayList<String>();
			for (String path : pathsToNode) {
				tempPathStorage.clear();
				TreeNode treeNode = treeDef.getTreeNodeFactory().createNode(
						path, treeDef);
				// Labels are inserted at the front while climbing, so each candidate list reads
				// from the topmost category down to this one.
				tempPathStorage.add(0, treeNode.getLabel());

				// Check if the non bucket parent is a valid repository item
				while ((treeNode.getNonBucketParent() != null)
						&& !(StringUtils.isEmpty(treeNode
								.getNonBucketParent().getLabel()))) {
					// only climb while the parent is a category item
					if (RepositoryUtils.isTypeOfItemDesc(
							prodCatRepository
									.getItemDescriptor(treeNode
											.getNonBucketParent().getType()),
							categoryItemDescriptor)) { 
						// Climbing stops at the root, at a parent with an empty label, or at a
						// parent whose type is not of the category descriptor.
						treeNode = treeNode.getNonBucketParent();
						tempPathStorage.add(0, treeNode.getLabel());
					} else {// if it isn't a category, we are at the top
							// of the hierarchy
						break;
					}
				}

				// use the shortest path
				if (hierarchy.size() != 0
						&& tempPathStorage.size() >= hierarchy.size()) {
					// A candidate replaces the kept path only if it is the first or strictly
					// shorter; with paths of 3 and 2 labels the 2-label path wins, and on a tie
					// the earlier path stays.
					continue;
				} else {
					hierarchy.clear();
					hierarchy.addAll(tempPathStorage);
				}
			}	
		return hierarchy;
	}


}
