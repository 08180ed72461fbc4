/*
 * Defines two history kinds as enum-like constants with a private constructor. Each kind has an
 * ordinal, a memento name and a table name. fromMemento maps a stored name back to its constant by
 * scanning VALUES.
 */
package com.talravio.dictionary.model.database;

public class HistoryType {
    /**
     * Equal to the number of constants in VALUES, whose ordinals run 0 and 1.
     */
    public static final int COUNT = 2;

    public static final HistoryType TRANSLATION = new HistoryType(0, "translations", "history_translations");
    public static final HistoryType CONJUGATION = new HistoryType(1, "conjugations", "history_conjugations");

    public static final HistoryType[] VALUES = {TRANSLATION, CONJUGATION};

    public final int ordinal;
    private final String name;
    public final String tableName;

    private HistoryType(int ordinal, String name, String tableName) {
        this.ordinal = ordinal;
        this.name = name;
        this.tableName = tableName;
    }

    public String getMemento() {
        return name;
    }

    public static HistoryType fromMemento(String memento) {
        for (int i = 0; i < VALUES.length; ++i) {
            HistoryType historyType = VALUES[i];
            if (historyType.name.equals(memento)) {
                return historyType;
            }
        }
        // Any name matching no constant ends here, including null, since equals(null) is false for
        // each name.
        throw new IllegalArgumentException("Invalid memento: " + memento);
    }
}
