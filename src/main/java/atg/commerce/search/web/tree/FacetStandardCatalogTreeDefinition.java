package atg.commerce.search.web.tree;

import atg.commerce.search.web.assetmanager.Utils;
import atg.core.util.StringUtils;
import atg.epub.servlet.ProjectContext;
import atg.epub.servlet.VersioningLayerTools;
import atg.nucleus.Nucleus;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryUtils;
import atg.servlet.ServletUtil;
import atg.web.tree.CannotDeleteNonEmptyContainerException;
import atg.web.tree.TreeException;
import atg.web.tree.repository.MutableRepositoryTreeDefinition;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FacetStandardCatalogTreeDefinition extends MutableRepositoryTreeDefinition
{
  //-------------------------------------
  //
  // Class Variables
  //
  //-------------------------------------
	public static String  CLASS_VERSION =
			"$Id: //product/DCS-UI/version/10.0.3/search/src/classes/atg/commerce/search/web/tree/FacetStandardCatalogTreeDefinition.java#2 $$Change: 651448 $";

	private final static String CATEGORY =	"category";
	private final static String REFINE_CONFIG = "refineConfig";
	private static final String VERSIONING_LAYER_TOOLS = "/atg/epub/servlet/VersioningLayerTools";
	private static final String FACET_ITEM_TYPE = "refineElement";
	private static final String CHILD_FACETS_PROPERTY = "childElements";

	// -------------------------------------------------------------------------------
	// - TreeDefinition methods overridden by FacetStandardCatalogTreeDefinition
	// -------------------------------------------------------------------------------

	/**
	 * The method links a pChild to a pParent in the hierarchy. When a project is
	 * active, a refineConfig is created for a category parent that has none.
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
    VersioningLayerTools vlt = (VersioningLayerTools) Nucleus.getGlobalNucleus().resolveName(VERSIONING_LAYER_TOOLS);
    ProjectContext context = vlt.getProjectContext( ServletUtil.getCurrentRequest() );
		if (context != null && context.getProject() != null)
		{
			// In the standard tree only category parents get a refineConfig created on link.
			if (RepositoryUtils.isTypeOfItemDesc(pParent, CATEGORY))
			{
				RepositoryItem refineConfig =
					(RepositoryItem)pParent.getPropertyValue(REFINE_CONFIG);
				if (refineConfig==null)
				{
	        Utils.createChildRefineConfig( pParent.getRepository(), pParent );
				}
			}
		}
		super.linkItem(pChild, pParent);
	}

	@Override
  public Collection getFullyQualifiedTypes()
  {
    Collection types = super.getFullyQualifiedTypes();
    // The types are reordered so that refineElement types come first, unless the first type is
    // already a refine element or refine config.
    return Utils.reorderQualifiedTypes( (Collection<String>) types );
  }


  /**
   * This removes pChild from all possible containing nodes. Since pChild may have any
   * number of parents and the parents will depend on the type of data in the tree. There
   * is no way to do this generically. The following pseudocode is used for this...
   * First use the containsChild() method to find which parents contain the pChild node.
   * The containsChild() method examines the propties of all parents looking for instances
   * of pChild. When a hit is found, the pItem is unlinked from that parent.
   * @param pChild RepositoryItem to be deleted
   * @throws RepositoryException if a repository error occurs
   * @throws TreeException if a tree modification or access error occurs
   */
  public void unlinkItemFromAll(final RepositoryItem pChild)
	  throws RepositoryException, TreeException
  {
    // A parent is unlinked only when one of the configured child properties actually holds pChild.
    List parents = getParents(pChild);
    Iterator iter = parents.iterator();
    while (iter.hasNext())
    {
      RepositoryItem parent = (RepositoryItem) iter.next();
      if (containsChild(parent, pChild))
      {
        unlinkItem(parent, pChild);
      }
    }
  }


  /**
   * This method returns true if the pParent RepositoryItem contains the pChild node
   * within one of its properties. The difference between this and getChildren is
   * that it uses only the information found in this TreeDefinition configuration file.
   * <br>A child property value of pParent that is null
   * is skipped, as if it held no children.
   * @param pParent Container containing children
   * @param pChild Item to check for containment in pParent
   * @return true if this container contains pChild
   * @throws RepositoryException if a repository error occurs while fetching
   *         children.
   * @throws TreeException if a tree access error occurs while fetching children.
   **/
  public boolean containsChild(final RepositoryItem pParent,
                               final RepositoryItem pChild)
	  throws RepositoryException, TreeException
  {
    if (isLoggingDebug() && getDebugLevel()>=2)
      logDebug("unlink pChild = " + pChild + " from pParent = " + pParent);
    if (pParent==null)
      return false;
    if (pChild==null)
      return false;
    // start a tree walk on this folder
    String parentType = (String) getSubTypeMap().get(pParent.getItemDescriptor().getItemDescriptorName());
    String childtypes[] = getChildPropertyNames(parentType);
    // A parent type that has no configured child properties cannot contain anything.
    if (childtypes == null)
      return false;
    for (int ii=0; ii< childtypes.length; ii++)
    {
      if (isLoggingDebug() && getDebugLevel()>=2)
        logDebug("checking child type: "+childtypes[ii]);
      if (isUpsideDown(childtypes[ii]))
      {
        // we will check the single property for the required value and compare it to pChild
        RepositoryItem par = (RepositoryItem)pChild.getPropertyValue(getParentPropName(childtypes[ii]));
        if (pParent.equals(par))
          return true;
      }
      else
      {
        // we will check the value of this parent's property for pChild
        Object obj = getPropertyValue(pParent, childtypes[ii]);
        if (obj==null)
        {
          // A null property holds no child; the child types after it are still checked.
          continue;
        }
        else if (obj.equals(pChild))
        {
          // single child and equal
          return true;
        }
        else
        {
          if (obj instanceof Collection)
          {
            Collection coll = (Collection)obj;
            if (coll.contains(pChild))
              return true;
          }
          else
          {// it is an array
            if (isLoggingDebug() && getDebugLevel()>=2)
              logDebug("it is an array");
            // Any value that is neither equal to pChild nor a Collection is assumed to be a
            // RepositoryItem[]. Any other type throws ClassCastException.
            RepositoryItem array[] = (RepositoryItem[])obj;
            for (int jj=0; jj<array.length; jj++)
            {
              if (array[jj].equals(pChild))
                return true;
            }
          }
        }
      }
    }
    return false;
  }

  private Object getPropertyValue( RepositoryItem pItem, String pChildAccessor ) throws RepositoryException
  {
    // A dotted accessor such as "refineConfig.refineElements" is read one level deep. Only the
    // first two segments are used, and the result is null if the first value is not a
    // RepositoryItem.
    boolean isSubProperty = pChildAccessor.indexOf(".") != -1;
    Object childobj = null;
    if( isSubProperty )
    {
      String subPropertyString[] = StringUtils.splitStringAtString(pChildAccessor, ".");
      Object childItem = pItem.getPropertyValue( subPropertyString[0] );
      if (childItem !=null && childItem instanceof RepositoryItem)
        childobj = ((RepositoryItem)childItem).getPropertyValue( subPropertyString[1] );
    }
    else
      childobj = pItem.getPropertyValue( pChildAccessor );
    return childobj;
  }

  //-------------------------------------
  //
  // Handle cloning of assets
  //
  //-------------------------------------

	/**
	 * Clones pAssetToCopyPath under pDestPath
	 *
	 * @param pAssetToCopyPath OID for the item to copy
	 * @param pDestPath OID for the destination
	 * @return OID of the newly created copied item
	 * @throws TreeException if a TreeException occurred
	 */
	public String cloneAsset(String pAssetToCopyPath, String pDestPath) throws TreeException {
		try {
			RepositoryItem clone = deepCopyItem( pathToRepItem( pAssetToCopyPath ), pathToRepItem( pDestPath ) );
			// The clone is already linked to the destination by deepCopyItem, and here a tree node
			// is also created for it.
			return createNode(pDestPath, clone).getPath();
		}
		catch (RepositoryException e) {
			throw new TreeException(e);
		}
	}

	/**
	 * Given a source item (the item to copy) and a destination item,
	 * deep copy the source item ( and all their descendents ) and
	 * associate it with pDestItem. The logic is as follows:
	 *  1) find the new item's children grouped by child type
	 *  2) deep clone the new item's new children and associate them to the new item
	 *  3) link the new item to pDestItem
	 *
	 * @param pSourceItem the item to copy
	 * @param pDestItem the destination parent
	 * @return the copied item
	 * @throws TreeException
	 */
	public RepositoryItem deepCopyItem(RepositoryItem pSourceItem, RepositoryItem pDestItem) throws TreeException, RepositoryException
	{
		return deepCopyItem(pSourceItem, pDestItem, null);
	}

	private RepositoryItem deepCopyItem(RepositoryItem pSourceItem,RepositoryItem pDestItem, RepositoryItem pInitialDestItem) throws TreeException, RepositoryException
	{
		//first item
		if(pInitialDestItem == null)
		{
			//clone the node's source item and all its properties
			RepositoryItem clone = getCloneHelper().cloneItem(pSourceItem);

			//get the 1st level children of the source item
			Map<String, List<RepositoryItem>> childrenOfDifferentTypes = getChildrenByType(pSourceItem);

			//clone all the children of the item
			for(String childType: childrenOfDifferentTypes.keySet()){
				List<RepositoryItem> childrenOfCurrentType = childrenOfDifferentTypes.get(childType);

				for(RepositoryItem child : childrenOfCurrentType){
					// The clone's property copy can still point at the source's children, so each
					// one is unlinked from the clone before its own copy is attached.
					unlinkItem(clone, child);
					deepCopyItem(child, clone, clone);
				}
			}
			//link the clone item to pDestItem
			linkItem(clone, pDestItem);
			return clone;
		}

		//recursion condition: stop when the source item is the initial clone, else we'll loop forever.
		if(pSourceItem.equals(pInitialDestItem))
		{
			return pSourceItem;
		}

		//clone of the source item
		RepositoryItem clone = cloneItem(pSourceItem, pDestItem);

		//get the 1st level children of the source item
		Map<String, List<RepositoryItem>> childrenOfDifferentTypes = getChildrenByType(pSourceItem);

		//clone all the children of the item
		for(String childType: childrenOfDifferentTypes.keySet()){
			List<RepositoryItem> childrenOfCurrentType = childrenOfDifferentTypes.get(childType);

			for(RepositoryItem child : childrenOfCurrentType){
				unlinkItem(clone, child);
				deepCopyItem(child, clone, pInitialDestItem);
			}

		}

		return clone;
	}

	/**
	 * Deletes pItemToDelete
	 *
	 * @param pItemToDelete Item to delete
	 * @throws RepositoryException if a repository error occurs
	 * @throws TreeException if a tree modification or access error occurs
	 * @throws CannotDeleteNonEmptyContainerException if the container to delete is not empty
	 */
	@Override
	public void deleteItem(RepositoryItem pItemToDelete) throws RepositoryException,
			TreeException, CannotDeleteNonEmptyContainerException {
		if(isLoggingDebug()&&getDebugLevel()>=2)
			logDebug("deleteItem("+pItemToDelete+")");
		if (pItemToDelete == null)
			return;

		String typeToDelete = pItemToDelete.getItemDescriptor().getItemDescriptorName();
		// For a refineElement, super.deleteItem is not called here but in recursiveDeleteFacet,
		// after its children. Other types are deleted here, once.
		if(!typeToDelete.equals(FACET_ITEM_TYPE)){
			//for all not instance of refinement elements
			super.deleteItem(pItemToDelete);
		} else {
			recursiveDeleteFacet(pItemToDelete);
		}
	}

	/**
	 * Deletes recursively all the sub-elements when deleting a refinement element
	 * @param pItemToDelete item to delete that we check for all its children facets
	 */
	private void recursiveDeleteFacet(RepositoryItem pItemToDelete)
			throws RepositoryException, TreeException,
			CannotDeleteNonEmptyContainerException {

		List<RepositoryItem> childFacets = (List)pItemToDelete.getPropertyValue(CHILD_FACETS_PROPERTY);

		// Children are deleted before their parent, depth first, so that a non-empty facet is
		// never deleted while it still has children.
		if(childFacets!=null){
			for (RepositoryItem item : childFacets) {
				recursiveDeleteFacet(item);
			}
		}
		//for refinement elements or any other type
		super.deleteItem(pItemToDelete);
	}
}
