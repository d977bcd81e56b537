/*
 * Mutable picture entry whose counter starts as null rather than zero.
 */
package com.app.spacebarlk.sidadiya.model;

public class Image {

    public String imageUrl;
    public String name;
    public String brief;
    public int image;
    public Integer counter = null;

    public Image() {

    }
}
