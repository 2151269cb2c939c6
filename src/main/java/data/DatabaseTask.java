package data;

import android.database.sqlite.SQLiteDatabase;

/**
 * One unit of work on the video media database, run by MediaRepository.execute.
 */
public interface DatabaseTask<T> {

    boolean isReadOnly();

    T execute(SQLiteDatabase db);
}
