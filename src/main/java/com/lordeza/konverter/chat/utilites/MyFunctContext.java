/*
 * UI helpers bound to one Context: a text toast, opening a link or address, dp and sp conversion,
 * and switching groups of views between a locked and an unlocked state. The id-array overloads of
 * updateviews cast the context to Activity, so they need an Activity context.
 */
package com.lordeza.konverter.chat.utilites;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.ClipboardManager;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

@SuppressLint("HandlerLeak")
public class MyFunctContext {
	/**
	 * All methods use this context for system services, resources and view lookup.
	 */
	Context context = null;

	public MyFunctContext(Context _context) {
		context = _context;
	}

	public void setToast(String text) {
		// Display time grows by 60 ms per character, e.g. 50 characters give 3000 ms.
		CustomToast.makeToast(context, text, text.length() * 60);
	}

	@SuppressLint("NewApi")
	public void startURL(String link) {
		String temp = link;
		try {
			// Strips surrounding punctuation in this fixed order, e.g. "(site.com)." loses the
			// trailing ".", then ")", then the leading "(", leaving "site.com".
			temp = MyFunct.dellstartendSymv(".", temp);
			temp = MyFunct.dellstartendSymv(",", temp);
			temp = MyFunct.dellstartendSymv("-", temp);

			temp = MyFunct.dellstartendSymv(")", temp);
			temp = MyFunct.dellstartendSymv("(", temp);
			temp = MyFunct.dellstartendSymv(":", temp);

			// An @ after the first character makes the text an e-mail address, opened with a
			// mailto: SENDTO intent; anything else is opened as a web URL.
			if (temp.indexOf("@") > 0) {
				Intent browserIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + temp));
				context.startActivity(browserIntent);
			} else {
				if (!temp.startsWith("http")) {
					temp = "http://" + temp;
				}
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(temp));
				context.startActivity(browserIntent);
			}

		} catch (Exception e) {
			// Any failure, including no app able to handle the intent, shows a notice and copies
			// the unmodified link to the clipboard.
			Toast.makeText(context, "[Ошибка] [#p.iD1] ошибка адреса, скопировано в буфер", Toast.LENGTH_LONG).show();
			// Below API 11 only android.text.ClipboardManager exists; newer levels use ClipData
			// with the platform clipboard.
			if (Build.VERSION.SDK_INT < 11) {
				ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard.setText(link);
			} else {
				android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData clip = ClipData.newPlainText("url", link);
				clipboard.setPrimaryClip(clip);
			}
			e.printStackTrace();
		}
	}

	public int DPtoPX(float px) {
		// Uses the current display metrics and truncates toward zero, e.g. 10 dp at density 1.5
		// gives 15.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, px, context.getResources().getDisplayMetrics());
	}

	public int SPtoPX(float sp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
	}

	public void updateviews(int[] viewlock, int[] viewunlock, int[] etLock, boolean start) {
		// Hidden views default to GONE, so they give up their layout space.
		updateviews(viewlock, viewunlock, etLock, start, View.GONE);
	}

	/**
	 * With start true, viewlock views are hidden with hiddenVisibility and disabled, and
	 * viewunlock views are shown and enabled. The etLock fields are disabled with their focus
	 * cleared and the keyboard closed. With start false the first two groups swap and the fields
	 * are re-enabled. Ids not found in the Activity are skipped.
	 */
	public void updateviews(int[] viewlock, int[] viewunlock, int[] etLock, boolean start, int hiddenVisibility) {
		for (int j = 0; j < viewlock.length; j++) {
			View v_tmp = ((Activity) context).findViewById(viewlock[j]);
			if (v_tmp != null) {
				if (start) {
					v_tmp.setVisibility(hiddenVisibility);
					v_tmp.setEnabled(false);
				} else {
					v_tmp.setVisibility(View.VISIBLE);
					v_tmp.setEnabled(true);
				}
			}
		}

		for (int j = 0; j < viewunlock.length; j++) {
			View v_tmp = ((Activity) context).findViewById(viewunlock[j]);
			if (v_tmp != null) {
				if (start) {
					v_tmp.setVisibility(View.VISIBLE);
					v_tmp.setEnabled(true);
				} else {
					v_tmp.setVisibility(hiddenVisibility);
					v_tmp.setEnabled(false);
				}
			}
		}

		for (int j = 0; j < etLock.length; j++) {
			EditText v_tmp = (EditText) ((Activity) context).findViewById(etLock[j]);
			if (v_tmp != null) {
				if (start) {
					// Focus is cleared before disabling, and the keyboard is hidden through this
					// field's window token.
					v_tmp.clearFocus();
					v_tmp.setEnabled(false);
					InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v_tmp.getWindowToken(), 0);
				} else {
					v_tmp.setEnabled(true);
				}
			}
		}
	}

	/**
	 * Same swap for two single views, always hiding with GONE; a null view is skipped.
	 */
	public void updateviews(View viewlock, View viewunlock, boolean start) {

		if (viewlock != null) {
			if (start) {
				viewlock.setVisibility(View.GONE);
				viewlock.setEnabled(false);
			} else {
				viewlock.setVisibility(View.VISIBLE);
				viewlock.setEnabled(true);
			}
		}

		if (viewunlock != null) {
			if (!start) {
				viewunlock.setVisibility(View.GONE);
				viewunlock.setEnabled(false);
			} else {
				viewunlock.setVisibility(View.VISIBLE);
				viewunlock.setEnabled(true);
			}
		}
	}
}
