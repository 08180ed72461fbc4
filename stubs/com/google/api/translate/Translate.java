// Local stand-in for the Google Translate API client library: only the HTTP referrer setting is
// kept; translations go through the app's cloud instead.
package com.google.api.translate;

public class Translate {
    private static String httpReferrer;

    public static void setHttpReferrer(String referrer) {
        httpReferrer = referrer;
    }
}
