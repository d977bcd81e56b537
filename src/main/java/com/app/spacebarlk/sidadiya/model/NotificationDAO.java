/*
 * Declares the notification table's columns for ORMLite; with no getters or setters, its fields
 * are set and read outside the class only through ORMLite or other reflection.
 */
package com.app.spacebarlk.sidadiya.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A notification received from the server, stored as the NotificationDAO table.
 */
@DatabaseTable(tableName = "NotificationDAO")
public class NotificationDAO {

    @DatabaseField(id = true)
    public int id;
    @DatabaseField
    private String title;
    @DatabaseField
    private String content;
    @DatabaseField
    private String full_content;
    @DatabaseField
    private String posted_by;
    @DatabaseField
    private String created_at;
    @DatabaseField
    private String updated_at;
    /**
     * Java starts it at false, so a row built without setting it counts as unread.
     */
    @DatabaseField
    private boolean read;
}
