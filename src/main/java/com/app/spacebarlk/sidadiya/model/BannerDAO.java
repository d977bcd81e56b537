/*
 * Maps one banner to a table row through ORMLite's annotations, each field becoming a column of
 * the same name, so renaming a field renames the stored column. Only some fields have getters, and
 * id and title are public.
 */
package com.app.spacebarlk.sidadiya.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A banner of the home slider, stored as the BannerDAO table.
 */
@DatabaseTable(tableName = "BannerDAO")
public class BannerDAO {

    /**
     * Primary key: storing a second banner with the same id targets the same row.
     */
    @DatabaseField(id = true)
    public int id;
    @DatabaseField
    public String title;
    @DatabaseField
    private String brief_content;
    @DatabaseField
    private String full_content;
    @DatabaseField
    private String image;
    @DatabaseField
    private int draft;
    @DatabaseField
    private String status;
    @DatabaseField
    private String created_at;
    @DatabaseField
    private String updated_at;

    public int getId() {
        return id;
    }

    public String getBrief_content() {
        return brief_content;
    }

    public String getFull_content() {
        return full_content;
    }

    public String getImage() {
        return image;
    }

    public String getUpdated_at() {
        return updated_at;
    }
}
