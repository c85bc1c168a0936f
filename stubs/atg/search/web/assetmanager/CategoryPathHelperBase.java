// Stand-in for the host platform: the base of the search UI's category path helpers; it holds
// nothing that the project's helper uses.
package atg.search.web.assetmanager;

import atg.nucleus.GenericService;

public class CategoryPathHelperBase extends GenericService {
}
