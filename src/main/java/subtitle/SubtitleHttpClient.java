/*
 * Talks to an XML-RPC subtitle service and downloads subtitle files over plain HTTP. All searches
 * share one lazily built client and one session token. acquireSession counts a search in and logs
 * in only when no token is held, and the search's finally block counts it out, logging out when
 * the count reaches zero. A search sends the primary query first and sends the fallback query only
 * when the first yields nothing. A download gunzips the file and re-encodes it to UTF-8 in a temp
 * file, then renames it into place.
 */
package subtitle;

import android.text.TextUtils;
import android.util.Log;

import com.prisario.mediaplayer.subtitle.download.SubtitleInfo;
import com.prisario.mediaplayer.subtitle.download.SubtitleRequest;

import util.AppContext;
import util.IoUtils;
import util.Logger;
import util.NetworkUtil;
import util.PathUtils;

import language.LanguageCodes;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPInputStream;

import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;

class SubtitleHttpClient {
    /**
     * Number of searches currently using the shared session; it is changed only while holding the
     * class lock.
     */
    private static final AtomicInteger activeRequests = new AtomicInteger();
    /**
     * Session token returned by LogIn; null means logged out, and it is shared by every search in
     * progress.
     */
    private static volatile String token;
    private static volatile XmlRpcClient client;

    /**
     * Returns the absolute path of the saved subtitle, or null on any failure; nothing is
     * downloaded when the file name fails the check.
     */
    public static String downloadFile(SubtitleInfo info, String basePath) {
        HttpURLConnection conn = null;
        BufferedReader reader = null;
        BufferedWriter writer = null;
        try {
            // Rejecting names with path segments keeps both the temp file and the final file
            // directly inside basePath.
            if (!isPlainFileName(info.getFileName())) {
                return null;
            }
            URL url = new URL(info.getDownloadLink());
            conn = (HttpURLConnection) url.openConnection();
            // Allows 10 seconds to connect and 20 seconds between reads.
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(20 * 1000);
            conn.connect();
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            String encoding = info.getEncoding();
            // When the service gives no encoding, the body is decoded as UTF-8.
            if (encoding == null) {
                encoding = "utf-8";
            }
            // The download is gzip-compressed; it is re-encoded as UTF-8 into a temp file first
            reader = new BufferedReader(new InputStreamReader(new GZIPInputStream(conn.getInputStream()), encoding));
            // Writing to a temp file first means a partial download never replaces an existing
            // subtitle.
            File tempFile = new File(basePath, info.getFileName() + ".tmp");
            PathUtils.prepareFile(tempFile.getPath(), true);
            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(tempFile), "utf-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine strips the original terminators, so every line, including the last, is
                // written with CRLF.
                writer.write(line + "\r\n");
            }
            writer.flush();
            // An empty result is not promoted to the destination file, and the method falls
            // through to return null.
            if (tempFile.length() > 0) {
                File destFile = new File(basePath, info.getFileName());
                // The old file is deleted first because File.renameTo is not guaranteed to replace
                // an existing target.
                if (destFile.exists()) {
                    destFile.delete();
                }
                if (tempFile.renameTo(destFile)) {
                    return destFile.getAbsolutePath();
                }
            }
        } catch (Exception e) {
            Logger.e("SubtitleHttpClient", e);
        } finally {
            IoUtils.close(reader);
            IoUtils.close(writer);
            if (conn != null) {
                conn.disconnect();
            }
        }
        // Reached on an exception, an empty download or a failed rename.
        return null;
    }

    /**
     * For example, "movie.srt" passes, while "sub/movie.srt" and "../movie.srt" fail because
     * File.getName returns only the last segment.
     */
    private static boolean isPlainFileName(String name) {
        return name != null && !name.isEmpty() && !".".equals(name) && !"..".equals(name)
                && new File(name).getName().equals(name);
    }

    /**
     * Uses double-checked locking on the volatile field, and the config is completed before the
     * client is published. The userAgent from the first call is kept, and later calls' userAgent
     * values are ignored.
     */
    private static XmlRpcClient getClient(String userAgent) {
        if (client == null) {
            synchronized (SubtitleHttpClient.class) {
                if (client == null) {
                    XmlRpcClient newClient = new XmlRpcClient();
                    XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
                    try {
                        // The server URL can be overridden through the "subtitle.server.url"
                        // system property.
                        config.setServerURL(new URL(System.getProperty("subtitle.server.url", "https://api.opensubtitles.org/xml-rpc")));
                        config.setUserAgent(userAgent);
                        // Gzip is off only for the XML-RPC transport; downloaded subtitle files
                        // are still gunzipped separately in downloadFile.
                        config.setGzipCompressing(false);
                        config.setGzipRequesting(false);
                    } catch (Exception e) {
                        Logger.e("SubtitleHttpClient", e);
                    }
                    newClient.setConfig(config);
                    client = newClient;
                }
            }
        }
        return client;
    }

    /**
     * Returns true without any network call while a token is held; otherwise it calls LogIn and
     * stores the new token.
     */
    public static boolean login(String userAgent) {
        if (token == null) {
            if (Logger.DEBUG) {
                Log.e("SubtitleHttpClient", "login");
            }
            // LogIn arguments are, in order, empty user name, empty password, language "en" and
            // the user agent.
            Object[] params = new Object[]{"", "", "en", userAgent};
            try {
                HashMap<?, ?> result = (HashMap) getClient(userAgent).execute(
                        "LogIn", params);
                if (Logger.DEBUG) {
                    Log.e("SubtitleHttpClient", "login result:" + result.get("status"));
                }
                String status = (String) result.get("status");
                // The token is stored only when the status is exactly "200 OK" and the token is
                // non-empty; every other outcome returns false.
                if ("200 OK".equals(status)) {
                    String newToken = (String) result.get("token");
                    if (!TextUtils.isEmpty(newToken)) {
                        token = newToken;
                        return true;
                    }
                }
            } catch (Exception e) {
                Logger.e("SubtitleHttpClient", e);
            }
            return false;
        }
        return true;
    }

    /**
     * Always returns true, even when the remote LogOut call throws.
     */
    public static boolean logout(String userAgent) {
        if (token != null) {
            if (Logger.DEBUG) {
                Log.e("SubtitleHttpClient", "logout");
            }
            Object[] params = new Object[]{token};
            // Clearing the token before the remote call means a failed LogOut still leaves no
            // local session, so the next login starts a fresh one.
            token = null;
            try {
                getClient(userAgent).execute("LogOut", params);
            } catch (Exception e) {
                Logger.e("SubtitleHttpClient", e);
            }
        }
        return true;
    }

    /**
     * Appends one SubtitleInfo per result entry whose language is in the supported code list;
     * entries are added to the caller's list in the order the service sent them.
     */
    private static void parseSearchResults(List<SubtitleInfo> list, HashMap<?, ?> result) {
        String status = (String) result.get("status");
        if (status.equals("200 OK")) {
            // A search that finds nothing sends false for data.
            Object[] data = result.get("data") instanceof Object[] ? (Object[]) result.get("data") : null;
            if (data != null) {
                HashMap<?, ?> entry;
                SubtitleInfo info;
                // The supported language codes are fetched once per result batch, not once per
                // entry.
                List<String> languageCodes = LanguageCodes.getCodes(false);
                for (Object item : data) {
                    entry = (HashMap) item;
                    try {
                        info = new SubtitleInfo();
                        info.setId((String) entry.get("IDSubtitleFile"));
                        info.setFileName((String) entry.get("SubFileName"));
                        info.setEncoding((String) entry.get("SubEncoding"));
                        info.setFormat((String) entry.get("SubFormat"));
                        info.setLanguageCode((String) entry.get("ISO639"));
                        info.setLanguageName((String) entry.get("LanguageName"));
                        // SubSize arrives as a string; a non-numeric value throws, and that entry
                        // is skipped.
                        info.setSize(Long.parseLong((String) entry.get("SubSize")));
                        info.setDownloadLink((String) entry.get("SubDownloadLink"));
                        // The code is lowercased before lookup, so "EN" matches a stored "en".
                        if (languageCodes.contains(info.getLanguageCode().toLowerCase())) {
                            list.add(info);
                        }
                    } catch (Exception e) {
                        Logger.e("SubtitleHttpClient", e);
                    }
                }
            }
        }
    }

    /**
     * Incrementing the counter and logging in under the same lock as the decrement-and-logout in
     * search means a finishing search cannot log out between another search's count-in and login.
     * If login fails, the increment is undone.
     */
    private static boolean acquireSession(String userAgent) {
        synchronized (SubtitleHttpClient.class) {
            activeRequests.incrementAndGet();
            if (login(userAgent)) {
                return true;
            }
            activeRequests.decrementAndGet();
            return false;
        }
    }

    /**
     * Never returns null; an empty list means no network, a failed login, an error or no matches.
     */
    public static ArrayList<SubtitleInfo> search(SubtitleRequest request) {
        ArrayList<SubtitleInfo> list = new ArrayList<SubtitleInfo>();
        if (!NetworkUtil.isNetworkAvailable()) {
            if (Logger.DEBUG) {
                Log.e("SubtitleHttpClient", "search: net connect failed");
            }
            return list;
        } else if (acquireSession(request.getUserAgent())) {
            // The session is shared by concurrent searches; the last one to finish logs out
            // Each query asks for at most 50 results, and the primary query is always sent first.
            Object[] hashSearch = new Object[]{token, request.getPrimaryQuery(), new Object[]{Integer.valueOf(50)}};
            Object[] nameSearch = new Object[]{token, request.getFallbackQuery(), new Object[]{Integer.valueOf(50)}};
            try {
                HashMap<?, ?> result = (HashMap) getClient(request.getUserAgent()).execute(
                        "SearchSubtitles", hashSearch);
                parseSearchResults(list, result);
                // The fallback name query runs when the primary query found no subtitle.
                if (list.isEmpty()) {
                    parseSearchResults(list, (HashMap) getClient(request.getUserAgent()).execute("SearchSubtitles", nameSearch));
                }
            } catch (Exception e) {
                Logger.e("SubtitleHttpClient", e);
            } finally {
                // Example: search A counts in (1), then B counts in (2) and reuses A's token. A
                // finishes (1) with no logout, and B finishes (0) and logs out.
                synchronized (SubtitleHttpClient.class) {
                    if (activeRequests.decrementAndGet() == 0) {
                        logout(request.getUserAgent());
                    }
                }
            }
            return list;
        } else {
            if (Logger.DEBUG) {
                Log.e("SubtitleHttpClient", "search: login failed");
            }
            return list;
        }
    }
}
