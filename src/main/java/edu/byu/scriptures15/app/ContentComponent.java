package edu.byu.scriptures15.app;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

/**
 * The ContentComponent class represents a piece of content data, backed by its
 * own database in the component's directory.
 */
public class ContentComponent {
    protected String        path;
    protected String        description;
    private SQLiteDatabase  database;
    private static final String DATABASE_NAME = "content.db";

    /**
     * Leaves the component empty; subclasses set the path and description
     * themselves.
     */
    public ContentComponent() {
        database = null;
        description = null;
        path = null;
    }

    /**
     * Builds the directory from the application root, which ends in a slash, so "core" becomes
     * ".../sci/core". The database file is content.db inside that directory.
     */
    public ContentComponent(SciApplication app, String aPath, String aDescription) {
        this.path = app.getAppRootDir() + aPath;
        this.description = aDescription;
        String dbPath = this.path + "/" + DATABASE_NAME;

        try {
            // No create flag is passed, so a missing file fails to open. Any failure leaves
            // database null, and isValid then reports false.
            database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        } catch (Exception ex) {
            Log.d(SciApplication.LOG_TAG, "Unable to open database " + dbPath + ": " + ex);
            database = null;
        }
    }

    public SQLiteDatabase getDatabase() { return this.database; }
    public String getDescription() { return this.description; }
    public String getPath() { return this.path; }

    public boolean isValid() {
        if (database == null)
            return false;

        return database.isOpen();
    }
}
