/*
 * Tests ExpressivityChecker with a stub fragment that admits only sub-class axioms. Ontologies are
 * lambdas returning a fixed axiom set, and axioms are anonymous classes whose toString gives the
 * text the checker quotes. The first test shows that an import and a SWRL rule make check return
 * false, each adding one FRAGMENT ERROR entry. The second shows that the level passed to the
 * constructor decides whether MESSAGE explanations are reported.
 */
package com.clarkparsia.owlgres.expchk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import org.junit.Test;
import org.semanticweb.owl.model.OWLAxiom;
import org.semanticweb.owl.model.OWLImportsDeclaration;
import org.semanticweb.owl.model.OWLOntology;
import org.semanticweb.owl.model.OWLSubClassAxiom;
import org.semanticweb.owl.model.SWRLRule;

public class ExpressivityCheckerTest {

  /** Admits sub-class axioms, noting each at level MESSAGE. */
  static class SubClassFragment extends FragmentBase {
    /**
     * Each sub-class axiom adds a MESSAGE-level explanation; whether explain reports it depends on
     * the checker's threshold.
     */
    public void visit(OWLSubClassAxiom axiom) {
      add(new Explanation() {
        {
          explanation("sub-class seen", MESSAGE);
        }
      }, true);
    }
  }

  static OWLOntology ontology(OWLAxiom... axioms) {
    // LinkedHashSet keeps the axioms in argument order, which fixes the order of entries in the
    // explain strings compared below.
    Set<OWLAxiom> set = new LinkedHashSet<OWLAxiom>(Arrays.asList(axioms));
    return () -> set;
  }

  /**
   * Only toString is supplied; its text appears after "On OWL Axiom:" in explanations.
   */
  static OWLSubClassAxiom subClass(String text) {
    return new OWLSubClassAxiom() {
      public String toString() {
        return text;
      }
    };
  }

  @Test
  public void admitsSubClassesAndRejectsImportsAndRules() {
    ExpressivityChecker checker = new ExpressivityChecker(new SubClassFragment());
    assertTrue(checker.check(ontology(subClass("SubClassOf(A B)"), subClass("SubClassOf(B C)"))));
    // Under the default threshold, SubClassFragment's MESSAGE notes are not reported, so explain
    // is empty.
    assertEquals("", checker.explain());

    OWLImportsDeclaration imports = new OWLImportsDeclaration() {
      public String toString() {
        return "Imports(<http://example.org/other>)";
      }
    };
    SWRLRule rule = new SWRLRule() {
      public String toString() {
        return "Rule(A(?x) -> B(?x))";
      }
    };
    // A fresh checker, so the expected string need not account for the first check.
    checker = new ExpressivityChecker(new SubClassFragment());
    assertFalse(checker.check(ontology(subClass("SubClassOf(A B)"), imports, rule)));
    // Each rejected axiom yields two lines: the error with its text, then a tab-indented line
    // quoting the axiom. The admitted sub-class adds nothing.
    assertEquals("FRAGMENT ERROR: No support for imports: Imports(<http://example.org/other>)\n"
        + "\tOn OWL Axiom: Imports(<http://example.org/other>)\n"
        + "FRAGMENT ERROR: No support for SWRL rule: Rule(A(?x) -> B(?x))\n"
        + "\tOn OWL Axiom: Rule(A(?x) -> B(?x))\n", checker.explain());
  }

  @Test
  public void levelThresholdSelectsExplanations() {
    OWLOntology ontology = ontology(subClass("SubClassOf(A B)"));

    // With MESSAGE as the threshold, the sub-class note is reported in the same two-line form.
    ExpressivityChecker verbose = new ExpressivityChecker(new SubClassFragment(), Explanation.MESSAGE);
    assertTrue(verbose.check(ontology));
    assertEquals("MESSAGE: sub-class seen\n\tOn OWL Axiom: SubClassOf(A B)\n", verbose.explain());

    ExpressivityChecker standard = new ExpressivityChecker(new SubClassFragment());
    assertTrue(standard.check(ontology));
    assertEquals("", standard.explain());
  }
}
