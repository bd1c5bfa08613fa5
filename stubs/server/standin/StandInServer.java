// Stand-in for the servers that the app reaches over HTTP(S) and that can't be had here: the sheet
// server, the search server, the YouTube Data API playlistItems endpoint and the picture hosts. It
// answers inside the JVM from the data files in stubs/data; install() routes every http and https
// connection that the app opens (Volley, Glide, Picasso, URL.openStream) to it, so the app's code and
// URLs stay as written. The two hidden prefixes are told apart by comparing with EncodedStrings in
// memory only: no URL, prefix or reply built from them is printed, logged or written.
package standin;

import evtalio.TVSerialStatusVideoSong2018AppforWhatsapp.tvserialvideostatus.EncodedStrings;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds HTTP replies inside the JVM from data files on the class path, and install() makes every
 * http or https URL open a StandInConnection. answer() picks the reply by URL: the two prefixes go
 * to sheet and search, the playlistItems path goes to a paged item list, and any other URL gets
 * the image named by the last segment of its path. A missing file gives a 404 JSON error, and a
 * data file that fails to parse gives a 500.
 */
public final class StandInServer {
    /** One answer: status code, content type and body. */
    static final class Reply {
        final int code;
        final String type;
        final byte[] body;

        Reply(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }

        static Reply json(int code, JSONObject body) {
            return new Reply(code, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
        }

        static Reply error(int code, String message) {
            try {
                return json(code, new JSONObject().put("error", new JSONObject().put("code", code).put("message", message)));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static boolean installed;
    /** While true, every connection fails as an unreachable server does. */
    public static volatile boolean down;

    private StandInServer() {
    }

    /** Routes the JVM's http and https connections here; once per JVM, later calls do nothing. */
    public static synchronized void install() {
        if (installed) {
            return;
        }
        installed = true;
        try {
            URL.setURLStreamHandlerFactory(protocol -> "http".equals(protocol) || "https".equals(protocol)
                    ? new URLStreamHandler() {
                        @Override
                        protected URLConnection openConnection(URL url) {
                            return new StandInConnection(url);
                        }
                    }
                    : null);
        } catch (Error alreadySet) {
            // another class loader of this JVM installed the same routing first
        }
    }

    static Reply answer(URL url) throws IOException {
        String address = url.toString();
        try {
            if (address.startsWith(EncodedStrings.textFour)) {
                return sheet(address.substring(EncodedStrings.textFour.length()));
            }
            if (address.startsWith(EncodedStrings.textSeven)) {
                return search(decode(address.substring(EncodedStrings.textSeven.length())));
            }
            if (url.getPath().equals("/youtube/v3/playlistItems")) {
                return playlistItems(query(url));
            }
        } catch (JSONException e) {
            return Reply.error(500, "bad data file");
        }
        String path = url.getPath();
        byte[] file = read("images/" + path.substring(path.lastIndexOf('/') + 1));
        return file == null ? Reply.error(404, "no such file") : new Reply(200, "image/png", file);
    }

    /** The sheet of this id, from sheets/ID.json. */
    private static Reply sheet(String id) throws IOException, JSONException {
        byte[] file = read("sheets/" + id + ".json");
        return file == null ? Reply.error(404, "no such sheet") : Reply.json(200, new JSONObject(new String(file, StandardCharsets.UTF_8)));
    }

    /** The records whose title holds every word of the query. */
    private static Reply search(String query) throws IOException, JSONException {
        JSONArray records = new JSONObject(new String(read("search.json"), StandardCharsets.UTF_8)).getJSONArray("records");
        String[] words = query.toLowerCase(Locale.ROOT).trim().split("\\s+");
        JSONArray found = new JSONArray();
        for (int i = 0; i < records.length(); i++) {
            String title = records.getJSONArray(i).getString(1).toLowerCase(Locale.ROOT);
            boolean all = true;
            for (String word : words) {
                all &= title.contains(word);
            }
            if (all) {
                found.put(records.getJSONArray(i));
            }
        }
        return Reply.json(200, new JSONObject().put("records", found));
    }

    /** A page of maxResults items of a playlist from the position that pageToken names. */
    private static Reply playlistItems(Map<String, String> query) throws IOException, JSONException {
        if (query.get("key") == null || query.get("key").isEmpty()) {
            return Reply.error(400, "The request is missing a valid API key.");
        }
        byte[] file = read("playlists/" + query.get("playlistId") + ".json");
        if (file == null) {
            return Reply.error(404, "The playlist cannot be found.");
        }
        JSONArray items = new JSONObject(new String(file, StandardCharsets.UTF_8)).getJSONArray("items");
        // maxResults is not held to the range of 0 to 50 here, unlike the real YouTube API, which
        // rejects values outside it.
        int max = query.containsKey("maxResults") ? Integer.parseInt(query.get("maxResults")) : 5;
        int from = 0;
        if (query.containsKey("pageToken")) {
            String token = query.get("pageToken");
            if (!token.startsWith("page")) {
                return Reply.error(400, "The page token is not valid.");
            }
            // The token is just "page" followed by the offset of the first item, unlike the real
            // API's opaque tokens: with maxResults 5, the token for the second page is "page5".
            from = Integer.parseInt(token.substring(4));
        }
        JSONArray page = new JSONArray();
        for (int i = from; i < Math.min(items.length(), from + max); i++) {
            JSONObject item = items.getJSONObject(i);
            // Each snippet holds only the title, the resourceId and at most one high thumbnail,
            // while the real API also returns fields such as description, position and channelId.
            JSONObject snippet = new JSONObject()
                    .put("title", item.getString("title"))
                    .put("resourceId", new JSONObject().put("kind", "youtube#video").put("videoId", item.getString("videoId")));
            if (item.has("thumbnail")) {
                snippet.put("thumbnails", new JSONObject().put("high", new JSONObject().put("url", item.getString("thumbnail"))));
            }
            page.put(new JSONObject().put("kind", "youtube#playlistItem").put("snippet", snippet));
        }
        JSONObject reply = new JSONObject().put("kind", "youtube#playlistItemListResponse").put("items", page)
                .put("pageInfo", new JSONObject().put("totalResults", items.length()).put("resultsPerPage", max));
        if (from + max < items.length()) {
            reply.put("nextPageToken", "page" + (from + max));
        }
        return Reply.json(200, reply);
    }

    private static Map<String, String> query(URL url) throws UnsupportedEncodingException {
        Map<String, String> params = new HashMap<>();
        if (url.getQuery() != null) {
            for (String pair : url.getQuery().split("&")) {
                int eq = pair.indexOf('=');
                params.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
        return params;
    }

    private static String decode(String text) throws UnsupportedEncodingException {
        return URLDecoder.decode(text, "UTF-8");
    }

    /** A data file from stubs/data (on the test class path under stubs/), or null when there is none. */
    private static byte[] read(String name) throws IOException {
        try (InputStream in = StandInServer.class.getClassLoader().getResourceAsStream("stubs/" + name)) {
            return in == null ? null : in.readAllBytes();
        }
    }
}
