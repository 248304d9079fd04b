// Stand-in for the OWL API 2 (not served by any registry): only the members this project calls.
package org.semanticweb.owl.model;

public interface OWLDataMaxCardinalityRestriction extends OWLDescription {

  default void accept(OWLDescriptionVisitor visitor) {
    visitor.visit(this);
  }
}
