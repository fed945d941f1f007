package com.lordeza.konverter.components;

import android.content.Context;
import android.util.TypedValue;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Вспомогательные ф-ии по работе с текстом
 */

public final class TextUtil {

    /**
     * Result is truncated toward zero by the int cast, not rounded.
     */
    public static int dpToPx(Context context, float dp)
    {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Красивое форматирование числа
     * @param value - само число
     * @param maxPrec - Макс. кол-во знаков после запятой
     * @return - Итоговая строка
     */
    public static String formatNumber(double value, int maxPrec)
    {
        // Порезали точность до заданного кол-ва знаков
        DecimalFormat formatter = decimalFormat(maxPrec);
        double processed;
        String result;
        // Round-trips through the formatted string to get the rounded value; the formatter always
        // uses '.' so parsing matches.
        try {
            // Округлённое значение
            processed = Double.parseDouble(formatter.format(value));
        }
        catch (Exception ex) {
            // Некорректное число
            processed = value;
        }

        // А тут особый случай, когда число округляется в 0.00 (но не равно нулю!)
        if (value != 0 && processed == 0)
        {
            formatter = decimalFormat(100);
            // Starts at 1 so the first non-zero digit after the leading zeros is counted too.
            int noZeros = 1;
            boolean dotPlaced = false;
            for (char c : formatter.format(value).toCharArray())
            {
                if (dotPlaced && c == '0')
                    noZeros ++;
                else if (dotPlaced)
                    break;

                if (c == '.')
                    dotPlaced = true;
            }

            formatter = decimalFormat(noZeros);
            result = formatter.format(value);
        }
        else
        {
            result = formatter.format(value);
        }

        return result;
    }

    /**
     * Переносим строку, чтобы оба куска были примерно равны
     * @param text - исходный текст
     * @return - итоговый текст
     */
    public static String balanceLines(String text)
    {
        String resultLine="";

        String[] words=text.split(" ");
        if (words.length > 1) {
            int eqSummaryIndex = 0;
            int summaryLineLength = 0;
            int prevEqual = -1;

            for (int i=0; i<words.length; i++)
            {
                if (summaryLineLength > 0)
                    summaryLineLength++;

                summaryLineLength += words[i].length();
                // Difference between the remainder and the prefix lengths; it grows once the
                // prefix passes half the text.
                int newEqual = Math.abs(text.length()-summaryLineLength - summaryLineLength);

                if (prevEqual != -1 && newEqual != -1 && prevEqual < newEqual)
                {
                    eqSummaryIndex = i;
                    break;
                }
                prevEqual = newEqual;
            }

            for (int i = 0; i < eqSummaryIndex; i++) {
                if (resultLine.length() > 0)
                    resultLine += " ";

                resultLine += words[i];
            }

            // If the prefix is shorter than the remainder, the remainder is returned instead.
            if (text.length() - resultLine.length() > resultLine.length()) {
                resultLine = text.substring(resultLine.length());
            }
        }
        else
        {
            resultLine = text;
        }

        return resultLine;
    }

    /**
     * Выделяем подстроку поиска с HTML-тэгом
     * @param text - исходный текст
     * @param match - подстрока
     * @return - итоговый текст
     */
    public static String highlightMatch(String text, String match) {
        String upperText = text.toUpperCase();
        String upperFilter = match.toUpperCase();

        int idx = upperText.indexOf(upperFilter);
        if (idx>=0)
        {
            text = text.substring(0, idx) +
                    "<u>" +
                    text.substring(idx, idx + match.length()) +
                    "</u>" +
                    text.substring(idx + match.length(), text.length());

            // 7 - длина добавленных тэгов <u></u>
            String processText = text.substring(idx + match.length() + 7, text.length());
            if (processText.toUpperCase().contains(upperFilter))
            {
                text = text.substring(0, idx + match.length() + 7) +
                        highlightMatch(processText, match);
            }
        }

        return text;
    }

    /**
     * Создаём форматировщик с точностью после запятой
     * @param precision - точность после запятой
     * @return готовый форматировщик
     */
    private static DecimalFormat decimalFormat(int precision)
    {
        String format = "0";
        if (precision > 0)
        {
            format += ".";

            String rounds = new String(new char[precision]).replace("\0", "#");
            format += rounds;
        }

        return new DecimalFormat(format, new DecimalFormatSymbols(new Locale("en", "US")));
    }

    /**
     * Преобразует curr^2 в curr<sup><small>2</small></sup> для HTML-отображения
     * @param input - исходная строка
     * @return - результат
     */
    public static String toSuperscript(String input)
    {
        // Repeats until no "^2".."^5" remains; a caret at index 0 is skipped because indexOf must
        // be greater than 0.
        String out = input;
        while (out.length() > 0)
        {
            boolean found = false;
            for (int i=2; i<=5; i++)
            {
                if (out.indexOf("^" + String.valueOf(i)) <= 0)
                    continue;

                found = true;
                out = out.substring(0, out.indexOf("^" + String.valueOf(i))) +
                        "<sup><small>" + i + "</small></sup>" +
                        out.substring(out.indexOf("^" + String.valueOf(i)) + 2);
            }

            if (found)
                continue;

            break;
        }

        return out;
    }
}
