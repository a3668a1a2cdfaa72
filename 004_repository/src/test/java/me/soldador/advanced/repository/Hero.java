/*
 * javax.persistence test entity with a generated id, a version column, a name and an exp value
 * that tests change to force updates.
 */
package me.soldador.advanced.repository;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Version;

@Entity
public class Hero implements EntityAdvanced {

    @Id
    @GeneratedValue
    private long id;
    /**
     * Managed by the persistence provider; the tests expect 1 after the first save and 2 after the
     * next.
     */
    @Version
    private long version;
    private String name;
    private int exp;

    public Hero() {
    }

    public Hero(String name, int exp) {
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

    @Override
    public long getVersion() {
        return version;
    }

    @Override
    public void setVersion(long version) {
        this.version = version;
    }

    public String getName() {
        return name;
    }

    public int getExp() {
        return exp;
    }

    /**
     * The only business field with a setter, so tests use it to make a saved hero differ from its
     * row.
     */
    public void setExp(int exp) {
        this.exp = exp;
    }
}
