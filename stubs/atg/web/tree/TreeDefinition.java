// Stand-in for the host platform: a browse tree.
package atg.web.tree;

import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;

import java.util.List;

public interface TreeDefinition {
  TreeNodeFactory getTreeNodeFactory();

  /** @return the paths from a root of the tree to each node of the asset */
  List<String> getFamilyTreePaths(String pAssetURI) throws TreeException;

  RepositoryItem pathToRepItem(String pPath) throws RepositoryException;
}
