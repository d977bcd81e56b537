package com.app.spacebarlk.sidadiya.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The user's package, stored at login. Its rate is what one earned point is worth.
 */
@DatabaseTable(tableName = "PackageDAO")
public class PackageDAO {

    @DatabaseField(id = true)
    public int id;
    @DatabaseField
    private String name;
    @DatabaseField
    private double rate;
    @DatabaseField
    private String description;
    @DatabaseField
    private int status;

    public double getRate() {
        return rate;
    }
}
