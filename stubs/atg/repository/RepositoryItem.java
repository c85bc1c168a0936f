// Stand-in for the host platform: a repository item.
package atg.repository;

public interface RepositoryItem {
  Object getPropertyValue(String pPropertyName);

  String getItemDisplayName();

  String getRepositoryId();

  RepositoryItemDescriptor getItemDescriptor() throws RepositoryException;

  Repository getRepository();
}
