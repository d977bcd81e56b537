package com.app.spacebarlk.sidadiya.model;

import java.io.Serializable;

/**
 * A user as the profile screen shows it: built from a profile reply, or read by Gson from the
 * member list, whose keys are these field names.
 */
public class Member implements Serializable {

    private int id;
    private String code;
    /**
     * The member's bio, shown as their status line.
     */
    private String status;
    private String firstName;
    private String lastName;
    private int pack_id;
    private String pack_name;
    private int post;
    private int level;
    private int member;
    private String date;
    private String profile;

    public Member(int id, String code, String bio, String firstName, String lastName, int pack_id,
                  String pack_name, int post, int level, int member, String date, String profile) {
        this.id = id;
        this.code = code;
        this.status = bio;
        this.firstName = firstName;
        this.lastName = lastName;
        this.pack_id = pack_id;
        this.pack_name = pack_name;
        this.post = post;
        this.level = level;
        this.member = member;
        this.date = date;
        this.profile = profile;
    }

    public int getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getStatus() {
        return status;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getPack_name() {
        return pack_name;
    }

    public int getPost() {
        return post;
    }

    public int getLevel() {
        return level;
    }

    public int getMember() {
        return member;
    }

    public String getDate() {
        return date;
    }

    public String getProfile() {
        return profile;
    }
}
