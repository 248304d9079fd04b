// Stand-in for the OWL API 2 (not served by any registry): only the members this project calls.
package org.semanticweb.owl.model;

/**
 * Target of double dispatch: an axiom's accept calls the visit overload for its own type, as
 * OWLAntiSymmetricObjectPropertyAxiom does, so an implementor handles each listed axiom kind in
 * its own method.
 */
public interface OWLAxiomVisitor {

  void visit(OWLAntiSymmetricObjectPropertyAxiom axiom);
  void visit(OWLAxiomAnnotationAxiom axiom);
  void visit(OWLClassAssertionAxiom axiom);
  void visit(OWLDataPropertyAssertionAxiom axiom);
  void visit(OWLDataPropertyDomainAxiom axiom);
  void visit(OWLDataPropertyRangeAxiom axiom);
  void visit(OWLDataSubPropertyAxiom axiom);
  void visit(OWLDeclarationAxiom axiom);
  void visit(OWLDifferentIndividualsAxiom axiom);
  void visit(OWLDisjointClassesAxiom axiom);
  void visit(OWLDisjointDataPropertiesAxiom axiom);
  void visit(OWLDisjointObjectPropertiesAxiom axiom);
  void visit(OWLDisjointUnionAxiom axiom);
  void visit(OWLEntityAnnotationAxiom axiom);
  void visit(OWLEquivalentClassesAxiom axiom);
  void visit(OWLEquivalentDataPropertiesAxiom axiom);
  void visit(OWLEquivalentObjectPropertiesAxiom axiom);
  void visit(OWLFunctionalDataPropertyAxiom axiom);
  void visit(OWLFunctionalObjectPropertyAxiom axiom);
  void visit(OWLImportsDeclaration axiom);
  void visit(OWLInverseFunctionalObjectPropertyAxiom axiom);
  void visit(OWLInverseObjectPropertiesAxiom axiom);
  void visit(OWLIrreflexiveObjectPropertyAxiom axiom);
  void visit(OWLNegativeDataPropertyAssertionAxiom axiom);
  void visit(OWLNegativeObjectPropertyAssertionAxiom axiom);
  void visit(OWLObjectPropertyAssertionAxiom axiom);
  void visit(OWLObjectPropertyChainSubPropertyAxiom axiom);
  void visit(OWLObjectPropertyDomainAxiom axiom);
  void visit(OWLObjectPropertyRangeAxiom axiom);
  void visit(OWLObjectSubPropertyAxiom axiom);
  void visit(OWLOntologyAnnotationAxiom axiom);
  void visit(OWLReflexiveObjectPropertyAxiom axiom);
  void visit(OWLSameIndividualsAxiom axiom);
  void visit(OWLSubClassAxiom axiom);
  void visit(OWLSymmetricObjectPropertyAxiom axiom);
  void visit(OWLTransitiveObjectPropertyAxiom axiom);
  void visit(SWRLRule axiom);
}
