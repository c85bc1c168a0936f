package atg.remote.assetmanager.editor.model;

/**
 * This runtime state bean represents property state for assetService
 */

public class RefineConfigPropertyState extends PropertyState {

    public static String CLASS_VERSION = "$Id: //product/DCS-UI/version/10.0.3/search/src/classes/atg/remote/assetmanager/editor/model/RefineConfigPropertyState.java#2 $$Change: 651448 $";
	
	/**
	 * These type names are the values ownerType may take; it stays null if the item is neither
	 * type.
	 */
	public static final String TYPE_CATEGORY = "category";
	public static final String TYPE_CATALOG = "catalog";
	
	/* 
	 * property ownerType
	 */
	private String mOwnerType = null;
	
	/**
	 * Sets ownerType
	 *
	 * @param pOwnerType Owner type: catalog or category
	 */
	public void setOwnerType(String pOwnerType) {
		// Left null by the service when the item is neither a category nor a catalog, or when the
		// type lookup fails.
		mOwnerType = pOwnerType;
	}
	
	/**
	 * Gets ownerType
	 *
	 */
	public String getOwnerType() {
		return mOwnerType;
	}
	/* 
	 * property uri
	 */
	private String mUri = null;
	
	/**
	 * Sets Uri for asset editor and asset browser
	 *
	 * @param pUri Uri
	 */
	public void setUri(String pUri) {
		// Holds the full edit link, including the asset URI and, when a site is current, the site
		// id.
		mUri = pUri;
	}
	
	/**
	 * Gets Uri
	 *
	 */
	public String getUri() {
		return mUri;
	}
}
