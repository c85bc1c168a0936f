// Stand-in for the host platform: a browse tree over the items of several repositories, which can
// be changed. Its types ("repository:type") each have child properties, a property name or a path
// through a sub-item such as "refineConfig.refineElements", each holding a list of items of one
// child type. Its roots are the items that its root queries find; the queries are RQL of the forms
// ALL, COUNT(p) = n, p = value, AND and brackets, possibly quoted. While a site context is pushed,
// items with site ids outside that site are left out. A node's children come in the order of
// getFullyQualifiedTypes().
package atg.web.tree.repository;

import atg.multisite.SiteContextManager;
import atg.nucleus.GenericService;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.QueryExpression;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryUtils;
import atg.repository.RepositoryView;
import atg.web.assetmanager.Utils;
import atg.web.tree.CannotDeleteNonEmptyContainerException;
import atg.web.tree.TreeDefinition;
import atg.web.tree.TreeException;
import atg.web.tree.TreeNode;
import atg.web.tree.TreeNodeFactory;
import atg.web.tree.TreeNodeInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MutableRepositoryTreeDefinition extends GenericService implements TreeDefinition {
  private static final String SITE_IDS = "siteIds";
  private static final Pattern COMPARISON = Pattern.compile("(?:COUNT\\((\\w+)\\)|(\\w+))\\s*=\\s*(.+)");

  private final Map<String, Repository> mRepositories = new HashMap<>();
  /** type -> "repository:type" */
  private final Map<String, String> mQualifiedTypes = new LinkedHashMap<>();
  /** type -> child property -> child type */
  private final Map<String, Map<String, String>> mChildProperties = new HashMap<>();
  private HashMap mRootNodeRQL = new HashMap();
  private TreeNodeFactory mTreeNodeFactory;

  public void setRepositories(Repository... pRepositories) {
    for (Repository repository : pRepositories)
      mRepositories.put(repository.getRepositoryName(), repository);
  }

  /**
   * @param pQualifiedType "repository:type"
   * @param pChildProperties each "childProperty=childType"
   */
  public void addType(String pQualifiedType, String... pChildProperties) {
    String type = pQualifiedType.substring(pQualifiedType.indexOf(':') + 1);
    mQualifiedTypes.put(type, pQualifiedType);
    Map<String, String> children = new LinkedHashMap<>();
    for (String childProperty : pChildProperties)
      children.put(childProperty.split("=")[0], childProperty.split("=")[1]);
    mChildProperties.put(type, children);
  }

  public HashMap getRootNodeRQL() {
    return mRootNodeRQL;
  }

  public void setRootNodeRQL(HashMap pRootNodeRQL) {
    mRootNodeRQL = pRootNodeRQL;
  }

  public TreeNodeFactory getTreeNodeFactory() {
    return mTreeNodeFactory;
  }

  public void setTreeNodeFactory(TreeNodeFactory pTreeNodeFactory) {
    mTreeNodeFactory = pTreeNodeFactory;
  }

  /** @return 0: no tree here is set to log debug messages */
  public int getDebugLevel() {
    return 0;
  }

  public Collection getFullyQualifiedTypes() {
    return new ArrayList<>(mQualifiedTypes.values());
  }

  /** @return item type -> the tree's type for it */
  public Map getSubTypeMap() {
    Map<String, String> subTypes = new HashMap<>();
    mQualifiedTypes.keySet().forEach(type -> subTypes.put(type, type));
    return subTypes;
  }

  public String[] getChildPropertyNames(String pType) {
    Map<String, String> children = mChildProperties.get(pType);
    return children == null ? null : children.keySet().toArray(new String[0]);
  }

  /** This tree's child properties are all held by the parent, none by the child. */
  public boolean isUpsideDown(String pChildProperty) {
    return false;
  }

  public String getParentPropName(String pChildProperty) {
    return null;
  }

  // ----- reading the tree

  /** @return the items of the root queries, "repository:type" -> RQL */
  public List executeRootRQLQuery(Map pQueries) throws TreeException {
    List<RepositoryItem> items = new ArrayList<>();
    String siteId = SiteContextManager.getCurrentSiteId();
    for (Object entry : pQueries.entrySet()) {
      String type = (String) ((Map.Entry) entry).getKey();
      String rql = (String) ((Map.Entry) entry).getValue();
      try {
        RepositoryView view = mRepositories.get(type.split(":")[0]).getView(type.split(":")[1]);
        for (RepositoryItem item : view.executeQuery(parseRQL(rql, view.getQueryBuilder())))
          if (siteId == null || !item.getItemDescriptor().hasProperty(SITE_IDS)
              || ((Collection) item.getPropertyValue(SITE_IDS)).contains(siteId))
            items.add(item);
      } catch (RepositoryException | RuntimeException e) {
        throw new TreeException("root query " + type + " = " + rql + " failed", e);
      }
    }
    return items;
  }

  /** @return "repository:type" -> the number of items of that root query */
  public Map getRQLCountByType(Map pQueries) throws TreeException {
    Map<Object, Integer> counts = new LinkedHashMap<>();
    for (Object type : pQueries.keySet())
      counts.put(type, executeRootRQLQuery(Map.of(type, pQueries.get(type))).size());
    return counts;
  }

  /**
   * Only ALL, AND, brackets and "=" comparisons, with at most a COUNT(...) on the left, are read
   * here. RQL itself also has OR, NOT and comparisons such as "<", ">" and "!=". This stub rejects
   * those with an IllegalArgumentException, which executeRootRQLQuery turns into a TreeException.
   */
  private Query parseRQL(String pRQL, QueryBuilder pBuilder) {
    String rql = pRQL.trim().replaceAll("^'(.*)'$", "$1").trim();
    List<Query> conjuncts = new ArrayList<>();
    int depth = 0, start = 0;
    for (int i = 0; i < rql.length(); i++) {
      depth += rql.charAt(i) == '(' ? 1 : rql.charAt(i) == ')' ? -1 : 0;
      if (depth == 0 && rql.startsWith(" AND ", i)) {
        conjuncts.add(parseRQL(rql.substring(start, i), pBuilder));
        start = i + 5;
      }
    }
    if (start > 0) {
      conjuncts.add(parseRQL(rql.substring(start), pBuilder));
      return pBuilder.createAndQuery(conjuncts.toArray(new Query[0]));
    }
    if (rql.startsWith("(") && rql.endsWith(")"))
      return parseRQL(rql.substring(1, rql.length() - 1), pBuilder);
    if (rql.equals("ALL"))
      return new Query(item -> true);
    Matcher m = COMPARISON.matcher(rql);
    if (!m.matches())
      throw new IllegalArgumentException("RQL not understood: " + pRQL);
    QueryExpression left = m.group(1) != null
        ? pBuilder.createCountQueryExpression(pBuilder.createPropertyQueryExpression(m.group(1)))
        : pBuilder.createPropertyQueryExpression(m.group(2));
    String v = m.group(3).trim();
    Object value = v.matches("-?\\d+") ? Integer.valueOf(v)
        : v.matches("true|false") ? Boolean.valueOf(v) : v.replaceAll("^\"(.*)\"$", "$1");
    return pBuilder.createComparisonQuery(left, pBuilder.createConstantQueryExpression(value), QueryBuilder.EQUALS);
  }

  /**
   * @param pPath the parent node's path, blank for the roots
   * @param pChildType "repository:type" of the children wanted, or null for all
   * @param pCount how many from pStartIndex on, or all when not positive
   */
  public List getChildren(String pPath, String pId, String pType, String pChildType, int pStartIndex, int pCount)
      throws TreeException {
    List<RepositoryItem> children = new ArrayList<>();
    if (pPath == null || pPath.isEmpty()) {
      Map<Object, Object> queries = new LinkedHashMap<>(getRootNodeRQL());
      queries.keySet().removeIf(type -> pChildType != null && !type.equals(pChildType));
      children.addAll(executeRootRQLQuery(queries));
    } else {
      childrenInTypeOrder(findItem(pType, pId)).forEach((type, items) -> {
        if (pChildType == null || type.equals(pChildType))
          children.addAll(items);
      });
    }
    int end = pCount > 0 ? Math.min(children.size(), pStartIndex + pCount) : children.size();
    return repositoryItemsToNodes(pPath == null ? "" : pPath, children.subList(Math.min(pStartIndex, end), end));
  }

  /** @return "repository:type" -> how many children of that type the item has */
  public Map getChildrenCountByType(String pId, String pType) throws TreeException {
    Map<String, Integer> counts = new LinkedHashMap<>();
    childrenInTypeOrder(findItem(pType, pId)).forEach((type, items) -> counts.put(type, items.size()));
    return counts;
  }

  /** @return "repository:type" -> the item's children of that type, in the order of getFullyQualifiedTypes() */
  private Map<String, List<RepositoryItem>> childrenInTypeOrder(RepositoryItem pItem) {
    Map<String, List<RepositoryItem>> byType = getChildrenByType(pItem);
    Map<String, List<RepositoryItem>> ordered = new LinkedHashMap<>();
    for (Object qualifiedType : getFullyQualifiedTypes()) {
      String type = ((String) qualifiedType).substring(((String) qualifiedType).indexOf(':') + 1);
      if (byType.containsKey(type))
        ordered.put((String) qualifiedType, byType.get(type));
    }
    return ordered;
  }

  /** @return child type -> the item's children of that type */
  public Map<String, List<RepositoryItem>> getChildrenByType(RepositoryItem pItem) {
    Map<String, List<RepositoryItem>> children = new LinkedHashMap<>();
    mChildProperties.getOrDefault(treeType(pItem), Map.of()).forEach((property, childType) -> {
      RepositoryItem holder = holder(pItem, property);
      Collection items = holder == null ? null : (Collection) holder.getPropertyValue(lastName(property));
      if (items != null && !items.isEmpty())
        children.computeIfAbsent(childType, type -> new ArrayList<>()).addAll(items);
    });
    return children;
  }

  /**
   * @return the items whose child properties hold pItem; an item that none holds and that has
   *         site ids has the collection of its site ids as its parent
   */
  public List getParents(RepositoryItem pItem) throws RepositoryException {
    List<Object> parents = new ArrayList<>();
    for (String type : mQualifiedTypes.keySet())
      for (RepositoryItem candidate : view(type).executeQuery(new Query(item -> true)))
        for (List<RepositoryItem> children : getChildrenByType(candidate).values())
          if (children.contains(pItem) && !parents.contains(candidate))
            parents.add(candidate);
    Object siteIds = pItem.getItemDescriptor().hasProperty(SITE_IDS) ? pItem.getPropertyValue(SITE_IDS) : null;
    if (parents.isEmpty() && siteIds != null && !((Collection) siteIds).isEmpty())
      parents.add(siteIds);
    return parents;
  }

  public List<String> getFamilyTreePaths(String pAssetURI) throws TreeException {
    String[] uri = pAssetURI.split("/");
    try {
      return familyTreePaths(findItem(uri[2], uri[3]));
    } catch (RepositoryException e) {
      throw new TreeException(e);
    }
  }

  private List<String> familyTreePaths(RepositoryItem pItem) throws RepositoryException {
    List<String> paths = new ArrayList<>();
    for (Object parent : getParents(pItem))
      if (parent instanceof RepositoryItem)
        for (String parentPath : familyTreePaths((RepositoryItem) parent))
          paths.add(parentPath + pathEntry(pItem));
    if (paths.isEmpty())
      paths.add(pathEntry(pItem));
    return paths;
  }

  public RepositoryItem pathToRepItem(String pPath) throws RepositoryException {
    String entry = pPath.substring(pPath.lastIndexOf(TreeNodeInfo.sPathEntryDivider) + 1);
    String[] typeAndId = entry.split(TreeNodeInfo.sPathInnerDivider);
    return repository(typeAndId[0]).getItem(typeAndId[1], typeAndId[0]);
  }

  public List repositoryItemsToNodes(String pParentPath, Collection pItems) throws TreeException {
    List<TreeNode> nodes = new ArrayList<>();
    for (Object item : pItems)
      nodes.add(createNode(pParentPath, (RepositoryItem) item));
    return nodes;
  }

  public TreeNode createNode(String pParentPath, RepositoryItem pItem) throws TreeException {
    try {
      return getTreeNodeFactory().createNode(pParentPath, Utils.getAssetURI(pItem), this);
    } catch (RepositoryException e) {
      throw new TreeException(e);
    }
  }

  // ----- changing the tree

  /** Adds pChild to the first child property of pParent that holds items of pChild's type. */
  public void linkItem(RepositoryItem pChild, RepositoryItem pParent) throws RepositoryException, TreeException {
    String childType = treeType(pChild);
    for (Map.Entry<String, String> property : mChildProperties.getOrDefault(treeType(pParent), Map.of()).entrySet()) {
      if (property.getValue().equals(childType)) {
        MutableRepositoryItem holder = holder(pParent, property.getKey());
        if (holder == null)
          throw new TreeException(pParent + " has no " + property.getKey() + " to link " + pChild + " into");
        List<Object> items = new ArrayList<>((Collection) holder.getPropertyValue(lastName(property.getKey())));
        items.add(pChild);
        holder.setPropertyValue(lastName(property.getKey()), items);
        ((MutableRepository) holder.getRepository()).updateItem(holder);
        return;
      }
    }
    throw new TreeException(pChild + " cannot be linked under " + pParent);
  }

  public void unlinkItem(RepositoryItem pParent, RepositoryItem pChild) throws RepositoryException, TreeException {
    for (String property : mChildProperties.getOrDefault(treeType(pParent), Map.of()).keySet()) {
      MutableRepositoryItem holder = holder(pParent, property);
      Collection items = holder == null ? null : (Collection) holder.getPropertyValue(lastName(property));
      if (items != null && items.contains(pChild)) {
        List<Object> rest = new ArrayList<>(items);
        rest.remove(pChild);
        holder.setPropertyValue(lastName(property), rest);
        ((MutableRepository) holder.getRepository()).updateItem(holder);
      }
    }
  }

  /** Deletes an item that has no children, after unlinking it from its parents. */
  public void deleteItem(RepositoryItem pItem) throws RepositoryException, TreeException, CannotDeleteNonEmptyContainerException {
    if (!getChildrenByType(pItem).isEmpty())
      throw new CannotDeleteNonEmptyContainerException(pItem + " still has children");
    for (Object parent : getParents(pItem))
      if (parent instanceof RepositoryItem)
        unlinkItem((RepositoryItem) parent, pItem);
    ((MutableRepository) pItem.getRepository()).removeItem(pItem.getRepositoryId(),
        pItem.getItemDescriptor().getItemDescriptorName());
  }

  /** Copies pItem and links the copy under pDestination. */
  public RepositoryItem cloneItem(RepositoryItem pItem, RepositoryItem pDestination) throws RepositoryException, TreeException {
    RepositoryItem clone = getCloneHelper().cloneItem(pItem);
    linkItem(clone, pDestination);
    return clone;
  }

  public CloneHelper getCloneHelper() {
    return new CloneHelper();
  }

  /**
   * Copies an item into its repository. Lists and maps are copied, the items in them are shared;
   * a sub-item that a child property goes through ("refineConfig" of
   * "refineConfig.refineElements") belongs to the item and is copied too.
   */
  public class CloneHelper {
    public RepositoryItem cloneItem(RepositoryItem pItem) throws RepositoryException {
      MutableRepository repository = (MutableRepository) pItem.getRepository();
      MutableRepositoryItem clone = repository.createItem(pItem.getItemDescriptor().getItemDescriptorName());
      for (String name : pItem.getItemDescriptor().getPropertyNames()) {
        Object value = pItem.getPropertyValue(name);
        if (value instanceof List)
          value = new ArrayList<>((List) value);
        else if (value instanceof Map)
          value = new HashMap<>((Map) value);
        else if (value instanceof RepositoryItem && mChildProperties.getOrDefault(treeType(pItem), Map.of()).keySet()
            .stream().anyMatch(property -> property.startsWith(name + ".")))
          value = cloneItem((RepositoryItem) value);
        clone.setPropertyValue(name, value);
      }
      return repository.addItem(clone);
    }
  }

  // ----- helpers

  private String treeType(RepositoryItem pItem) {
    try {
      return (String) getSubTypeMap().get(pItem.getItemDescriptor().getItemDescriptorName());
    } catch (RepositoryException e) {
      return null;
    }
  }

  private Repository repository(String pType) {
    return mRepositories.get(mQualifiedTypes.get(pType).split(":")[0]);
  }

  private RepositoryView view(String pType) throws RepositoryException {
    return repository(pType).getView(pType);
  }

  private RepositoryItem findItem(String pType, String pId) throws TreeException {
    try {
      RepositoryItem item = repository(pType).getItem(pId, pType);
      if (item == null)
        throw new TreeException("no " + pType + " " + pId);
      return item;
    } catch (RepositoryException e) {
      throw new TreeException(e);
    }
  }

  /** @return the item that holds the last property of the child property path, or null */
  private static MutableRepositoryItem holder(RepositoryItem pItem, String pChildProperty) {
    RepositoryItem holder = pItem;
    String[] names = pChildProperty.split("\\.");
    for (int i = 0; i < names.length - 1 && holder != null; i++)
      holder = (RepositoryItem) holder.getPropertyValue(names[i]);
    return RepositoryUtils.getMutableRepositoryItem(holder);
  }

  private static String lastName(String pChildProperty) {
    return pChildProperty.substring(pChildProperty.lastIndexOf('.') + 1);
  }

  private static String pathEntry(RepositoryItem pItem) throws RepositoryException {
    return TreeNodeInfo.sPathEntryDivider + pItem.getItemDescriptor().getItemDescriptorName()
        + TreeNodeInfo.sPathInnerDivider + pItem.getRepositoryId();
  }
}
