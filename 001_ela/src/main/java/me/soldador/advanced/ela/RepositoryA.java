/*
 * Gives entity repositories generic Criteria API queries for one entity type, taken from the
 * subclass's type argument. Filters are passed as maps from field name to value; predicates turns
 * them into equality tests joined with AND, and a null or empty map matches every row. Each method
 * works on a caller-supplied EntityManager and never begins or commits a transaction itself, so
 * writes are meant to run inside something like ElA.transaction. Single-result lookups turn a
 * missing row into an empty Optional.
 */
package me.soldador.advanced.ela;

import jakarta.persistence.EntityManager;
import jakarta.persistence.NoResultException;
import jakarta.persistence.Query;
import jakarta.persistence.criteria.CriteriaBuilder;
import jakarta.persistence.criteria.CriteriaQuery;
import jakarta.persistence.criteria.Predicate;
import jakarta.persistence.criteria.Root;

import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import me.soldador.advanced.ini.Initer;

public abstract class RepositoryA<T extends EntityA> implements Initer {

    /**
     * Resolves T from the direct generic superclass, so a subclass must extend RepositoryA with a
     * concrete type, as in UserRepository extends RepositoryA<User>. A raw subclass, or a subclass
     * of an already concrete repository, fails here with a ClassCastException when constructed.
     */
    private final Class<T> tClass = (Class<T>) ((ParameterizedType)getClass().getGenericSuperclass()).getActualTypeArguments()[0];

    /**
     * Builds one equality per map entry: for {name: "a", age: 3} the where clause becomes name =
     * 'a' AND age = 3. Keys must be entity attribute names, because root.get resolves them. An
     * empty array leaves the query unrestricted.
     */
    private Predicate[] predicates(Map<String,Object> fieldValueMap, CriteriaBuilder criteriaBuilder, Root<T> root) {
        Predicate[] predicates = new Predicate[0];
        if (fieldValueMap == null || fieldValueMap.isEmpty()) {
            return predicates;
        }
        predicates = new Predicate[fieldValueMap.size()];
        int counter = 0;
        for (Map.Entry<String,Object> entry: fieldValueMap.entrySet()) {
            String field = entry.getKey();
            Object value = entry.getValue();
            predicates[counter] = criteriaBuilder.equal(root.get(field),value);
            counter++;
        }
        return predicates;
    }

    public T save(EntityManager entityManager,T entity) {
        // merge returns a managed copy and leaves the argument unmanaged, so callers should keep
        // the returned instance.
        return entityManager.merge(entity);
    }

    public void delete(EntityManager entityManager,T entity) {
        // Merging first lets a detached entity be removed, since remove accepts only managed
        // instances.
        entityManager.remove(entityManager.merge(entity));
    }

    public void delete(EntityManager entityManager,List<T> entities) {
        entities.forEach(entity -> entityManager.remove(entityManager.merge(entity)));
    }

    public Optional<T> find(EntityManager entityManager,Map<String,Object> fieldValueMap) {
        CriteriaBuilder criteriaBuilder = entityManager.getCriteriaBuilder();
        CriteriaQuery<T> criteriaQuery = criteriaBuilder.createQuery(tClass);
        Root<T> root = criteriaQuery.from(tClass);
        try {
            // Zero matches raise NoResultException, which is caught and gives an empty Optional.
            // Two or more matches raise NonUniqueResultException, which is not caught and reaches
            // the caller.
            return Optional.ofNullable(entityManager.createQuery(criteriaQuery.select(root).where(predicates(fieldValueMap,criteriaBuilder,root))).getSingleResult());
        } catch (NoResultException e) {
            // Ignore
        }
        return Optional.empty();
    }

    public Optional<T> find(EntityManager entityManager,String field,Object value) {
        // The anonymous HashMap subclass holds just the one field/value pair.
        return find(entityManager,new HashMap<String,Object>(){{
            put(field,value);
        }});
    }

    @Deprecated
    public Optional<T> find(EntityManager entityManager,Long id) {
        // A null id returns empty without querying; otherwise the filter is on the attribute named
        // id.
        if (id == null) {
            return Optional.empty();
        }
        return find(entityManager,"id",id);
    }

    public T findOrSaveDefaultIfNotExist(EntityManager entityManager,Map<String,Object> fieldValueMap,T defaultEntity) {
        Optional<T> optional = find(entityManager,fieldValueMap);
        if (optional.isPresent()) {
            return optional.get();
        }
        // When nothing matches, the default entity is merged and its managed copy returned.
        return save(entityManager,defaultEntity);
    }

    /**
     * Same as the map form, except the value must be a String.
     */
    public T findOrSaveDefaultIfNotExist(EntityManager entityManager, String field, String value, T defaultEntity) {
        return findOrSaveDefaultIfNotExist(entityManager,new HashMap<String,Object>(){{
          put(field,value);
        }},defaultEntity);
    }

    public List<T> list(EntityManager entityManager,Map<String,Object> fieldValueMap) {
        List<T> list = new ArrayList<>();
        CriteriaBuilder criteriaBuilder = entityManager.getCriteriaBuilder();
        CriteriaQuery<T> criteriaQuery = criteriaBuilder.createQuery(tClass);
        Root<T> root = criteriaQuery.from(tClass);
        try {
            // With nothing matching, the result is an empty list; a null or empty map returns
            // every row of the entity.
            list = entityManager.createQuery(criteriaQuery.select(root).where(predicates(fieldValueMap,criteriaBuilder,root))).getResultList();
        } catch (NoResultException e) {
            // Ignore
        }
        return list;
    }

    public List<T> list(EntityManager entityManager,String field,Object value) {
        return list(entityManager,new HashMap<String,Object>(){{
            put(field,value);
        }});
    }

    public List<T> list(EntityManager entityManager) {
        return list(entityManager,null);
    }

    public long count(EntityManager entityManager,Map<String,Object> fieldValueMap) {
        CriteriaBuilder criteriaBuilder = entityManager.getCriteriaBuilder();
        CriteriaQuery<Long> criteriaQuery = criteriaBuilder.createQuery(Long.class);
        Root<T> root = criteriaQuery.from(tClass);
        long count = 0;
        try {
            // count(root) always yields one row, so an empty table or an unmatched filter gives 0.
            count = entityManager.createQuery(criteriaQuery.select(criteriaBuilder.count(root)).where(predicates(fieldValueMap,criteriaBuilder,root))).getSingleResult();
        } catch (NoResultException e) {
            // Ignore
        }
        return count;
    }

    public long count(EntityManager entityManager,String field,Object value) {
        return count(entityManager,new HashMap<String,Object>(){{
            put(field,value);
        }});
    }

    public long count(EntityManager entityManager) {
        return count(entityManager,null);
    }

    /**
     * Pages are 1-based: page 3 with pageSize 20 skips (3-1)*20 = 40 rows and returns at most 20.
     * Page 0 or below gives a negative offset, which setFirstResult rejects with
     * IllegalArgumentException.
     */
    public List<T> page(EntityManager entityManager,int page,int pageSize,Map<String,Object> fieldValueMap,String directionColumnName,boolean directionDesc) {
        CriteriaBuilder criteriaBuilder = entityManager.getCriteriaBuilder();
        CriteriaQuery<T> criteriaQuery = criteriaBuilder.createQuery(tClass);
        Root<T> root = criteriaQuery.from(tClass);
        criteriaQuery.select(root);
        criteriaQuery.where(predicates(fieldValueMap,criteriaBuilder,root));
        // Without a column name no orderBy is set, so row order across pages is left to the
        // database.
        if (directionColumnName != null && !directionColumnName.isEmpty()) {
            criteriaQuery.orderBy(directionDesc ? criteriaBuilder.desc(root.get(directionColumnName)) : criteriaBuilder.asc(root.get(directionColumnName)));
        }
        Query query = entityManager.createQuery(criteriaQuery);
        query.setFirstResult((page -1)*pageSize);
        query.setMaxResults(pageSize);
        return query.getResultList();
    }

    public List<T> page(EntityManager entityManager,int page,int pageSize,Map<String,Object> fieldValueMap) {
        return page(entityManager,page,pageSize,fieldValueMap,null,false);
    }

    public List<T> page(EntityManager entityManager,int page,int pageSize) {
        return page(entityManager,page,pageSize,null);
    }

    public Optional<T> namedQuery(EntityManager entityManager,String name,String parameter,String value) {
        // A null value returns empty without running the query.
        if (value == null) {
            return Optional.empty();
        }
        try {
            // Any failure, such as no row, several rows or an unknown query name, is swallowed and
            // gives an empty Optional.
            return Optional.ofNullable((T) entityManager.createNamedQuery(name).setParameter(parameter,value).getSingleResult());
        } catch (Exception e) {
            // Ignore
        }
        return Optional.empty();
    }

    /**
     * Both getters return the same resolved entity class.
     */
    public Class<T> getEntityAdvancedClass() {
        return tClass;
    }

    public Class<T> getTClass() {
        return tClass;
    }
}
