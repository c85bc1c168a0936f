/*
 * Edits a refine config item in the tree asset editor and deletes the refine elements a user drops
 * from its list. After the superclass step, preUpdateItem compares the submitted rows under the
 * configurable property with the item's stored list and queues each stored element no longer
 * present; postUpdateItem removes the queued elements from their own repository, then delegates to
 * the superclass. The queue is a single list created in the constructor.
 */
package atg.commerce.search.web.assetmanager;

import atg.core.i18n.MultiBundleFormatter;
import atg.droplet.DropletException;
import atg.repository.MutableRepository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.servlet.RepositoryFormHashtable;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.web.assetmanager.editor.TreeAssetRepositoryFormHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletException;

public class CommerceRefineConfigFormHandler extends TreeAssetRepositoryFormHandler {
	
	/** Class version string **/
	public static final String CLASS_VERSION =
	    "$Id: //product/DCS-UI/version/10.0.3/search/src/classes/atg/commerce/search/web/assetmanager/CommerceRefineConfigFormHandler.java#2 $$Change: 651448 $";
	
	private final List<RepositoryItem> mToBeDeleted;
	
	public CommerceRefineConfigFormHandler() {
		super();
		mToBeDeleted = new ArrayList<>();
	}

	private MultiBundleFormatter mMultiBundleFormatter;
	/**
	 * @return the multiBundleFormatter.
	 */
	public MultiBundleFormatter getMultiBundleFormatter() {
		return mMultiBundleFormatter;
	}

	/**
	 * @param pMultiBundleFormatter pMultiBundleFormatter to set.
	 */
	public void setMultiBundleFormatter(MultiBundleFormatter pMultiBundleFormatter) {
		this.mMultiBundleFormatter = pMultiBundleFormatter;
	}

	/**
	 * Used both to read the submitted rows from the form value and the stored list from the item,
	 * so one name must fit both.
	 */
	private String mRefineElementsPropertyName = "refineElements";

	public String getRefineElementsPropertyName() {
		return mRefineElementsPropertyName;
	}

	public void setRefineElementsPropertyName(String pRefineElementsPropertyName) {
		mRefineElementsPropertyName = pRefineElementsPropertyName;
	}

	@Override
	protected void preUpdateItem(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
			throws ServletException, IOException {
		super.preUpdateItem(pRequest, pResponse);
		// Clearing here drops anything left from an earlier update whose deletion failed.
		mToBeDeleted.clear();
		RepositoryItem item = getRepositoryItem();
		
		if (item != null){				
			// Nothing is queued when the form did not submit this property or the item has no
			// stored list; the submitted value is cast to List, and rows that are not
			// RepositoryFormHashtable are ignored.
			Object modifiedRefineElements = getValueProperty(getRefineElementsPropertyName());
			if (modifiedRefineElements != null){
				Object origRefineElements = item.getPropertyValue(getRefineElementsPropertyName());
				if(origRefineElements != null){
					List modRefineElementsList = new ArrayList();
					Iterator i = ((List)modifiedRefineElements).iterator();
					while(i.hasNext()){
						Object r = i.next();
						if (r != null && r instanceof RepositoryFormHashtable){
							modRefineElementsList.add(((RepositoryFormHashtable)r).getRepositoryItem());
						}
					}
					
					Iterator i1 = ((List)origRefineElements).iterator();
					while(i1.hasNext()){
						Object origRefineElement = i1.next();
						// A stored element survives only if the collected submitted items contain
						// an equal item; for example stored [A, B] with submitted [B] queues A.
						if (!modRefineElementsList.contains(origRefineElement)){
							if (isLoggingDebug()){
								logDebug("CommerceRefineConfigFormHandler.preUpdateItem "+
									" Item to remove: " + origRefineElement + " (" +
									((RepositoryItem)origRefineElement).getItemDisplayName() + ")");
							}
							mToBeDeleted.add(((RepositoryItem)origRefineElement));
						}
					}
				}
			}
		}
	}
	
	@Override
	protected void postUpdateItem(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
			throws ServletException, IOException {
		if (!mToBeDeleted.isEmpty()){
			try {
				// Each element is removed from the repository it belongs to, cast to
				// MutableRepository; an exception aborts the rest and is reported through the
				// multi-bundle formatter.
				for(RepositoryItem toDelete : mToBeDeleted){
					if (isLoggingDebug()){
						logDebug("CommerceRefineConfigFormHandler.postUpdateItem "+
							" Removing item: " + toDelete + " (" +
							toDelete.getItemDisplayName() + ")");
					}
					((MutableRepository)toDelete.getRepository()).removeItem(
							toDelete.getRepositoryId(),
							toDelete.getItemDescriptor().getItemDescriptorName()
					);
				}
				// Cleared only after every removal succeeded; after a failure the items stay
				// queued until the next preUpdateItem clears them.
				mToBeDeleted.clear();
			} catch (RepositoryException re){
				addFormException(new DropletException(getMultiBundleFormatter().format("safh.generic.error", pRequest)));
			}
		}
		super.postUpdateItem(pRequest, pResponse);
	}
}
