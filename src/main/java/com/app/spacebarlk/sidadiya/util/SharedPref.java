/*
 * Persists one user's session data in a private SharedPreferences file named "user_data": a login
 * name, a digest of the password, a token, integer counters, date and bonus strings, and two
 * flags. Each value has a set/get/clear trio sharing one key string, so a key renamed in one
 * method must be renamed in its partners. Every write opens an editor, puts one value and commits
 * before returning. Most clear methods write a fixed value back rather than removing the key;
 * clear_shared_pref removes every key at once.
 */
package com.app.spacebarlk.sidadiya.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SharedPref {

    private static final String LOG_TAG = "SharedPref";

    /**
     * Created lazily by getInstance on first use and then reused for the rest of the process.
     */
    private static SharedPref sharedPref;
    private Context context;
    private SharedPreferences pref;

    /**
     * The context from the first call is the one kept. Later calls get the same instance whatever
     * context they pass.
     */
    public static SharedPref getInstance(Context context) {
        if (sharedPref == null) {
            sharedPref = new SharedPref(context);
        }
        return sharedPref;
    }

    /**
     * The constructor is public, so calling it directly creates a second wrapper over the same
     * file instead of the shared instance.
     */
    public SharedPref(Context context) {
        this.context = context;
        // Every wrapper opens the same file by this name, so a value set through one instance is
        // read back through any other.
        pref = context.getSharedPreferences("user_data", Context.MODE_PRIVATE);
    }

    //--- AUTHENTICATION ---------------------------------------------------------------------------------------------------------------------------------------------------------

    public void setAuthentication(String username, String password) {
        // Both keys go into one editor and one commit. A null password throws a
        // NullPointerException at isEmpty before anything is written.
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("USERNAME", username);
        // Only a SHA-256 digest of the login is kept, never the password itself; an empty password
        // stays empty.
        editor.putString("PASSWORD", password.isEmpty() ? "" : digest(username + ":" + password));
        // commit writes on the calling thread and returns only after the write finishes, so a read
        // that follows sees the value. Every setter and clear method here follows the same
        // pattern.
        editor.commit();
    }

    /**
     * Hashes the UTF-8 bytes of the text with SHA-256 and returns them as Base64. For username "a"
     * and password "b" the input is "a:b", and the 32-byte hash always encodes to 44 characters.
     */
    private static String digest(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            // NO_WRAP keeps the result on one line with no trailing newline, so equal input always
            // yields an equal stored string that can be compared with equals.
            return Base64.encodeToString(hash, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            // Turns the checked exception into an unchecked one, so setAuthentication needs no
            // throws clause. Every Java platform must provide SHA-256, so this branch is not
            // expected to run.
            throw new IllegalStateException(e);
        }
    }

    public String[] getAuthentication() {
        // Index 0 is the username and index 1 the password's digest. Each is an empty string when
        // never set or after clearAuthentication.
        return new String[]{pref.getString("USERNAME", ""), pref.getString("PASSWORD", "")};
    }

    /**
     * Empties only the two login keys and leaves the token, counters and flags untouched;
     * clear_shared_pref resets everything.
     */
    public void clearAuthentication() {
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("USERNAME", "");
        editor.putString("PASSWORD", "");
        editor.commit();
    }

    //--- P POINT ---------------------------------------------------------------------------------------------------------------------------------------------------------

    public void setPPoint(int point) {
        // The value is stored as given, with no range check, so zero and negative values are kept
        // like any other.
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("P_POINT", point);
        editor.commit();
    }

    public int getPPoint() {
        return pref.getInt("P_POINT", 0);
    }

    /**
     * Writes 0, the same value getPPoint returns for a missing key, so a cleared counter and a
     * never-set counter read alike. The other integer clear methods below behave the same way.
     */
    public void clearPPoint() {
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("P_POINT", 0);
        editor.commit();
    }

    //--- T POINT ---------------------------------------------------------------------------------------------------------------------------------------------------------

    public void setTPoint(int point) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("T_POINT", point);
        editor.commit();
    }

    public int getTPoint() {
        return pref.getInt("T_POINT", 0);
    }

    public void clearTPoint() {
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("T_POINT", 0);
        editor.commit();
    }

    //--- ASSIGN P POINT ---------------------------------------------------------------------------------------------------------------------------------------------------------

    public void setAssignPPoint(int point) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("ASSIGN_P_POINT", point);
        editor.commit();
    }

    public int getAssignPPoint() {
        return pref.getInt("ASSIGN_P_POINT", 0);
    }

    public void clearAssignPPoint() {
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("ASSIGN_P_POINT", 0);
        editor.commit();
    }

    //--- ASSIGN T POINT ---------------------------------------------------------------------------------------------------------------------------------------------------------

    public void setAssignTPoint(int point) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("ASSIGN_T_POINT", point);
        editor.commit();
    }

    public int getAssignTPoint() {
        return pref.getInt("ASSIGN_T_POINT", 0);
    }

    public void clearAssignTPoint() {
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("ASSIGN_T_POINT", 0);
        editor.commit();
    }

    //--- DAY MEMBER POINT ---------------------------------------------------------------------------------------------------------------------------------------------------------

    public void setDayMemberPoint(int point) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("DAY_MEMBER_POINT", point);
        editor.commit();
    }

    public int getDayMemberPoint() {
        return pref.getInt("DAY_MEMBER_POINT", 0);
    }

    public void clearDayMemberPoint() {
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("DAY_MEMBER_POINT", 0);
        editor.commit();
    }

    //--- MAX LEVEL ---------------------------------------------------------------------------------------------------------------------------------------------------------

    public void setMaxLevel(int max_level) {
        // Like the other counters, any int is accepted and a missing key reads as 0.
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("MAX_LEVEL", max_level);
        editor.commit();
    }

    public int getMaxLevel() {
        return pref.getInt("MAX_LEVEL", 0);
    }

    public void clearMaxLevel() {
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("MAX_LEVEL", 0);
        editor.commit();
    }

    //--- LEVEL ---------------------------------------------------------------------------------------------------------------------------------------------------------

    public void setLevel(int level) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("LEVEL", level);
        editor.commit();
    }

    public int getLevel() {
        return pref.getInt("LEVEL", 0);
    }

    public void clearLevel() {
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("LEVEL", 0);
        editor.commit();
    }

    //--- EARN POINT ---------------------------------------------------------------------------------------------------------------------------------------------------------

    public void setEarnPoint(int earn_point) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("EARN_POINT", earn_point);
        editor.commit();
    }

    public int getEarnPoint() {
        return pref.getInt("EARN_POINT", 0);
    }

    public void clearEarnPoint() {
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("EARN_POINT", 0);
        editor.commit();
    }

    //--- POST ---------------------------------------------------------------------------------------------------------------------------------------------------------

    public void setPost(int post) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("POST", post);
        editor.commit();
    }

    public int getPost() {
        return pref.getInt("POST", 0);
    }

    public void clearPost() {
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("POST", 0);
        editor.commit();
    }

    //--- AVAIL POST ---------------------------------------------------------------------------------------------------------------------------------------------------------

    public void setAvailPost(int avail_post) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("AVAIL_POST", avail_post);
        editor.commit();
    }

    public int getAvailPost() {
        return pref.getInt("AVAIL_POST", 0);
    }

    public void clearAvailPost() {
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("AVAIL_POST", 0);
        editor.commit();
    }

    //--- JOIN ---------------------------------------------------------------------------------------------------------------------------------------------------------

    public void setJoin(int join) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("JOIN", join);
        editor.commit();
    }

    public int getJoin() {
        return pref.getInt("JOIN", 0);
    }

    public void clearJoin() {
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("JOIN", 0);
        editor.commit();
    }

    //----------- Token ---------------------------------------------------------------------------------------------------------------------------------------------------------
    public void setToken(String token) {
        // Passing null to putString removes the key, so getToken then returns the empty default.
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("TOKEN", token);
        editor.commit();
    }

    public String getToken() {
        return pref.getString("TOKEN", "");
    }

    /**
     * Writes an empty string rather than removing the key, which reads the same as a token that
     * was never set.
     */
    public void clearToken() {
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("TOKEN", "");
        editor.commit();
    }

    //--- LAST UPDATED DATE  ---------------------------------------------------------------------------------------------------------------------------------------------------------

    public void setLastUpdatedDate(String date) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("DATE", date);
        editor.commit();
    }

    /**
     * Returns the string exactly as stored; this class neither checks nor parses a date format.
     */
    public String getLastUpdatedDate() {
        return pref.getString("DATE", "");
    }

    public void clearLastUpdatedDate() {
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("DATE", "");
        editor.commit();
    }

    //--- IS FIRST TIME  ---------------------------------------------------------------------------------------------------------------------------------------------------------

    public void setIsFirstTime() {
        // Takes no argument and only ever stores false, marking the first run as over;
        // clearIsFirstTime is the only way here back to true.
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("FIRST_TIME", false);
        editor.commit();
    }

    /**
     * Defaults to true, so a fresh install, or a file emptied by clear_shared_pref, reads as a
     * first run.
     */
    public boolean getIsFirstTime() {
        return pref.getBoolean("FIRST_TIME", true);
    }

    public void clearIsFirstTime() {
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("FIRST_TIME", true);
        editor.commit();
    }

    //--- IS SYNC  ---------------------------------------------------------------------------------------------------------------------------------------------------------

    public void setSync(boolean sync) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("SYNC", sync);
        editor.commit();
    }

    public boolean getSync() {
        // A missing key reads as false, the same value clearSync writes, so the two states cannot
        // be told apart.
        return pref.getBoolean("SYNC", false);
    }

    public void clearSync() {
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("SYNC", false);
        editor.commit();
    }

    //---- Clear All  ---------------------------------------------------------------------------------------------------------------------------------------------------------

    public void clear_shared_pref() {
        // Removes every key in the file, not only the ones named in this class. Afterwards each
        // getter returns its default, so getIsFirstTime gives true and the bonus getters give ""
        // instead of the "0.00" their clear methods write.
        pref.edit().clear().commit();
    }

    //--- BONUS_INTRODUCE ---------------------------------------------------------------------------------------------------------------------------------------------------------

    public void setBonusIntroduce(String bonus) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("BONUS_INTRODUCE", bonus);
        editor.commit();
    }

    public String getBonusIntroduce() {
        // Before any set, this returns the empty string, but after clearBonusIntroduce it returns
        // "0.00". Callers that parse the value as a number must handle both.
        return pref.getString("BONUS_INTRODUCE", "");
    }

    public void clearBonusIntroduce() {
        SharedPreferences.Editor editor = pref.edit();
        // Stores the text "0.00" rather than removing the key; bonus values are kept as strings
        // exactly as passed to the setters.
        editor.putString("BONUS_INTRODUCE", "0.00");
        editor.commit();
    }

    //--- BONUS_LIKE ---------------------------------------------------------------------------------------------------------------------------------------------------------

    public void setBonusLike(String bonus) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("BONUS_LIKE", bonus);
        editor.commit();
    }

    public String getBonusLike() {
        // Same defaults as the other bonus keys: "" when the key is absent, "0.00" after
        // clearBonusLike.
        return pref.getString("BONUS_LIKE", "");
    }

    public void clearBonusLike() {
        SharedPreferences.Editor editor = pref.edit();
        // The reset writes the same string as every other bonus clear, so all four bonus keys read
        // "0.00" after their clears.
        editor.putString("BONUS_LIKE", "0.00");
        editor.commit();
    }

    //--- BONUS_SHARE ---------------------------------------------------------------------------------------------------------------------------------------------------------

    public void setBonusShare(String bonus) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("BONUS_SHARE", bonus);
        editor.commit();
    }

    public String getBonusShare() {
        // Returns the stored text unchanged; this class does no numeric formatting, so "5" and
        // "5.00" are kept and compared as different strings.
        return pref.getString("BONUS_SHARE", "");
    }

    public void clearBonusShare() {
        SharedPreferences.Editor editor = pref.edit();
        // After this call getBonusShare returns "0.00", not the "" it returned before the first
        // set.
        editor.putString("BONUS_SHARE", "0.00");
        editor.commit();
    }

    //--- BONUS_POST ---------------------------------------------------------------------------------------------------------------------------------------------------------

    public void setBonusPost(String bonus) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("BONUS_POST", bonus);
        editor.commit();
    }

    public String getBonusPost() {
        return pref.getString("BONUS_POST", "");
    }

    public void clearBonusPost() {
        SharedPreferences.Editor editor = pref.edit();
        // Matches the other bonus resets. A later clear_shared_pref still removes the key, so
        // getBonusPost goes back to "".
        editor.putString("BONUS_POST", "0.00");
        editor.commit();
    }
}
