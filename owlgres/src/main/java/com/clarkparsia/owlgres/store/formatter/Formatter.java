/*
 * Operations to drop or create a group of tables and to add or remove their keys and indexes.
 */
package com.clarkparsia.owlgres.store.formatter;

public interface Formatter {

    public void drop();

    public void create();

    public void addKeys();

    public void dropKeys();

    public void addIndexes();

    public void dropIndexes();
}
