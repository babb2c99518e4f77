/*
 * Stores an incoterm code with its name; the code passed to the constructor is the row's primary
 * key, not a generated one.
 */
package es.lanbenor.crossways.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "incoterm")
public class Incoterm {

    @DatabaseField(id = true)
    private String id;

    @DatabaseField
    private String name;

    public Incoterm() {
    }

    public Incoterm(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
