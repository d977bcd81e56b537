/*
 * Gives each server endpoint as a string constant built from one base URL and a fixed path, so
 * callers pick an endpoint by name and never join strings themselves. All constants are computed
 * in the class's static initializer, so the "api.base" property has to be set before any of them
 * is first read; setting it later does not change them.
 */
package com.app.spacebarlk.sidadiya.app;

/**
 * Every endpoint is the base string plus a path starting with "/", so the base must not end with a
 * slash, e.g. base + "/login". The base is read once, when this class loads, from the system
 * property "api.base", so a run can point the app at another server without a rebuild.
 */
public class WebServiceURL {

    /// Main URL
    private static final String IP_ADDRESS = System.getProperty("api.base", "https://app.example/api");

    /// SUB URL

    // Auth
    public static final String LOGIN = IP_ADDRESS + "/login";

    // Pages
    public static final String GET_POSTS = IP_ADDRESS + "/post";
    /**
     * Because the base comes from a method call, none of these strings is a compile-time constant,
     * so other classes read them from this class at run time rather than copying the text into
     * their own code.
     */
    public static final String GET_TOP_POSTS = IP_ADDRESS + "/post/top";
    public static final String GET_BANNERS = IP_ADDRESS + "/adds/get/banner";
    public static final String GET_CATEGORY = IP_ADDRESS + "/category";
    public static final String GET_PACKAGES = IP_ADDRESS + "/packages";
    public static final String GET_USER_POSTS = IP_ADDRESS + "/post/user";
    public static final String GET_SUBCATEGORY = IP_ADDRESS + "/subcategory";
    public static final String FILTER_POSTS = IP_ADDRESS + "/post/filter";
    /**
     * The filter endpoints share the "/post/filter" path; the load and new variants add one more
     * segment to it.
     */
    public static final String FILTER_LOAD_MORE = IP_ADDRESS + "/post/filter/load";
    public static final String FILTER_NEW_POSTS = IP_ADDRESS + "/post/filter/new";
    public static final String SEARCH_POSTS = IP_ADDRESS + "/post/search";
    public static final String GET_MEMBERS = IP_ADDRESS + "/user/members";
    public static final String GET_MEMBER_POINTS = IP_ADDRESS + "/user/member/points";
    public static final String GET_SPONSOR = IP_ADDRESS + "/user/sponsor";
    public static final String GET_WITHDRAWLS = IP_ADDRESS + "/user/withdrawals";
    public static final String GET_USER_POINTS = IP_ADDRESS + "/user/get/point";
    public static final String GET_NOTIFICATION = IP_ADDRESS + "/user/get/notification";
    public static final String GET_USER_PROFILE_DETAIL = IP_ADDRESS + "/user/profile";

    // Other
    public static final String LIKE_POST = IP_ADDRESS + "/post/like";
    public static final String SHARE_POST = IP_ADDRESS + "/post/share";
    public static final String UPDATE_USER = IP_ADDRESS + "/user/detail/update";
    public static final String RESET_PASSWORD = IP_ADDRESS + "/user/reset/password";
    public static final String SEND_FORGOT_PASSWORD = IP_ADDRESS + "/user/forgot/password";
    public static final String SEND_VERIFY_EMAIL = IP_ADDRESS + "/user/email/verify";
    public static final String UPLOAD_PROFILE = IP_ADDRESS + "/user/profile/store";
    public static final String ADD_SHARE_POINT = IP_ADDRESS + "/user/add/share";
    public static final String DELETE_POST = IP_ADDRESS + "/post/delete";
    public static final String CREATE_USER_POST = IP_ADDRESS + "/post/store";
    /**
     * Registration and upgrade paths come in pairs per payment route, such as "/user/bank/store"
     * and "/user/bank/upgrade", while the free registration has only a store path.
     */
    public static final String REGISTER_USER_FREE = IP_ADDRESS + "/user/free/store";
    public static final String REGISTER_USER_CARD = IP_ADDRESS + "/user/card/store";
    public static final String UPGRADE_USER_ONLINE = IP_ADDRESS + "/user/online/upgrade";
    public static final String REGISTER_USER_EZCASH = IP_ADDRESS + "/user/ezcash/store";
    public static final String UPGRADE_USER_EZCASH = IP_ADDRESS + "/user/ezcash/upgrade";
    public static final String REGISTER_USER_BANK = IP_ADDRESS + "/user/bank/store";
    public static final String UPGRADE_USER_BANK = IP_ADDRESS + "/user/bank/upgrade";
    /**
     * The three withdrawal paths differ only in their last segment under "/user/withdraw".
     */
    public static final String WITHDRAW_RELOAD = IP_ADDRESS + "/user/withdraw/reload";
    public static final String WITHDRAW_EZCASH = IP_ADDRESS + "/user/withdraw/ezcash";
    public static final String WITHDRAW_BANK = IP_ADDRESS + "/user/withdraw/bank";

}
