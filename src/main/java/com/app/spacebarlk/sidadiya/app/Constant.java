/*
 * Shared numeric settings as public static ints; none is final, so code may change them at run
 * time.
 */
package com.app.spacebarlk.sidadiya.app;

public class Constant {

    // API Setting
    public static int PLAYLIST_PER_REQUEST = 20;
    public static int VIDEO_PER_REQUEST = 20;
    public static int NOTIFICATION_PAGE = 20;
    public static int LOAD_IMAGE_NOTIF_RETRY = 3;
}
