/*
 * Shows each Category as a button whose layout follows the Boolean in its tag, and lets the user
 * flip that flag by tapping. setData swaps in a new array, with null becoming empty, and refreshes
 * the list. getItemViewType gives type 1 for a true tag and 0 for false, and getView inflates the
 * matching layout and attaches a click handler to each newly inflated button. The handler reads
 * the item position back from the button's view id, inverts that Category's tag and refreshes, so
 * the button is redrawn with the other layout.
 */
package com.lordeza.konverter.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.lordeza.konverter.R;
import com.lordeza.konverter.models.Category;

public class AdapterBackup extends BaseAdapter {
	Context cnt;
    public Category[] array = null;

    public AdapterBackup(Context context, Category[] array) {
        cnt = context;
        setData(array);
    }

    public void setData(Category[] newArray) {
        if (newArray == null) {
            array = new Category[0];
        } else {
            array = newArray;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return array.length;
    }

    @Override
    public Category getItem(int pos) {
        return array[pos];
    }
    
    @Override
	public int getViewTypeCount() {
		// One layout per tag value, so a recycled button always keeps the look of its flag.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
        Category item = getItem(position);
        if((Boolean)item.tag) {
        	return 1;
        } else {
        	return 0;
        }
	}

	@Override
    public long getItemId(int pos) {
        return pos;
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Button resultView = (Button)convertView;
        Category item = getItem(position);
        if(resultView==null) {
            LayoutInflater li = ((Activity)cnt).getLayoutInflater();
            if(getItemViewType(position)==0) {
            	resultView = (Button)li.inflate(R.layout.adapter_visibility_invis, parent, false);
            } else {
            	resultView = (Button)li.inflate(R.layout.adapter_visibility, parent, false);
            }
            
            ViewClickListener myClick = new ViewClickListener();
            resultView.setOnClickListener(myClick);
        }
        // The id is reset on every bind because recycled buttons move between positions and the
        // click handler finds its item by this id.
        resultView.setId(position);
        resultView.setText(item.name);
        return resultView;
	}
	
	private class ViewClickListener implements View.OnClickListener {
	    @Override
	    public void onClick(View v) {
	        int id = v.getId();
	        Category item = getItem(id);
	        if((Boolean)item.tag) {
	        	item.tag = false;
	        } else {
	        	item.tag = true;
	        }
	        notifyDataSetChanged();
	    }
	}
}
