package com.talravio.android.dictionary.activities.util;

public class CssUtil {

    /**
     * classRule("item", "margin: 0", "font-size: 18px;") gives ".item { margin: 0; font-size: 18px; }".
     * A declaration may hold several declarations; empty ones are skipped.
     */
    public static String classRule(String cls, String... declarations) {
        StringBuilder sb = new StringBuilder();
        sb.append('.').append(cls).append(" {");
        for (String declaration : declarations) {
            String d = declaration.trim();
            if (d.length() == 0) {
                continue;
            }
            sb.append(' ').append(d);
            if (!d.endsWith(";")) {
                sb.append(';');
            }
        }
        sb.append(" }");
        return sb.toString();
    }

    public static String fontSize(int px) {
        return "font-size: " + px + "px;";
    }
}
