// Local stand-in for the online lookup service: a loopback HTTP server giving each word's sources and their pages.
package com.talravio.lookup;

import android.net.Uri;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class OnlineLookupServer {
    /** The sources offered for every word: id and title. */
    private static final String[][] SOURCES = {{"dictionary", "Dictionary"}, {"examples", "Examples"}};

    private final ServerSocket serverSocket;
    private volatile boolean available = true;

    /** Starts serving on a free loopback port. */
    public OnlineLookupServer() throws IOException {
        serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                serve();
            }
        }, "OnlineLookupServer");
        thread.setDaemon(true);
        thread.start();
    }

    /** The app's lookup URL template, pointed at this server. */
    public String getUrlTemplate() {
        return getBaseUrl() + "/weblookup/{lang}/{word}.json?app=vlandroid&ver={ver}&apiver=1";
    }

    /** While unavailable, every request is answered 503 Service Unavailable. */
    public void setAvailable(boolean available) {
        this.available = available;
    }

    public void stop() throws IOException {
        serverSocket.close();
    }

    private String getBaseUrl() {
        return "http://127.0.0.1:" + serverSocket.getLocalPort();
    }

    private void serve() {
        while (!serverSocket.isClosed()) {
            try (Socket client = serverSocket.accept()) {
                answer(client);
            } catch (IOException e) {
                // A closed server socket ends the loop; a broken connection drops that request.
            }
        }
    }

    private void answer(Socket client) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), "UTF-8"));
        String requestLine = in.readLine();
        for (String header = in.readLine(); header != null && header.length() > 0; header = in.readLine()) {
            // The headers are not needed.
        }
        String[] request = requestLine == null ? new String[0] : requestLine.split(" ");
        boolean get = request.length > 1 && request[0].equals("GET");
        String path = get ? request[1].split("\\?")[0] : "/";
        // "/weblookup/de/Haus.json" and "/page/dictionary/de/Haus" split into four and five parts,
        // the first one empty.
        String[] parts = path.split("/", -1);
        OutputStream out = client.getOutputStream();
        if (!available) {
            respond(out, "503 Service Unavailable", "text/plain", "The lookup service is unavailable.");
        } else if (get && parts.length == 4 && parts[1].equals("weblookup") && parts[3].endsWith(".json")) {
            String word = Uri.decode(parts[3].substring(0, parts[3].length() - ".json".length()));
            respond(out, "200 OK", "application/json", targets(parts[2], word));
        } else if (get && parts.length == 5 && parts[1].equals("page") && title(parts[2]) != null) {
            String word = TextUtils.htmlEncode(Uri.decode(parts[4]));
            respond(out, "200 OK", "text/html", "<html><body><h1>" + word + "</h1><p>" + title(parts[2])
                    + " (" + TextUtils.htmlEncode(parts[3]) + ")</p></body></html>");
        } else {
            respond(out, "404 Not Found", "text/plain", "Not found: " + path);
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

    private static void respond(OutputStream out, String status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        String head = "HTTP/1.1 " + status + "\r\nContent-Type: " + type + "; charset=utf-8\r\nContent-Length: "
                + bytes.length + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes("UTF-8"));
        out.write(bytes);
        out.flush();
    }
}
