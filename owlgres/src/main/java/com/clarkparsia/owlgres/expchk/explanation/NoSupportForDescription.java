package com.clarkparsia.owlgres.expchk.explanation;

import com.clarkparsia.owlgres.expchk.Explanation;

import org.semanticweb.owl.model.OWLDescription;

/**
 * The fragment does not support descriptions of the named type; the description is recorded.
 */
public class NoSupportForDescription extends Explanation {

  public NoSupportForDescription(OWLDescription description, String type) {
    // Unlike the axiom case, the offending description is passed along with the message.
    explanation("No support for description type " + type, description, FRAGMENT);
  }
  
}
