// Stand-in for the OWL API 2 (not served by any registry): only the members this project calls.
package org.semanticweb.owl.model;

public interface OWLEntityAnnotationAxiom extends OWLAxiom {

  default void accept(OWLAxiomVisitor visitor) {
    visitor.visit(this);
  }
}
