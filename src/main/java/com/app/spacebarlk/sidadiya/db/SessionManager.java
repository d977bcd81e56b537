/*
 * Stores one logged-in flag in the private "UserLogin" SharedPreferences file: the constructor
 * opens the file and an editor, setLogin writes the flag, and isLoggedIn reads it, returning false
 * until the flag is first set.
 */
package com.app.spacebarlk.sidadiya.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class SessionManager {
    private static String TAG = SessionManager.class.getSimpleName();

    SharedPreferences pref;

    SharedPreferences.Editor editor;
    Context _context;


    int PRIVATE_MODE = Context.MODE_PRIVATE;

    private static final String PREF_NAME = "UserLogin";

    private static final String KEY_IS_LOGGED_IN = "isLoggedIn";

    public SessionManager(Context context) {
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

    public void setLogin(boolean isLoggedIn) {

        editor.putBoolean(KEY_IS_LOGGED_IN, isLoggedIn);
        // commit writes synchronously, so isLoggedIn sees the new value at once.
        editor.commit();
        Log.d(TAG, "UserDAO login session modified!");
    }

    public boolean isLoggedIn(){
        return pref.getBoolean(KEY_IS_LOGGED_IN, false);
    }
}
