package com.talravio.dictionary.model.database;

import java.util.Date;

/**
 * Conversions between unix timestamps (seconds since the Epoch) and Dates.
 */
public class UnixTimestampUtils {

    /** Number of seconds since the Epoch. */
    public static int now() {
        // Fractional seconds are truncated. Times beyond 2^31 - 1 seconds do not fit in an int and
        // wrap to negative.
        return (int) (System.currentTimeMillis() / 1000);
    }

    /** The argument is a unix timestamp (# of seconds since the Epoch), not milliseconds. */
    public static Date timestampToDate(int secondsSinceEpoch) {
        // The long literal forces long multiplication. In int, any value above about 2.1 million
        // seconds would overflow; 1,000,000,000 s becomes 1,000,000,000,000 ms.
        return new Date(secondsSinceEpoch * 1000L);
    }

    /**
     * If the argument is zero, returns null, otherwise returns a Date from the
     * secondsSinceEpoch.
     */
    public static Date timestampToDateOrNull(int secondsSinceEpoch) {
        // Zero is read as "no timestamp" rather than the Epoch itself.
        return secondsSinceEpoch == 0 ? null : timestampToDate(secondsSinceEpoch);
    }
}
