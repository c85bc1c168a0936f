package atg.remote.assetmanager.editor.model;

import java.util.List;
import java.util.Map;

/**
 * This design time bean represents properties for editor RefineConfigPropertyService.
 */

public class RefineConfigProperties {

    public static String CLASS_VERSION = "$Id: //product/DCS-UI/version/10.0.3/search/src/classes/atg/remote/assetmanager/editor/model/RefineConfigProperties.java#2 $$Change: 651448 $";
    
    /* 
     * property canInheritFromGlobal
     */
    private Boolean mCanInheritFromGlobal = null;
    
    /**
     * Sets canInheritFromGlobal. Boolean.TRUE if parent can inherit facets from the global RefineConfig.
     *
     * @param pCanInheritFromGlobal
     */
    public void setCanInheritFromGlobal(
            Boolean pCanInheritFromGlobal) {
        // Stored as given, with no copy; null means the flag is unset. The service sets TRUE when
        // the item has no refine config.
        mCanInheritFromGlobal = pCanInheritFromGlobal;
    }
    
    /**
     * Gets canInheritFromGlobal. Boolean.TRUE if parent can inherit facets from the global RefineConfig.
     *
     */
    public Boolean getCanInheritFromGlobal() {
        // May return null when the stored refine config holds no value for this flag.
        return mCanInheritFromGlobal;
    }

    /* 
     * property canInheritFromCatalog
     */
    private Boolean mCanInheritFromCatalog = null;
    
    /**
     * Sets canInheritFromCatalog. Boolean.TRUE if parent can inherit facets from parent catalog.
     *
     * @param pCanInheritFromCatalog
     */
    public void setCanInheritFromCatalog(
            Boolean pCanInheritFromCatalog) {
        // Stored as given; null means unset. The service defaults it to TRUE only when the item
        // has no refine config.
        mCanInheritFromCatalog = pCanInheritFromCatalog;
    }
    
    /**
     * Gets canInheritFromCatalog. Boolean.TRUE if parent can inherit facets from parent catalog.
     *
     */
    public Boolean getCanInheritFromCatalog() {
        return mCanInheritFromCatalog;
    }

    /* 
     * property canInheritFromCategory
     */
    private Boolean mCanInheritFromCategory = null;
    
    /**
     * Sets canInheritFromCategory. Boolean.TRUE if parent can inherit facets from parent category.
     *
     * @param pCanInheritFromCategory
     */
    public void setCanInheritFromCategory(
            Boolean pCanInheritFromCategory) {
        // Stored as given; null means unset. The service defaults it to TRUE only when the item
        // has no refine config.
        mCanInheritFromCategory = pCanInheritFromCategory;
    }
    
    /**
     * Gets canInheritFromCategory. Boolean.TRUE if parent can inherit facets from parent category.
     *
     */
    public Boolean getCanInheritFromCategory() {
        return mCanInheritFromCategory;
    }

    /* 
     * property canChildrenInherit
     */
    private Boolean mCanChildrenInherit = null;
    
    /**
     * Sets canChildrenInherit. Boolean.TRUE if children can inherit facets from the parent.
     *
     * @param pCanChildrenInherit
     */
    public void setCanChildrenInherit(
            Boolean pCanChildrenInherit) {
        // Stored as given; null means unset. The service defaults it to TRUE only when the item
        // has no refine config.
        mCanChildrenInherit = pCanChildrenInherit;
    }
    
    /**
     * Gets canChildrenInherit. Boolean.TRUE if children can inherit facets from the parent.
     *
     */
    public Boolean getCanChildrenInherit() {
        return mCanChildrenInherit;
    }

    /* 
     * property inheritedFacets
     */
    private Map<String,List<RefineElementProperties>> mInheritedFacets = null;
    
    /**
     * Sets inheritedFacets. Map of inherited RefineElements
     *
     * @param pInheritedFacets
     */
    public void setInheritedFacets(
            Map<String,List<RefineElementProperties>> pInheritedFacets) {
        // Keys are catalog ids and each list holds the facets inherited under that catalog. The
        // service leaves out catalogs with an empty or null list, so a present key never maps to
        // null.
        mInheritedFacets = pInheritedFacets;
    }
    
    /**
     * Gets inheritedFacets. Map of inherited RefineElements
     *
     */
    public Map<String,List<RefineElementProperties>> getInheritedFacets() {
        // The service always sets a map, possibly empty, so empty means nothing was inherited
        // rather than unknown.
        return mInheritedFacets;
    }

    /* 
     * property catalogsDisplayName
     */
    private Map<String,String> mCatalogsDisplayName = null;
    
    /**
     * Sets catalogsDisplayName. Maps storing catalog's display name, if more
     * than one catalog contributes facets. Otherwise it is null.
     *
     * @param pCatalogsDisplayName
     */
    public void setCatalogsDisplayName(
            Map<String,String> pCatalogsDisplayName) {
        // Null is meaningful here: it signals a single contributing catalog, and callers should
        // not read it as missing data.
        mCatalogsDisplayName = pCatalogsDisplayName;
    }
    
    /**
     * Gets catalogsDisplayName. Maps storing catalog's display name, if more
     * than one catalog contributes facets. Otherwise it is null.
     *
     */
    public Map<String,String> getCatalogsDisplayName() {
        // Non-null only when more than one catalog contributed inherited facets; keys match those
        // of inheritedFacets.
        return mCatalogsDisplayName;
    }

    /* 
     * property localFacets
     */
    private List<RefineElementProperties> mLocalFacets = null;
    
    /**
     * Sets localFacets. List of refine elements in item's list.
     *
     * @param pLocalFacets
     */
    public void setLocalFacets(
            List<RefineElementProperties> pLocalFacets) {
        // The service always passes a list, possibly empty. Entries carry display name and
        // priority but no source, since they are not inherited.
        mLocalFacets = pLocalFacets;
    }
    
    /**
     * Gets localFacets. List of refine elements in item's list.
     *
     */
    public List<RefineElementProperties> getLocalFacets() {
        // Entries come in the order returned for the item's local refine elements.
        return mLocalFacets;
    }

}
