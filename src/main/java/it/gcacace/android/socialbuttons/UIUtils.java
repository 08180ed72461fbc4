/*
 * Shortens counts: below 1000 as is, otherwise in thousands plus a localized suffix.
 */
package it.gcacace.android.socialbuttons;

import android.content.Context;

import java.text.DecimalFormat;

public class UIUtils {

    public static String numberToShortenedString(Context context, Long number) {
        if (number < 1000) {
            return number.toString();
        }

        // 1500 gives 1.5; 12345 gives 12.
        String pattern = (number > 9999) ? "###,###" : "###,###.#";

        DecimalFormat df = new DecimalFormat(pattern);
        return df.format((double) number / 1000) + context.getResources().getString(R.string.fb_like_thousands);
    }
}
