package com.peltenia.mobile.persistence;

/**
 * Builds the open helper of one database (by name) and hands out EntityManagers on it.
 */
public abstract class EntityManagerFactory {
    private final String name;

    public EntityManagerFactory(String name) {
        this.name = name;
    }

    /**
     * Returns the helper of the database called name; implementations build it once and then
     * return the same helper.
     */
    public abstract SQLiteOpenHelper build(String name);

    public EntityManager createEntityManager() {
        return new EntityManager(build(name));
    }
}
