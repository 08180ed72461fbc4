/*
 * Holds font settings and turns them into an inline CSS declaration list that includes only the
 * properties that are set.
 */
package com.talravio.android.dictionary.model;

public class FontInfo {
    private final String family;
    private final boolean bold;
    private final boolean italic;
    private final boolean underline;
    private final String colorName;

    public FontInfo(String family, boolean bold, boolean italic, boolean underline, String colorName) {
        this.family = family;
        this.bold = bold;
        this.italic = italic;
        this.underline = underline;
        this.colorName = colorName;
    }

    public String toCss() {
        // Properties come out in a fixed order, each as "name: value; ". Family serif, bold and
        // color red give "font-family: serif; font-weight: bold; color: red; ". With nothing set,
        // the result is empty.
        StringBuilder sb = new StringBuilder();
        if (family != null)
            append(sb, "font-family", family);
        if (bold)
            append(sb, "font-weight", "bold");
        if (italic)
            append(sb, "font-style", "italic");
        if (underline)
            append(sb, "text-decoration", "underline");
        if (colorName != null) {
            append(sb, "color", colorName);
        }
        return sb.toString();
    }

    private void append(StringBuilder result, String name, String value) {
        result.append(name);
        result.append(": ");
        result.append(value);
        result.append("; ");
    }
}
