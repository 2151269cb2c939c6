package database;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Shares one open database among its users: getDatabase opens it for the first user, and the
 * release of the last user closes it. Each getDatabase is paired with one release.
 */
public class DatabaseHolder {
    private final SQLiteOpenHelper helper;
    private SQLiteDatabase database;
    private int users;

    public DatabaseHolder(SQLiteOpenHelper helper) {
        this.helper = helper;
    }

    public synchronized SQLiteDatabase getDatabase() {
        if (database == null || !database.isOpen()) {
            database = helper.getWritableDatabase();
        }
        users++;
        return database;
    }

    public synchronized void release() {
        if (users > 0 && --users == 0 && database != null) {
            database.close();
            database = null;
        }
    }
}
