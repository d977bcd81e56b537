/*
 * Maps one subcategory row for ORMLite; cat_id has no getter, so outside this class it can serve
 * as a query column but can't be read from the object.
 */
package com.app.spacebarlk.sidadiya.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A subcategory; cat_id is the id of its CategoryDAO.
 */
@DatabaseTable(tableName = "SubCategoryDAO")
public class SubCategoryDAO {

    @DatabaseField(id = true)
    public int id;
    @DatabaseField
    private int cat_id;
    @DatabaseField
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
