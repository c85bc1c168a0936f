// Stand-in for the host platform: builds queries. Only equality (operation 4) is here; a
// multi-valued side matches when it holds the other side's value.
package atg.repository;

import java.util.Collection;
import java.util.Objects;
import java.util.stream.Stream;

public class QueryBuilder {
  public static final int EQUALS = 4;

  public Query createOrQuery(Query[] pQueries) {
    return new Query(item -> Stream.of(pQueries).anyMatch(q -> q.matches(item)));
  }

  public Query createAndQuery(Query[] pQueries) {
    return new Query(item -> Stream.of(pQueries).allMatch(q -> q.matches(item)));
  }

  public Query createComparisonQuery(QueryExpression pLeft, QueryExpression pRight, int pOperation) {
    // Only equality is built here and any other operation throws, while the host's builder also
    // builds the other comparisons.
    if (pOperation != EQUALS)
      throw new UnsupportedOperationException("comparison " + pOperation);
    return new Query(item -> equal(pLeft.mValue.apply(item), pRight.mValue.apply(item)));
  }

  public QueryExpression createConstantQueryExpression(Object pValue) {
    return new QueryExpression(item -> pValue);
  }

  public QueryExpression createPropertyQueryExpression(String pPropertyName) {
    return new QueryExpression(item -> item.getPropertyValue(pPropertyName));
  }

  public QueryExpression createCountQueryExpression(QueryExpression pExpression) {
    return new QueryExpression(item -> {
      Object value = pExpression.mValue.apply(item);
      return value == null ? 0 : value instanceof Collection ? ((Collection) value).size() : 1;
    });
  }

  private static boolean equal(Object pLeft, Object pRight) {
    if (pLeft instanceof Collection && !(pRight instanceof Collection))
      return ((Collection) pLeft).contains(pRight);
    if (pRight instanceof Collection && !(pLeft instanceof Collection))
      return ((Collection) pRight).contains(pLeft);
    return Objects.equals(pLeft, pRight);
  }
}
