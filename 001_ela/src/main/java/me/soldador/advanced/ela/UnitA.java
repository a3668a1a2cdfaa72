/*
 * Builds a JPA persistence unit in code with EclipseLink, from a list of entity classes and
 * connection settings, and runs work against it in transactions. The constructor fixes the
 * property map, init creates the entity manager factory and then initializes each repository in
 * list order, and destroy reverses that. The transaction methods each open a fresh entity manager,
 * wrap the caller's work in one transaction, and turn any failure into a null result.
 */
package me.soldador.advanced.ela;

import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Function;

import jakarta.persistence.EntityManager;
import jakarta.persistence.EntityManagerFactory;
import jakarta.persistence.EntityTransaction;

import me.soldador.advanced.ela.databaseurlprovider.DatabaseUrlProvider;
import me.soldador.advanced.ini.Initer;

import org.eclipse.persistence.internal.jpa.deployment.SEPersistenceUnitInfo;
import org.eclipse.persistence.jpa.PersistenceProvider;

/**
 * entityManagerFactory is set only in init, so init must run before any transaction or destroy
 * call.
 */
public class UnitA implements Initer {

    private final Class mainClass;
    private final ClassLoader classLoader;
    private final DatabaseUrlProvider databaseUrlProvider;
    private final List<Class<?>> classList;
    private final List<RepositoryA> repositoryAList;
    /**
     * Kept exactly as passed, possibly null, for the getter; the entries actually used are copied
     * into properties.
     */
    private final Map<String, Object> eclipseLinkProperties;
    private final boolean showSql;

    /**
     * Built once in the constructor and handed to the provider in init, so changes to
     * eclipseLinkProperties after construction are not seen.
     */
    private final Map<String, Object> properties;

    private EntityManagerFactory entityManagerFactory;

    public UnitA(Class mainClass, ClassLoader classLoader, DatabaseUrlProvider databaseUrlProvider, List<Class<?>> classList, List<RepositoryA> repositoryAList, Map<String, Object> eclipseLinkProperties, boolean showSql) {
        this.mainClass = mainClass;
        this.classLoader = classLoader;
        this.databaseUrlProvider = databaseUrlProvider;
        this.classList = classList;
        this.repositoryAList = repositoryAList;
        this.eclipseLinkProperties = eclipseLinkProperties;
        this.showSql = showSql;

        this.properties = new HashMap<>();
        // Driver, URL and credentials are read from the provider once, here, so the URL stays
        // fixed for this unit's life.
        this.properties.put("jakarta.persistence.jdbc.driver", this.databaseUrlProvider.getDriver().getName());
        this.properties.put("jakarta.persistence.jdbc.url", this.databaseUrlProvider.buildUrl());
        this.properties.put("jakarta.persistence.jdbc.user", this.databaseUrlProvider.getUsername());
        this.properties.put("jakarta.persistence.jdbc.password", this.databaseUrlProvider.getPassword());

        // These defaults go in before the caller's map is merged, so a caller key wins; passing
        // eclipselink.ddl-generation as drop-and-create-tables replaces create-or-extend-tables.
        this.properties.put("eclipselink.ddl-generation", "create-or-extend-tables");
        this.properties.put("eclipselink.deploy-on-startup", "true");
        if (eclipseLinkProperties != null && !eclipseLinkProperties.isEmpty()) {
            this.properties.putAll(eclipseLinkProperties);
        }

        // Applied after the merge, so with showSql true these two logging keys override any caller
        // values.
        if (showSql) {
            this.properties.put("eclipselink.logging.parameters", "true");
            this.properties.put("eclipselink.logging.level.sql", "FINE");
        }
    }

    public UnitA(Class mainClass, ClassLoader classLoader, DatabaseUrlProvider databaseUrlProvider, List<Class<?>> classList, List<RepositoryA> repositoryAList, Map<String, Object> eclipseLinkProperties) {
        this(mainClass, classLoader, databaseUrlProvider, classList, repositoryAList, eclipseLinkProperties, false);
    }

    public UnitA(Class mainClass, ClassLoader classLoader, DatabaseUrlProvider databaseUrlProvider, List<Class<?>> classList, List<RepositoryA> repositoryAList, boolean showSql) {
        this(mainClass, classLoader, databaseUrlProvider, classList, repositoryAList, null, showSql);
    }

    public UnitA(Class mainClass, ClassLoader classLoader, DatabaseUrlProvider databaseUrlProvider, List<Class<?>> classList, List<RepositoryA> repositoryAList) {
        this(mainClass, classLoader, databaseUrlProvider, classList, repositoryAList, null, false);
    }

    /**
     * Supplies an empty repository list, so init and destroy only manage the factory.
     */
    public UnitA(Class mainClass, ClassLoader classLoader, DatabaseUrlProvider databaseUrlProvider, List<Class<?>> classList) {
        this(mainClass, classLoader, databaseUrlProvider, classList, new ArrayList<>(), null, false);
    }

    @Override
    public void init() {
        PersistenceProvider persistenceProvider = new PersistenceProvider();

        SEPersistenceUnitInfo sePersistenceUnitInfo = new SEPersistenceUnitInfo();
        try {
            // The root URL is the code source location of mainClass, such as its jar or class
            // directory; if conversion fails, only a stack trace is printed and init goes on.
            sePersistenceUnitInfo.setPersistenceUnitRootUrl(mainClass.getProtectionDomain().getCodeSource().getLocation().toURI().toURL());
        } catch (URISyntaxException | MalformedURLException e) {
            e.printStackTrace();
        }
        // A random name gives every instance its own unit name, so several units in one JVM never
        // share one.
        String persistenceUnitName = UUID.randomUUID().toString();
        sePersistenceUnitInfo.setPersistenceUnitName(persistenceUnitName);

        // Only names are passed on; classLoader must be able to load every class in classList.
        List<String> stringList = new ArrayList<>();
        classList.forEach(clazz -> {
            stringList.add(clazz.getName());
        });
        sePersistenceUnitInfo.setManagedClassNames(stringList);
        sePersistenceUnitInfo.setClassLoader(classLoader);

        entityManagerFactory = persistenceProvider.createContainerEntityManagerFactory(sePersistenceUnitInfo, properties);

        // Repositories are initialized only after the factory exists, in list order.
        for (RepositoryA repositoryA : repositoryAList) {
            repositoryA.init();
        }
    }

    @Override
    public void destroy() {
        // Teardown mirrors init: repositories first, then the factory they were started after.
        for (RepositoryA repositoryA : repositoryAList) {
            repositoryA.destroy();
        }
        entityManagerFactory.close();
    }

    /**
     * Returns the function's result after commit, or null when the function is null or when
     * anything inside the try fails.
     */
    public <R> R transaction(Function<EntityManager, R> entityManagerRFunction, Consumer<Exception> onException) {
        if (entityManagerRFunction == null) {
            return null;
        }
        R r = null;

        // Created outside the try, so an exception here reaches the caller directly and
        // onException is not called.
        EntityManager entityManager = entityManagerFactory.createEntityManager();

        try {
            EntityTransaction entityTransaction = entityManager.getTransaction();
            entityTransaction.begin();
            r = entityManagerRFunction.apply(entityManager);
            entityTransaction.commit();
        } catch (Exception e) {
            // A failed function or commit gives null, and a transaction still active after it is
            // rolled back before the manager closes.
            r = null;
            // Rollback is attempted only on an open manager with a live transaction, since the
            // work may have closed or ended it.
            if (entityManager.isOpen() && entityManager.getTransaction().isActive()) {
                entityManager.getTransaction().rollback();
            }
            // Neither branch rethrows, so the caller sees only null; the finally block still
            // closes the manager after these returns.
            if (onException != null) {
                onException.accept(e);
                return r;
            }
            else {
                e.printStackTrace();
                return r;
            }
        }
        finally {
            if (entityManager.isOpen()) {
                entityManager.close();
            }
        }

        return r;
    }

    public <R> R transaction(Function<EntityManager, R> entityManagerRFunction) {
        return transaction(entityManagerRFunction, null);
    }

    public void transaction(Consumer<EntityManager> entityManagerConsumer, Consumer<Exception> onException) {
        // The consumer is adapted to a function returning null to reuse the same handling; a null
        // consumer passes the null check, throws inside the try, and is reported as a failure.
        transaction((entityManager) -> {
           entityManagerConsumer.accept(entityManager);
           return null;
        }, onException);
    }

    public void transaction(Consumer<EntityManager> entityManagerConsumer) {
        transaction(entityManagerConsumer, null);
    }

    public Class getMainClass() {
        return mainClass;
    }

    public ClassLoader getClassLoader() {
        return classLoader;
    }

    public DatabaseUrlProvider getDatabaseUrlProvider() {
        return databaseUrlProvider;
    }

    public List<Class<?>> getClassList() {
        return classList;
    }

    public List<RepositoryA> getRepositoryAList() {
        return repositoryAList;
    }

    public Map<String, Object> getEclipseLinkProperties() {
        return eclipseLinkProperties;
    }

    public boolean isShowSql() {
        return showSql;
    }

    /**
     * Null before init, and still returns the closed factory after destroy.
     */
    public EntityManagerFactory getEntityManagerFactory() {
        return entityManagerFactory;
    }
}
