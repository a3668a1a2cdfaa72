/*
 * Checks URL building two ways: the H2 provider through a real connection to the test server, the
 * MySQL provider only through the text of its URL.
 */
package me.soldador.advanced.ela;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

import me.soldador.advanced.ela.databaseurlprovider.DatabaseUrlProvider;
import me.soldador.advanced.ela.databaseurlprovider.MySQLUrlProvider;

import org.junit.jupiter.api.Test;

class DatabaseUrlProviderTest extends H2ServerTest {

    @Test
    void h2ParametersAreInForce() throws Exception {
        // If MODE=MySQL reaches the URL, the opened H2 session reports it in
        // INFORMATION_SCHEMA.SETTINGS.
        DatabaseUrlProvider provider = urlProvider("withparams", Map.of("MODE", "MySQL"));
        try (Connection connection = DriverManager.getConnection(provider.buildUrl(), provider.getUsername(), provider.getPassword());
             PreparedStatement statement = connection.prepareStatement("SELECT SETTING_VALUE FROM INFORMATION_SCHEMA.SETTINGS WHERE SETTING_NAME = ?")) {
            statement.setString(1, "MODE");
            ResultSet resultSet = statement.executeQuery();
            assertTrue(resultSet.next());
            assertEquals("MySQL", resultSet.getString(1));
        }
    }

    @Test
    void mySqlAddsCreateDatabaseIfNotExistUnlessGiven() {
        // No connection is made here, so a null driver class is enough; with no map the URL must
        // still carry createDatabaseIfNotExist=true after the query mark.
        assertTrue(new MySQLUrlProvider(null, "localhost", 3306, "db", "user", "secret").buildUrl()
                .matches("jdbc:mysql://localhost:3306/db\\?.*createDatabaseIfNotExist=true.*"));
        // A HashMap rather than the unmodifiable Map.of result, so the provider gets a map that
        // accepts changes.
        Map<String, String> parameters = new HashMap<>(Map.of("createDatabaseIfNotExist", "false"));
        String url = new MySQLUrlProvider(null, "localhost", 3306, "db", "user", "secret", parameters).buildUrl();
        // A value given by the caller wins, and no default true value is added beside it.
        assertTrue(url.contains("createDatabaseIfNotExist=false") && !url.contains("=true"));
    }
}
