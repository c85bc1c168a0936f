// Stand-in for the host platform: reads the facet source of a search's refinements, XML whose
// refineElement elements name the facets: <refineConfig><refineElement name="Color"/></refineConfig>
package atg.commerce.search.refinement;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerException;

import org.w3c.dom.NodeList;

public class CommerceFacetSourceGenerator {
  /** @return the names of the facets in the source, in order */
  public List<String> parseSource(String pSource) throws TransformerException {
    try {
      NodeList elements = DocumentBuilderFactory.newInstance().newDocumentBuilder()
          .parse(new ByteArrayInputStream(pSource.getBytes(StandardCharsets.UTF_8)))
          .getElementsByTagName("refineElement");
      List<String> facets = new ArrayList<>();
      for (int i = 0; i < elements.getLength(); i++)
        facets.add(((org.w3c.dom.Element) elements.item(i)).getAttribute("name"));
      return facets;
    } catch (Exception e) {
      throw new TransformerException(e);
    }
  }
}
