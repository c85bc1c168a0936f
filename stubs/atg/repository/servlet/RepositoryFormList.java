// Stand-in for the host platform: a form's list of items, each a RepositoryFormHashtable.
package atg.repository.servlet;

import java.util.ArrayList;

public class RepositoryFormList extends ArrayList<Object> {
}
