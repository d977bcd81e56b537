package com.app.spacebarlk.sidadiya.db;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;

/**
 * Hands out the app's one DatabaseHelper through ORMLite's OpenHelperManager, which creates it on
 * the first call and counts its users.
 */
public class DatabaseManager<T extends DatabaseHelper> {

    private T databaseHelper;

    @SuppressWarnings("unchecked")
    public T getHelper(Context context) {
        if (databaseHelper == null) {
            databaseHelper = (T) OpenHelperManager.getHelper(context, DatabaseHelper.class);
        }
        return databaseHelper;
    }
}
