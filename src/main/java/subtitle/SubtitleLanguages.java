/*
 * Reads and writes the user's chosen subtitle languages in app settings, stored as code,name pairs
 * joined by ";". When nothing is stored, the list is the device language looked up in the country
 * repository. When stored text yields no valid pair, the list is Language.getDefault().
 * saveLanguages writes the same format that getLanguages parses.
 */
package subtitle;

import android.text.TextUtils;

import com.lb.country.Language;

import util.ArrayUtils;
import util.AppContext;
import util.ListUtils;

import country.CountryRepository;

import settings.AppSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SubtitleLanguages {

    /**
     * Returns the default locale's language code lowercased, or null if reading the locale throws.
     */
    private static String getDeviceLanguageCode() {
        try {
            Locale locale = Locale.getDefault();
            return locale.getLanguage().toLowerCase(locale);
        } catch (Exception e) {
            return null;
        }
    }

    public static List<Language> getDefaultLanguages() {
        return CountryRepository.getInstance(AppContext.getInstance().getContext()).getLanguages();
    }

    public static List<Language> getLanguages() {
        // An empty or null setting falls back to the device language, with Language.getDefault()
        // passed as the lookup's fallback.
        String languages = AppSettings.getInstance().getSubtitleLanguages();
        if (TextUtils.isEmpty(languages)) {
            return ListUtils.singletonList(CountryRepository.getInstance(AppContext.getInstance().getContext()).getLanguageByCode(getDeviceLanguageCode(), Language.getDefault()));
        }
        // Stored as "code,name" pairs separated by ';'
        List<Language> languageList = new ArrayList<>();
        String[] keyValues = languages.split(";");
        if (ArrayUtils.size(keyValues) > 0) {
            for (String keyValue : keyValues) {
                String[] values = keyValue.split(",");
                // Pairs without exactly one comma are skipped; for example, "en,English;fr" yields
                // only English.
                if (ArrayUtils.size(values) == 2) {
                    Language language = new Language();
                    language.setCode(values[0]);
                    language.setName(values[1]);
                    languageList.add(language);
                }
            }
        }
        // Guarantees that the returned list is never empty.
        if (languageList.isEmpty()) {
            languageList.add(Language.getDefault());
        }
        return languageList;
    }

    /**
     * An empty list stores an empty string, which getLanguages then treats as unset and answers
     * with the device language.
     */
    public static void saveLanguages(List<Language> list) {
        StringBuilder languagesBuilder = new StringBuilder();
        int count = ListUtils.size(list);
        for (int i = 0; i < count; i++) {
            Language language = list.get(i);
            languagesBuilder.append(language.getCode());
            languagesBuilder.append(",");
            languagesBuilder.append(language.getName());
            if (i < count - 1) {
                languagesBuilder.append(";");
            }
        }
        AppSettings.getInstance().setSubtitleLanguages(languagesBuilder.toString());
    }

}
