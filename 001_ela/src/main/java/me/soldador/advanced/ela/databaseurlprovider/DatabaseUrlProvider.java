/*
 * Holds the driver class, host, port, database name, credentials and an optional map of extra URL
 * parameters, all fixed at construction, and leaves turning them into a URL to buildUrl in a
 * subclass. Callers such as the tests hand buildUrl, getUsername and getPassword together to
 * DriverManager to open a connection.
 */
package me.soldador.advanced.ela.databaseurlprovider;

import java.util.Map;

/**
 * Connection settings of one database; each subclass builds its own JDBC URL from them.
 */
public abstract class DatabaseUrlProvider
{
    private final Class<?> driver;
    private final String host;
    private final int port;
    private final String database;
    private final String username;
    private final String password;
    /**
     * May be null: the shorter constructor stores null here when no extra parameters are given.
     */
    private final Map<String, String> urlParameterValueMap;

    public DatabaseUrlProvider(Class<?> driver, String host, int port, String database, String username, String password, Map<String, String> urlParameterValueMap)
    {
        this.driver = driver;
        this.host = host;
        this.port = port;
        this.database = database;
        this.username = username;
        this.password = password;
        this.urlParameterValueMap = urlParameterValueMap;
    }

    public DatabaseUrlProvider(Class<?> driver, String host, int port, String database, String username, String password)
    {
        // Delegates with a null parameter map, so the provider starts with no extra URL
        // parameters.
        this(driver, host, port, database, username, password, null);
    }

    public abstract String buildUrl();

    public Class<?> getDriver()
    {
        return driver;
    }

    public String getHost()
    {
        return host;
    }

    public int getPort()
    {
        return port;
    }

    public String getDatabase()
    {
        return database;
    }

    public String getUsername()
    {
        return username;
    }

    public String getPassword()
    {
        return password;
    }

    public Map<String, String> getUrlParameterValueMap()
    {
        // Returns the constructor's map itself rather than a copy, so later changes to that map
        // are visible here.
        return urlParameterValueMap;
    }
}
