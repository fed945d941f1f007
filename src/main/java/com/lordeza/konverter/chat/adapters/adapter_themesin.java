/*
 * Binds each message row to a list item, reusing convertView, so every visible property (texts,
 * colours, size, visibility, background) is set on every call and nothing from a recycled row
 * leaks into the next. Text colour and size come from the current theme's attributes, which are
 * read once per call. The row's own colour strings go through parseColor, which falls back to a
 * default instead of throwing.
 */
package com.lordeza.konverter.chat.adapters;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lordeza.konverter.R;
import com.lordeza.konverter.chat.utilites.MyFunct;
import com.lordeza.konverter.chat.utilites.MyFunctContext;

import java.util.ArrayList;

/**
 * Messages of a theme (ThemesInActivity). A row is {nick, nick colour, user id, message id, date,
 * message colour, text, priority, rating, has images} as get/GetThemeMessage2 reads it. The nick
 * and the background take their colours when the row has them; a message with a priority is
 * larger; the rating shows when it is not 0; a message with images says so after its text.
 */
public class adapter_themesin extends BaseAdapter {
	private Context context;
	private MyFunctContext mf;
	private ArrayList<String[]> data;

	public adapter_themesin(Context context, MyFunctContext mf, ArrayList<String[]> data) {
		this.context = context;
		this.mf = mf;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public String[] getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.chat_inflate_themesin_item, parent, false);
		}
		String[] row = getItem(position);
		TypedArray array = context.obtainStyledAttributes(new int[] { R.attr.colorText, R.attr.sizeText });
		// These are the defaults when the theme does not define the attribute: white text, and
		// 16sp converted to pixels through mf.
		int textColor = array.getColor(0, Color.WHITE);
		float textSize = array.getDimensionPixelSize(1, mf.SPtoPX(16));
		array.recycle();

		TextView nick = (TextView) view.findViewById(R.id.chat_themesin_item_nick);
		nick.setText(row[0]);
		// An empty or unparsable nick colour leaves the nick in the theme's text colour.
		nick.setTextColor(parseColor(row[1], textColor));
		((TextView) view.findViewById(R.id.chat_themesin_item_date)).setText(row[4]);

		TextView rating = (TextView) view.findViewById(R.id.chat_themesin_item_rating);
		int rep = MyFunct.tovalue(row[8], 0);
		// Example: "3" shows "+3" and "-2" shows "-2". An unparsable rating counts as 0, and a
		// rating of 0 hides the view.
		rating.setText(rep > 0 ? "+" + rep : String.valueOf(rep));
		rating.setVisibility(rep != 0 ? View.VISIBLE : View.GONE);

		TextView mess = (TextView) view.findViewById(R.id.chat_themesin_item_mess);
		// A null text becomes empty, so the images note is never appended to "null".
		String text = row[6] != null ? row[6] : "";
		if ("1".equals(row[9])) {
			text += "\n" + context.getString(R.string.chat_themesin_item_images);
		}
		mess.setText(text);
		// Set on every call, so a recycled row never keeps a colour from an earlier message.
		mess.setTextColor(textColor);
		// The size is already in pixels, hence COMPLEX_UNIT_PX. A priority message grows by a
		// quarter, so 40 px becomes 50 px.
		mess.setTextSize(TypedValue.COMPLEX_UNIT_PX, "1".equals(row[7]) ? textSize * 1.25f : textSize);

		// Without a colour the background is set to transparent, which also clears a colour left
		// on a recycled row.
		view.setBackgroundColor(parseColor(row[5], Color.TRANSPARENT));
		return view;
	}

	/**
	 * Returns otherwise for null or empty input, and for any string that Color.parseColor rejects
	 * with IllegalArgumentException.
	 */
	private static int parseColor(String color, int otherwise) {
		if (!TextUtils.isEmpty(color)) {
			try {
				return Color.parseColor(color);
			} catch (IllegalArgumentException e) {
			}
		}
		return otherwise;
	}
}
