package com.peltenia.mobile.persistence;

/**
 * Base of every stored object. Each subclass is one table named by its simple class name, with
 * one column per public field. Subclasses need a public no-argument constructor.
 */
public abstract class Entity {
    /** 1000: new, not stored yet; 1001: read from or written to its table; 1002: detached. */
    int _status = 1000;
    /** Row id in the entity's table, -1 while not stored. */
    long _id = -1;

    public int getStatus() {
        return _status;
    }

    /**
     * Called after the fields have been filled from a row; subclasses override it to rebuild
     * state that is not stored in columns.
     */
    protected void postRead() {
    }
}
