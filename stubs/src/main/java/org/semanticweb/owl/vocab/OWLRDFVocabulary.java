// Stand-in for the OWL API 2 (not served by any registry): only the members this project calls.
package org.semanticweb.owl.vocab;

import java.net.URI;

public enum OWLRDFVocabulary {

  OWL_SAME_AS("http://www.w3.org/2002/07/owl#sameAs");

  private final URI uri;

  OWLRDFVocabulary(String uri) {
    this.uri = URI.create(uri);
  }

  public URI getURI() {
    return uri;
  }
}
