// Stand-in for the host platform: a repository.
package atg.repository;

public interface Repository {
  String getRepositoryName();

  /** @return the item, or null when no item of that type has the id */
  RepositoryItem getItem(String pId, String pDescriptorName) throws RepositoryException;

  /** @return the descriptor, or null when the repository has none of that name */
  RepositoryItemDescriptor getItemDescriptor(String pName) throws RepositoryException;

  RepositoryView getView(String pName) throws RepositoryException;
}
