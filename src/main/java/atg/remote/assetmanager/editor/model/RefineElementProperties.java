/*
 * A plain bean for one refine element, holding its display name, source and priority. Each field
 * starts null and is set only through its setter, with no checks, so readers must allow for a null
 * priority or source.
 */
package atg.remote.assetmanager.editor.model;

/**
 * This design time bean represents refine elements properties.
 */

public class RefineElementProperties {

    public static String CLASS_VERSION = "$Id: //product/DCS-UI/version/10.0.3/search/src/classes/atg/remote/assetmanager/editor/model/RefineElementProperties.java#2 $$Change: 651448 $";

    /* 
     * property displayName
     */
    private String mDisplayName = null;
    
    public String getDisplayName() {
		return mDisplayName;
	}

	public void setDisplayName(String pDisplayName) {
		mDisplayName = pDisplayName;
	}

	/* 
	 * property source
	 */
	private String mSource = null;
	
	public String getSource() {
		return mSource;
	}

	/**
	 * The service sets this only for inherited elements, from the element's inherited-from value.
	 * Local elements leave it null.
	 */
	public void setSource(String pSource) {
		mSource = pSource;
	}

	/* 
	 * property priority
	 */
	private Integer mPriority = null;
	
	public Integer getPriority() {
		return mPriority;
	}

	public void setPriority(Integer pPriority) {
		mPriority = pPriority;
	}


}
