// Stand-in for the host platform: node paths. A path is a row of entries, each the entry divider,
// the item type, the inner divider and the item id: "$catalog:cat1$category:shoes".
package atg.web.tree;

public class TreeNodeInfo {
  public static final String sPathEntryDivider = "$";
  public static final String sPathInnerDivider = ":";

  /** @return the path without its last entry; "" for a root node */
  public static String getParentPath(String pPath) {
    return pPath.substring(0, pPath.lastIndexOf(sPathEntryDivider));
  }
}
