package me.soldador.advanced.repository;

/**
 * Custom entity for repository version, id
 * @see RepositoryAdvanced
 */
public interface EntityAdvanced {
    long getVersion();

    /**
     * The repository copies the version from the merged copy back through this setter after a
     * save.
     */
    void setVersion(long version);

    long getId();

    void setId(long id);
}
