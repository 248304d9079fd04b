/*
 * Explanation filed against the fragment when an ontology declares an import; the message ends
 * with the declaration's string form.
 */
package com.clarkparsia.owlgres.expchk.explanation;

import com.clarkparsia.owlgres.expchk.Explanation;

import org.semanticweb.owl.model.OWLImportsDeclaration;

/**
 * The fragment does not support imports.
 */
public class NoSupportForImports extends Explanation {

  public NoSupportForImports(OWLImportsDeclaration importsDeclaration) {
    explanation("No support for imports: " + importsDeclaration, FRAGMENT);
  }
  
}
