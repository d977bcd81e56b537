package com.app.spacebarlk.sidadiya.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A post the user shared. The app only creates the table and clears it at logout.
 */
@DatabaseTable(tableName = "ShareDAO")
public class ShareDAO {

    @DatabaseField(id = true)
    public int id;
    @DatabaseField
    private int post_id;
}
