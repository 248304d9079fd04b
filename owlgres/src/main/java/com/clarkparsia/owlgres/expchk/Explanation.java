/*
 * Holds one diagnostic from a fragment check: a message, a severity level, and the axiom and
 * optional description it concerns, turned into text by toString. Subclasses set the message and
 * level through the protected explanation methods, and the axiom is attached afterwards through
 * setAxiom.
 */
package com.clarkparsia.owlgres.expchk;

import org.semanticweb.owl.model.OWLAxiom;
import org.semanticweb.owl.model.OWLDescription;

public abstract class Explanation {

  /**
   * Stays 0, which equals MESSAGE, until an explanation method sets it.
   */
  private int level;
  private String message;
  private OWLAxiom axiom;
  private OWLDescription description;
  
  public static final int MESSAGE = 0;
  public static final int APPLICATION = 1;
  public static final int FRAGMENT = 2;
  
  
  public String getMessage() {
    return message;
  }
  
  
  public int getLevel() {
    return level;
  }
  
  
  public void setAxiom(OWLAxiom axiom) {
    this.axiom = axiom;
  }
  
  
  public void setDescription(OWLDescription description) {
    this.description = description;
  }
  
  
  public String toString() {
    if (level == MESSAGE) return format("MESSAGE");
    
    if (level == APPLICATION) return format("APPLICATION ERROR");
    
    // Any level other than 0 or 1, not just FRAGMENT, gets this label.
    return format("FRAGMENT ERROR");
  }
  
  
  protected void explanation(String message, int level) {
    this.message = message;
    this.level = level;
  }
  
  
  protected void explanation(String message, OWLDescription description, int level) {
    explanation(message, level);
    this.description = description;
  }  
  
  
  private String format(String label) {
    StringBuffer buf = new StringBuffer();
    buf.append(label + ": " + message);
    
    if (description != null) {
      buf.append("\n\tOn OWL Description: " + description);
    }
    
    // Appended even when unset, in which case the text reads null.
    buf.append("\n\tOn OWL Axiom: " + axiom);
    
    return buf.toString();
  }
  
}
