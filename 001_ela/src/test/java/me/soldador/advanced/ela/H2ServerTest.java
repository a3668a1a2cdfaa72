package me.soldador.advanced.ela;

import java.nio.file.Files;
import java.util.Map;

import me.soldador.advanced.ela.databaseurlprovider.H2UrlProvider;

import org.h2.tools.Server;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;

/**
 * Starts an H2 TCP server in-process on a free local port for the tests of a class.
 */
abstract class H2ServerTest {

    static Server server;

    @BeforeAll
    static void startServer() throws Exception {
        // Port 0 takes any free port, -ifNotExists lets a URL create a new database, and a fresh
        // temp directory holds no earlier data.
        server = Server.createTcpServer("-tcpPort", "0", "-ifNotExists", "-baseDir", Files.createTempDirectory("h2").toString()).start();
    }

    @AfterAll
    static void stopServer() {
        server.stop();
    }

    static H2UrlProvider urlProvider(String database, Map<String, String> urlParameterValueMap) {
        // The port is only known once the server has started.
        return new H2UrlProvider(org.h2.Driver.class, "localhost", server.getPort(), database, "sa", "", urlParameterValueMap);
    }
}
