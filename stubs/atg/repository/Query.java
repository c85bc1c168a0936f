// Stand-in for the host platform: a repository query, a test on items.
package atg.repository;

import java.util.function.Predicate;

public class Query {
  final Predicate<RepositoryItem> mTest;

  public Query(Predicate<RepositoryItem> pTest) {
    mTest = pTest;
  }

  public boolean matches(RepositoryItem pItem) {
    return mTest.test(pItem);
  }
}
