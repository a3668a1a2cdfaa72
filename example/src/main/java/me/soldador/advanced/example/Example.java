/*
 * The H2 server listens on a free port in a fresh temporary directory. Ini scans for beans and
 * supplies the repository, which the persistence unit is built with before init runs. Saving,
 * listing, counting and looking up each run in a separate transaction. Shutdown goes in reverse:
 * Ini is destroyed before the server stops.
 */
package me.soldador.advanced.example;

import jakarta.persistence.EntityManager;

import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import me.soldador.advanced.ela.UnitA;
import me.soldador.advanced.ela.databaseurlprovider.H2UrlProvider;
import me.soldador.advanced.ini.Ini;
import me.soldador.advanced.leveling.LevelingAdvanced;

import org.h2.tools.Server;

/**
 * Saves players given as NAME=EXP arguments into an H2 database over TCP and prints their levels.
 */
public class Example {

    // Levels 1 to 5, one every 100 exp.
    static class Leveling extends LevelingAdvanced {
        @Override
        public int requiredExp(int level) {
            // Level 1 needs 0 exp, level 2 needs 100, up to 400 for level 5.
            return (level - 1) * 100;
        }

        @Override
        public int getMaxLevel() {
            return 5;
        }
    }

    public static void main(String[] args) throws Exception {
        // Port 0 makes H2 pick a free port, read back with getPort for the connection URL;
        // -ifNotExists lets a remote client create the "example" database.
        Server server = Server.createTcpServer("-tcpPort", "0", "-ifNotExists", "-baseDir", Files.createTempDirectory("example").toString()).start();
        Ini ini = new Ini();
        ini.scan(Example.class);
        // Available only after scan, which picks up the @Bean repository.
        PlayerRepository repository = ini.get(PlayerRepository.class);
        UnitA unit = ini.put(new UnitA(Example.class, Example.class.getClassLoader(),
                new H2UrlProvider(org.h2.Driver.class, "localhost", server.getPort(), "example", "sa", ""),
                List.of(Player.class), List.of(repository), Map.of("eclipselink.logging.level", "WARNING")));
        // Runs after put, once the unit is registered with Ini.
        ini.init();

        unit.transaction((EntityManager entityManager) -> {
            for (String arg : args) {
                // "bob=250" gives name "bob" and 250 exp; an argument without "=" fails on
                // nameExp[1], and a non-number exp throws NumberFormatException.
                String[] nameExp = arg.split("=");
                repository.save(entityManager, new Player(nameExp[0], Integer.parseInt(nameExp[1])));
            }
        });
        Leveling leveling = new Leveling();
        List<Player> players = unit.transaction((EntityManager entityManager) -> repository.list(entityManager));
        for (Player player : players) {
            System.out.println(player.getName() + ": " + player.getExp() + " exp, level " + leveling.getLevelAdvancedByExp(player.getExp()).getLevel());
        }
        System.out.println("stored: " + unit.transaction((EntityManager entityManager) -> repository.count(entityManager)));
        // Looks up rows whose "name" field equals "nobody"; absence shows as an empty result.
        boolean found = unit.transaction((EntityManager entityManager) -> repository.find(entityManager, "name", "nobody")).isPresent();
        System.out.println("nobody: " + (found ? "found" : "not found"));

        // Ini is destroyed first, while the database is still reachable.
        ini.destroy();
        server.stop();
    }
}
