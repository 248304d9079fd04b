/*
 * Pairs a variable with a direction string for ordering and stores both exactly as given, with no
 * checks.
 */
package com.clarkparsia.owlgres.query;

public class OrderCondition {

	private Variable variable;
	private String direction;
	
	public OrderCondition(Variable variable, String direction) {
		this.variable = variable;
		this.direction = direction;
	}

	public Variable getVariable() {
		return variable;
	}
	
	public String getDirection() {
		return direction;
	}
}
