/*
 * Default visitor for fragment checks that rejects every OWL axiom kind and class description kind
 * it visits: each visit builds a not-supported explanation and hands it to add, which tags it with
 * the current axiom, stores it and clears the pass flag. A subclass can override the visits for
 * constructs its fragment accepts. A caller sets the current axiom with setAxiom before the axiom
 * accepts this visitor, as ExpressivityChecker does, and then reads status and getExplanations.
 * The flag and list are never reset, so one instance builds up results across every axiom and
 * every check it is used for.
 */
package com.clarkparsia.owlgres.expchk;

import com.clarkparsia.owlgres.expchk.explanation.NoSupportForAxiom;
import com.clarkparsia.owlgres.expchk.explanation.NoSupportForDescription;
import com.clarkparsia.owlgres.expchk.explanation.NoSupportForImports;
import com.clarkparsia.owlgres.expchk.explanation.NoSupportForSWRLRule;

import java.util.ArrayList;
import java.util.List;

import org.semanticweb.owl.model.OWLAntiSymmetricObjectPropertyAxiom;
import org.semanticweb.owl.model.OWLAxiom;
import org.semanticweb.owl.model.OWLAxiomAnnotationAxiom;
import org.semanticweb.owl.model.OWLAxiomVisitor;
import org.semanticweb.owl.model.OWLClass;
import org.semanticweb.owl.model.OWLClassAssertionAxiom;
import org.semanticweb.owl.model.OWLDataAllRestriction;
import org.semanticweb.owl.model.OWLDataExactCardinalityRestriction;
import org.semanticweb.owl.model.OWLDataMaxCardinalityRestriction;
import org.semanticweb.owl.model.OWLDataMinCardinalityRestriction;
import org.semanticweb.owl.model.OWLDataPropertyAssertionAxiom;
import org.semanticweb.owl.model.OWLDataPropertyDomainAxiom;
import org.semanticweb.owl.model.OWLDataPropertyRangeAxiom;
import org.semanticweb.owl.model.OWLDataSomeRestriction;
import org.semanticweb.owl.model.OWLDataSubPropertyAxiom;
import org.semanticweb.owl.model.OWLDataValueRestriction;
import org.semanticweb.owl.model.OWLDeclarationAxiom;
import org.semanticweb.owl.model.OWLDescriptionVisitor;
import org.semanticweb.owl.model.OWLDifferentIndividualsAxiom;
import org.semanticweb.owl.model.OWLDisjointClassesAxiom;
import org.semanticweb.owl.model.OWLDisjointDataPropertiesAxiom;
import org.semanticweb.owl.model.OWLDisjointObjectPropertiesAxiom;
import org.semanticweb.owl.model.OWLDisjointUnionAxiom;
import org.semanticweb.owl.model.OWLEntityAnnotationAxiom;
import org.semanticweb.owl.model.OWLEquivalentClassesAxiom;
import org.semanticweb.owl.model.OWLEquivalentDataPropertiesAxiom;
import org.semanticweb.owl.model.OWLEquivalentObjectPropertiesAxiom;
import org.semanticweb.owl.model.OWLFunctionalDataPropertyAxiom;
import org.semanticweb.owl.model.OWLFunctionalObjectPropertyAxiom;
import org.semanticweb.owl.model.OWLImportsDeclaration;
import org.semanticweb.owl.model.OWLInverseFunctionalObjectPropertyAxiom;
import org.semanticweb.owl.model.OWLInverseObjectPropertiesAxiom;
import org.semanticweb.owl.model.OWLIrreflexiveObjectPropertyAxiom;
import org.semanticweb.owl.model.OWLNegativeDataPropertyAssertionAxiom;
import org.semanticweb.owl.model.OWLNegativeObjectPropertyAssertionAxiom;
import org.semanticweb.owl.model.OWLObjectAllRestriction;
import org.semanticweb.owl.model.OWLObjectComplementOf;
import org.semanticweb.owl.model.OWLObjectExactCardinalityRestriction;
import org.semanticweb.owl.model.OWLObjectIntersectionOf;
import org.semanticweb.owl.model.OWLObjectMaxCardinalityRestriction;
import org.semanticweb.owl.model.OWLObjectMinCardinalityRestriction;
import org.semanticweb.owl.model.OWLObjectOneOf;
import org.semanticweb.owl.model.OWLObjectPropertyAssertionAxiom;
import org.semanticweb.owl.model.OWLObjectPropertyChainSubPropertyAxiom;
import org.semanticweb.owl.model.OWLObjectPropertyDomainAxiom;
import org.semanticweb.owl.model.OWLObjectPropertyRangeAxiom;
import org.semanticweb.owl.model.OWLObjectSelfRestriction;
import org.semanticweb.owl.model.OWLObjectSomeRestriction;
import org.semanticweb.owl.model.OWLObjectSubPropertyAxiom;
import org.semanticweb.owl.model.OWLObjectUnionOf;
import org.semanticweb.owl.model.OWLObjectValueRestriction;
import org.semanticweb.owl.model.OWLOntologyAnnotationAxiom;
import org.semanticweb.owl.model.OWLReflexiveObjectPropertyAxiom;
import org.semanticweb.owl.model.OWLSameIndividualsAxiom;
import org.semanticweb.owl.model.OWLSubClassAxiom;
import org.semanticweb.owl.model.OWLSymmetricObjectPropertyAxiom;
import org.semanticweb.owl.model.OWLTransitiveObjectPropertyAxiom;
import org.semanticweb.owl.model.SWRLRule;

public abstract class FragmentBase implements Fragment, OWLAxiomVisitor, OWLDescriptionVisitor {

  /**
   * Starts true and can only move to false, through add.
   */
  private boolean status;
  /**
   * Kept in the order add was called; getExplanations hands out this same list rather than a copy,
   * so changes a caller makes show up here.
   */
  private List<Explanation> explanations;
  
  /**
   * The axiom currently being visited; every explanation added, including those for descriptions,
   * is tagged with it until setAxiom is called again.
   */
  private OWLAxiom axiom;
  
  
  /**
   * A new instance passes and has no explanations until a visit calls add.
   */
  public FragmentBase() {
    status = true;
    explanations = new ArrayList<Explanation>();
  }

  
  public boolean status() {
    return status;
  }
  
  
  /**
   * Must be called before each axiom's accept; otherwise explanations from that visit carry the
   * previous axiom, or null on the first one.
   */
  public void setAxiom(OWLAxiom axiom) {
    this.axiom = axiom;
  }
  
  
  public List<Explanation> getExplanations() {
    return explanations;
  }
  
  
  /**
   * Every explanation is recorded whatever s is, and status can only be lowered. For example,
   * add(e1, true), then add(e2, false), then add(e3, true) ends with three entries and status
   * false.
   */
  protected void add(Explanation e, boolean s) {
    // Overwrites any axiom the explanation already had, so its text names the axiom that is
    // current at this call.
    e.setAxiom(axiom);
    explanations.add(e);
    
    if (status) status = s;
  }
  
  
  /**
   * Most axiom visits follow this pattern: they ignore the visited object and record a
   * NoSupportForAxiom carrying the axiom type's name as a string, marking the fragment failed. The
   * parameter hides the field, and add reads the field, so the explanation gets the axiom given to
   * setAxiom, not this argument.
   */
  public void visit(OWLDisjointUnionAxiom axiom) {
    add(new NoSupportForAxiom("OWLDisjointUnionAxiom"), false);
  }
  
  
  public void visit(OWLAxiomAnnotationAxiom axiom) {
    add(new NoSupportForAxiom("OWLAxiomAnnotationAxiom"), false);
  }
  
  
  /**
   * Individual equality and inequality axioms, and the class and property assertions further down,
   * are all rejected, so by default any ontology that states facts about individuals fails.
   */
  public void visit(OWLSameIndividualsAxiom axiom) {
    add(new NoSupportForAxiom("OWLSameIndividualsAxiom"), false);
  }
  
  
  public void visit(OWLEntityAnnotationAxiom axiom) {
    add(new NoSupportForAxiom("OWLEntityAnnotationAxiom"), false);
  }
  
  
  public void visit(OWLSymmetricObjectPropertyAxiom axiom) {
    add(new NoSupportForAxiom("OWLSymmetricObjectPropertyAxiom"), false);
  }
  
  
  public void visit(OWLClassAssertionAxiom axiom) {
    add(new NoSupportForAxiom("OWLClassAssertionAxiom"), false);
  }
  
  
  /**
   * Equivalent-class and subclass axioms are rejected without looking at their class descriptions;
   * nothing in this class sends those descriptions on to the description visits below.
   */
  public void visit(OWLEquivalentClassesAxiom axiom) {
    add(new NoSupportForAxiom("OWLEquivalentClassesAxiom"), false);
  }
  
  
  public void visit(OWLOntologyAnnotationAxiom axiom) {
    add(new NoSupportForAxiom("OWLOntologyAnnotationAxiom"), false);
  }


  public void visit(OWLObjectPropertyChainSubPropertyAxiom axiom) {
    add(new NoSupportForAxiom("OWLObjectPropertyChainSubPropertyAxiom"), false);
  }


  public void visit(OWLSubClassAxiom axiom) {
    add(new NoSupportForAxiom("OWLSubClassAxiom"), false);
  }
  

  public void visit(OWLDataPropertyRangeAxiom axiom) {
    add(new NoSupportForAxiom("OWLDataPropertyRangeAxiom"), false);
  }


  public void visit(OWLNegativeDataPropertyAssertionAxiom axiom) {
    add(new NoSupportForAxiom("OWLNegativeDataPropertyAssertionAxiom"), false);
  }
  
  
  /**
   * Each property characteristic axiom, such as reflexive, irreflexive, functional,
   * inverse-functional, symmetric, transitive and antisymmetric, has its own rejection that can be
   * overridden separately.
   */
  public void visit(OWLIrreflexiveObjectPropertyAxiom axiom) {
    add(new NoSupportForAxiom("OWLIrreflexiveObjectPropertyAxiom"), false);
  }


  public void visit(OWLInverseFunctionalObjectPropertyAxiom axiom) {
    add(new NoSupportForAxiom("OWLInverseFunctionalObjectPropertyAxiom"), false);
  }


  public void visit(OWLReflexiveObjectPropertyAxiom axiom) {
    add(new NoSupportForAxiom("OWLReflexiveObjectPropertyAxiom"), false);
  }


  public void visit(OWLFunctionalDataPropertyAxiom axiom) {
    add(new NoSupportForAxiom("OWLFunctionalDataPropertyAxiom"), false);
  }


  public void visit(OWLFunctionalObjectPropertyAxiom axiom) {
    add(new NoSupportForAxiom("OWLFunctionalObjectPropertyAxiom"), false);
  }


  public void visit(OWLEquivalentObjectPropertiesAxiom axiom) {
    add(new NoSupportForAxiom("OWLEquivalentObjectPropertiesAxiom"), false);
  }


  public void visit(OWLDifferentIndividualsAxiom axiom) {
    add(new NoSupportForAxiom("OWLDifferentIndividualsAxiom"), false);
  }


  public void visit(OWLNegativeObjectPropertyAssertionAxiom axiom) {
    add(new NoSupportForAxiom("OWLNegativeObjectPropertyAssertionAxiom"), false);
  }


  public void visit(OWLObjectSubPropertyAxiom axiom) {
    add(new NoSupportForAxiom("OWLObjectSubPropertyAxiom"), false);
  }


  public void visit(OWLDataSubPropertyAxiom axiom) {
    add(new NoSupportForAxiom("OWLDataSubPropertyAxiom"), false);
  }


  public void visit(OWLDisjointObjectPropertiesAxiom axiom) {
    add(new NoSupportForAxiom("OWLDisjointObjectPropertiesAxiom"), false);
  }


  /**
   * Unlike the axiom visits, this explanation is built from the imports declaration object itself
   * rather than from a type name. It is still tagged with whatever setAxiom last set, not with
   * this declaration.
   */
  public void visit(OWLImportsDeclaration importsDeclaration) {
    add(new NoSupportForImports(importsDeclaration), false);
  }


  public void visit(OWLDataPropertyDomainAxiom axiom) {
    add(new NoSupportForAxiom("OWLDataPropertyDomainAxiom"), false);
  }


  /**
   * Declaration axioms are rejected too, so without an override even an ontology that only
   * declares entities fails.
   */
  public void visit(OWLDeclarationAxiom axiom) {
    add(new NoSupportForAxiom("OWLDeclarationAxiom"), false);
  }


  /**
   * The SWRL rule is passed whole to its explanation, as the imports declaration is.
   */
  public void visit(SWRLRule rule) {
    add(new NoSupportForSWRLRule(rule), false);
  }


  public void visit(OWLObjectPropertyDomainAxiom axiom) {
    add(new NoSupportForAxiom("OWLObjectPropertyDomainAxiom"), false);
  }


  public void visit(OWLEquivalentDataPropertiesAxiom axiom) {
    add(new NoSupportForAxiom("OWLEquivalentDataPropertiesAxiom"), false);
  }


  public void visit(OWLDisjointDataPropertiesAxiom axiom) {
    add(new NoSupportForAxiom("OWLDisjointDataPropertiesAxiom"), false);
  }


  public void visit(OWLObjectPropertyRangeAxiom axiom) {
    add(new NoSupportForAxiom("OWLObjectPropertyRangeAxiom"), false);
  }


  public void visit(OWLAntiSymmetricObjectPropertyAxiom axiom) {
    add(new NoSupportForAxiom("OWLAntiSymmetricObjectPropertyAxiom"), false);
  }


  public void visit(OWLDataPropertyAssertionAxiom axiom) {
    add(new NoSupportForAxiom("OWLDataPropertyAssertionAxiom"), false);
  }


  public void visit(OWLDisjointClassesAxiom axiom) {
    add(new NoSupportForAxiom("OWLDisjointClassesAxiom"), false);
  }


  public void visit(OWLInverseObjectPropertiesAxiom axiom) {
    add(new NoSupportForAxiom("OWLInverseObjectPropertiesAxiom"), false);
  }


  public void visit(OWLTransitiveObjectPropertyAxiom axiom) {
    add(new NoSupportForAxiom("OWLTransitiveObjectPropertyAxiom"), false);
  }


  public void visit(OWLObjectPropertyAssertionAxiom axiom) {
    add(new NoSupportForAxiom("OWLObjectPropertyAssertionAxiom"), false);
  }


  /**
   * The description visits mirror the axiom visits: each records a NoSupportForDescription that
   * holds the description object and its type name, then marks the fragment failed. A description
   * has no axiom of its own here, so the explanation is tagged with the axiom last given to
   * setAxiom. Even a named OWLClass is rejected, so a fragment that allows atomic classes must
   * override this method.
   */
  public void visit(OWLClass description) {
    add(new NoSupportForDescription(description, "OWLClass"), false);
  }


  public void visit(OWLObjectIntersectionOf description) {
    add(new NoSupportForDescription(description, "OWLObjectIntersectionOf"), false);
  }


  public void visit(OWLObjectUnionOf description) {
    add(new NoSupportForDescription(description, "OWLObjectUnionOf"), false);
  }


  public void visit(OWLObjectComplementOf description) {
    add(new NoSupportForDescription(description, "OWLObjectComplementOf"), false);
  }


  /**
   * Object restrictions, including the cardinality and self forms below, are each rejected
   * separately; overriding one leaves the others failing.
   */
  public void visit(OWLObjectSomeRestriction description) {
    add(new NoSupportForDescription(description, "OWLObjectSomeRestriction"), false);
  }


  public void visit(OWLObjectAllRestriction description) {
    add(new NoSupportForDescription(description, "OWLObjectAllRestriction"), false);
  }


  public void visit(OWLObjectValueRestriction description) {
    add(new NoSupportForDescription(description, "OWLObjectValueRestriction"), false);
  }


  public void visit(OWLObjectMinCardinalityRestriction description) {
    add(new NoSupportForDescription(description, "OWLObjectMinCardinalityRestriction"), false);
  }


  public void visit(OWLObjectExactCardinalityRestriction description) {
    add(new NoSupportForDescription(description, "OWLObjectExactCardinalityRestriction"), false);
  }


  public void visit(OWLObjectMaxCardinalityRestriction description) {
    add(new NoSupportForDescription(description, "OWLObjectMaxCardinalityRestriction"), false);
  }


  public void visit(OWLObjectSelfRestriction description) {
    add(new NoSupportForDescription(description, "OWLObjectSelfRestriction"), false);
  }


  public void visit(OWLObjectOneOf description) {
    add(new NoSupportForDescription(description, "OWLObjectOneOf"), false);
  }


  /**
   * The data restriction forms are handled the same way as the object restrictions above, each
   * rejected on its own.
   */
  public void visit(OWLDataSomeRestriction description) {
    add(new NoSupportForDescription(description, "OWLDataSomeRestriction"), false);
  }


  public void visit(OWLDataAllRestriction description) {
    add (new NoSupportForDescription(description, "OWLDataAllRestriction"), false);
  }


  public void visit(OWLDataValueRestriction description) {
    add(new NoSupportForDescription(description, "OWLDataValueRestriction"), false);
  }


  public void visit(OWLDataMinCardinalityRestriction description) {
    add(new NoSupportForDescription(description, "OWLDataMinCardinalityRestriction"), false);
  }


  public void visit(OWLDataExactCardinalityRestriction description) {
    add(new NoSupportForDescription(description, "OWLDataExactCardinalityRestriction"), false);
  }


  /**
   * Like every visit in this class, this one adds exactly one explanation per call with no check
   * for duplicates. A description visited twice therefore gives two entries that differ only in
   * the axiom each is tagged with.
   */
  public void visit(OWLDataMaxCardinalityRestriction description) {
    add(new NoSupportForDescription(description, "OWLDataMaxCardinalityRestriction"), false);
  }
  
}
