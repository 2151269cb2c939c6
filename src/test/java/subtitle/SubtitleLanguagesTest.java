/*
 * Covers SubtitleLanguages persistence and the subtitle search path. The first two tests store
 * language lists and check what getLanguages returns and how SubtitleRequest turns the codes into
 * the service's ids. The third runs a local HTTP server that answers XML-RPC LogIn and
 * SearchSubtitles calls and points the client at it through the subtitle.server.url system
 * property. It then waits for a SubtitleSearchEvent on the EventBus. The server answers the first
 * search with no data and later ones with one subtitle, so a single result shows that the fallback
 * query ran.
 */
package subtitle;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import bus.EventBus;
import bus.Subscribe;

import com.lb.country.Language;
import com.prisario.mediaplayer.subtitle.download.SubtitleInfo;
import com.prisario.mediaplayer.subtitle.download.SubtitleRequest;
import com.sun.net.httpserver.HttpServer;

import event.SubtitleSearchEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import app.scan.MusicPlayJobTest;
import util.AppContext;

@RunWith(RobolectricTestRunner.class)
public class SubtitleLanguagesTest {

    /**
     * Joins the codes with single spaces and trims the end; an empty list gives an empty string.
     */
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
        // With nothing saved, the device locale in this environment gives en.
        assertEquals("en", codes(chosen));
        // The language dialog adds to the list it is handed.
        Language french = new Language();
        french.setCode("fr");
        french.setName("French");
        // Inserting at the front makes the saved order fr then en.
        chosen.add(0, french);
        SubtitleLanguages.saveLanguages(chosen);
        assertEquals("fr en", codes(SubtitleLanguages.getLanguages()));

        // Saving an empty list counts as nothing saved, so the device language comes back.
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
        // The first element of the fallback query is a map whose sublanguageid joins the service
        // ids with commas, in the saved order.
        assertEquals("fre,ger,eng", ((Map<?, ?>) query[0]).get("sublanguageid"));
    }

    /** A search whose first query finds no subtitle falls back to the name query and shows what that finds. */
    @Test
    public void searchFallsBackToTheNameQueryWhenTheFirstFindsNothing() throws Exception {
        AppContext.getInstance().init(RuntimeEnvironment.getApplication());
        MusicPlayJobTest.reset(SubtitleHttpClient.class, "client");
        AtomicInteger searches = new AtomicInteger();
        // Port 0 lets the system pick a free port, which is read back through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // Every reply carries status 200 OK; only the other members depend on the method
            // called.
            String members = "<member><name>status</name><value>200 OK</value></member>";
            // The method is recognised by its name inside the methodName element of the request
            // body.
            if (body.contains(">LogIn<")) {
                members += "<member><name>token</name><value>t</value></member>";
            } else if (body.contains(">SearchSubtitles<")) {
                // The first search gets null here and later ones get one subtitle struct.
                String subtitle = searches.incrementAndGet() == 1 ? null : "<value><struct>"
                        + "<member><name>IDSubtitleFile</name><value>1</value></member>"
                        + "<member><name>SubFileName</name><value>movie.srt</value></member>"
                        + "<member><name>SubEncoding</name><value>UTF-8</value></member>"
                        + "<member><name>SubFormat</name><value>srt</value></member>"
                        + "<member><name>ISO639</name><value>en</value></member>"
                        + "<member><name>LanguageName</name><value>English</value></member>"
                        + "<member><name>SubSize</name><value>100</value></member>"
                        + "<member><name>SubDownloadLink</name><value>http://127.0.0.1/1.gz</value></member>"
                        + "</struct></value>";
                // data is either boolean 0, meaning nothing found, or an array holding the
                // subtitle struct.
                members += "<member><name>data</name><value>" + (subtitle == null ? "<boolean>0</boolean>"
                        : "<array><data>" + subtitle + "</data></array>") + "</value></member>";
            }
            byte[] reply = ("<?xml version=\"1.0\"?><methodResponse><params><param><value><struct>" + members
                    + "</struct></value></param></params></methodResponse>").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/xml");
            // The declared length matches the reply bytes exactly.
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        // setProperty returns the earlier value, which the finally block puts back.
        String oldUrl = System.setProperty("subtitle.server.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/xml-rpc");
        AtomicReference<List<SubtitleInfo>> found = new AtomicReference<>();
        // The @Subscribe method stores the results list, and a non-null value ends the wait below.
        Object subscriber = new Object() {
            @Subscribe
            public void onSearch(SubtitleSearchEvent event) {
                found.set(event.getResults());
            }
        };
        EventBus.getDefault().register(subscriber);
        try {
            SubtitleDownloader.searchSubtitles(new SubtitleRequest().setSearchText("movie").setSource("test"));
            // Waits up to 200 rounds of 50 ms, about 10 seconds, idling the main looper so
            // main-thread delivery can happen.
            for (int i = 0; i < 200 && found.get() == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // Exactly one result means the second search, the fallback, supplied it.
            assertEquals(1, found.get().size());
            assertEquals("movie.srt", found.get().get(0).getFileName());
        } finally {
            // Runs even when an assert fails, so the subscriber, the property and the server do
            // not carry into other tests.
            EventBus.getDefault().unregister(subscriber);
            System.setProperty("subtitle.server.url", oldUrl);
            server.stop(0);
        }
    }
}
