/*
 * Unchecked exception for library errors, so callers need not declare it; each constructor passes
 * its arguments straight to RuntimeException.
 */
package com.clarkparsia.owlgres;

public class DLLException
	extends
		RuntimeException {
		
	private final static long serialVersionUID = 1L;
	
	public DLLException(final Throwable e) {
		super(e);
	}
	
	public DLLException() {
		super();
	}
	
	public DLLException(final String msg) {
		super(msg);
	}
	
	public DLLException(final String msg, final Throwable e) {
		super(msg, e);
	}
	
}
