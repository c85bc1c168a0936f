/*
 * Builds the read-only editor state for a refine-config property of a catalog or category asset.
 * createPropertyState takes the asset from the editor info and builds a descriptor state through
 * createPropertyDescriptorState. It copies the four inheritance flags from the referenced config
 * item, or sets them all true when there is none, and turns local and inherited refine elements
 * into RefineElementProperties beans. These are packed into a RefineConfigProperties object, which
 * becomes the state's value alongside an edit link and the owner type. The update-related methods
 * change nothing and return fixed values, matching the descriptor being marked read-only.
 */
package atg.remote.assetmanager.editor.service;

import atg.beans.DynamicPropertyDescriptor;
import atg.commerce.search.refinement.InheritedRefineElement;
import atg.commerce.search.web.assetmanager.Utils;
import atg.core.util.StringUtils;
import atg.multisite.SiteContextManager;
import atg.nucleus.GenericService;
import atg.nucleus.Nucleus;
import atg.remote.assetmanager.common.service.SecurityUtils;
import atg.remote.assetmanager.common.service.ServiceUtils;
import atg.remote.assetmanager.editor.model.PropertyDescriptorState;
import atg.remote.assetmanager.editor.model.PropertyState;
import atg.remote.assetmanager.editor.model.PropertyUpdate;
import atg.remote.assetmanager.editor.model.RefineConfigProperties;
import atg.remote.assetmanager.editor.model.RefineConfigPropertyState;
import atg.remote.assetmanager.editor.model.RefineElementProperties;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryUtils;
import atg.service.asset.AssetWrapper;
import atg.web.viewmapping.MappedPropertyView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * PropertyService Implementation for RefineConfig
 */

public class RefineConfigPropertyServiceImpl extends GenericService
  implements AssetPropertyService {

  public static String CLASS_VERSION = "$Id: //product/DCS-UI/version/10.0.3/search/src/classes/atg/remote/assetmanager/editor/service/RefineConfigPropertyServiceImpl.java#2 $$Change: 651448 $";
  public static final String INHERIT_FROM_GLOBAL = "canInheritFromGlobal";
  public static final String INHERIT_FROM_CATALOG = "canInheritFromCatalog";
  public static final String INHERIT_FROM_CATEGORY = "canInheritFromCategory";
  public static final String INHERIT_TO_CHILDREN = "canChildrenInherit";
  public static final String LOCAL_FACETS = "localFacets";
  public static final String DERIVED_FACETS = "derivedFacets";
  public static final String CUSTOM_CATALOGS = "/atg/modules/CustomCatalogs";
  public static final String CATEGORY = "category";
  public static final String CATALOG = "catalog";
  /**
   * Base link for the facet editor. createPropertyState appends the asset URI to it and, when a
   * site is current, the site id.
   */
  public static final String EDIT_URL = 
		  "/AssetManager/assetManager.jsp?activity=merchandising.editCommerceSearchAssets&taskConfiguration=/atg/commerce/web/assetmanager/ConfigurationManager&browseView=facetTree";
  private static final String PRODUCT_CATALOG_PATH = "/atg/commerce/catalog/ProductCatalog";

  /* 
   * (non-Javadoc)
   * @see atg.remote.assetmanager.editor.service.AssetPropertyService#applyPropertyUpdate(atg.remote.assetmanager.editor.service.AssetEditorInfo, atg.remote.assetmanager.editor.model.PropertyUpdate)
   */
  public void applyPropertyUpdate(AssetEditorInfo editorInfo,
      PropertyUpdate update) {
  }

  /* (non-Javadoc)
   * @see atg.remote.assetmanager.editor.service.AssetPropertyService#createPropertyState(atg.remote.assetmanager.editor.service.AssetEditorInfo, atg.beans.DynamicPropertyDescriptor, atg.web.viewmapping.MappedPropertyView)
   */
  public PropertyState createPropertyState(AssetEditorInfo pEditorInfo,
      DynamicPropertyDescriptor pPropertyDescriptor,
      MappedPropertyView pPropertyView) {
    
    // collect properties to create the state
    RepositoryItem item =
      (RepositoryItem) pEditorInfo.getAssetWrapper().getAsset();
    //get item type
    String itemType = pEditorInfo.getAssetWrapper().getType();
    
    // The descriptor is built first. It looks up the item descriptor itself and logs a lookup
    // failure instead of throwing.
    PropertyDescriptorState descriptorState =
      createPropertyDescriptorState(pEditorInfo, pPropertyDescriptor,
          pPropertyView);
    
    String propertyName = pPropertyDescriptor.getName();
    // The cast expects the property to hold the config repository item or null; null selects the
    // all-true defaults below.
    RepositoryItem refineConfig =
        (RepositoryItem)item.getPropertyValue(propertyName);
    RefineConfigPropertyState propertyState = new RefineConfigPropertyState();
    propertyState.setDescriptor(descriptorState);
    
    // For an asset URI U with current site s1 this yields EDIT_URL + "&assetURI=U&siteId=s1". With
    // a blank site id only the assetURI parameter is added.
    String editUri = EDIT_URL +
    "&assetURI=" + pEditorInfo.getAssetWrapper().geturi();
    if (!StringUtils.isBlank(SiteContextManager.getCurrentSiteId())) {
      editUri += "&siteId=" + SiteContextManager.getCurrentSiteId();
    }
    propertyState.setUri(editUri);
    
    RefineConfigProperties rcProperties = new RefineConfigProperties();   
    List<RefineElementProperties> localFacetsInfo = new ArrayList<RefineElementProperties>();  
    Map<String,List<RefineElementProperties>> inheritedFacetsInfo = 
      new HashMap<String,List<RefineElementProperties>>();
    // With no config item, every inheritance flag defaults to true.
    if (refineConfig == null) {
    	// sets all inheritance flags to TRUE if property is null
        rcProperties.setCanInheritFromGlobal(new Boolean(true));
        rcProperties.setCanInheritFromCatalog(new Boolean(true));
        rcProperties.setCanInheritFromCategory(new Boolean(true));
        rcProperties.setCanChildrenInherit(new Boolean(true));
    } else {
    	// Flags are copied as stored, so a null stored value stays null in the bean rather than
    	// defaulting.
    	rcProperties.setCanInheritFromGlobal((Boolean)refineConfig.getPropertyValue(INHERIT_FROM_GLOBAL));
    	rcProperties.setCanInheritFromCatalog((Boolean)refineConfig.getPropertyValue(INHERIT_FROM_CATALOG));
    	rcProperties.setCanInheritFromCategory((Boolean)refineConfig.getPropertyValue(INHERIT_FROM_CATEGORY));
    	rcProperties.setCanChildrenInherit((Boolean)refineConfig.getPropertyValue(INHERIT_TO_CHILDREN));
    }   

    // Local elements get only a display name and priority. Their source stays null, which
    // separates them from inherited ones.
    List<RepositoryItem> localFacets = Utils.getLocalRefineElements(item);
    for (RepositoryItem refineElement : localFacets) {
    	RefineElementProperties reProperties = new RefineElementProperties();
    	reProperties.setDisplayName(refineElement.getItemDisplayName());
    	reProperties.setPriority((Integer)refineElement.getPropertyValue("priority"));
    	localFacetsInfo.add(reProperties);
    }
    rcProperties.setLocalFacets(localFacetsInfo);
    
    // Keys are looked up below as catalog ids, and each one maps to the elements inherited in that
    // catalog's context.
    Map<String,List<InheritedRefineElement>> inheritedFacetsSources = 
    	Utils.getInheritedElementsSources(item, itemType);
    // The display-name map is created only for more than one key. With two catalogs it holds both
    // names; with one or none it stays null.
    Map<String,String> catalogsDisplayName = null;
    //we need it only if there is more than one catalog mapped
    if (inheritedFacetsSources.keySet().size() > 1) {
    	catalogsDisplayName = new HashMap<String, String>();
    }
    //retrieve ProductCatalog repository
    Repository prodCat = (Repository)Nucleus.getGlobalNucleus().resolveName(PRODUCT_CATALOG_PATH);
    //now run through the map and create necessary elements
    for (Map.Entry<String, List<InheritedRefineElement>> entry : inheritedFacetsSources.entrySet()) {
    	String itemId = entry.getKey();
    	
    	try {
    		// A RepositoryException here or later in the entry is logged and only this entry is
    		// skipped, so the other catalogs still appear.
    		RepositoryItem contextItem = prodCat.getItem(itemId, CATALOG);
    		String itemDisplayName = contextItem.getItemDisplayName();
    		if (catalogsDisplayName != null) {
    			catalogsDisplayName.put(itemId, itemDisplayName);
    		}
    		
    		List<InheritedRefineElement> reList = entry.getValue();
    		List<RefineElementProperties> rePropList = null;
    		// An empty list leaves rePropList null, so the loop below does nothing and that
    		// catalog gets no key in inheritedFacetsInfo.
    		if (reList != null && reList.size() > 0) {
    			rePropList = new ArrayList<RefineElementProperties>(reList.size());
    		}
    		for (InheritedRefineElement inheritedRE : reList) {
    			RefineElementProperties reProperties = new RefineElementProperties();
    			reProperties.setDisplayName(inheritedRE.getRefineElement().getItemDisplayName());
    			reProperties.setPriority((Integer)inheritedRE.getRefineElement().getPropertyValue("priority"));
    			// Records where the element was inherited from, unlike local elements.
    			reProperties.setSource(inheritedRE.getInheritedFrom());
    			rePropList.add(reProperties);
    		}
    		if (rePropList != null) inheritedFacetsInfo.put(itemId, rePropList);
    	} catch (RepositoryException e) {
    		if (isLoggingError()) {
    			logError(e);
    		}
    	}
    }
    // Always set, even when empty, so the client gets a map rather than null.
    rcProperties.setInheritedFacets(inheritedFacetsInfo);
    
    rcProperties.setCatalogsDisplayName(catalogsDisplayName);

    // define owner type
    try {
      // The category check runs first. If the item matches neither type the owner type stays null,
      // and a lookup error is logged while the state is still returned.
      if (RepositoryUtils.isTypeOfItemDesc(item, CATEGORY)) {
        propertyState.setOwnerType(CATEGORY);
      } else if (RepositoryUtils.isTypeOfItemDesc(item, CATALOG)) {
        propertyState.setOwnerType(CATALOG);
      }
    } catch (RepositoryException re) {
      if (isLoggingError()) {
        logError(re);
      }
    }
    
    // Set last, once all flags and facet lists are in place.
    propertyState.setValue(rcProperties);
    
    return propertyState;
  }

  /* 
   * (non-Javadoc)
   * @see atg.remote.assetmanager.editor.service.AssetPropertyService#isModifiedPropertyUpdate(atg.remote.assetmanager.editor.service.AssetEditorInfo, atg.remote.assetmanager.editor.model.PropertyUpdate)
   */
  public boolean isModifiedPropertyUpdate(AssetEditorInfo editorInfo,
      PropertyUpdate update) {
    // Always false: the property is read-only, so no update counts as a change.
    return false;
  }

  /* 
   * (non-Javadoc)
   * @see atg.remote.assetmanager.editor.service.AssetPropertyService#validatePropertyUpdate(atg.remote.assetmanager.editor.service.AssetEditorInfo, atg.remote.assetmanager.editor.model.PropertyUpdate)
   */
  public void validatePropertyUpdate(AssetEditorInfo editorInfo,
      PropertyUpdate update) {
  }

  /* 
   * (non-Javadoc)
   * @see atg.remote.assetmanager.editor.service.AssetPropertyService#createAssetPropertyServiceData(atg.beans.DynamicPropertyDescriptor)
   */
  public Object createAssetPropertyServiceData(DynamicPropertyDescriptor pDesc) 
  {
    // No service data is kept per descriptor.
    return null;
  }
  
  /**
   * Create PropertyDescriptorState design-time bean
   * @param pEditorInfo
   * @param pPropertyDescriptor
   * @param pPropertyView
   * @return
   */
  private PropertyDescriptorState createPropertyDescriptorState(
      AssetEditorInfo pEditorInfo,
      DynamicPropertyDescriptor pPropertyDescriptor,
      MappedPropertyView pPropertyView) 
  {
    
    // itemdesc stays null if the lookup fails, and that null is passed on to the
    // versioned-reference check below.
    AssetWrapper assetwrapper = pEditorInfo.getAssetWrapper();
    RepositoryItemDescriptor itemdesc = null;
    try {
      itemdesc =
          ((RepositoryItem) assetwrapper.getAsset()).getItemDescriptor();
    } catch (RepositoryException e) {
      if (isLoggingError())
        logError(e);
    }
    
    PropertyDescriptorState pds = new PropertyDescriptorState();
    pds.setAttributes(pPropertyView.getAttributes());
    pds.setDisplayName(ServiceUtils.getPropertyDisplayName(pPropertyDescriptor));
    pds.setPropertyName(pPropertyDescriptor.getName());
    // Forced read-only whatever the descriptor says. setLocked separately reports only whether
    // security alone makes the property read-only.
    pds.setReadOnly(true); //disable edit ability for this property
    pds.setRequired(pPropertyDescriptor.isRequired());
    pds.setType(pPropertyDescriptor.getPropertyType().getName());
    pds.setLocked(SecurityUtils.isReadonlyPropertyBySecurityOnly(assetwrapper,
        pPropertyDescriptor.getName()));
    pds.setModuleName(ServiceUtils.getViewMappedModuleName(
        pPropertyView.getContextRoot(),
        pPropertyView.getUri()));
    pds.setNonVersionedToVersionedReference(
        ServiceUtils.isNonVersionedToVersionedReference(
            itemdesc, pPropertyDescriptor));
    
    // The view class is resolved from the view component named in the view mapping.
    String vc = pPropertyView.getViewComponent();
    String vclass = ServiceUtils.getViewMappedViewClass(vc);
    pds.setViewClass(vclass);
    
    return pds;
  }
}
