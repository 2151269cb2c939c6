package event;

import com.lb.country.Language;

import java.util.List;

/**
 * Carries the subtitle search languages that the user chose.
 */
public class LanguageChangeEvent {
    private final List<Language> languages;

    public LanguageChangeEvent(List<Language> languages) {
        this.languages = languages;
    }

    public List<Language> getLanguages() {
        return this.languages;
    }
}
