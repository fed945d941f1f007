/*
 * Shows a toast built from the chat_other_toast layout and keeps it visible for roughly a
 * requested number of milliseconds. Both makeToast overloads end in showToast, which builds a
 * short-duration Toast. It then hands the toast to show, whose background thread calls show again
 * every 250 ms until the measured elapsed time passes the duration.
 */
package com.lordeza.konverter.chat.utilites;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lordeza.konverter.R;

public class CustomToast {
	public static final String TAG = CustomToast.class.getSimpleName();

	public static void makeToast(Context context, int textId, long duration) {
		// Resolves the string resource and delegates, so both overloads share one layout path.
		makeToast(context, context.getText(textId).toString(), duration);
	}

	@SuppressLint("InflateParams")
	public static void makeToast(Context context, String text, long duration) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflated with a null parent, so the layout root's params are not applied; the lint
		// warning for this is suppressed above.
		View layout = (View) inflater.inflate(R.layout.chat_other_toast, null);
		((TextView) layout.findViewById(R.id.chat_text)).setText(text);
		showToast(context, layout, duration);
	}

	private static void showToast(Context context, View layout, long duration) {
		Toast toast = new Toast(context);
		toast.setView(layout);
		toast.setDuration(Toast.LENGTH_SHORT);
		show(duration, toast);
	}

	// повторно показывает тост, пока не истечёт заданное время
	private static void show(final long durationInMilliseconds, final Toast toast) {
		Thread t = new Thread() {
			long timeElapsed = 0L;

			@Override
			public void run() {
				try {
					// The <= check shows the toast at least once even for a duration of 0. Each
					// pass adds the measured time of one show-and-sleep cycle, e.g. 600 ms gives
					// calls at about 0, 250 and 500 ms, then stops at about 750.
					while (timeElapsed <= durationInMilliseconds) {
						long start = System.currentTimeMillis();
						toast.show();
						sleep(250);
						timeElapsed += System.currentTimeMillis() - start;
					}
				} catch (InterruptedException e) {
				}
			}
		};
		t.start();
	}
}
