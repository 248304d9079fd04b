/*
 * Contract read after visiting: a pass flag and the explanations gathered.
 */
package com.clarkparsia.owlgres.expchk;

import java.util.List;

public interface Fragment {

  public boolean status();
  
  public List<Explanation> getExplanations();
  
}
