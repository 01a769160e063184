/*
 * Turns a double, an int or a String into text right-aligned in a given width by padding spaces on
 * the left. Text that is already that wide or wider is returned unchanged, never cut. The three
 * static formatters share the same padding steps, and main prints sample results of each.
 */
package com.prilenex.molecularssfileconverter.client.util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class FormatData {

    /**
     * Formats with four fixed fraction digits, at least one integer digit, no grouping and a '.'
     * separator from the US locale, rounding half-even as DecimalFormat does by default.
     * formatDouble(1.2, 7) gives "1.2000", six characters, padded to " 1.2000".
     * formatDouble(-1.341556252, 7) gives "-1.3416", already seven wide, so it is returned as is.
     */
    public static String formatDouble(double value, int size) {
        DecimalFormat format = new DecimalFormat("####0.0000", new DecimalFormatSymbols(Locale.US));
        String valueString = format.format(value);
        StringBuilder valueStringBuilder = new StringBuilder(valueString);
        int currentSize = valueStringBuilder.toString().length();
        if (currentSize >= size)
            return valueStringBuilder.toString();

        // Reversing, appending size - currentSize spaces and reversing back puts the spaces at the
        // front, which right-aligns the text.
        valueStringBuilder.reverse();
        for (int i = 0; i < size - currentSize; i++) {
            valueStringBuilder.append(" ");
        }
        valueStringBuilder.reverse();
        return valueStringBuilder.toString();
    }

    /**
     * Applies the same padding to the decimal form of the int: formatInt(12, 17) gives 15 spaces
     * followed by "12", and a size of zero or less returns the digits alone.
     */
    public static String formatInt(int value, int size) {
        String valueString = Integer.toString(value);
        StringBuilder valueStringBuilder = new StringBuilder(valueString);
        int currentSize = valueStringBuilder.toString().length();
        if (currentSize >= size)
            return valueStringBuilder.toString();

        valueStringBuilder.reverse();
        for (int i = 0; i < size - currentSize; i++) {
            valueStringBuilder.append(" ");
        }
        valueStringBuilder.reverse();
        return valueStringBuilder.toString();
    }

    /**
     * A null value throws NullPointerException in the StringBuilder constructor; otherwise
     * formatString("24", 7) gives five spaces followed by "24".
     */
    public static String formatString(String value, int size) {
        String valueString = value;
        StringBuilder valueStringBuilder = new StringBuilder(valueString);
        int currentSize = valueStringBuilder.toString().length();
        if (currentSize >= size)
            return valueStringBuilder.toString();

        valueStringBuilder.reverse();
        for (int i = 0; i < size - currentSize; i++) {
            valueStringBuilder.append(" ");
        }
        valueStringBuilder.reverse();
        return valueStringBuilder.toString();
    }


    /**
     * Prints fixed sample calls to standard output, then repeats one call per formatter 100 times,
     * each preceded by a label line.
     */
    public static void main(String[] args) {
        System.out.println(FormatData.formatDouble(1.341556252, 7));
        System.out.println(FormatData.formatDouble(1.341552, 7));
        System.out.println(FormatData.formatDouble(1.2, 7));
        System.out.println(FormatData.formatDouble(-1.341556252, 7));

        System.out.println(FormatData.formatInt(12, 17));
        System.out.println(FormatData.formatInt(134, 17));
        System.out.println(FormatData.formatInt(1221, 17));
        System.out.println(FormatData.formatInt(-422, 17));

        System.out.println(FormatData.formatString("214", 7));
        System.out.println(FormatData.formatString("2121", 7));
        System.out.println(FormatData.formatString("baa.24", 7));
        System.out.println(FormatData.formatString("2124", 7));
        System.out.println(FormatData.formatString("2", 7));
        System.out.println(FormatData.formatString("24", 7));

        for (int i = 0; i < 100; i++) {
            System.out.println("double ");
            System.out.println(FormatData.formatDouble(1.2, 7));
        }

        for (int i = 0; i < 100; i++) {
            System.out.println("int");
            System.out.println(FormatData.formatInt(134, 17));
        }

        for (int i = 0; i < 100; i++) {
            System.out.println("string");
            System.out.println(FormatData.formatString("2124", 7));
        }
    }
}
