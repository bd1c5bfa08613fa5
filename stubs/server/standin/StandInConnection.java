// Stand-in: the HttpURLConnection that StandInServer hands out; it answers from StandInServer
// instead of the network.
package standin;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class StandInConnection extends HttpURLConnection {
    private StandInServer.Reply reply;

    StandInConnection(URL url) {
        super(url);
    }

    @Override
    public void connect() throws IOException {
        if (StandInServer.down) {
            throw new ConnectException("stand-in server is down");
        }
        if (reply == null) {
            reply = StandInServer.answer(url);
        }
        connected = true;
    }

    @Override
    public int getResponseCode() throws IOException {
        connect();
        return reply.code;
    }

    @Override
    public String getResponseMessage() throws IOException {
        connect();
        // Only two fixed phrases; a real connection gives the status line's reason phrase.
        return reply.code < 400 ? "OK" : "Error";
    }

    @Override
    public InputStream getInputStream() throws IOException {
        connect();
        if (reply.code >= 400) {
            throw new IOException("HTTP " + reply.code);
        }
        return new ByteArrayInputStream(reply.body);
    }

    @Override
    public InputStream getErrorStream() {
        return reply != null && reply.code >= 400 ? new ByteArrayInputStream(reply.body) : null;
    }

    @Override
    public Map<String, List<String>> getHeaderFields() {
        Map<String, List<String>> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        try {
            connect();
        } catch (IOException e) {
            return headers;
        }
        // Just these two headers; a real connection gives all the server's headers, with the
        // status line under a null key.
        headers.put("Content-Type", Collections.singletonList(reply.type));
        headers.put("Content-Length", Collections.singletonList(String.valueOf(reply.body.length)));
        return headers;
    }

    @Override
    public String getHeaderField(String name) {
        List<String> values = name == null ? null : getHeaderFields().get(name);
        return values == null ? null : values.get(0);
    }

    @Override
    public void disconnect() {
    }

    @Override
    public boolean usingProxy() {
        return false;
    }
}
