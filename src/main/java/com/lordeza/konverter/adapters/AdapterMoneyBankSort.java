/*
 * Shows banks in a drag-and-drop list for reordering, each row with the bank title and a
 * comma-separated list of currency codes. initCyrrencies builds those lists into each bank's tag,
 * and getView only shows the title and tag. onItemDrag records where the drag started. Each
 * onItemMoved then shifts the dragged bank to the new slot in banks, rebuilds the currency lists
 * and refreshes.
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
import com.lordeza.konverter.components.DragNDropAdapter;
import com.lordeza.konverter.components.DragNDropListView;
import com.lordeza.konverter.models.MoneyBank;
import com.lordeza.konverter.models.MoneyCurrency;

import java.util.HashSet;
import java.util.Set;

public class AdapterMoneyBankSort extends BaseAdapter implements DragNDropAdapter{
	private Context cnt;

    public MoneyBank[] banks;
    
    public AdapterMoneyBankSort(Context context, MoneyBank[] banks) {
        cnt = context;
        this.banks = banks;
        initCyrrencies();
        notifyDataSetChanged();
    }
    
    public void initCyrrencies() {
    	// The code set is shared by all banks, so each code is listed only under the first bank in
    	// array order that has it; later banks show only unseen codes, possibly none. Example: A
    	// has USD and EUR, B has USD and GBP, so B shows "GBP".
    	Set<String> charcodes = new HashSet<String>();
    	for(MoneyBank bank: banks) {
        	StringBuilder currencies = new StringBuilder();
        	
        	MoneyCurrency currency = bank.getCurrency(cnt);
    		if(!charcodes.contains(currency.charcode)) {
        		charcodes.add(currency.charcode);
        		if(currencies.length()>0) currencies.append(", ");
        		currencies.append(currency.charcode);
        	}

        	MoneyCurrency[] currencys = bank.getCurrencies(cnt);
        	for(MoneyCurrency item: currencys) {
        		if(!charcodes.contains(item.charcode)) {
        			charcodes.add(item.charcode);
            		if(currencies.length()>0) currencies.append(", ");
            		currencies.append(item.charcode);
            	}
        	}
        	bank.tag = currencies.toString();
        }
    }

    @Override
    public int getCount() {
        return banks.length;
    }

    @Override
    public MoneyBank getItem(int pos) {
        return banks[pos];
    }

    @Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout resultView = ((LinearLayout) convertView);
        MoneyBank item = getItem(position);
        
		ViewHolder holder = null;
	
		if(resultView==null) {				
			LayoutInflater li = ((Activity)cnt).getLayoutInflater();
			resultView = (LinearLayout) li.inflate(R.layout.adapter_bank_sort, parent, false);
	        
			holder = new ViewHolder();
				
			holder.viewName = (TextView) resultView.findViewById(R.id.name);
			holder.viewCurrencies = (TextView) resultView.findViewById(R.id.currencies);
	        
			resultView.setTag(holder);
		} 
		holder = (ViewHolder) resultView.getTag();
		holder.viewName.setText(item.title);
		holder.viewCurrencies.setText((String)item.tag);
        return resultView;
	}
	
	private class ViewHolder {
	    private TextView viewName;
	    private TextView viewCurrencies;
	}
	
	private int currentPos;
    
	@Override
	public void onItemDrag(DragNDropListView parent, View view, int position, long id) {
		this.currentPos=position;
	}

	@Override
	public void onItemDrop(DragNDropListView parent, View view, int startPosition, int endPosition, long id) {
	}

	@Override
	public void onItemMoved(int currentItem) {
		if(currentPos!=currentItem) {
			if(currentItem < currentPos) {
				// Adjacent swaps move the dragged bank while the others keep their order; moving
				// from 4 to 1 swaps 4 with 3, 3 with 2, then 2 with 1.
				for(int i=currentPos; i>currentItem; i--) {
					MoneyBank tmp = banks[i];
					banks[i] = banks[i-1];
					banks[i-1] = tmp;
				}
			}

			if(currentPos < currentItem) {
				for(int i=currentPos; i<currentItem; i++) {
					MoneyBank tmp = banks[i];
					banks[i] = banks[i+1];
					banks[i+1] = tmp;
				}
			}
			
			// currentPos follows the dragged bank, so the next move starts from where it is now.
			currentPos=currentItem;
			// The lists are rebuilt because a new order changes which bank first lists each code.
			initCyrrencies();
			notifyDataSetChanged();
		}
	}
	
	public int getDragHandler() {
    	return R.id.drag;
    }
}
