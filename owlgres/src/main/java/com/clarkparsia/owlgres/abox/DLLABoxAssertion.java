package com.clarkparsia.owlgres.abox;

/**
 * An interface for DL ABox assertions.
 */
public interface DLLABoxAssertion {
	/**
	 * Double dispatch: each implementation calls the visit overload matching its own type.
	 */
	public void accept(DLLABoxAssertionVisitor v);
}
