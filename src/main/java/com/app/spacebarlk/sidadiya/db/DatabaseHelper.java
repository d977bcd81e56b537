/*
 * ORMLite SQLite open helper for one database file at schema version 7. Construction first runs
 * DatabaseInitializer.createDatabase and closes it. When the database is opened, the framework
 * calls onCreate for a new file, which builds all eight model tables, or onUpgrade for an older
 * version, which replays SQL migrations one version step at a time. DAO gets its per-class Dao
 * objects and table clearing through getgdao and clearTable.
 */
package com.app.spacebarlk.sidadiya.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.app.spacebarlk.sidadiya.model.BannerDAO;
import com.app.spacebarlk.sidadiya.model.CategoryDAO;
import com.app.spacebarlk.sidadiya.model.NotificationDAO;
import com.app.spacebarlk.sidadiya.model.PackageDAO;
import com.app.spacebarlk.sidadiya.model.PostDAO;
import com.app.spacebarlk.sidadiya.model.ShareDAO;
import com.app.spacebarlk.sidadiya.model.SubCategoryDAO;
import com.app.spacebarlk.sidadiya.model.UserDAO;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.io.IOException;
import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME ="spacebarlk_sidadiya.db";
    /**
     * Each step from version N to N+1 is case N in onUpgrade, so raising this to 8 also needs a
     * case 7.
     */
    private static final int DATABASE_VERSION = 7;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

        // Runs before the database is opened; an IOException is only printed, so construction
        // still succeeds.
        DatabaseInitializer databaseInitializer = new  DatabaseInitializer(context);
        try {
            databaseInitializer.createDatabase();
            databaseInitializer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        try {
            Log.i(DatabaseHelper.class.getName(), "onCreate");
            // A new install gets every table straight from the model classes at the current
            // version, so onUpgrade never runs for it. Any failure is rethrown and aborts the
            // open.
            TableUtils.createTable(connectionSource, UserDAO.class);
            TableUtils.createTable(connectionSource, PackageDAO.class);
            TableUtils.createTable(connectionSource, CategoryDAO.class);
            TableUtils.createTable(connectionSource, SubCategoryDAO.class);
            TableUtils.createTable(connectionSource, ShareDAO.class);
            TableUtils.createTable(connectionSource, PostDAO.class);
            TableUtils.createTable(connectionSource, BannerDAO.class);
            TableUtils.createTable(connectionSource, NotificationDAO.class);


        } catch (SQLException e) {
            Log.e(DatabaseHelper.class.getName(), "Can't create database", e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int Old_DB_VERSION, int New_DB_VERSION) {
        try{

            Log.i(DatabaseHelper.class.getName(), "onUpgrade");

            // Case i moves the schema from version i to i+1. For example, old 3 and new 7 runs
            // cases 3, 4, 5 and 6 in that order, and a version with no case is passed over.
            for (int i =  Old_DB_VERSION ; i< New_DB_VERSION ; i++)
            {
                switch (i)
                {
                    case 1:

                        sqLiteDatabase.execSQL("ALTER TABLE UserDAO ADD COLUMN dob VARCHAR");

                        break;

                    case 2:

                        sqLiteDatabase.execSQL("CREATE TABLE PostDAO (id INTEGER," +
                                "title VARCHAR, category VARCHAR, subcategory VARCHAR, " +
                                "user_code VARCHAR, description VARCHAR, price DOUBLE, share_point INTEGER, " +
                                "isshare SMALLINT, isLike SMALLINT, isShared SMALLINT," +
                                "max_shares INTEGER, current_shares INTEGER, likes INTEGER, shares INTEGER, " +
                                "location VARCHAR, youtube VARCHAR, thumbnail VARCHAR, " +
                                "image_1 VARCHAR,image_2 INTEGER, image_3 VARCHAR, image_4 VARCHAR, " +
                                "image_5 VARCHAR, contact VARCHAR,timestamp VARCHAR, posted_by VARCHAR)");

                        break;

                    case 3:
                        // Adds columns to tables created in earlier steps or by onCreate, so these
                        // steps depend on running in ascending order.
                        sqLiteDatabase.execSQL("ALTER TABLE PostDAO ADD COLUMN type INTEGER");
                        sqLiteDatabase.execSQL("ALTER TABLE UserDAO ADD COLUMN registered VARCHAR");

                        break;

                    case 4:
                        sqLiteDatabase.execSQL("CREATE TABLE BannerDAO (id INTEGER," +
                                "title VARCHAR, brief_content VARCHAR, full_content VARCHAR, " +
                                "image VARCHAR, draft INTEGER, " +
                                "status VARCHAR, created_at VARCHAR, updated_at VARCHAR)");

                        break;

                    case 5:
                        sqLiteDatabase.execSQL("CREATE TABLE NotificationDAO (id INTEGER, " +
                                "title VARCHAR, content VARCHAR, posted_by VARCHAR, " +
                                "created_at VARCHAR, updated_at VARCHAR, read SMALLINT)");

                        break;

                    case 6:
                        sqLiteDatabase.execSQL("ALTER TABLE PackageDAO ADD COLUMN description VARCHAR");
                        sqLiteDatabase.execSQL("ALTER TABLE PackageDAO ADD COLUMN status INTEGER");
                        // Relies on the NotificationDAO table made by case 5 or by onCreate.
                        sqLiteDatabase.execSQL("ALTER TABLE NotificationDAO ADD COLUMN full_content VARCHAR");

                        break;
                }
            }

        } catch (Exception e) {
            // A failed migration is rethrown, so opening the database fails instead of continuing.
            Log.e(DatabaseHelper.class.getName(), "Can't update databases", e);
            throw new RuntimeException(e);
        }
    }


    public <T> Dao<T, String> getgdao(Class<T> genericClass) throws SQLException {
        // DaoManager.createDao binds the class to this helper's connection source; ORMLite reuses
        // a cached Dao for each class.
        return DaoManager.createDao(getConnectionSource(), genericClass);
    }

    // call the TableUtils.clearTable()
    public <T> boolean  clearTable(Class<T> class_d) {
        try {
            // Deletes all rows and keeps the table; this returns true on success and false on
            // SQLException.
            TableUtils.clearTable(getConnectionSource(),class_d);
            return  true;
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return false;
    }
}
