// Stand-in for the host platform: the catalog and category editor's form; the form work is the
// tree asset form's.
package atg.commerce.web.assetmanager;

import atg.web.assetmanager.editor.TreeAssetRepositoryFormHandler;

public class CategoryCatalogAssetFormHandler extends TreeAssetRepositoryFormHandler {
}
