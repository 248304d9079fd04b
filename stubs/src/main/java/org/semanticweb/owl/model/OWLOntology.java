// Stand-in for the OWL API 2 (not served by any registry): only the members this project calls.
package org.semanticweb.owl.model;

import java.util.Set;

public interface OWLOntology {

  Set<OWLAxiom> getAxioms();
}
