/*
 * Bootstraps an EclipseLink persistence unit built in code and runs units of work against it. The
 * constructor turns the DatabaseUrlProvider and optional caller properties into one property map.
 * init then builds the unit from the main class's code location, the entity class list and the
 * class loader, and stores the resulting EntityManagerFactory. Each transaction overload opens a
 * fresh EntityManager from that factory, so init or setEntityManagerFactory must run before any
 * transaction or destroy. destroy closes the factory for all later use.
 */
package me.soldador.advanced.ela;

import jakarta.persistence.EntityManager;
import jakarta.persistence.EntityManagerFactory;
import jakarta.persistence.EntityTransaction;

import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Function;

import me.soldador.advanced.ela.databaseurlprovider.DatabaseUrlProvider;
import me.soldador.advanced.ini.Initer;

import org.eclipse.persistence.internal.jpa.deployment.SEPersistenceUnitInfo;
import org.eclipse.persistence.jpa.PersistenceProvider;
import org.eclipse.persistence.logging.SessionLog;
import org.slf4j.ILoggerFactory;
import org.slf4j.LoggerFactory;
import org.slf4j.helpers.NOPLoggerFactory;

public class ElA implements Initer {

    private final Class mainClass;
    private final ClassLoader classLoader;
    private final DatabaseUrlProvider databaseUrlProvider;
    private final List<Class<?>> classList;
    /**
     * Caller overrides, applied after the defaults; may be null.
     */
    private final Map<String, Object> eclipseLinkProperties;
    /**
     * The complete map handed to EclipseLink in init. getProperties returns this same map, so
     * entries added there before init take effect.
     */
    private final Map<String, Object> properties;
    private EntityManagerFactory entityManagerFactory;

    public ElA(Class mainClass, ClassLoader classLoader, DatabaseUrlProvider databaseUrlProvider, List<Class<?>> classList, Map<String, Object> eclipseLinkProperties) {
        this.mainClass = mainClass;
        this.classLoader = classLoader;
        this.databaseUrlProvider = databaseUrlProvider;
        this.classList = classList;
        this.eclipseLinkProperties = eclipseLinkProperties;
        this.properties = new HashMap<>();
        // Driver, user and password are set only when the provider supplies them; the URL is
        // always set.
        if (this.databaseUrlProvider.getDriver() != null) {
            this.properties.put("jakarta.persistence.jdbc.driver", this.databaseUrlProvider.getDriver().getName());
        }
        this.properties.put("jakarta.persistence.jdbc.url", this.databaseUrlProvider.buildUrl());
        if (this.databaseUrlProvider.getUsername() != null) {
            this.properties.put("jakarta.persistence.jdbc.user", this.databaseUrlProvider.getUsername());
        }
        if (this.databaseUrlProvider.getPassword() != null) {
            this.properties.put("jakarta.persistence.jdbc.password", this.databaseUrlProvider.getPassword());
        }
        try {
            // EclipseLink output is routed to CustomSlf4jLogger only when an SLF4J binding is
            // present. A NOPLoggerFactory would discard everything, so in that case no logger
            // property is set and EclipseLink keeps its default logger.
            Class<?> loggerFactoryClass = Class.forName("org.slf4j.LoggerFactory");
            if (loggerFactoryClass != null) {
                ILoggerFactory iLoggerFactory = LoggerFactory.getILoggerFactory();
                if (!(iLoggerFactory instanceof NOPLoggerFactory)) {
                    this.properties.put("eclipselink.logging.logger", CustomSlf4jLogger.class.getName());
                }
            }
        } catch (ClassNotFoundException e) {

        }
        // These are defaults: the putAll below runs after them, so eclipseLinkProperties entries
        // with the same keys win.
        this.properties.put("eclipselink.ddl-generation", "create-or-extend-tables");
        this.properties.put("eclipselink.deploy-on-startup", "true");
        if (eclipseLinkProperties != null && !eclipseLinkProperties.isEmpty()) {
            this.properties.putAll(eclipseLinkProperties);
        }
        // Enabled with -Ddebug=true. It is applied last, so it overrides caller values for these
        // two keys and logs SQL with its bound parameters.
        boolean isDebug = Boolean.parseBoolean(System.getProperty("debug", "false"));
        if (isDebug) {
            this.properties.put("eclipselink.logging.parameters", "true");
            this.properties.put("eclipselink.logging.level.sql", SessionLog.FINE_LABEL);
        }
    }

    public ElA(Class mainClass, ClassLoader classLoader, DatabaseUrlProvider databaseUrlProvider, List<Class<?>> classList) {
        this(mainClass, classLoader, databaseUrlProvider, classList, null);
    }

    public void init() {
        PersistenceProvider persistenceProvider = new PersistenceProvider();
        SEPersistenceUnitInfo sePersistenceUnitInfo = new SEPersistenceUnitInfo();
        try {
            // The unit root is the jar or directory the main class was loaded from. If the
            // location can't be turned into a URL, the error is printed and the root stays unset.
            sePersistenceUnitInfo.setPersistenceUnitRootUrl(mainClass.getProtectionDomain().getCodeSource().getLocation().toURI().toURL());
        } catch (URISyntaxException | MalformedURLException e) {
            e.printStackTrace();
        }
        // A random name gives each init call a persistence unit name of its own.
        String persistenceUnitName = UUID.randomUUID().toString();
        sePersistenceUnitInfo.setPersistenceUnitName(persistenceUnitName);
        List<String> names = new ArrayList<>();
        classList.forEach(clazz -> names.add(clazz.getName()));
        sePersistenceUnitInfo.setManagedClassNames(names);
        sePersistenceUnitInfo.setClassLoader(classLoader);
        this.entityManagerFactory = persistenceProvider.createContainerEntityManagerFactory(sePersistenceUnitInfo, properties);
    }

    public void destroy() {
        this.entityManagerFactory.close();
    }

    public <R> R transaction(Function<EntityManager,R> function, Consumer<Exception> onException) {
        R result = null;
        if (function == null) {
            return result;
        }
        // The manager is opened outside the try, so a failure here reaches the caller directly
        // instead of onException.
        EntityManager entityManager = this.entityManagerFactory.createEntityManager();
        try {
            EntityTransaction entityTransaction = entityManager.getTransaction();
            entityTransaction.begin();
            result = function.apply(entityManager);
            entityTransaction.commit();
        } catch (Exception e) {
            // A failed function or commit, a RollbackException among them, gives no result, and
            // a transaction still active is rolled back.
            result = null;
            if (entityManager.isOpen() && entityManager.getTransaction().isActive()) {
                entityManager.getTransaction().rollback();
            }
            // Without a handler the exception is only printed, and the caller just sees null, the
            // same as a function that returns null.
            if (onException != null) {
                onException.accept(e);
            } else {
                e.printStackTrace();
            }
        } finally {
            // Each call closes its own manager, so entities returned as the result are detached
            // afterwards.
            if (entityManager.isOpen()) {
                entityManager.close();
            }
        }
        return result;
    }

    public <R> R transaction(Function<EntityManager,R> function) {
        return transaction(function,null);
    }

    /**
     * Wraps the consumer as a function returning null. A null consumer passes the null check,
     * fails inside the transaction, and reaches onException after rollback.
     */
    public void transaction(Consumer<EntityManager> consumer,Consumer<Exception> onException) {
        transaction(entityManager -> {
            consumer.accept(entityManager);
            return null;
        },onException);
    }

    public void transaction(Consumer<EntityManager> consumer) {
        transaction(consumer,null);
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

    public Map<String, Object> getEclipseLinkProperties() {
        return eclipseLinkProperties;
    }

    public Map<String, Object> getProperties() {
        return properties;
    }

    public EntityManagerFactory getEntityManagerFactory() {
        return entityManagerFactory;
    }

    public void setEntityManagerFactory(EntityManagerFactory entityManagerFactory) {
        this.entityManagerFactory = entityManagerFactory;
    }
}
