/*
 * Lists banks in a reorderable list and shows, under each bank, a comma-separated line of currency
 * codes. Each code appears only under the earliest bank in the current order that offers it.
 * Reordering can therefore move codes from one bank to another, so the constructor and every
 * effective moveItem rebuild all labels. The labels are stored in each bank's rate field, which
 * getView casts to String and displays. A move takes two calls: setPosition with the row being
 * moved, then moveItem with its target. selectedPosition then follows the moved bank, so repeated
 * moveItem calls continue the same move.
 */
package com.lordeza.konverter.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordeza.konverter.R;
import com.lordeza.konverter.components.Reorderable;
import com.lordeza.konverter.model.Bank;
import com.lordeza.konverter.model.Currency2;

import java.util.HashSet;

public final class BankSortAdapter extends BaseAdapter implements Reorderable {

	private Context context;
	/**
	 * This is the caller's array, not a copy, and moveItem reorders it in place, so the caller
	 * sees the new order.
	 */
	public Bank[] banks;
	private int selectedPosition;

	public BankSortAdapter(Context context, Bank[] banks) {
		this.context = context;
		this.banks = banks;
		updateCurrencyLabels();
		notifyDataSetChanged();
	}

	private void updateCurrencyLabels() {
		// Shared across all banks: a currency is listed only under the first bank in order that provides it
		HashSet<String> processed = new HashSet<String>();
		// Example: bank A has USD and then EUR, and bank B has EUR and then GBP. A is labelled
		// "USD, EUR" and B only "GBP". After B moves ahead, B reads "EUR, GBP" and A reads "USD".
		for (Bank bank: banks) {
			StringBuilder currencies = new StringBuilder();
			
			// The bank's own currency from toCurrency is considered before loadCurrencies, so it
			// leads the label unless an earlier bank has already claimed it.
			Currency2 first = bank.toCurrency(context);
			if (!processed.contains(first.charCode)) {
				processed.add(first.charCode);
				
				if (currencies.length() > 0) {
					currencies.append(", ");
				}
				
				currencies.append(first.charCode);
			}
			
            for (Currency2 cur: bank.loadCurrencies(context)) {
            	if (!processed.contains(cur.charCode)) {
            		processed.add(cur.charCode);
            		
            		if (currencies.length() > 0) {
                        currencies.append(", ");
                    }
            		
                	currencies.append(cur.charCode);
            	}                
            }     
            
            // This overwrites rate with the label text, and getView depends on rate holding this
            // String.
            bank.rate = currencies.toString();
		}
	}
	
	@Override
	public void setPosition(int position) {
		selectedPosition = position;
	}

	@Override
	public void moveItem(int position) {
		// Moving to the current row does nothing, not even a label rebuild.
		if (selectedPosition != position) {
			if (position < selectedPosition) {
				// Adjacent swaps carry the bank step by step. For example, from 3 to 1 the loop
				// swaps 3 with 2 and then 2 with 1, and the banks at 1 and 2 each shift down one.
				// Both positions must be valid indices of banks.
				for (int i = selectedPosition; i > position; i--) {
					Bank temp = banks[i];
					banks[i] = banks[i - 1];
					banks[i - 1] = temp;
				}
			}
	
			if (selectedPosition < position) {
				for (int i = selectedPosition; i < position; i++) {
					Bank temp = banks[i];
					banks[i] = banks[i + 1];
					banks[i + 1] = temp;
				}
			}
			
			// This keeps selectedPosition on the moved bank for the next moveItem call.
			selectedPosition = position;
			
			updateCurrencyLabels();
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return banks.length;
	}

	@Override
	public Object getItem(int position) {
		return banks[position];
	}

	@Override
	public long getItemId(int position) {
		// The id is the row position, so a bank's id changes when it is reordered.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		LinearLayout itemView = (LinearLayout) view;
		
		final Bank bank = banks[position];

		// Views are inflated only when none is recycled; otherwise the holder from the tag is
		// reused.
		if (itemView == null) {
			LayoutInflater layoutInflater = ((Activity) context).getLayoutInflater();

			itemView = (LinearLayout) (LinearLayout) layoutInflater.inflate(R.layout.adapter_bank_sort, parent, false);
			BankViewHolder holder = new BankViewHolder();

			holder.nameView = (TextView) itemView.findViewById(R.id.name);
			holder.currenciesView = (TextView) itemView.findViewById(R.id.currencies);

			itemView.setTag(holder);
		}

		BankViewHolder holder = (BankViewHolder) itemView.getTag();

		holder.nameView.setText(bank.title);
		holder.currenciesView.setText((String) bank.rate);

		return itemView;
	}
	
	final class BankViewHolder {
		TextView nameView, currenciesView;
	}
}
