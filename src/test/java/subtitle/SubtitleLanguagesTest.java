package subtitle;

import static org.junit.Assert.assertEquals;

import com.lb.country.Language;
import com.prisario.mediaplayer.subtitle.download.SubtitleRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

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

    /** French and German chosen for the subtitle search reach the service as its ids "fre" and "ger". */
    @Test
    public void chosenLanguagesAreSearchedUnderTheServiceIds() {
        AppContext.getInstance().init(RuntimeEnvironment.getApplication());
        List<Language> chosen = new ArrayList<>();
        for (String code : new String[]{"fr", "de", "en"}) {
            Language language = new Language();
            language.setCode(code);
            language.setName(code);
            chosen.add(language);
        }
        SubtitleLanguages.saveLanguages(chosen);
        Object[] query = new SubtitleRequest().setLanguages(SubtitleLanguages.getLanguages()).getFallbackQuery();
        assertEquals("fre,ger,eng", ((Map<?, ?>) query[0]).get("sublanguageid"));
    }
}
