/*
 * Looks up country names and language entries in the bundled country database through one lazily
 * created shared repository. Each query borrows the database from DatabaseHolder, reads a cursor,
 * and in a finally block closes the cursor and calls release, so every lookup pairs one
 * getDatabase with one release even when the query throws. Errors are only logged and the method
 * falls back to its default: the caller's value, or an empty or partial list.
 */
package country;

import android.content.Context;
import android.database.Cursor;

import com.lb.country.Language;

import database.DatabaseHolder;

import util.IoUtils;
import util.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CountryRepository {
    private final DatabaseHolder database;
    private static volatile CountryRepository instance;

    private CountryRepository(Context context) {
        database = new DatabaseHolder(new CountryDatabaseHelper(context));
    }

    public static CountryRepository getInstance(Context context) {
        if (instance == null) {
            synchronized (CountryRepository.class) {
                if (instance == null) {
                    // The application context is stored so the singleton does not keep an activity
                    // alive for the life of the process.
                    instance = new CountryRepository(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public String getCountryName(String locale, String defValue) {
        String country = defValue;

        if (null != locale) {
            // Lowercased with the ROOT locale so the device language cannot change the result;
            // "DE" is compared as "de" against both the iso2 and iso3 columns.
            locale = locale.toLowerCase(Locale.ROOT);
        }

        Cursor cursor = null;
        try {
            cursor = database.getDatabase().query("country", new String[]{"country"}, "iso2 = ? or iso3 = ?",
                    new String[]{locale, locale}, null, null, null);
            // Only the first matching row is used; with no match, country keeps defValue.
            if (null != cursor && cursor.moveToFirst()) {
                country = cursor.getString(0);// name
            }
        } catch (Exception e) {
            Logger.error("CountryHelper", e);
        } finally {
            IoUtils.close(cursor);
            database.release();
        }
        return country;
    }

    public List<Language> getLanguages() {
        List<Language> languageList = new ArrayList<>();

        Cursor cursor = null;
        try {
            cursor = database.getDatabase().query("language", new String[]{"name", "code"}, null, null, null, null,
                    null);
            if (null != cursor) {
                while (cursor.moveToNext()) {
                    Language language = new Language();
                    language.setName(cursor.getString(0));
                    language.setCode(cursor.getString(1));
                    languageList.add(language);
                }
            }
            // If reading a row throws, the languages added so far are still returned by the
            // fallback after the catch.
            return languageList;
        } catch (Exception e) {
            Logger.error("CountryHelper", e);
        } finally {
            IoUtils.close(cursor);
            database.release();
        }
        return languageList;
    }

    public Language getLanguageByCode(String code, Language defValue) {

        Language language = defValue;
        List<Language> languageList = new ArrayList<>();

        Cursor cursor = null;
        try {
            cursor = database.getDatabase()
                    .query("language", new String[]{"name"}, "code = ?", new String[]{code}, null, null, null);
            // The code is set from the argument rather than read back, since the query selects
            // only the name column.
            if (null != cursor && cursor.moveToFirst()) {
                Language found = new Language();
                found.setName(cursor.getString(0));
                found.setCode(code);
                return found;
            }
        } catch (Exception e) {
            Logger.error("CountryHelper", e);
        } finally {
            IoUtils.close(cursor);
            database.release();
        }

        return language;
    }
}
