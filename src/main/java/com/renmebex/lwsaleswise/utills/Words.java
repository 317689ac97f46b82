/*
 * Splits the number against decreasing scales, words each scale's count recursively, and joins the
 * parts with single spaces.
 */
package com.renmebex.lwsaleswise.utills;

/* Writes an amount in words, in the Indian system (thousand, lakh, crore). */
public class Words {

    private static final String[] UNITS = {"", "One", "Two", "Three", "Four", "Five", "Six", "Seven", "Eight", "Nine",
            "Ten", "Eleven", "Twelve", "Thirteen", "Fourteen", "Fifteen", "Sixteen", "Seventeen", "Eighteen", "Nineteen"};
    private static final String[] TENS = {"", "", "Twenty", "Thirty", "Forty", "Fifty", "Sixty", "Seventy", "Eighty", "Ninety"};

    public static String convertNumberToWords(int n) {
        // Zero is named only at the top, because append recurses only for a count above 0.
        if (n == 0) {
            return "Zero";
        }
        if (n < 0) {
            return "Minus " + convertNumberToWords(-n);
        }
        StringBuilder words = new StringBuilder();
        // For 1234567: no crore, 12 Lakh, remainder 34567, then 34 Thousand, then 5 Hundred, then
        // 67, giving "Twelve Lakh Thirty Four Thousand Five Hundred Sixty Seven".
        n = append(words, n, 10000000, "Crore");
        n = append(words, n, 100000, "Lakh");
        n = append(words, n, 1000, "Thousand");
        n = append(words, n, 100, "Hundred");
        if (n > 0) {
            append(words, belowHundred(n));
        }
        return words.toString();
    }

    private static int append(StringBuilder words, int n, int scale, String name) {
        // The count can itself exceed a hundred, for example 200 crore, and is worded by the same
        // method.
        int count = n / scale;
        if (count > 0) {
            append(words, convertNumberToWords(count) + " " + name);
        }
        return n % scale;
    }

    private static void append(StringBuilder words, String part) {
        // Adds a space only between parts, never before the first one.
        if (words.length() > 0) {
            words.append(' ');
        }
        words.append(part);
    }

    private static String belowHundred(int n) {
        if (n < 20) {
            return UNITS[n];
        }
        // 40 gives "Forty", and 47 gives "Forty Seven".
        return n % 10 == 0 ? TENS[n / 10] : TENS[n / 10] + " " + UNITS[n % 10];
    }
}
