/*
 * Maps the logged-in user's profile to one ORMLite row whose columns are the field names; id is
 * the primary key, so storing the same user again targets the same row.
 */
package com.app.spacebarlk.sidadiya.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The logged-in user, stored at login as the UserDAO table; the first row is the current user.
 */
@DatabaseTable(tableName = "UserDAO")
public class UserDAO {

    @DatabaseField(id = true)
    public int id;
    @DatabaseField
    private String first_name;
    @DatabaseField
    private String last_name;
    @DatabaseField
    private String bio;
    @DatabaseField
    private String phone;
    @DatabaseField
    private String profile;
    /**
     * A plain int with no object link, so finding the user's package means a lookup by this
     * number.
     */
    @DatabaseField
    private int package_id;
    @DatabaseField
    private String dob;
    /**
     * Dates such as dob and registered stay as the text received; registered has no getter.
     */
    @DatabaseField
    private String registered;

    public int getId() {
        return id;
    }

    public String getFirst_name() {
        return first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public String getBio() {
        return bio;
    }

    public String getPhone() {
        return phone;
    }

    public String getProfile() {
        return profile;
    }

    public int getPackage_id() {
        return package_id;
    }

    public String getDob() {
        return dob;
    }
}
