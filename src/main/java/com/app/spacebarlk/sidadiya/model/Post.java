/*
 * Holds one timeline post in private fields with getters only and no declared constructor, so
 * outside this class its values can be filled only by reflection, as JSON readers do. Being
 * Serializable, a whole post can travel inside an Intent or Bundle.
 */
package com.app.spacebarlk.sidadiya.model;

import java.io.Serializable;

/**
 * A post of a user's timeline as the profile screen receives it; it is not stored.
 */
public class Post implements Serializable {

    private int id;
    private String title;
    private String description;
    /**
     * A double, so a price keeps fractional parts but in binary form; 0.1, for example, is stored
     * inexactly.
     */
    private double price;
    private int likes;
    private int shares;
    private String location;
    private String contact;
    private String thumbnail;
    private String image_1;
    /**
     * Kept as the text received; nothing here parses it.
     */
    private String timestamp;
    private String posted_by;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public double getPrice() {
        return price;
    }

    public int getLikes() {
        return likes;
    }

    public int getShares() {
        return shares;
    }

    public String getLocation() {
        return location;
    }

    public String getContact() {
        return contact;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getImage_1() {
        return image_1;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getPosted_by() {
        return posted_by;
    }
}
