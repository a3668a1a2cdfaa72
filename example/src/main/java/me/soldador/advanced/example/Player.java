/*
 * JPA entity storing a player's name and experience points, with a generated id exposed through
 * EntityA's getter and setter.
 */
package me.soldador.advanced.example;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.Id;

import me.soldador.advanced.ela.EntityA;

@Entity
public class Player implements EntityA {

    /**
     * Assigned on persist; 0 until then.
     */
    @Id
    @GeneratedValue
    private long id;
    private String name;
    private int exp;

    /**
     * No-argument constructor for JPA.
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
