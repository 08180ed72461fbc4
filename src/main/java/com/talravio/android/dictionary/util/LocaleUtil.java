package com.talravio.android.dictionary.util;

import android.net.Uri;

import java.util.Locale;

public class LocaleUtil {

  /** Get the language code from a url/uri whose first path segment is a language pair.
   * Example: "zh_tw/hollywood" returns {@code zh} */
  public static String getLang(Uri uri) {
    // The first path segment is split on "_". A Uri with no path segments throws
    // IndexOutOfBoundsException.
    return getLangPair(uri).split("_")[0];
  }

  public static String getDestLang(Uri uri) {
    // For "zh_tw/hollywood" this returns "tw". A segment without "_" throws
    // ArrayIndexOutOfBoundsException.
    return getLangPair(uri).split("_")[1];
  }

  public static String getLangPair(Uri uri) {
    return uri.getPathSegments().get(0);
  }

  /** Return the user's current langpair: de_de for German speakers, en_de otherwise. */
  public static String getUserLanPair() {
    // Only a German default locale gets "de_de"; every other language gets "en_de".
    if ("de".equals(Locale.getDefault().getLanguage())) {
      return "de_de";
    }
    else {
      return "en_de";
    }
  }
}
