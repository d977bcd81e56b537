/*
 * Tests the DAO helper and its schema on Robolectric's SQLite: a fresh install at version 7 with
 * eight tables, an upgrade from a hand-made version 1 file that must end with the same columns and
 * keep its rows, and the counts that create, update, getMaxId and clear return. schema() reads
 * table and column names straight from SQLite through DAO.txn, so two databases can be compared
 * whole.
 */
package com.app.spacebarlk.sidadiya.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.app.spacebarlk.sidadiya.AppTest;
import com.app.spacebarlk.sidadiya.model.BannerDAO;
import com.app.spacebarlk.sidadiya.model.NotificationDAO;
import com.app.spacebarlk.sidadiya.model.PostDAO;
import com.app.spacebarlk.sidadiya.model.UserDAO;
import com.google.gson.Gson;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public class DatabaseTest extends AppTest {

    private static final Gson GSON = new Gson();

    /** Each app table with its columns (lower case), as the open database has them. */
    private static Map<String, Set<String>> schema() {
        // A sorted map and sorted sets, so equality ignores the order in which SQLite lists tables
        // and columns.
        Map<String, Set<String>> out = new TreeMap<>();
        try (Cursor t = DAO.txn.rawQuery(
                "SELECT name FROM sqlite_master WHERE type='table' AND name LIKE '%DAO'", null)) {
            while (t.moveToNext()) {
                Set<String> columns = new TreeSet<>();
                try (Cursor c = DAO.txn.rawQuery("PRAGMA table_info(" + t.getString(0) + ")", null)) {
                    while (c.moveToNext()) {
                        columns.add(c.getString(1).toLowerCase());
                    }
                }
                out.put(t.getString(0), columns);
            }
        }
        return out;
    }

    /**
     * Stores the row through DAO, reads it back by id with every column, and refuses it a second
     * time (the tables onUpgrade makes have no primary key: only DAO.create's check stops it).
     */
    @SuppressWarnings("unchecked")
    private static <T> void storesAndReads(T row, int id) {
        Class<T> type = (Class<T>) row.getClass();
        // create returns the number of rows written, 1 here.
        assertEquals(1, DAO.create(row, type));
        // Compared as Gson JSON, so every field, including ones a version 1 table lacked, must
        // survive the round trip.
        assertEquals(GSON.toJson(row), GSON.toJson(DAO.getById(id, type)));
        assertEquals(0, DAO.create(row, type));
        // Exactly one row for the id afterwards, so the refused create wrote nothing.
        assertEquals(1, DAO.getAllByIntProperty("id", id, type).size());
    }

    private static BannerDAO banner(int id, String title) {
        // Gson reads this loose JSON (unquoted keys, single quotes); all other banner fields keep
        // their defaults.
        return GSON.fromJson("{id:" + id + ",title:'" + title + "'}", BannerDAO.class);
    }

    @Test
    public void freshInstallCreatesEveryTableAtVersion7() {
        // SQLite's user_version, which the open helper sets.
        assertEquals(7, DAO.txn.getVersion());
        assertEquals(new TreeSet<>(Arrays.asList("BannerDAO", "CategoryDAO", "NotificationDAO",
                "PackageDAO", "PostDAO", "ShareDAO", "SubCategoryDAO", "UserDAO")), schema().keySet());
    }

    @Test
    public void upgradeFromVersion1GivesTheFreshTablesAndStoresRows() {
        // Taken first, from the fresh install, as the target the upgraded file must match.
        Map<String, Set<String>> fresh = schema();
        // Releases the open helper so the database file can be deleted and rebuilt before DAO.init
        // opens it again.
        OpenHelperManager.releaseHelper();
        Application app = RuntimeEnvironment.getApplication();
        app.deleteDatabase("spacebarlk_sidadiya.db");
        // Builds five of the version 1 tables by hand; the other tables and every newer column
        // must come from the upgrade.
        SQLiteDatabase v1 = app.openOrCreateDatabase("spacebarlk_sidadiya.db", 0, null);
        v1.execSQL("CREATE TABLE UserDAO (id INTEGER PRIMARY KEY, first_name VARCHAR, "
                + "last_name VARCHAR, bio VARCHAR, phone VARCHAR, profile VARCHAR, package_id INTEGER)");
        v1.execSQL("CREATE TABLE PackageDAO (id INTEGER PRIMARY KEY, name VARCHAR, rate DOUBLE)");
        v1.execSQL("CREATE TABLE CategoryDAO (id INTEGER PRIMARY KEY, name VARCHAR)");
        v1.execSQL("CREATE TABLE SubCategoryDAO (id INTEGER PRIMARY KEY, cat_id INTEGER, name VARCHAR)");
        v1.execSQL("CREATE TABLE ShareDAO (id INTEGER PRIMARY KEY, post_id INTEGER)");
        // One row written before the upgrade, read back after it.
        v1.execSQL("INSERT INTO UserDAO (id, first_name) VALUES (1, 'Demo')");
        // Marked version 1, so opening at version 7 runs the upgrade from 1.
        v1.setVersion(1);
        v1.close();

        DAO.init(app);

        assertEquals(7, DAO.txn.getVersion());
        assertEquals(fresh, schema());
        assertEquals("Demo", DAO.getById(1, UserDAO.class).getFirst_name());
        // dob and registered, columns the version 1 UserDAO table did not have, must be stored and
        // read back.
        storesAndReads(GSON.fromJson("{id:2,first_name:'Nimal',package_id:2,dob:'1990-05-17',"
                + "registered:'2019-01-02'}", UserDAO.class), 2);
        storesAndReads(new PostDAO(7, "Car", "Vehicles", "Cars", "SD1001", "A red car", 1500000.5,
                25, true, true, false, 10, 3, 4, 2, 0, "Colombo", "yt1", "t.jpg", "https://i/1.jpg",
                "https://i/2.jpg", "3.jpg", "4.jpg", "5.jpg", "0771234567", "2 hours ago", "demo"), 7);
        storesAndReads(GSON.fromJson("{id:3,title:'Sale',brief_content:'b',full_content:'f',"
                + "image:'i.png',draft:1,status:'1',created_at:'c',updated_at:'u'}", BannerDAO.class), 3);
        storesAndReads(GSON.fromJson("{id:4,title:'Hi',content:'c',full_content:'f',posted_by:'p',"
                + "created_at:'c',updated_at:'u',read:true}", NotificationDAO.class), 4);
    }

    @Test
    public void updateMaxIdAndClear() {
        // Zero on an empty table.
        assertEquals(0, DAO.getMaxId(BannerDAO.class));
        assertEquals(1, DAO.create(banner(3, "a"), BannerDAO.class));
        assertEquals(1, DAO.create(banner(12, "b"), BannerDAO.class));
        // The largest id, 12, not the row count, 2.
        assertEquals(12, DAO.getMaxId(BannerDAO.class));

        // Updating an id with no row changes nothing and returns 0.
        assertEquals(0, DAO.update(banner(5, "missing"), BannerDAO.class));
        assertEquals(1, DAO.update(banner(3, "changed"), BannerDAO.class));
        assertEquals("changed", DAO.getById(3, BannerDAO.class).title);
        assertEquals(2, DAO.getAll(BannerDAO.class).size());

        assertTrue(DAO.clear(BannerDAO.class));
        assertTrue(DAO.getAll(BannerDAO.class).isEmpty());
    }
}
