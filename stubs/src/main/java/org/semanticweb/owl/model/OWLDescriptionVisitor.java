// Stand-in for the OWL API 2 (not served by any registry): only the members this project calls.
package org.semanticweb.owl.model;

/**
 * Each description subtype's default accept calls its own overload here, so a visitor dispatches
 * on the runtime kind.
 */
public interface OWLDescriptionVisitor {

  void visit(OWLClass description);
  void visit(OWLDataAllRestriction description);
  void visit(OWLDataExactCardinalityRestriction description);
  void visit(OWLDataMaxCardinalityRestriction description);
  void visit(OWLDataMinCardinalityRestriction description);
  void visit(OWLDataSomeRestriction description);
  void visit(OWLDataValueRestriction description);
  void visit(OWLObjectAllRestriction description);
  void visit(OWLObjectComplementOf description);
  void visit(OWLObjectExactCardinalityRestriction description);
  void visit(OWLObjectIntersectionOf description);
  void visit(OWLObjectMaxCardinalityRestriction description);
  void visit(OWLObjectMinCardinalityRestriction description);
  void visit(OWLObjectOneOf description);
  void visit(OWLObjectSelfRestriction description);
  void visit(OWLObjectSomeRestriction description);
  void visit(OWLObjectUnionOf description);
  void visit(OWLObjectValueRestriction description);
}
