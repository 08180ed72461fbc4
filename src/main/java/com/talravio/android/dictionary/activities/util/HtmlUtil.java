package com.talravio.android.dictionary.activities.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Builds HTML fragments. Nothing is escaped: the arguments may already hold markup.
 */
public class HtmlUtil {

    /** {@code div("main", "x")} gives {@code <div class='main'>x</div>}. */
    public static String div(String cls, String html) {
        return "<div class='" + cls + "'>" + html + "</div>";
    }

    public static String a(String href, String text) {
        return "<a href='" + href + "'>" + text + "</a>";
    }

    public static String td(String cls, String html) {
        return "<td class='" + cls + "'>" + html + "</td>";
    }

    public static String tr(String... cells) {
        StringBuilder sb = new StringBuilder("<tr>");
        for (String cell : cells) {
            sb.append(cell);
        }
        return sb.append("</tr>").toString();
    }

    public static String table(String rows) {
        return "<table>" + rows + "</table>";
    }

    /** One style element, one rule per line. */
    public static String style(String... rules) {
        StringBuilder sb = new StringBuilder("<style type='text/css'>\n");
        for (String rule : rules) {
            sb.append(rule).append('\n');
        }
        return sb.append("</style>\n").toString();
    }

    /**
     * Wraps each match of the pattern in a span of class clsExtract and each non-empty text between
     * matches in a span of class clsMain, e.g. "house [noun]" gives
     * {@code <span class='m'>house </span><span class='x'>[noun]</span>}.
     */
    public static String formatExtracts(String text, String clsMain, Pattern pattern, String clsExtract) {
        StringBuilder sb = new StringBuilder();
        Matcher m = pattern.matcher(text);
        int last = 0;
        while (m.find()) {
            appendSpan(sb, clsMain, text.substring(last, m.start()));
            appendSpan(sb, clsExtract, m.group());
            last = m.end();
        }
        appendSpan(sb, clsMain, text.substring(last));
        return sb.toString();
    }

    private static void appendSpan(StringBuilder sb, String cls, String html) {
        if (html.length() > 0) {
            sb.append("<span class='").append(cls).append("'>").append(html).append("</span>");
        }
    }
}
