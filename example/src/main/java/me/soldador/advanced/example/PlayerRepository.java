/*
 * Repository of Player entities, marked as a bean for Ini.
 */
package me.soldador.advanced.example;

import me.soldador.advanced.ela.RepositoryA;
import me.soldador.advanced.ini.Bean;

@Bean
public class PlayerRepository extends RepositoryA<Player> {
}
