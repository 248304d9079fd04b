/*
 * Runs a fragment over every axiom of an ontology, keeps the text of each explanation whose level
 * reaches a threshold, and reports whether the fragment still passes.
 */
package com.clarkparsia.owlgres.expchk;

import java.util.List;

import org.semanticweb.owl.model.OWLAxiom;
import org.semanticweb.owl.model.OWLOntology;

public class ExpressivityChecker {

  private int level;
  private Fragment fragment;
  /**
   * Never cleared, so explain returns the text of every check made with this checker.
   */
  private StringBuffer explanation;
  
  
  public ExpressivityChecker(Fragment fragment) {
    this(fragment, Explanation.FRAGMENT);
  }
  
  
  public ExpressivityChecker(Fragment fragment, int level) {
    this.fragment = fragment;
    this.level = level;
    this.explanation = new StringBuffer();
  }
  
  
  /**
   * The fragment must be a FragmentBase or the cast throws ClassCastException; setAxiom comes
   * before accept so that explanations added during the visit are tagged with this axiom.
   */
  public boolean check(OWLOntology ontology) {
    FragmentBase fb = (FragmentBase) fragment;
    
    for (OWLAxiom axiom : ontology.getAxioms()) {
      fb.setAxiom(axiom);
      
      axiom.accept(fb);
    }
    
    List<Explanation> explanations = fragment.getExplanations();
    
    for (Explanation e : explanations) {
      // With the default threshold FRAGMENT (2), MESSAGE (0) and APPLICATION (1) explanations are
      // left out.
      if (e.getLevel() >= level) {
        explanation.append(e.toString() + "\n");
      }
    }
    
    if (fragment.status()) {
      return true;
    }
    
    return false;
  }
  
  
  public String explain() {
    return explanation.toString();
  }
  
}
