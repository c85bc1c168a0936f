// Stand-in for the host platform: one side of a query comparison, a value read from an item.
package atg.repository;

import java.util.function.Function;

public class QueryExpression {
  final Function<RepositoryItem, Object> mValue;

  QueryExpression(Function<RepositoryItem, Object> pValue) {
    mValue = pValue;
  }
}
