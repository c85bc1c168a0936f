// Stand-in for the host platform: a form's values for one item, keyed by upper-case property
// names.
package atg.repository.servlet;

import atg.repository.RepositoryItem;

import java.util.Hashtable;

public class RepositoryFormHashtable extends Hashtable<String, Object> {
  private final RepositoryItem mRepositoryItem;

  public RepositoryFormHashtable(RepositoryItem pRepositoryItem) {
    mRepositoryItem = pRepositoryItem;
  }

  public RepositoryItem getRepositoryItem() {
    return mRepositoryItem;
  }
}
