package com.app.spacebarlk.sidadiya.db;

import android.content.Context;

import java.io.File;
import java.io.IOException;

/**
 * Prepares the place of the app's database before DatabaseHelper opens it. No prepackaged
 * database ships with the app: DatabaseHelper.onCreate makes the tables, so this class neither
 * makes tables nor opens the file.
 */
public class DatabaseInitializer {

    private final File databaseDir;

    public DatabaseInitializer(Context context) {
        databaseDir = context.getDatabasePath("placeholder").getParentFile();
    }

    /**
     * Makes the databases folder when it is missing.
     */
    public void createDatabase() throws IOException {
        if (!databaseDir.isDirectory() && !databaseDir.mkdirs()) {
            throw new IOException("Can't create " + databaseDir);
        }
    }

    /**
     * Nothing stays open between createDatabase and close.
     */
    public void close() {
    }
}
