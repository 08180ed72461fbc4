// Local stand-in for the cloud server: a small HTTP server on loopback that keeps accounts, PINs, tokens, synced words and suggestions, and translates word by word; it sells nothing.
package com.belrelix.cloudserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.talravio.android.dictionary.util.IOUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Every call is a POST of a JSON object answered with a JSON object; a refused call answers
 * {"error": NAME} with NAME one of the client's CloudSyncResult names.
 */
public class CloudServer implements HttpHandler {
    /** The port that the app's cloud_server_url setting points at by default. */
    public static final int DEFAULT_PORT = 8642;

    private static final String PIN_LETTERS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
    /** English word, German word; the German column is read back to front for de→en. */
    private static final String[] WORDS = {
            "i", "ich", "you", "du", "he", "er", "she", "sie", "we", "wir", "am", "bin", "is", "ist",
            "are", "sind", "have", "habe", "a", "ein", "the", "das", "and", "und", "not", "nicht",
            "my", "mein", "house", "Haus", "home", "Haus", "dog", "Hund", "cat", "Katze", "book", "Buch",
            "go", "gehe", "play", "spiele", "learn", "lerne", "read", "lese", "drink", "trinke",
            "eat", "esse", "big", "groß", "small", "klein", "good", "gut", "morning", "Morgen",
            "day", "Tag", "today", "heute", "water", "Wasser", "coffee", "Kaffee", "school", "Schule",
            "friend", "Freund", "where", "wo", "please", "bitte", "thanks", "danke", "yes", "ja",
            "no", "nein", "hello", "hallo"};
    private static final Pattern WORD = Pattern.compile("\\p{L}+");

    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accounts = new HashMap<String, Account>();
    private final Map<String, Account> accountsByToken = new HashMap<String, Account>();
    private final Map<String, String> enToDe = new HashMap<String, String>();
    private final Map<String, String> deToEn = new HashMap<String, String>();
    private final List<String> suggestions = new ArrayList<String>();

    private static class Account {
        final String email;
        String pin;
        int version;
        /** Articles by "src dst word". */
        final Map<String, JSONObject> articles = new LinkedHashMap<String, JSONObject>();

        Account(String email) {
            this.email = email;
        }
    }

    /** Listens on 127.0.0.1 at the given port, 0 for any free one. */
    public CloudServer(int port) throws IOException {
        for (int i = 0; i < WORDS.length; i += 2) {
            if (!enToDe.containsKey(WORDS[i])) {
                enToDe.put(WORDS[i], WORDS[i + 1]);
            }
            if (!deToEn.containsKey(WORDS[i + 1].toLowerCase())) {
                deToEn.put(WORDS[i + 1].toLowerCase(), WORDS[i]);
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
        server.start();
        System.out.println("Cloud server stand-in listening on " + getUrl());
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** The PIN last sent to this e-mail address, as the user reads it in the mail. */
    public synchronized String pinFor(String email) {
        Account account = accounts.get(email.trim().toLowerCase());
        return account == null ? null : account.pin;
    }

    public synchronized List<String> getSuggestions() {
        return new ArrayList<String>(suggestions);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        JSONObject answer;
        try {
            JSONObject request = new JSONObject(IOUtil.readAsStringAndClose(exchange.getRequestBody()));
            synchronized (this) {
                answer = answer(exchange.getRequestURI().getPath(), request);
            }
            if (answer.has("error")) {
                status = 400;
            }
        } catch (JSONException e) {
            status = 400;
            answer = error("SERVER_ERROR");
        }
        byte[] body = answer.toString().getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private JSONObject answer(String path, JSONObject request) throws JSONException {
        if (path.equals("/connect")) {
            return connect(request.getString("email").trim().toLowerCase());
        } else if (path.equals("/confirm")) {
            return confirm(request.getString("email").trim().toLowerCase(), request.getString("pin"));
        } else if (path.equals("/translate")) {
            return new JSONObject().put("text", translate(request.getString("text"),
                    "de".equals(request.getString("src")) ? deToEn : enToDe));
        } else if (path.equals("/suggest")) {
            suggestions.add(request.getString("src") + " " + request.getString("word") + ": "
                    + request.getString("message"));
            return new JSONObject();
        }
        Account account = accountsByToken.get(request.optString("token"));
        if (account == null) {
            return error("AUTH_REQUIRED");
        } else if (path.equals("/sync")) {
            return sync(account, request.getInt("since"), request.getJSONArray("articles"));
        }
        return error("SERVER_ERROR");
    }

    private JSONObject connect(String email) {
        if (!email.matches("[^@\\s]+@[^@\\s]+")) {
            return error("SERVER_ERROR");
        }
        Account account = accounts.get(email);
        if (account == null) {
            account = new Account(email);
            accounts.put(email, account);
        }
        StringBuilder pin = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            pin.append(PIN_LETTERS.charAt(random.nextInt(PIN_LETTERS.length())));
        }
        account.pin = pin.toString();
        System.out.println("Cloud server stand-in: mail to " + email + ": your PIN is " + account.pin);
        return new JSONObject();
    }

    private JSONObject confirm(String email, String pin) throws JSONException {
        Account account = accounts.get(email);
        if (account == null || account.pin == null || !account.pin.equalsIgnoreCase(pin.trim())) {
            return error("INVALID_PIN");
        }
        account.pin = null;
        String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        accountsByToken.put(token, account);
        return new JSONObject().put("token", token).put("email", account.email)
                .put("welcome", "Welcome! This device now keeps your words in sync with " + account.email + ".");
    }

    /**
     * Takes each article that is new here, or that changed on the client since the server version
     * it was based on, under a new version id; then answers all articles changed since "since".
     */
    private JSONObject sync(Account account, int since, JSONArray incoming) throws JSONException {
        for (int i = 0; i < incoming.length(); i++) {
            JSONObject article = incoming.getJSONObject(i);
            String key = article.getString("src") + " " + article.getString("dst") + " " + article.getString("word");
            JSONObject stored = account.articles.get(key);
            if (stored == null || (stored.getInt("svid") == article.getInt("svid")
                    && !stored.getString("data").equals(article.getString("data")))) {
                article.put("svid", ++account.version);
                account.articles.remove(key);
                account.articles.put(key, article);
            }
        }
        JSONArray changes = new JSONArray();
        for (JSONObject article : account.articles.values()) {
            if (article.getInt("svid") > since) {
                changes.put(article);
            }
        }
        return new JSONObject().put("version", account.version).put("articles", changes);
    }

    /** Word by word; unknown words stay as they are. */
    private String translate(String text, Map<String, String> words) {
        Matcher matcher = WORD.matcher(text);
        StringBuffer result = new StringBuffer();
        while (matcher.find()) {
            String word = matcher.group();
            String translation = words.get(word.toLowerCase());
            if (translation == null) {
                translation = word;
            } else if (matcher.start() == 0 && Character.isUpperCase(word.charAt(0))) {
                translation = Character.toUpperCase(translation.charAt(0)) + translation.substring(1);
            }
            matcher.appendReplacement(result, Matcher.quoteReplacement(translation));
        }
        matcher.appendTail(result);
        return result.toString();
    }

    private static JSONObject error(String name) {
        try {
            return new JSONObject().put("error", name);
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }
}
