/*
 * Bounds RepositoryA's entity type to ones with a long id.
 */
package me.soldador.advanced.ela;

public interface EntityA {

    long getId();

    void setId(long id);
}
