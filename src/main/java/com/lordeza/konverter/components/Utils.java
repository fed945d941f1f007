/*
 * Static helpers for display: converting dp to pixels, picking a label half at a word boundary,
 * turning ^2 to ^5 into HTML superscripts, and rounding numbers with a dot separator. Others group
 * digits in threes with spaces, underline case-insensitive matches in HTML and load an icon from
 * assets. The methods are independent, except that roundFormat builds its formats with
 * getDecimalFormat.
 */
package com.lordeza.konverter.components;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import com.lordeza.konverter.R;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class Utils {
    public static int DPtoPX(Context cnt, float value) {
        // Scales by the display density, then the int cast truncates, e.g. 1.5 dp at density 1.5
        // gives 2.25 and so 2 px.
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, cnt.getResources().getDisplayMetrics());
    }

    /**
     * Finds the word count whose cumulative length is nearest half of val, then returns the longer
     * of that head and the remaining tail, e.g. "ab cd efgh" gives head "ab cd" (5 of 10
     * characters), which ties with the tail and is returned.
     */
    public static String getBigSubString(String val) {
        String sub = "";
        String[] words = val.split(" ");
        if (words.length > 1) {
            int index = 0; int oldDif = -1;
            // Number of leading words that form the first half; 0 if no split point was found
            int count = 0;
            for (int i = 0; i < words.length; i++) {
                // index counts the separating space before every word after the first.
                if (index > 0) index++;
                index += words[i].length();

                // Gap between head length and tail length; the loop stops at the first word that
                // makes it grow and keeps the count before it.
                int dif = Math.abs(val.length() - index - index);
                if (oldDif != -1 && dif != -1 && oldDif < dif) {
                    count = i;
                    break;
                } else oldDif = dif;
            }

            for (int i = 0; i < count; i++) {
                if (sub.length() > 0) sub += " ";
                sub += words[i];
            }

            // With count 0 the head is empty, so the whole string comes back; otherwise the tail,
            // leading space included, wins only when strictly longer.
            if ((val.length() - sub.length()) > sub.length()) sub = val.substring(sub.length());
        } else sub = val;

        return sub;
    }

    /**
     * Replaces the first ^n for n from 2 to 5 and recurses until none remain, e.g. "m^2" becomes
     * "m<sup><small>2</small></sup>"; a marker at index 0 is not matched because indexOf must
     * exceed 0.
     */
    public static String replaceToStepen(String value) {
        if (value.length() > 0) {
            for (int i = 2; i <= 5; i++) {
                if (value.indexOf("^" + i) > 0) {
                    String val = value.substring(0, value.indexOf("^" + i)) +
                        "<sup><small>" + i +
                        "</small></sup>" +
                        value.substring(value.indexOf("^" + i) + 2);
                    return replaceToStepen(val);
                }
            }
        }
        return value;
    }

    /**
     * Formats with at most numAfterDot decimals; if that rounds a nonzero value to zero, it widens
     * to just enough decimals for the first significant digit, e.g. 0.00042 with 2 gives zero,
     * then dif 4 and "0.0004".
     */
    public static String roundFormat(double value, int numAfterDot) {
        double out;
        DecimalFormat dc = getDecimalFormat(numAfterDot);

        try {
            // Parsing the formatted text back yields the rounded number to test against zero; if
            // parsing fails, the raw value is used and no widening happens.
            out = Double.parseDouble(dc.format(value));
        } catch (Exception e) {
            out = value;
        }
        if (value != 0 && out == 0) {
            DecimalFormat dcb = getDecimalFormat(100);
            String str = dcb.format(value);
            char[] charString = str.toCharArray();
            // Leading zeros after the dot plus the first significant digit
            int dif = 1; boolean startCount = false;
            for (int i = 0; i < charString.length; i++) {
                if (startCount) {
                    if (charString[i] != '0') break;
                    dif++;
                }
                if (charString[i] == '.') startCount = true;
            }
            dc = getDecimalFormat(dif);
        }

        return dc.format(value);
    }

    /**
     * Pattern of one required integer digit and zeroCount optional decimals, e.g. 3 gives "0.###";
     * zero or less gives "0". The US symbols fix the separator to a dot.
     */
    public static DecimalFormat getDecimalFormat(int zeroCount) {
        String val = "0";
        if (zeroCount > 0) val = "0" + ".";
        for (int i = 0; i < zeroCount; i++) {
            val += "#";
        }
        return new DecimalFormat(val, new DecimalFormatSymbols(new Locale("en", "US")));
    }

    /**
     * Removes all spaces, then groups the integer part in threes from the right and the fraction
     * in threes from the dot, e.g. "1234567.12345" becomes "1 234 567.123 45".
     */
    public static String setSpaceInStr(String str) {
        str = str.replaceAll(" ", "");
        if (str.length() > 0) {
            int simb = -1;
            StringBuilder ch = new StringBuilder();
            StringBuilder ch1 = new StringBuilder();
            int ix = str.length();
            // Only the first dot splits; ix is the length of the integer part.
            if (str.contains(".")) {
                ix = str.indexOf(".");
            }

            for (int i = ix-1; i >= 0; i--) {
                simb++;
                if (simb == 3) {
                    ch.insert(0, Character.toString(str.charAt(i)) + " ");
                    simb = 0;
                }
                else ch.insert(0, Character.toString(str.charAt(i)));
            }

            if (str.contains(".")) {
                ch1 = new StringBuilder(".");
                int sDrob = -1;

                for (int j = ix+1; j < str.length(); j++) {
                    sDrob++;
                    if (sDrob == 3) {
                        sDrob = 0;
                        ch1.append(" ");
                        ch1.append(Character.toString(str.charAt(j)));
                    }
                    else ch1.append(Character.toString(str.charAt(j)));
                }
            }

            ch.append(ch1);
            str = ch.toString();
        }
        return str;
    }

    /**
     * Wraps each non-overlapping case-insensitive match in u tags and keeps the original casing,
     * e.g. "Metre per meter" with "met" gives "<u>Met</u>re per <u>met</u>er"; recursion covers
     * the text after each match.
     */
    public static String replaceUnderlineFound(String inputText, String subText) {
        String upperInputText = inputText.toUpperCase();
        String upperSubText = subText.toUpperCase();

        int pos = upperInputText.indexOf(upperSubText);
        if (pos > -1) {
            String head = inputText.substring(0, pos) + "<u>" + inputText.substring(pos, pos + subText.length()) + "</u>";
            String rest = inputText.substring(pos + subText.length(), inputText.length());
            inputText = head + (rest.toUpperCase().contains(upperSubText) ? replaceUnderlineFound(rest, subText) : rest);
        }

        return inputText;
    }

    /**
     * An icon from assets/icon; a missing one gives the launcher icon.
     */
    public static Drawable getDrawableAssets(Context cnt, String name) {
        try {
            return Drawable.createFromStream(cnt.getAssets().open("icon/" + name), null);
        } catch (IOException e) {
            return cnt.getResources().getDrawable(R.drawable.ic_launcher);
        }
    }
}
