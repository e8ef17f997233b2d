/*
 * Stand-in for the host utility library's text helper (uber.*).
 */
package uber.prime.utils;

import uber.prime.types.CharacterSet;

/**
 * Text formatting and trimming.
 */
public final class TextUtil {

    private TextUtil() {
    }

    public static String format(final String format, final Object... args) {
        return String.format(format, args);
    }

    public static String newStringSilent(final byte[] bytes, final CharacterSet characterSet) {
        return new String(bytes, characterSet.getCharset());
    }

    /**
     * Removes the given characters from both ends.
     */
    public static String trim(final String text, final String characters) {
        int start = 0;
        int end = text.length();
        while (start < end && characters.indexOf(text.charAt(start)) >= 0) {
            start++;
        }
        while (end > start && characters.indexOf(text.charAt(end - 1)) >= 0) {
            end--;
        }
        return text.substring(start, end);
    }

    /**
     * Left-pads the decimal value with zeros to the given width; a longer value is kept whole.
     */
    public static String zeroPad(final long value, final int width) {
        final StringBuilder sb = new StringBuilder(Long.toString(value));
        while (sb.length() < width) {
            sb.insert(0, '0');
        }
        return sb.toString();
    }

    public static String padLeftZero(final long value, final int width) {
        return zeroPad(value, width);
    }
}
