/*
 * Opens a prebuilt SQLite database shipped in the app assets instead of building one: before
 * either getter hands out a database, the asset is copied to the app's database path if no file
 * exists there yet. onCreate and onUpgrade do nothing, so schema and data come entirely from the
 * bundled file at version 1.
 */
package country;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import util.IoUtils;
import util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class CountryDatabaseHelper extends SQLiteOpenHelper {
    private Context context;

    public CountryDatabaseHelper(Context context) {
        super(context, "country_v2.db", null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    // Copies the bundled database from the assets on first use
    private boolean ensureDatabaseCopied() {
        File databaseFile = context.getDatabasePath("country_v2.db");
        // Only a missing file triggers a copy; an existing file is reused as it is.
        if (!databaseFile.exists()) {
            InputStream is = null;
            FileOutputStream fos = null;
            try {
                is = context.getAssets().open("country_v2.db");
                databaseFile.getParentFile().mkdirs();
                fos = new FileOutputStream(databaseFile);
                IoUtils.copy(is, fos, null, null);
            } catch (Exception e) {
                Logger.error("CountryDBHelper", e);
                IoUtils.close(fos);
                // The partly written file is deleted so the next call finds it missing and retries
                // the copy rather than opening a truncated database.
                databaseFile.delete();
                return false;
            } finally {
                IoUtils.close(is);
                IoUtils.close(fos);
            }
        }
        return true;
    }

    @Override
    public SQLiteDatabase getReadableDatabase() {
        // Callers get null, not an exception, when the copy failed.
        if (!ensureDatabaseCopied()) {
            return null;
        }
        return super.getReadableDatabase();
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        if (!ensureDatabaseCopied()) {
            return null;
        }
        return super.getWritableDatabase();
    }

}
