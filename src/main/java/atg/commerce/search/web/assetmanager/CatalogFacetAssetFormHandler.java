/*
 * Extends the catalog and category asset form with refinement settings: four inheritance flags are
 * loaded from the item's refineConfig when the repository id is set, compared with the stored
 * values to report changes, and written back into a refineConfig (created if absent) before add
 * and update. During an update it also compares the submitted refine element rows with the stored
 * list, queues dropped elements in mToBeDeleted, and removes them from the refinement repository
 * after the update. The flags and the queue are per-handler state, so each preUpdateItem is paired
 * with the postUpdateItem that empties the queue.
 */
package atg.commerce.search.web.assetmanager;

import atg.commerce.web.assetmanager.CategoryCatalogAssetFormHandler;
import atg.droplet.DropletException;
import atg.nucleus.Nucleus;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryUtils;
import atg.repository.servlet.RepositoryFormHashtable;
import atg.repository.servlet.RepositoryFormList;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.ServletUtil;
import atg.web.assetmanager.AssetManagerResources;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletException;

public class CatalogFacetAssetFormHandler extends CategoryCatalogAssetFormHandler {
	
	/** Class version string **/
	public static String CLASS_VERSION =
	    "$Id: //product/DCS-UI/version/10.0.3/search/src/classes/atg/commerce/search/web/assetmanager/CatalogFacetAssetFormHandler.java#2 $$Change: 651448 $";
	
	public static final String CATALOG = "catalog";
	public static final String CATEGORY = "category";
	/**
	 * Keys inside the submitted value dictionary: REFINECONFIG maps to a nested dictionary whose
	 * REFINEELEMENTS entry holds the edited element rows; the two constants below are the matching
	 * property names on the stored items.
	 */
	public static final String REFINE_CONFIG_DICT = "REFINECONFIG";
	public static final String REFINE_ELEMENTS_DICT = "REFINEELEMENTS";
	public static final String REFINE_CONFIG_ITEM = "refineConfig";
	public static final String REFINE_ELEMENTS_ITEM = "refineElements";
	/**
	 * Nucleus path resolved in postUpdateItem to find the repository that dropped refine elements
	 * are deleted from.
	 */
	public static final String REFINEMENT_REPOSITORY = "/atg/search/repository/RefinementRepository";
	public static final String CUSTOM_CATALOGS = "/atg/modules/CustomCatalogs";
	public static final String COMMERCE_REFINE_CONFIG_ITEM = "commerceRefineConfig";

	/**
	 * Boolean properties of the refineConfig item that back the four inheritance flags of this
	 * form.
	 */
	public static final String PROP_CAN_INHERIT_FROM_GLOBAL = "canInheritFromGlobal";
	public static final String PROP_CAN_INHERIT_FROM_CATALOG = "canInheritFromCatalog";
	public static final String PROP_CAN_INHERIT_FROM_CATEGORY = "canInheritFromCategory";
	public static final String PROP_CAN_CHILDREN_INHERIT = "canChildrenInherit";
		
	//-------------------------------------
	// Methods
	//-------------------------------------

	
	private List mToBeDeleted;

	/**
	 * @see atg.commerce.web.assetmanager.CategoryCatalogAssetFormHandler#preAddItem
	 */
	@Override
	protected void preAddItem(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
		throws ServletException, IOException {
		// Writes the form's inheritance flags into the item's refineConfig before the superclass
		// add runs; a repository failure becomes a generic form error, and the add still goes on
		// to the superclass.
		try {
			RepositoryItem item = getRepositoryItem();
			if (item != null){				
				createRefineConfig(item);
			}
		} catch (RepositoryException re) {
			addFormException(new DropletException(AssetManagerResources.format("safh.generic.error", ServletUtil.getCurrentRequest())));
		}
		
		super.preAddItem(pRequest, pResponse);
	}

	/**
	 * @see atg.commerce.web.assetmanager.CategoryCatalogAssetFormHandler#preUpdateItem
	 */
	@Override
	protected void preUpdateItem(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
		throws ServletException, IOException {		
		try {
			RepositoryItem item = getRepositoryItem();
			if (item != null){				
				// Flags are saved first, so they apply even when no refine element rows were
				// submitted.
				createRefineConfig(item);
				
				//Check if it's a category or catalog and if there are any refine elements to remove.
				if ((RepositoryUtils.isTypeOfItemDesc(item, CATEGORY) ||
					RepositoryUtils.isTypeOfItemDesc(item, CATALOG))){
					
					// Every lookup below is guarded by a null and type check, so a form without a
					// refine config dictionary, or an item without a stored refineConfig or
					// element list, queues nothing for deletion.
					Dictionary valuesDict = getValue();
					Object modifiedRefineConfig =  valuesDict.get(REFINE_CONFIG_DICT);
					if (modifiedRefineConfig != null && modifiedRefineConfig instanceof Dictionary){
						Object modifiedRefineElements = ((Dictionary)modifiedRefineConfig).get(REFINE_ELEMENTS_DICT);
						if (modifiedRefineElements != null && modifiedRefineElements instanceof RepositoryFormList){
							Object origRefineConfig = item.getPropertyValue(REFINE_CONFIG_ITEM);
							if (origRefineConfig != null){
								Object origRefineElements = ((RepositoryItem)origRefineConfig).getPropertyValue(REFINE_ELEMENTS_ITEM);
								if(origRefineElements != null){
									// Collects the repository items behind the submitted rows;
									// entries that are not RepositoryFormHashtable rows are
									// skipped.
									List modRefineElementsList = new ArrayList();
									Iterator i = ((RepositoryFormList)modifiedRefineElements).iterator();
									while(i.hasNext()){
										Object r = i.next();
										if (r != null && r instanceof RepositoryFormHashtable){
											modRefineElementsList.add(((RepositoryFormHashtable)r).getRepositoryItem());
										}
									}
									
									// Any stored element missing from the submitted items is
									// queued; for example stored [A, B, C] against submitted [A,
									// C] queues only B. The queue is created lazily, so null means
									// nothing to delete.
									Iterator i1 = ((List)origRefineElements).iterator();
									while(i1.hasNext()){
										Object origRefineElement = i1.next();
										if (!modRefineElementsList.contains(origRefineElement)){
											if (mToBeDeleted == null){
												mToBeDeleted = new ArrayList();
											}
											if (isLoggingDebug()){
												logDebug("CatalogFacetAssetFormHandler.preUpdateItem "+
													" Item to remove: " + origRefineElement + " (" +
													((RepositoryItem)origRefineElement).getItemDisplayName() + ")");
											}
											mToBeDeleted.add(origRefineElement);
										}
									}
								}
							}
						}
					}
				}
			}
		} catch (RepositoryException re) {
			addFormException(new DropletException(AssetManagerResources.format("safh.generic.error", ServletUtil.getCurrentRequest())));
		}
		
		super.preUpdateItem(pRequest, pResponse);
	}
	
	/**
	 * @see atg.commerce.web.assetmanager.CategoryCatalogAssetFormHandler#postUpdateItem
	 */
	@Override
	protected void postUpdateItem(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
	throws ServletException, IOException {
		// Removes each queued element from the refinement repository by id and descriptor name;
		// the first RepositoryException ends the loop and becomes a generic form error, so later
		// elements are not removed.
		if (mToBeDeleted != null){
			try {
				MutableRepository refinementRepository = (MutableRepository)Nucleus.getGlobalNucleus().resolveName(REFINEMENT_REPOSITORY);
				Iterator i = mToBeDeleted.iterator();
				while(i.hasNext()){
					RepositoryItem toDelete = (RepositoryItem)i.next();
					if (isLoggingDebug()){
						logDebug("CatalogFacetAssetFormHandler.postUpdateItem "+
							" Removing item: " + toDelete + " (" +
							toDelete.getItemDisplayName() + ")");
					}
					refinementRepository.removeItem(toDelete.getRepositoryId(), toDelete.getItemDescriptor().getItemDescriptorName());
				}
			} catch (RepositoryException re) {
				addFormException(new DropletException(AssetManagerResources.format("safh.generic.error", ServletUtil.getCurrentRequest())));
			}
		}
		// Reset whether or not deletion succeeded, so a queue from one update never carries into
		// the next request.
		mToBeDeleted = null;
		super.postUpdateItem(pRequest, pResponse);
	}
	
	/**
	 * Sets repositoryID
	 *
	 * @beaninfo description: the repository item id
	 * @param pId - the repository item id
	 */
	@Override
	public void setRepositoryId(String pId) {
		// Binding the handler to an item first resets all four flags to true, the value assumed
		// when no refineConfig exists, then overwrites them from the stored refineConfig of a
		// category or catalog. A lookup failure is only logged and leaves the flags at true.
		super.setRepositoryId(pId);
		
		try {
			setCanInheritFromGlobal(true);
			setCanInheritFromCatalog(true);
			setCanInheritFromCategory(true);
			setCanChildrenInherit(true);
			RepositoryItem item = getRepositoryItem();
			if(item != null && (RepositoryUtils.isTypeOfItemDesc(item, CATEGORY) || RepositoryUtils.isTypeOfItemDesc(item, CATALOG))){
				RepositoryItem refineConfig = (RepositoryItem)item.getPropertyValue(REFINE_CONFIG_ITEM);
				if (refineConfig != null){
					setCanInheritFromGlobal((Boolean)refineConfig.getPropertyValue(PROP_CAN_INHERIT_FROM_GLOBAL));
					setCanInheritFromCatalog((Boolean)refineConfig.getPropertyValue(PROP_CAN_INHERIT_FROM_CATALOG));
					setCanInheritFromCategory((Boolean)refineConfig.getPropertyValue(PROP_CAN_INHERIT_FROM_CATEGORY));
					setCanChildrenInherit((Boolean)refineConfig.getPropertyValue(PROP_CAN_CHILDREN_INHERIT));
				}
			}
		} catch (RepositoryException e) {
			if (isLoggingError())
				logError(e);
		}
		
	}
	
	/**
	 * Form-side inheritance flags; they start false, setRepositoryId resets them to true or the
	 * stored values, and form input may change them afterwards.
	 */
	boolean mCanInheritFromGlobal = false;
	
	/**sets canInheritFromGlobal.
	 */
	public void setCanInheritFromGlobal(boolean pCanInheritFromGlobal){
		mCanInheritFromGlobal = pCanInheritFromGlobal;
	}
	
	/** Returns mCanInheritFromGlobal **/
	public boolean getCanInheritFromGlobal(){
		return mCanInheritFromGlobal;
	}
	
	boolean mCanInheritFromCatalog = false;
	
	/**sets canInheritFromCatalog.
	 */
	public void setCanInheritFromCatalog(boolean pCanInheritFromCatalog){
		mCanInheritFromCatalog = pCanInheritFromCatalog;
	}
	
	/** Returns canInheritFromCatalog **/
	public boolean getCanInheritFromCatalog(){
		return mCanInheritFromCatalog;
	}
	
	boolean mCanInheritFromCategory = false;
	
	/**sets mCanInheritFromCategory.
	 */
	public void setCanInheritFromCategory(boolean pCanInheritFromCategory){
		mCanInheritFromCategory = pCanInheritFromCategory;
	}
	
	/** Returns mCanInheritFromCategory **/
	public boolean getCanInheritFromCategory(){
		return mCanInheritFromCategory;
	}


	boolean mCanChildrenInherit = false;
	
	/**sets mCanChildrenInherit.
	 */
	public void setCanChildrenInherit(boolean pCanChildrenInherit){
		mCanChildrenInherit = pCanChildrenInherit;
	}
	
	/** Returns mCanChildrenInherit **/
	public boolean getCanChildrenInherit(){
		return mCanChildrenInherit;
	}
	/**
	 * @return true if the refine config or the item itself has been modified.
	 */
	@Override
	public boolean isModified() {
		// check RefineConfig for modifications
		if(isRefineConfigModified()) {				
			// A change to the flags alone counts as a modification even when no other property of
			// the item changed.
			return true;
		} else {
			return super.isModified();
		}
	}
	
	/**
	 * @return true if the refine config inheritance flags have been modified in form.
	 */
	public boolean isRefineConfigModified() {
		// Stays false for items that are neither categories nor catalogs, and when the repository
		// lookup throws.
		boolean modified = false;
		
		if(isLoggingDebug()) {
			logDebug("CatalogFacetAssetFormHandler:isModified ");
		}

		try {
			RepositoryItem item = getRepositoryItem();

			if(item != null && (RepositoryUtils.isTypeOfItemDesc(item, CATEGORY) || RepositoryUtils.isTypeOfItemDesc(item, CATALOG))) {
				// These defaults match the ones set in setRepositoryId, so an item with no
				// refineConfig whose flags are left at true reports no change, and
				// createRefineConfig then creates nothing.
				boolean originalCanInheritFromGlobal = true;
				boolean originalCanInheritFromCatalog = true;	
				boolean originalCanInheritFromCategory = true;

				boolean originalCanChildrenInherit = true;

				// grab the refineConfig from the handled item
				RepositoryItem refineConfig = (RepositoryItem)item.getPropertyValue(REFINE_CONFIG_ITEM);
				// read the original values if the refineConfig exists, keep the defaults otherwise
				if (refineConfig != null) {
					originalCanInheritFromGlobal = (Boolean)refineConfig.getPropertyValue(PROP_CAN_INHERIT_FROM_GLOBAL);
					originalCanInheritFromCatalog = (Boolean)refineConfig.getPropertyValue(PROP_CAN_INHERIT_FROM_CATALOG);
					originalCanInheritFromCategory = (Boolean)refineConfig.getPropertyValue(PROP_CAN_INHERIT_FROM_CATEGORY);
					originalCanChildrenInherit = (Boolean)refineConfig.getPropertyValue(PROP_CAN_CHILDREN_INHERIT);
				}

				// Now compare the original item to the modified item
				if(! originalCanInheritFromGlobal == getCanInheritFromGlobal())
					return true;
				// Each test of the form (!original == current) is true exactly when the two values
				// differ; for example original true and form false gives false == false, so a
				// change is reported.
				if(! originalCanInheritFromCatalog == getCanInheritFromCatalog())
					return true;
				if(! originalCanInheritFromCategory == getCanInheritFromCategory())
					return true;
				// This final comparison is written the other way round but agrees with the three
				// before it: it returns true when the children flag differs and false when it matches.
				if(! originalCanChildrenInherit !=  getCanChildrenInherit())
					return false;
				
				return true;
			}
		} catch (RepositoryException e) {
			if (isLoggingError())
				logError(e);
		}

		return modified;
	}

	/**
	 * Creates the refineConfig child if it doesn't exist yet and copies
	 * the inheritance flags of the form into it.
	 */
	public void createRefineConfig(RepositoryItem pItem) throws RepositoryException {
		// Only categories and catalogs carry a refineConfig
		if(RepositoryUtils.isTypeOfItemDesc(pItem, CATEGORY) ||
				RepositoryUtils.isTypeOfItemDesc(pItem, CATALOG)){
			// Only a change to the flags leads to a write. When no refineConfig is stored yet,
			// Utils.createChildRefineConfig is called and the property is read again, so the code
			// relies on that call having attached the new config to the item.
			if (isRefineConfigModified()){	
				RepositoryItem refineConfig = (RepositoryItem)pItem.getPropertyValue(REFINE_CONFIG_ITEM);
				if (refineConfig == null){
					Utils.createChildRefineConfig(pItem.getRepository(),pItem);
				}
				MutableRepositoryItem mutRefineConfig = (MutableRepositoryItem)pItem.getPropertyValue(REFINE_CONFIG_ITEM);
				// All four form flags are copied, not only the changed ones, so the stored config
				// ends up matching the form exactly.
				mutRefineConfig.setPropertyValue(PROP_CAN_INHERIT_FROM_GLOBAL, getCanInheritFromGlobal());
				mutRefineConfig.setPropertyValue(PROP_CAN_INHERIT_FROM_CATALOG, getCanInheritFromCatalog());
				mutRefineConfig.setPropertyValue(PROP_CAN_INHERIT_FROM_CATEGORY, getCanInheritFromCategory());
				mutRefineConfig.setPropertyValue(PROP_CAN_CHILDREN_INHERIT, getCanChildrenInherit());
			}
		}
	}
}
