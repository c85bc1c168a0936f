/*
 * Holds two string settings for the commerce search web layer, a resource bundle name and a
 * context root, each exposed through a plain bean getter and setter with no checks or defaults.
 */
package atg.commerce.search.web;

public class CommerceSearchWebConfiguration {
	public static String CLASS_VERSION = "$Id: //product/DCS-UI/version/10.0.3/search/src/classes/atg/commerce/search/web/CommerceSearchWebConfiguration.java#2 $$Change: 651448 $";

	protected String mResourceBundle;

	public void setResourceBundle(String pResourceBundle) {
		mResourceBundle = pResourceBundle;
	}

	public String getResourceBundle() {
		return mResourceBundle;
	}

	protected String mContextRoot;

	public void setContextRoot(String pContextRoot) {
		mContextRoot = pContextRoot;
	}

	public String getContextRoot() {
		return mContextRoot;
	}

}
