package com.clarkparsia.owlgres.expchk.explanation;

import com.clarkparsia.owlgres.expchk.Explanation;

/**
 * The fragment does not support axioms of the named type.
 */
public class NoSupportForAxiom extends Explanation {

  public NoSupportForAxiom(String type) {
    // Only the type name goes into the message; the axiom itself is not recorded.
    explanation("No support for axiom type " + type, FRAGMENT);
  }
  
}
