/*
 * Builds a MySQL JDBC URL from the host, port and database held by the base class, adding
 * createDatabaseIfNotExist=true to the query unless the caller's map already sets that key.
 */
package me.soldador.advanced.ela.databaseurlprovider;

import java.util.HashMap;
import java.util.Map;

public class MySQLUrlProvider extends DatabaseUrlProvider
{
    public MySQLUrlProvider(Class<?> driver, String host, int port, String database, String username, String password, Map<String, String> urlParameterValueMap)
    {
        super(driver, host, port, database, username, password, urlParameterValueMap);
    }

    public MySQLUrlProvider(Class<?> driver, String host, int port, String database, String username, String password)
    {
        super(driver, host, port, database, username, password);
    }

    @Override
    public String buildUrl()
    {
        StringBuilder stringBuilder = new StringBuilder();

        // With no map, a one-entry default map supplies the only parameter.
        if (super.getUrlParameterValueMap() == null)
        {
            Map<String, String> defaultParameters = new HashMap<>();
            defaultParameters.put("createDatabaseIfNotExist", "true");
            defaultParameters.forEach((parameter, value) -> stringBuilder.append("&").append(parameter).append("=").append(value));
        }
        else
        {
            // putIfAbsent keeps a caller's value for this key and writes the default into the
            // inherited map itself, so that map must be mutable.
            super.getUrlParameterValueMap().putIfAbsent("createDatabaseIfNotExist", "true");
            super.getUrlParameterValueMap()
                    .forEach((parameter, value) -> stringBuilder.append("&").append(parameter).append("=").append(value));
        }

        return "jdbc:mysql://" + super.getHost() + ":" + super.getPort() + "/" + super.getDatabase() + "?" + stringBuilder;
    }
}
