/*
 * Maps one feed post both to an ORMLite row and to the fields a JSON reader fills, so every field
 * name is at once a column name and a JSON key, and renaming one breaks stored rows and incoming
 * replies together. ORMLite and the JSON reader build posts through the empty constructor, while
 * code can build one through the full constructor. Being Serializable, a post can be handed to
 * another screen inside an Intent.
 */
package com.app.spacebarlk.sidadiya.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A post of the logged-in feed, stored as the PostDAO table. The columns match the table that
 * DatabaseHelper.onUpgrade creates, and the JSON keys of the post list are the field names.
 */
@DatabaseTable(tableName = "PostDAO")
public class PostDAO implements Serializable {

    /**
     * Primary key, so the table holds at most one row per post id.
     */
    @DatabaseField(id = true)
    public int id;
    @DatabaseField
    private String title;
    @DatabaseField
    private String category;
    @DatabaseField
    private String subcategory;
    @DatabaseField
    private String user_code;
    @DatabaseField
    private String description;
    @DatabaseField
    private double price;
    @DatabaseField
    private int share_point;
    /**
     * isshare, isLike and isShared are three separate columns; their exact case matters because
     * each name is both the column and the JSON key.
     */
    @DatabaseField
    private boolean isshare;
    @DatabaseField
    private boolean isLike;
    @DatabaseField
    private boolean isShared;
    /**
     * max_shares and current_shares are stored side by side as given; nothing here checks one
     * against the other.
     */
    @DatabaseField
    private int max_shares;
    @DatabaseField
    private int current_shares;
    @DatabaseField
    private int likes;
    @DatabaseField
    private int shares;
    /**
     * 1 for a sponsored post, 0 for the others.
     */
    @DatabaseField
    private int type;
    @DatabaseField
    private String location;
    @DatabaseField
    private String youtube;
    @DatabaseField
    private String thumbnail;
    /**
     * Five fixed image columns rather than a list; a post with fewer images leaves the later slots
     * as received, null when the JSON key is absent.
     */
    @DatabaseField
    private String image_1;
    @DatabaseField
    private String image_2;
    @DatabaseField
    private String image_3;
    @DatabaseField
    private String image_4;
    @DatabaseField
    private String image_5;
    @DatabaseField
    private String contact;
    @DatabaseField
    private String timestamp;
    @DatabaseField
    private String posted_by;

    /**
     * ORMLite builds each queried row with this constructor and then sets the fields.
     */
    public PostDAO() {
    }

    /**
     * Arguments go to fields strictly by position, and many neighbours share a type, so swapping
     * two Strings such as title and category, or two ints such as likes and shares, still compiles
     * and stores wrong data.
     */
    public PostDAO(int id, String title, String category, String subcategory, String user_code,
                   String description, double price, int share_point, boolean isshare,
                   boolean isLike, boolean isShared, int max_shares, int current_shares, int likes,
                   int shares, int type, String location, String youtube, String thumbnail,
                   String image_1, String image_2, String image_3, String image_4, String image_5,
                   String contact, String timestamp, String posted_by) {
        this.id = id;
        this.title = title;
        this.category = category;
        this.subcategory = subcategory;
        this.user_code = user_code;
        this.description = description;
        this.price = price;
        this.share_point = share_point;
        this.isshare = isshare;
        this.isLike = isLike;
        this.isShared = isShared;
        this.max_shares = max_shares;
        this.current_shares = current_shares;
        this.likes = likes;
        this.shares = shares;
        this.type = type;
        this.location = location;
        this.youtube = youtube;
        this.thumbnail = thumbnail;
        this.image_1 = image_1;
        this.image_2 = image_2;
        this.image_3 = image_3;
        this.image_4 = image_4;
        this.image_5 = image_5;
        this.contact = contact;
        this.timestamp = timestamp;
        this.posted_by = posted_by;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getCategory() {
        return category;
    }

    public String getSubcategory() {
        return subcategory;
    }

    public String getUser_code() {
        return user_code;
    }

    public String getDescription() {
        return description;
    }

    public double getPrice() {
        return price;
    }

    public int getShare_point() {
        return share_point;
    }

    /**
     * Bean-style name for the boolean isshare, kept apart from isShared().
     */
    public boolean isIsshare() {
        return isshare;
    }

    /**
     * Shares its name with the isLike field; Java allows a method and a field to have the same
     * name.
     */
    public boolean isLike() {
        return isLike;
    }

    public boolean isShared() {
        return isShared;
    }

    public int getMax_shares() {
        return max_shares;
    }

    public int getCurrent_shares() {
        return current_shares;
    }

    public int getLikes() {
        return likes;
    }

    public int getShares() {
        return shares;
    }

    public int getType() {
        return type;
    }

    public String getLocation() {
        return location;
    }

    public String getYoutube() {
        return youtube;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getImage_1() {
        return image_1;
    }

    public String getImage_2() {
        return image_2;
    }

    public String getImage_3() {
        return image_3;
    }

    public String getImage_4() {
        return image_4;
    }

    public String getImage_5() {
        return image_5;
    }

    public String getContact() {
        return contact;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getPosted_by() {
        return posted_by;
    }
}
