package com.clarkparsia.owlgres.query;

//--------------------------------------------------------------------------------
//
// Constraint interface
//
//--------------------------------------------------------------------------------

public interface Constraint {
}
