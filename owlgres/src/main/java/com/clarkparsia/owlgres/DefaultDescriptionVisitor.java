/*
 * Gives each visit overload of the OWL description visitor a body that only calls the abstract
 * defaultDescriptionVisit hook, so a subclass overrides just the description kinds it handles
 * specially and all others fall to one shared action. A description's accept call picks the
 * overload for its type, and unless that overload is overridden, control goes straight to the
 * hook. The hook takes no argument, so the default action cannot see which description arrived.
 * The class keeps no state of its own.
 */
package com.clarkparsia.owlgres;

import org.semanticweb.owl.model.OWLClass;
import org.semanticweb.owl.model.OWLDataAllRestriction;
import org.semanticweb.owl.model.OWLDataExactCardinalityRestriction;
import org.semanticweb.owl.model.OWLDataMaxCardinalityRestriction;
import org.semanticweb.owl.model.OWLDataMinCardinalityRestriction;
import org.semanticweb.owl.model.OWLDataSomeRestriction;
import org.semanticweb.owl.model.OWLDataValueRestriction;
import org.semanticweb.owl.model.OWLDescriptionVisitor;
import org.semanticweb.owl.model.OWLObjectAllRestriction;
import org.semanticweb.owl.model.OWLObjectComplementOf;
import org.semanticweb.owl.model.OWLObjectExactCardinalityRestriction;
import org.semanticweb.owl.model.OWLObjectIntersectionOf;
import org.semanticweb.owl.model.OWLObjectMaxCardinalityRestriction;
import org.semanticweb.owl.model.OWLObjectMinCardinalityRestriction;
import org.semanticweb.owl.model.OWLObjectOneOf;
import org.semanticweb.owl.model.OWLObjectSelfRestriction;
import org.semanticweb.owl.model.OWLObjectSomeRestriction;
import org.semanticweb.owl.model.OWLObjectUnionOf;
import org.semanticweb.owl.model.OWLObjectValueRestriction;

/**
 * <p>
 * Convenience base class for OWLDescriptionVisitors that will perform a default action
 * when no method for the type of OWLDescription they have been called with is overriden
 * </p>
 *
 */
public abstract class DefaultDescriptionVisitor implements OWLDescriptionVisitor {
    // BY implementing the methods of OWLDescriptionVisitor to call the defaultDescriptionVisit() method
    //  subclasses can simply implement the cases for which they require special handling.

    public abstract void defaultDescriptionVisit();

    /**
     * Named classes also take the default path; the argument is dropped, so a default that needs
     * the description must get it from state the subclass keeps.
     */
    public void visit(final OWLClass desc) {
        defaultDescriptionVisit();
    }

    /**
     * Nothing here descends into the operands, so a subclass that must walk nested descriptions
     * has to override this and visit each operand itself.
     */
    public void visit(final OWLObjectIntersectionOf desc) {
        defaultDescriptionVisit();
    }

    public void visit(final OWLObjectUnionOf desc) {
        defaultDescriptionVisit();
    }

    public void visit(final OWLObjectComplementOf desc) {
        defaultDescriptionVisit();
    }

    public void visit(final OWLObjectSomeRestriction desc) {
        defaultDescriptionVisit();
    }

    public void visit(final OWLObjectAllRestriction desc) {
        defaultDescriptionVisit();
    }

    public void visit(final OWLObjectValueRestriction desc) {
        defaultDescriptionVisit();
    }

    public void visit(final OWLObjectMinCardinalityRestriction desc) {
        defaultDescriptionVisit();
    }

    /**
     * Exact cardinality has its own overload, so overriding only the min and max cases still sends
     * exact restrictions to the default.
     */
    public void visit(final OWLObjectExactCardinalityRestriction desc) {
    	defaultDescriptionVisit();
    }

    public void visit(final OWLObjectMaxCardinalityRestriction desc) {
        defaultDescriptionVisit();
    }

    public void visit(final OWLObjectSelfRestriction desc) {
        defaultDescriptionVisit();
    }

    public void visit(final OWLObjectOneOf desc) {
        defaultDescriptionVisit();
    }

    /**
     * Data restrictions have overloads separate from the object restrictions above, so overriding
     * an object case does not cover its data counterpart.
     */
    public void visit(final OWLDataSomeRestriction desc) {
        defaultDescriptionVisit();
    }

    public void visit(final OWLDataAllRestriction desc) {
        defaultDescriptionVisit();
    }

    public void visit(final OWLDataValueRestriction desc) {
        defaultDescriptionVisit();
    }

    public void visit(final OWLDataMinCardinalityRestriction desc) {
        defaultDescriptionVisit();
    }

    public void visit(final OWLDataExactCardinalityRestriction desc) {
    	defaultDescriptionVisit();
    }

    /**
     * Every overload a subclass leaves alone, this one included, ends in the same hook, so each
     * unhandled visit runs the default action exactly once.
     */
    public void visit(final OWLDataMaxCardinalityRestriction desc) {
        defaultDescriptionVisit();
    }
}
