package me.soldador.advanced.repository;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.EntityTransaction;
import javax.persistence.NoResultException;
import javax.persistence.Query;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

/**
 * A advanced repository object used
 * to manage and store values into database.
 */
public abstract class RepositoryAdvanced<T extends EntityAdvanced> {
    /**
     * Stays null after the no-argument constructor until settClass or setup runs; every query
     * method reads it, so those calls must come first.
     */
    private Class<T> tClass;
    private EntityManagerFactory entityManagerFactory;

    /**
     * Leaves both fields null, so setup must be called before any other method is used.
     */
    public RepositoryAdvanced() {
    }

    /**
     * Constructs new repository
     * with given entity-manager
     *
     * @param tClass          entity-class
     * @param entityManagerFactory for entity
     */
    public RepositoryAdvanced(final Class<T> tClass, final EntityManagerFactory entityManagerFactory) {
        this.tClass = tClass;
        this.entityManagerFactory = entityManagerFactory;
    }

    /**
     * Getter to get entity class
     *
     * @return entity type class
     */
    public Class<T> gettClass() {
        return tClass;
    }

    /**
     * Setter to set entity class
     *
     * @param tClass entity's class
     */
    public void settClass(final Class<T> tClass) {
        this.tClass = tClass;
    }

    public EntityManagerFactory getEntityManagerFactory() {
        return entityManagerFactory;
    }

    public void setEntityManagerFactory(final EntityManagerFactory entityManagerFactory) {
        this.entityManagerFactory = entityManagerFactory;
    }

    /**
     * Setup repository with given entity class
     * and entity-manager-factory.
     *
     * @param tClass               entity class to be stored
     * @param entityManagerFactory to create entity managers
     */
    public void setup(final Class<T> tClass, final EntityManagerFactory entityManagerFactory) {
        this.tClass = tClass;
        this.entityManagerFactory = entityManagerFactory;
    }

    /**
     * Creates an entity manager and
     * automatically handles the transaction
     * for consumer use.
     *
     * @param entityManagerConsumer consumer to be accept
     */
    public void transaction(final Consumer<EntityManager> entityManagerConsumer) {
        // A null consumer returns at once, without opening an entity manager or a transaction.
        if (entityManagerConsumer == null) {
            return;
        }
        // Each call opens its own entity manager, so entities handed to the consumer are detached
        // once this method returns.
        final EntityManager entityManager = entityManagerFactory.createEntityManager();
        try {
            final EntityTransaction entityTransaction = entityManager.getTransaction();
            entityTransaction.begin();
            // If the consumer throws, commit is skipped and the exception propagates, while the
            // finally block rolls the transaction back and closes the manager.
            entityManagerConsumer.accept(entityManager);
            entityTransaction.commit();
        } finally {
            // The isOpen check lets a consumer close the manager itself without the finally block
            // failing on a second close.
            if (entityManager.isOpen()) {
                if (entityManager.getTransaction().isActive()) {
                    entityManager.getTransaction().rollback();
                }
                entityManager.close();
            }
        }
    }

    /**
     * Saves to entity into database.
     *
     * @param entity instance that is to be save
     * @return persisted entity instance
     */
    public T save(final T entity) {
        transaction(entityManager -> {
            // merge returns a managed copy and leaves the caller's instance unmanaged, so the
            // generated id and version are copied back onto it, after flush has written them.
            final T tCopy = entityManager.merge(entity);
            entityManager.flush();
            if (entity.getId() != tCopy.getId()) {
                entity.setId(tCopy.getId());
            }

            if (entity.getVersion() != tCopy.getVersion()) {
                entity.setVersion(tCopy.getVersion());
            }
        });
        // The caller's instance is returned rather than the merged copy, carrying the id and
        // version that merge reported.
        return entity;
    }

    /**
     * finds a entity based on the given id in database
     *
     * @param id find
     * @return optional<tClass>
     */
    public Optional<T> find(final long id) {
        // Looks the entity up through the attribute named "id", so entity classes are expected to
        // map their key under that name.
        return find("id", id);
    }

    /**
     * find entity using given field and
     * checks if equal to given 'value'.
     *
     * @param field to be checked
     * @param value to be equal to field
     * @return Optional<T> of entity found with given field and value
     */
    public Optional<T> find(final String field, final Object value) {
        final EntityManager entityManager = entityManagerFactory.createEntityManager();
        final EntityTransaction entityTransaction = entityManager.getTransaction();
        entityTransaction.begin();

        try {
            final CriteriaBuilder criteriaBuilder = entityManager.getCriteriaBuilder();
            final CriteriaQuery<T> criteriaQuery = criteriaBuilder.createQuery(tClass);
            final Root<T> root = criteriaQuery.from(tClass);

            T t = null;
            try {
                // getSingleResult throws NonUniqueResultException when more than one row matches; only
                // the no-match case becomes an empty Optional.
                t = entityManager.createQuery(criteriaQuery.select(root)
                        .where(criteriaBuilder.equal(root.get(field), value))).getSingleResult();
            } catch (final NoResultException e) {
                /* no entity found. */
            }

            // The commit happens even though the query only reads; the returned entity is detached
            // once the manager closes.
            entityTransaction.commit();
            return Optional.ofNullable(t);
        } finally {
            // A query that throws leaves the transaction active: it is rolled back, and the
            // manager is closed either way.
            if (entityTransaction.isActive()) {
                entityTransaction.rollback();
            }
            entityManager.close();
        }
    }

    /**
     * finds a entity by multiple column values
     *
     * @param fieldValueMap column/value to find entity by
     * @return optional<tClass>
     */
    public Optional<T> find(final Map<String, Object> fieldValueMap) {
        final EntityManager entityManager = entityManagerFactory.createEntityManager();
        final EntityTransaction entityTransaction = entityManager.getTransaction();
        entityTransaction.begin();

        try {
            final CriteriaBuilder criteriaBuilder = entityManager.getCriteriaBuilder();
            final CriteriaQuery<T> criteriaQuery = criteriaBuilder.createQuery(tClass);
            final Root<T> root = criteriaQuery.from(tClass);

            // Each map entry becomes one equality predicate, and where() joins them with AND, so an
            // entity must match every pair.
            final Predicate[] predicates = new Predicate[fieldValueMap.size()];

            int counter = 0;
            for (final Map.Entry<String, Object> fieldValueEntry : fieldValueMap.entrySet()) {
                final String key = fieldValueEntry.getKey();
                final Object value = fieldValueEntry.getValue();
                // A null value produces an equal(..., null) comparison rather than an IS NULL test, so
                // it matches no rows in SQL.
                predicates[counter] = criteriaBuilder.equal(root.get(key), value);
                counter++;
            }

            T result = null;
            try {
                // With an empty map the query has no restriction and only succeeds when the table
                // holds exactly one row.
                result = entityManager.createQuery(criteriaQuery.select(root)
                        .where(predicates)).getSingleResult();
            } catch (final NoResultException e) {
                // no entity found.
            }

            entityTransaction.commit();
            return Optional.ofNullable(result);
        } finally {
            if (entityTransaction.isActive()) {
                entityTransaction.rollback();
            }
            entityManager.close();
        }
    }

    /**
     * Saves an entity into database if does not
     * already exist, otherwise returns the
     * already own.
     *
     * @param field entity field
     * @param value field value
     * @param def   default entity to be saved if does not exist
     * @return existing entity or default entity saved.
     */
    public T saveDefaultIfNotExist(final String field, final String value, final T def) {
        // The lookup and the save run in separate transactions, so two callers racing on the same
        // value can both save the default.
        final Optional<T> tOptional = find(field, value);
        if (!tOptional.isPresent()) {
            // The entity returned here is the default instance itself, with the id and version
            // filled in by save.
            return save(def);
        }

        return tOptional.get();
    }

    /**
     * @param fieldValueMap columns/values to match
     * @param def           default entity
     * @return existing entity or default entity saved.
     */
    public T saveDefaultIfNotExist(final Map<String, Object> fieldValueMap, final T def) {
        final Optional<T> tOptional = find(fieldValueMap);
        if (!tOptional.isPresent()) {
            return save(def);
        }
        return tOptional.get();
    }

    /**
     * deletes a given object from the database using the transaction method
     *
     * @param t object to delete
     */
    public void delete(final T t) {
        // The entity is merged before removal because remove only accepts managed instances, and
        // anything passed here is detached.
        transaction(entityManager -> entityManager.remove(entityManager.merge(t)));
    }

    /**
     * deletes a list of objects from database
     *
     * @param tList objects to delete
     */
    public void delete(final Iterable<T> tList) {
        // All removals share one transaction, so a failure on any element means the commit never
        // runs for the whole batch.
        transaction(entityManager -> tList.forEach(t -> entityManager.remove(entityManager.merge(t))));
    }

    /**
     * @return an entire list representing the database information
     */
    public List<T> list() {
        List<T> tList = new ArrayList<>();

        final EntityManager entityManager = entityManagerFactory.createEntityManager();
        final EntityTransaction entityTransaction = entityManager.getTransaction();
        entityTransaction.begin();

        try {
            final CriteriaBuilder criteriaBuilder = entityManager.getCriteriaBuilder();
            final CriteriaQuery<T> criteriaQuery = criteriaBuilder.createQuery(tClass);
            final Root<T> root = criteriaQuery.from(tClass);
            criteriaQuery.select(root);

            try {
                // getResultList returns an empty list instead of throwing NoResultException, so the
                // catch block here is never reached.
                tList = entityManager.createQuery(criteriaQuery).getResultList();
            } catch (final NoResultException e) {
               /* no results. */
            }

            entityTransaction.commit();
            return tList;
        } finally {
            if (entityTransaction.isActive()) {
                entityTransaction.rollback();
            }
            entityManager.close();
        }
    }

    /**
     * Fetches all rows of entity's
     * table matching given field
     * and value
     *
     * @param field to find
     * @param value field value to match
     * @return List<T>
     */
    public List<T> list(final String field, final Object value) {
        List<T> tList = new ArrayList<>();

        final EntityManager entityManager = entityManagerFactory.createEntityManager();
        final EntityTransaction entityTransaction = entityManager.getTransaction();
        entityTransaction.begin();

        try {
            final CriteriaBuilder criteriaBuilder = entityManager.getCriteriaBuilder();
            final CriteriaQuery<T> criteriaQuery = criteriaBuilder.createQuery(tClass);
            final Root<T> root = criteriaQuery.from(tClass);

            try {
                tList = entityManager.createQuery(criteriaQuery.select(root)
                        .where(criteriaBuilder.equal(root.get(field), value))).getResultList();
            } catch (final NoResultException e) {
                // no entities found.
            }

            entityTransaction.commit();
            return tList;
        } finally {
            if (entityTransaction.isActive()) {
                entityTransaction.rollback();
            }
            entityManager.close();
        }
    }

    /**
     * Gets all values in entity table with multiple
     * column values.
     *
     * @param fieldValueMap columns/values to match.
     * @return List<T> matching entities.
     */
    public List<T> list(final Map<String, Object> fieldValueMap) {
        List<T> tList = new ArrayList<>();

        final EntityManager entityManager = entityManagerFactory.createEntityManager();
        final EntityTransaction entityTransaction = entityManager.getTransaction();
        entityTransaction.begin();

        try {
            final CriteriaBuilder criteriaBuilder = entityManager.getCriteriaBuilder();
            final CriteriaQuery<T> criteriaQuery = criteriaBuilder.createQuery(tClass);
            final Root<T> root = criteriaQuery.from(tClass);

            final Predicate[] predicates = new Predicate[fieldValueMap.size()];

            int counter = 0;
            for (final Map.Entry<String, Object> fieldValueEntry : fieldValueMap.entrySet()) {
                final String key = fieldValueEntry.getKey();
                final Object value = fieldValueEntry.getValue();
                predicates[counter] = criteriaBuilder.equal(root.get(key), value);
                counter++;
            }
            try {
                tList = entityManager.createQuery(criteriaQuery.select(root)
                        .where(predicates)).getResultList();
            } catch (final NoResultException e) {
                // no entities found.
            }

            entityTransaction.commit();
            return tList;
        } finally {
            if (entityTransaction.isActive()) {
                entityTransaction.rollback();
            }
            entityManager.close();
        }
    }

    /**
     * @return total count of objects of which type lives in the database
     */
    public long count() {
        final EntityManager entityManager = entityManagerFactory.createEntityManager();
        final EntityTransaction entityTransaction = entityManager.getTransaction();
        entityTransaction.begin();

        try {
            final CriteriaBuilder criteriaBuilder = entityManager.getCriteriaBuilder();
            final CriteriaQuery<Long> criteriaQuery = criteriaBuilder.createQuery(Long.class);
            final Root<T> root = criteriaQuery.from(tClass);

            long count = 0;

            try {
                // A count query always yields exactly one row, so the default of zero is only a
                // fallback.
                count = entityManager.createQuery(criteriaQuery.select(criteriaBuilder.count(root))).getSingleResult();
            } catch (final NoResultException e) {
               /* no results. */
            }

            entityTransaction.commit();
            return count;
        } finally {
            if (entityTransaction.isActive()) {
                entityTransaction.rollback();
            }
            entityManager.close();
        }
    }

    /**
     * Returns total count of entities in
     * entity's table where the given column
     * is equal to the given value.
     *
     * @param field column
     * @param value value in column
     * @return entity count
     */
    public long count(final String field, final Object value) {
        final EntityManager entityManager = entityManagerFactory.createEntityManager();
        final EntityTransaction entityTransaction = entityManager.getTransaction();
        entityTransaction.begin();

        try {
            final CriteriaBuilder criteriaBuilder = entityManager.getCriteriaBuilder();
            final CriteriaQuery<Long> criteriaQuery = criteriaBuilder.createQuery(Long.class);
            final Root<T> root = criteriaQuery.from(tClass);

            long count = 0;

            try {
                count = entityManager.createQuery(criteriaQuery.select(criteriaBuilder.count(root))
                        .where(criteriaBuilder.equal(root.get(field), value))).getSingleResult();
            } catch (final NoResultException e) {
                /* no results. */
            }

            entityTransaction.commit();
            return count;
        } finally {
            if (entityTransaction.isActive()) {
                entityTransaction.rollback();
            }
            entityManager.close();
        }
    }

    /**
     * @param fieldValueMap Map of columns/values to filter
     * @return long
     */
    public long count(final Map<String, Object> fieldValueMap) {
        final EntityManager entityManager = entityManagerFactory.createEntityManager();
        final EntityTransaction entityTransaction = entityManager.getTransaction();

        entityTransaction.begin();

        try {
            final CriteriaBuilder criteriaBuilder = entityManager.getCriteriaBuilder();
            final CriteriaQuery<Long> criteriaQuery = criteriaBuilder.createQuery(Long.class);
            final Root<T> root = criteriaQuery.from(tClass);

            // An empty map leaves the array empty and the count covers the whole table, the same as
            // count().
            final Predicate[] predicates = new Predicate[fieldValueMap.size()];

            int counter = 0;
            for (final Map.Entry<String, Object> fieldValueEntry : fieldValueMap.entrySet()) {
                final String key = fieldValueEntry.getKey();
                final Object value = fieldValueEntry.getValue();
                predicates[counter] = criteriaBuilder.equal(root.get(key), value);
                counter++;
            }

            long count = 0;

            try {
                count = entityManager.createQuery(criteriaQuery.select(criteriaBuilder
                        .count(root)).where(predicates)).getSingleResult();
            } catch (final NoResultException e) {
                /* no results. */
            }

            entityTransaction.commit();
            return count;
        } finally {
            if (entityTransaction.isActive()) {
                entityTransaction.rollback();
            }
            entityManager.close();
        }
    }

    /**
     * Get a list of X entry's
     *
     * @param page     page you want to get
     * @param pageSize size
     * @return list of values X representative on a single page
     */
    public List<T> page(final int page, final int pageSize) {
        return page(page, pageSize, null);
    }

    /**
     * Gets a list of entities using multiple column pattern
     *
     * @param page          page to get
     * @param pageSize      entities per page
     * @param fieldValueMap entities needs to match
     * @return List<T> results for the page being searched
     */
    public List<T> page(final int page, final int pageSize, final Map<String, Object> fieldValueMap) {
        return page(page, pageSize, fieldValueMap, null, false);
    }

    /**
     * Gets a list of entities using multiple column pattern
     *
     * @param page                page to get
     * @param pageSize            max number of entities per page
     * @param fieldValueMap       entities needs to match
     * @param directionColumnName direction with what column you want to look for
     * @param directionDesc       direction in Desc or Ascending order
     * @return List<T> for the  direction and values to match and specific page and page size
     */
    public List<T> page(final int page, final int pageSize, final Map<String, Object> fieldValueMap, final String directionColumnName, final boolean directionDesc) {
        List<T> tList = new ArrayList<>();
        final EntityManager entityManager = entityManagerFactory.createEntityManager();
        final EntityTransaction entityTransaction = entityManager.getTransaction();
        entityTransaction.begin();

        try {
            final CriteriaBuilder criteriaBuilder = entityManager.getCriteriaBuilder();
            final CriteriaQuery<T> criteriaQuery = criteriaBuilder.createQuery(tClass);
            final Root<T> root = criteriaQuery.from(tClass);
            criteriaQuery.select(root);

            // A null map skips filtering entirely, while an empty map adds an empty restriction, and
            // both give unfiltered pages.
            if (fieldValueMap != null) {
                final Predicate[] predicates = new Predicate[fieldValueMap.size()];

                int counter = 0;
                for (final Map.Entry<String, Object> fieldValueEntry : fieldValueMap.entrySet()) {
                    final String key = fieldValueEntry.getKey();
                    final Object value = fieldValueEntry.getValue();
                    predicates[counter] = criteriaBuilder.equal(root.get(key), value);
                    counter++;
                }

                criteriaQuery.where(predicates);
            }

            // Without a sort column the database decides the row order, so the same page can return
            // different rows from one call to the next.
            if (directionColumnName != null && !directionColumnName.isEmpty()) {
                criteriaQuery.orderBy(directionDesc ? criteriaBuilder.desc(root.get(directionColumnName)) : criteriaBuilder.asc(root.get(directionColumnName)));
            }
            final Query query = entityManager.createQuery(criteriaQuery);

            // pages are 1-based
            query.setFirstResult((page - 1) * pageSize);
            // For example, page 3 with pageSize 20 skips 40 rows and returns rows 41 to 60; page 0
            // gives a negative offset, which the provider rejects.
            query.setMaxResults(pageSize);
            tList = query.getResultList();

            entityTransaction.commit();
            return tList;
        } finally {
            if (entityTransaction.isActive()) {
                entityTransaction.rollback();
            }
            entityManager.close();
        }
    }
}
