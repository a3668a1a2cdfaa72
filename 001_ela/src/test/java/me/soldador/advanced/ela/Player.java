/*
 * JPA test entity with a generated id, a name capped at ten characters and an exp value, plus the
 * named query Player.byName that selects by name.
 */
package me.soldador.advanced.ela;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.Id;
import jakarta.persistence.NamedQuery;

@Entity
@NamedQuery(name = "Player.byName", query = "SELECT p FROM Player p WHERE p.name = :name")
public class Player implements EntityA {

    @Id
    @GeneratedValue
    private long id;
    /**
     * Ten characters: the tests' 16-character alice-the-second fails only when the commit flushes
     * it.
     */
    @Column(length = 10)
    private String name;
    private int exp;

    /**
     * The persistence provider needs this no-argument constructor to build instances from rows.
     */
    public Player() {
    }

    public Player(String name, int exp) {
        this.name = name;
        this.exp = exp;
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public int getExp() {
        return exp;
    }
}
