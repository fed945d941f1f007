/*
 * Static string helpers: integer parsing that ignores spaces, formatting a second count as its two
 * largest time units, finding links and e-mail addresses in text, and stripping a repeated prefix
 * and suffix.
 */
package com.lordeza.konverter.chat.utilites;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MyFunct {
	public static String formatSecond(String second_str) {
		// Default result, kept when the text is not a number or the value is zero or negative,
		// e.g. "abc" gives "abc сек.".
		String temp = second_str + " сек.";
		if (isvalue(second_str)) {
			// Parsed by tovalue, which removes spaces as the check in isvalue does, so "1 0" is
			// parsed as 10.
			int second = tovalue(second_str, 0);
			int minuts = 0;
			int hours = 0;
			int days = 0;

			// Units carry upward in turn, e.g. 90061 gives 1501 minutes and 1 second, then 25
			// hours and 1 minute, then 1 day and 1 hour, shown as "1 дн. 1 час.".
			if (second >= 60) {
				minuts = second / 60;
				second -= 60 * minuts;
			}
			if (minuts >= 60) {
				hours = minuts / 60;
				minuts -= 60 * hours;
			}
			if (hours >= 24) {
				days = hours / 24;
				hours -= 24 * days;
			}

			if (days > 0) {
				temp = days + " дн. " + hours + " час.";
			} else if (hours > 0) {
				temp = hours + " час. " + minuts + " мин.";
			} else if (minuts > 0) {
				temp = minuts + " мин. " + second + " сек.";
			} else if (second > 0) {
				temp = second + " сек.";
			}
		}
		return temp;
	}

	// это число?
	public static boolean isvalue(String str) {
		boolean rez = false;
		if (!TextUtils.isEmpty(str)) {
			// Only spaces are removed before parsing, so "1 000" counts as a number but text with
			// tabs does not.
			str = str.replaceAll(" ", "");
			try {
				Integer.parseInt(str);
				rez = true;
			} catch (Exception e) {
			}
		}
		return rez;
	}

	// перевожу в число, при ошибке возвращаю значение по умолчанию
	public static int tovalue(String str, int perem) {
		int rez = perem;
		if (!TextUtils.isEmpty(str)) {
			str = str.replaceAll(" ", "");
			try {
				rez = Integer.parseInt(str);
			} catch (Exception e) {
			}
		}
		return rez;
	}

	// вытягиваю все ссыдки
	public static Matcher getAllLink(String testString) {
		Pattern p = Pattern.compile("(((https?://|www[.])[-A-Za-z0-9+&@#/%?=~_()|!:,.;]*[-A-Za-z0-9+&@#/%=~_|])" + "|([-A-Za-z0-9+&@#/%?=~_()|!:,.;]+@[-A-Za-z0-9+&@#/%?=~_()|!:,.;]+[-A-Za-z0-9+&@#/%=~_|])"
				+ "|([-A-Za-z0-9+&#/%?=~_()|!:,.;]+(\\.[Cc][Oo][Mm]|\\.[Uu][Aa]|\\.[Rr][Uu]|\\.[Oo][Rr][Gg]|\\.[Bb][Ii][Zz]|\\.[Ii][Nn][Ff][Oo]|\\.[Nn][Ee][Tt])(([-A-Za-z0-9+&@#/%?=~_()|!:,.;]*[-A-Za-z0-9+&@#/%=~_|])|([-A-Za-z0-9+&@#/%?=~_|!:,.;]*))))");
		return p.matcher(testString);
	}

	// удаляю в начале и в конце лишнее
	static String dellstartendSymv(String symv, String str) {
		if (!TextUtils.isEmpty(symv) && !TextUtils.isEmpty(str)) {
			// Trailing copies are removed first, then leading ones, each as many times as they
			// repeat, e.g. symv "." turns "..a.b.." into "a.b".
			while (str != null && symv != null && str.endsWith(symv)) {
				str = str.substring(0, str.length() - symv.length());
			}
			while (str != null && symv != null && str.startsWith(symv)) {
				str = str.substring(symv.length(), str.length());
			}
		}
		return str;
	}

}
