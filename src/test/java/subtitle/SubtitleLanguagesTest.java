package subtitle;

import static org.junit.Assert.assertEquals;

import com.lb.country.Language;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import util.AppContext;

@RunWith(RobolectricTestRunner.class)
public class SubtitleLanguagesTest {

    private static String codes(List<Language> languages) {
        StringBuilder builder = new StringBuilder();
        for (Language language : languages) builder.append(language.getCode()).append(' ');
        return builder.toString().trim();
    }

    /** The subtitle search languages: the saved choice comes back in order; none saved gives the device's. */
    @Test
    public void savedLanguagesComeBackInOrderAndNoneSavedGivesTheDeviceLanguage() {
        AppContext.getInstance().init(RuntimeEnvironment.getApplication());
        List<Language> chosen = SubtitleLanguages.getLanguages();
        assertEquals("en", codes(chosen));
        // The language dialog adds to the list it is handed.
        Language french = new Language();
        french.setCode("fr");
        french.setName("French");
        chosen.add(0, french);
        SubtitleLanguages.saveLanguages(chosen);
        assertEquals("fr en", codes(SubtitleLanguages.getLanguages()));

        SubtitleLanguages.saveLanguages(new ArrayList<Language>());
        assertEquals("en", codes(SubtitleLanguages.getLanguages()));
    }
}
