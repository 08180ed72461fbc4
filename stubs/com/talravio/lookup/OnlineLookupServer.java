// Local stand-in for the online lookup service: a loopback HTTP server giving each word's sources and their pages.
package com.talravio.lookup;

import android.net.Uri;
import android.text.TextUtils;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public class OnlineLookupServer implements HttpHandler {
    /** The sources offered for every word: id and title. */
    private static final String[][] SOURCES = {{"dictionary", "Dictionary"}, {"examples", "Examples"}};

    private final HttpServer server;
    private volatile boolean available = true;

    /** Starts serving on a free loopback port. */
    public OnlineLookupServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this);
        server.start();
    }

    /** The app's lookup URL template, pointed at this server. */
    public String getUrlTemplate() {
        return getBaseUrl() + "/weblookup/{lang}/{word}.json?app=vlandroid&ver={ver}&apiver=1";
    }

    /** While unavailable, every request is answered 503 Service Unavailable. */
    public void setAvailable(boolean available) {
        this.available = available;
    }

    public void stop() {
        server.stop(0);
    }

    private String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        boolean get = exchange.getRequestMethod().equals("GET");
        String path = exchange.getRequestURI().getRawPath();
        // "/weblookup/de/Haus.json" and "/page/dictionary/de/Haus" split into four and five parts,
        // the first one empty.
        String[] parts = path.split("/", -1);
        if (!available) {
            respond(exchange, 503, "text/plain", "The lookup service is unavailable.");
        } else if (get && parts.length == 4 && parts[1].equals("weblookup") && parts[3].endsWith(".json")) {
            String word = Uri.decode(parts[3].substring(0, parts[3].length() - ".json".length()));
            respond(exchange, 200, "application/json", targets(parts[2], word));
        } else if (get && parts.length == 5 && parts[1].equals("page") && title(parts[2]) != null) {
            String word = TextUtils.htmlEncode(Uri.decode(parts[4]));
            respond(exchange, 200, "text/html", "<html><body><h1>" + word + "</h1><p>" + title(parts[2])
                    + " (" + TextUtils.htmlEncode(parts[3]) + ")</p></body></html>");
        } else {
            respond(exchange, 404, "text/plain", "Not found: " + path);
        }
    }

    private String targets(String lang, String word) {
        try {
            JSONArray targets = new JSONArray();
            for (String[] source : SOURCES) {
                targets.put(new JSONObject().put("id", source[0]).put("title", source[1])
                        .put("url", getBaseUrl() + "/page/" + source[0] + "/" + lang + "/" + Uri.encode(word)));
            }
            return new JSONObject().put("targets", targets).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String title(String id) {
        for (String[] source : SOURCES) {
            if (source[0].equals(id)) {
                return source[1];
            }
        }
        return null;
    }

    private static void respond(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
