/*
 * Formats and parses dates through a new SimpleDateFormat on every call, fixed to UTC, Locale.US
 * and strict parsing, so results do not depend on the device's zone or language. Parsing tries
 * three forms in turn. normalizeDate combines parse and format, and formatColor is a separate
 * colour-to-text helper.
 */
package com.eldarex.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dates as text. One form, "yyyy-MM-dd HH:mm:ss" in UTC, is written to the database, sent to the
 * server and kept in the preferences. A null date gives null text and null or unreadable text
 * gives a null date.
 */
public final class DateUtils {

    private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

    /** Also read: the same time with a "T" separator, and a date alone (its midnight, UTC). */
    private static final String[] READ_PATTERNS = {PATTERN, "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd"};

    private DateUtils() {
    }

    /**
     * A new instance per call, because SimpleDateFormat keeps mutable state; non-lenient parsing
     * rejects out-of-range fields such as month 13.
     */
    private static SimpleDateFormat formatter(String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        f.setLenient(false);
        return f;
    }

    public static String format(Date date) {
        return date == null ? null : formatter(PATTERN).format(date);
    }

    public static String formatDate(Date date) {
        // Gives the same full date-and-time text as format.
        return format(date);
    }

    public static String formatDateTime(Date date) {
        // Gives the same full date-and-time text as format.
        return format(date);
    }

    public static Date parse(String text) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        // The first form that parses wins; DateFormat.parse reads from the start and ignores
        // trailing text, so the order of READ_PATTERNS matters.
        for (String pattern : READ_PATTERNS) {
            try {
                // Surrounding spaces are trimmed before each attempt.
                return formatter(pattern).parse(text.trim());
            } catch (ParseException e) {
                // try the next form
            }
        }
        return null;
    }

    public static Date parseDate(String text) {
        return parse(text);
    }

    /**
     * The text in the written form, so two forms of one time compare equal. Null gives "";
     * unreadable text is returned as it is.
     */
    public static String normalizeDate(String text) {
        if (text == null) {
            return "";
        }
        Date date = parse(text);
        // Text in the "T" form comes back with a space instead, and unreadable text comes back
        // unchanged.
        return date == null ? text : format(date);
    }

    /** "#rrggbb" for a colour int; alpha is dropped. Color.parseColor reads it back. */
    public static String formatColor(int color) {
        // Masking drops alpha: 0xFF00FF00 gives "#00ff00", and six digits are always written.
        return String.format(Locale.US, "#%06x", color & 0xFFFFFF);
    }
}
