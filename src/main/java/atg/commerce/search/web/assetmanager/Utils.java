package atg.commerce.search.web.assetmanager;

import atg.commerce.search.refinement.InheritedRefineElement;
import atg.core.util.StringUtils;
import atg.nucleus.Nucleus;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Utils {

	public static String  CLASS_VERSION =
			"$Id: //product/DCS-UI/version/10.0.3/search/src/classes/atg/commerce/search/web/assetmanager/Utils.java#2 $$Change: 651448 $";

	/** repository path for the refinement repository */
	private static final String REFINEMENT_REPOSITORY_PATH = "/atg/search/repository/RefinementRepository";

	/** constants for the names of repository items and their properties */
	private static final String REFINE_CONFIG = "refineConfig";

  private static final String REFINE_ELEMENT = "refineElement";

	private static final String COMMERCE_REFINE_CONFIG = "commerceRefineConfig";

	private static final String CATEGORY =	"category";

	private static final String CATALOG = "catalog";

	private static final String TYPE = "type";

	private static final String REFINE_ELEMENTS = "refineElements";

	private static final String GLOBAL_REFINE_ELEMENTS = "globalRefineElements";

	private static final String CATALOG_REFINE_ELEMENT_MAP = "catalogRefineElementMap";

	private static final String PARENT_CATALOG_REFINE_ELEMENTS = "parentCatalogRefineElements";

	/**
	 * Retrieves the inherited refine elements for pItem.
	 * The structure of the map that is returned goes as follows:
	 * <br/> { <br/>
	 * 	{  <br/>
	 *    id_for_parent_item,  <br/>
	 * 	  [ <br/>
	 * 		 inherited_refine_element,  <br/>
	 * 		 inherited_refine_element,  <br/>
	 * 		 .  <br/>
	 * 		 .  <br/>
	 * 		 . <br/>
	 * 		] <br/>
	 * 	}
	 * <br/>...<br/>}
	 * <br/>
	 * <br/>
	 * <br/>
	 * <b>Currently refine elements are inherited from:</b>
	 * <b>Category</b>: via the catalogRefineElementMap
	 * <br/><b>Catalog</b>: via parentCatalogRefineElements and globalRefineElements
	 *
	 * @param pItem The top level item that inherited elements are desired for
	 * @param pItemType type descriptor name
	 * @return Map with the structure above
	 */
	public static Map<String, List<InheritedRefineElement>> getInheritedElementsSources( RepositoryItem pItem, String pItemType )
	{
		List<InheritedRefineElement> elementList = null;
		InheritedRefineElement inheritedRE = null;
		Map<String, List<InheritedRefineElement>> elemSource = new HashMap<String, List<InheritedRefineElement>>();

		try {
			if ( pItem == null || pItemType == null )
			{
				return elemSource;
			}
			// Only the item descriptor decides which branch runs. pItemType is checked for null
			// but otherwise unused, and an item that is neither a category nor a catalog yields an
			// empty map.
			if ( RepositoryUtils.isTypeOfItemDesc( pItem, CATEGORY ) )
			{
				// For a category the stored map is returned as is, so the caller gets the
				// repository's value rather than the HashMap built above. That value can be null
				// if the property is unset.
				elemSource = (Map<String, List<InheritedRefineElement>>) pItem.getPropertyValue( CATALOG_REFINE_ELEMENT_MAP );
			}
			else if ( RepositoryUtils.isTypeOfItemDesc( pItem, CATALOG ) )
			{
				elementList = new ArrayList();
				// The list is put in the map before it is filled, so the map entry and the list
				// are the same object. A catalog's map always has exactly one key, its own
				// repository id.
				elemSource.put( pItem.getRepositoryId(), elementList );

				// Global elements are added before parent catalog elements, so that order is kept
				// in the list. Both properties are iterated without a null check, so either one
				// being null throws.
				Collection<RepositoryItem> refinements = (Collection) pItem.getPropertyValue( GLOBAL_REFINE_ELEMENTS );

				for ( Object refinement : refinements )
				{
					inheritedRE = new InheritedRefineElement( (RepositoryItem) refinement, "inheritedFacets.source.global");
					elementList.add( inheritedRE );
				}

				refinements = (Collection) pItem.getPropertyValue( PARENT_CATALOG_REFINE_ELEMENTS );
				for ( Object refinement : refinements )
				{
					inheritedRE = new InheritedRefineElement( (RepositoryItem) refinement, "inheritedFacets.source.catalog" );
					elementList.add( inheritedRE );
				}
			}
		}
		catch ( RepositoryException re )
		{ }
		return elemSource;
	}

	/**
	 * Convenience method to return a list of refine elements directly from the mItem.
	 * The results of this list is not guaranteed to be a superset of all refinements that can be
	 *  inherited.
	 * <br/>Note: This method does not verify that mItem is of one of the allowed item types.
	 *
	 * @param mItem the toplevel item
	 * @return list of local refinements, or an empty list if mItem or its refineConfig is null
	 */
	public static List<RepositoryItem> getLocalRefineElements(RepositoryItem mItem)
	{
		if ( mItem != null )
		{
			RepositoryItem refineConfig = (RepositoryItem) mItem.getPropertyValue( REFINE_CONFIG );
			if ( refineConfig != null )
			{
				// The refineElements list of the config is returned directly. It may be null if
				// that property is unset, even though refineConfig itself is not null.
				return (List) refineConfig.getPropertyValue(REFINE_ELEMENTS);
			}
		}
		return Collections.emptyList();
	}

	/**
	 * Creates a refineConfig repository item in the refinment repository for the item identified
	 *  by pParentItem and adds the generated item to the correct property in pParentItem.
	 *
	 * Note: The Project Context has already been set, so correct identification of the derived
	 *  item should be made
	 *
	 * @param pParentItem category or catalog
	 * @throws RepositoryException
	 */
	public static void createChildRefineConfig( Repository pProductCatalogRepository, RepositoryItem pParentItem ) throws RepositoryException {

		// The new config is added to the refinement repository before the parent is touched. If
		// the parent cannot be made mutable, the config is left without an owner.
		MutableRepository refinementRepository = (MutableRepository)Nucleus.getGlobalNucleus().resolveName(REFINEMENT_REPOSITORY_PATH);
		MutableRepositoryItem mutRefineConfig = refinementRepository.createItem( COMMERCE_REFINE_CONFIG );
		RepositoryItem refineConfig = refinementRepository.addItem(mutRefineConfig);

		MutableRepositoryItem mutParentItem = RepositoryUtils.getMutableRepositoryItem( pParentItem );
		if ( mutParentItem != null )
		{
			// This only links the config and updates the parent when a mutable view of the parent
			// could be obtained.
			mutParentItem.setPropertyValue( REFINE_CONFIG, refineConfig );
			((MutableRepository)pProductCatalogRepository).updateItem( mutParentItem );
		}
	}

	/**
	 * Reorders the fully qualified types so that refine element types come first,
	 *  unless the first type already is a refine element or refine config.
	 */
	public static Collection<String> reorderQualifiedTypes( Collection<String> pTypes )
  {
    // Each type is expected in the form "prefix:name". A type with no ':' makes arr[1] throw.
    if ( pTypes != null && pTypes.size() > 0 )
    {
      // Only the first type decides whether to reorder. If it is already refineElement or
      // commerceRefineConfig, the collection is returned unchanged.
      String fullyqualifiedtype = pTypes.iterator().next();
      String[] arr = StringUtils.splitStringAtCharacter(fullyqualifiedtype, ':');
      if ( !arr[1].equals( REFINE_ELEMENT ) && !arr[1].equals( COMMERCE_REFINE_CONFIG ) )
      {
        List<String> newTypes = new ArrayList<String>();
        Iterator<String> tItr = pTypes.iterator();
        while ( tItr.hasNext() )
        {
          String type = tItr.next();
          String[] t = StringUtils.splitStringAtCharacter(type, ':');
          // The first type goes in at index 0 and later non-facet types go in at index 1. Each
          // refineElement type is pushed to the front. For example, [A, refineElement, B] becomes
          // [refineElement, B, A].
          if ( newTypes.size() == 0 )
          {
            newTypes.add( 0, type );
          }
          else if ( t[1].equals( REFINE_ELEMENT ) )
          {
            newTypes.add( 0, type );
          }
          else
          {
            newTypes.add( 1, type );
          }
        }
        // The result is a new list, so the caller's collection is never modified.
        pTypes = newTypes;
      }
    }
    return pTypes;
  }
}
