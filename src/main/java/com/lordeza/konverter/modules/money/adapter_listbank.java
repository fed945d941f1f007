/*
 * Shows an array of InfoBanks in a spinner, using one layout for both states. getView and
 * getDropDownView both call bind, which fills in the title and details and shows the details only
 * in the open list. The context must be an Activity, since bind takes its layout inflater.
 */
package com.lordeza.konverter.modules.money;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lordeza.konverter.R;

/**
 * The banks of ModuleMoney's spinner: the closed spinner shows the bank's title, the open list
 * adds its site, base currency, date of the last update and the currencies it quotes.
 */
public class adapter_listbank extends BaseAdapter {
	private Context context;
	private InfoBanks[] data;

	public adapter_listbank(Context context, InfoBanks[] data) {
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.length;
	}

	@Override
	public InfoBanks getItem(int position) {
		return data[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The closed spinner shows the title only.
		return bind(position, convertView, parent, false);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		// The open list shows the title plus the details.
		return bind(position, convertView, parent, true);
	}

	private View bind(int position, View convertView, ViewGroup parent, boolean details) {
		View row = convertView;
		if (row == null) {
			row = ((Activity) context).getLayoutInflater().inflate(R.layout.adapter_listbank, parent, false);
		}
		InfoBanks bank = getItem(position);
		((TextView) row.findViewById(R.id.listbank_title)).setText(bank.title + " [" + bank.defchar + "]");
		TextView info = (TextView) row.findViewById(R.id.listbank_info);
		info.setText(context.getString(R.string.oldmoney_listbank_info, bank.site, bank.dateupd, bank.countval, bank.money));
		// Set on every bind, because a recycled row may come from the other state.
		info.setVisibility(details ? View.VISIBLE : View.GONE);
		return row;
	}
}
