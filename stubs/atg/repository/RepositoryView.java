// Stand-in for the host platform: the items of one type, queried in memory.
package atg.repository;

import java.util.Collection;

public class RepositoryView {
  private final Collection<? extends RepositoryItem> mItems;

  RepositoryView(Collection<? extends RepositoryItem> pItems) {
    mItems = pItems;
  }

  public QueryBuilder getQueryBuilder() {
    return new QueryBuilder();
  }

  public RepositoryItem[] executeQuery(Query pQuery) {
    return mItems.stream().filter(pQuery::matches).toArray(RepositoryItem[]::new);
  }
}
