package com.clarkparsia.owlgres.expchk.explanation;

import com.clarkparsia.owlgres.expchk.Explanation;

import org.semanticweb.owl.model.SWRLRule;

/**
 * The fragment does not support SWRL rules.
 */
public class NoSupportForSWRLRule extends Explanation {

  public NoSupportForSWRLRule(SWRLRule rule) {
    // The rule appears in the message through its toString.
    explanation("No support for SWRL rule: " + rule, FRAGMENT);
  }
  
}
