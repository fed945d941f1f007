/*
 * Every row uses one recycled layout. Its first field picks the labels, and fields 1 to 3 fill the
 * three text views through formatted string resources.
 */
package com.lordeza.konverter.chat.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lordeza.konverter.R;
import com.lordeza.konverter.chat.utilites.MyFunct;

import java.util.ArrayList;

/**
 * Rows of Dialog_viewdeviceusers as admins/GetListDeviceUsers2 reads them: {"1", model, Android
 * version, device id} for a device the user has logged in from, {"0", user id, nick, last visit}
 * for an account seen on those devices.
 */
public class adapter_deviceusers extends BaseAdapter {
	private Context context;
	private ArrayList<String[]> data;

	public adapter_deviceusers(Context context, ArrayList<String[]> data) {
		this.context = context;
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
			view = LayoutInflater.from(context).inflate(R.layout.chat_inflate_deviceusers_item, parent, false);
		}
		String[] row = getItem(position);
		TextView name = (TextView) view.findViewById(R.id.chat_deviceusers_name);
		TextView info = (TextView) view.findViewById(R.id.chat_deviceusers_info);
		TextView date = (TextView) view.findViewById(R.id.chat_deviceusers_date);
		// When tovalue reads the first field as 1, the row shows field 1 as the name, field 2
		// under the Android label and field 3 under the id label. Any other value shows field 2 as
		// the name, field 1 as the user and field 3 as the last visit. Every row needs at least
		// four fields, or the indexing throws an ArrayIndexOutOfBoundsException.
		if (MyFunct.tovalue(row[0], 1) == 1) {
			name.setText(row[1]);
			info.setText(context.getString(R.string.chat_deviceusers_android, row[2]));
			date.setText(context.getString(R.string.chat_deviceusers_id, row[3]));
		} else {
			name.setText(row[2]);
			info.setText(context.getString(R.string.chat_deviceusers_user, row[1]));
			date.setText(context.getString(R.string.chat_deviceusers_last, row[3]));
		}
		return view;
	}
}
