/*
 * Maps one category row for ORMLite; the field names are the column names, and id is the primary
 * key.
 */
package com.app.spacebarlk.sidadiya.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "CategoryDAO")
public class CategoryDAO {

    @DatabaseField(id = true)
    public int id;
    @DatabaseField
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
