/*
 * Abstract parent shared by annotation values, typed as query annotations.
 */
package com.clarkparsia.owlgres;

import com.clarkparsia.owlgres.query.QueryAnnotation;

public abstract class DLLAnnotation
	implements
		QueryAnnotation {
		
}
