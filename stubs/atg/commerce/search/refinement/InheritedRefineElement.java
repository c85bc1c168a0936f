// Stand-in for the host platform: a refine element with the source it is inherited from.
package atg.commerce.search.refinement;

import atg.repository.RepositoryItem;

public class InheritedRefineElement {
  private final RepositoryItem mRefineElement;
  private final String mInheritedFrom;

  public InheritedRefineElement(RepositoryItem pRefineElement, String pInheritedFrom) {
    mRefineElement = pRefineElement;
    mInheritedFrom = pInheritedFrom;
  }

  public RepositoryItem getRefineElement() {
    return mRefineElement;
  }

  public String getInheritedFrom() {
    return mInheritedFrom;
  }
}
