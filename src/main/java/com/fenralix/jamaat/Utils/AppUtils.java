package com.fenralix.jamaat.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date helpers for the server's event timings.
 */
public class AppUtils {

    /**
     * Parses a timing such as "2026-03-05 18:30:00"; an unreadable one throws
     * IllegalArgumentException.
     */
    public static Date convertDate(String timing) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).parse(timing);
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Pads to two digits: 5 gives "05".
     */
    public static String make2Digit(int value) {
        return value < 10 ? "0" + value : String.valueOf(value);
    }
}
