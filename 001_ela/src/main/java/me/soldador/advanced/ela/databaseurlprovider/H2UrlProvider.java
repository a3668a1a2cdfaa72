package me.soldador.advanced.ela.databaseurlprovider;

import java.util.Map;

public class H2UrlProvider extends DatabaseUrlProvider
{
    public H2UrlProvider(Class<?> driver, String host, int port, String database, String username, String password, Map<String, String> urlParameterValueMap)
    {
        super(driver, host, port, database, username, password, urlParameterValueMap);
    }

    public H2UrlProvider(Class<?> driver, String host, int port, String database, String username, String password)
    {
        super(driver, host, port, database, username, password);
    }

    @Override
    public String buildUrl()
    {
        StringBuilder stringBuilder = new StringBuilder();
        if (super.getUrlParameterValueMap() != null)
        {
            super.getUrlParameterValueMap().forEach((parameter, value) -> stringBuilder.append(";").append(parameter).append("=").append(value));
        }

        // Builds a TCP URL with the database path under "./". Each parameter follows as
        // ";NAME=value", as H2 reads settings; a null or empty parameter map adds nothing, so the
        // URL ends at the database name. Map iteration order sets the parameter order.
        return "jdbc:h2:tcp://" + super.getHost() + ":" + super.getPort() + "/./" + super.getDatabase() + stringBuilder;
    }
}
