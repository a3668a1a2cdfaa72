/*
 * Binds RepositoryA to Player with no additions, so every query method comes from RepositoryA.
 */
package me.soldador.advanced.ela;

public class PlayerRepository extends RepositoryA<Player> {
}
