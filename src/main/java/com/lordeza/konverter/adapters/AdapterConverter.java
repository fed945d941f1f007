/*
 * Lists visible units for conversion, showing the selected unit as an editable field and the
 * others as alternating zebra rows. setData keeps only visible units, and filterSearchData narrows
 * them by the lowercased search text into unitsShow. Tapping an unselected row makes it
 * selectUnit, tells the listener and refreshes. Edits and cursor moves in the selected field go to
 * OnAdapterListener, which also supplies the cursor position restored after each rebind. The
 * nowUpdate flag marks text and selection changes made by the adapter so they are not reported
 * back.
 */
package com.lordeza.konverter.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordeza.konverter.R;
import com.lordeza.konverter.components.EditTextCursorWatcher;
import com.lordeza.konverter.database.DbSetting;
import com.lordeza.konverter.models.Unit;

import java.util.ArrayList;

public class AdapterConverter extends BaseAdapter {
	private OnAdapterListener listener;
	private Context context;	
	private Unit[] units;
	private int showAbbr;
	private String search = null;
	
	public boolean requireFocus = false;
	public ArrayList<Unit> unitsShow;	
	public Unit selectUnit;

	private boolean nowUpdate = false;
	
	@SuppressWarnings("deprecation") public AdapterConverter(Context context, Unit[] units, OnAdapterListener listener) {
		this.context = context;
		DbSetting settings = DbSetting.getInstance(context);
		showAbbr = settings.abbreviation;
		this.listener = listener;
		setData(units);
	}

	public void setData(Unit[] data) {
		units = Unit.filterVisible(data);	
		filterSearchData();
	}
    
	public void filterSearchData() {
		if(units.length==0){
			unitsShow = new ArrayList<Unit>(0);
		} else {
			ArrayList<Unit> filterItems = new ArrayList<Unit>();
			for(Unit item: units) {
				if(search==null || item.find(search)) filterItems.add(item);
			}
			unitsShow = filterItems;
		}
		notifyDataSetChanged();
	}
	
	public void setSearch(String search) {		
		if(search==null) {
			this.search = null;
		} else {
			this.search = search.toLowerCase();
		}
		filterSearchData();
	}

	@Override
	public int getCount() 
	{
		return unitsShow.size();
	}

	@Override
	public Unit getItem(int position) {
		return unitsShow.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getViewTypeCount() {
		// Type 0 is the selected editable row, and types 1 and 2 are even and odd zebra rows;
		// matching types keep recycled rows on the right layout.
		return 3;
	}
	
	@Override
	public int getItemViewType(int position) {
		Unit item = getItem(position);
		// Selection is checked first, so the selected unit gets the active layout at any position.
		if(selectUnit!=null && selectUnit.id==item.id) {
        	return 0;
        }
		if(position%2==0) {
			return 1;
		} else {
			return 2;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout resultView = (LinearLayout)convertView;
        Unit item = getItem(position);
        
		ViewHolder holder = null;
	
		if(resultView==null) {
			LayoutInflater li = ((Activity)context).getLayoutInflater();
	        
			int type = getItemViewType(position);
			if(type==0) {
				resultView = (LinearLayout) li.inflate(R.layout.adapter_calculate_active, parent, false);
			} else if(type==1) {
				resultView = (LinearLayout) li.inflate(R.layout.adapter_calculate_zebra1, parent, false);
			} else {
				resultView = (LinearLayout) li.inflate(R.layout.adapter_calculate_zebra2, parent, false);
			}
			holder = new ViewHolder();
				
			holder.viewAnswer = (TextView) resultView.findViewById(R.id.edit);
			holder.viewName = (TextView) resultView.findViewById(R.id.name);
			
			View.OnClickListener click = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// getView sets the view ids to the unit id, and the unit is looked up among
					// all visible units, not only the search results.
					int id = v.getId();
					// Clicking the already selected unit does nothing.
					if(selectUnit==null || selectUnit.id!=id) {						
						selectUnit = Unit.filterById(id, units);
						
						if(listener!=null) listener.onSelectItem(selectUnit);
						notifyDataSetChanged();
					}
				}
			};
			if(type!=0) {
				resultView.setOnClickListener(click);
				holder.viewAnswer.setOnClickListener(click);
			}

			if(type==0) {
				((EditTextCursorWatcher)holder.viewAnswer).disableSoftInput();
				
				holder.viewAnswer.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						v.dispatchWindowFocusChanged(hasFocus);
					}
				});
				
				((EditTextCursorWatcher) holder.viewAnswer).setSelectionListener(new EditTextCursorWatcher.SelectionListener() {
					@Override
					public void onSelectionChanged(int start, int end) {				
						// Selection changes caused by the adapter's own setText or setSelection
						// are not reported while nowUpdate is set.
						if(!nowUpdate && listener!=null) listener.onSelectionChanged(start, end);
					}	
				});
				
				holder.viewAnswer.addTextChangedListener(new TextWatcher() {
					@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
					@Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
					
					@Override public void afterTextChanged(Editable s) {
						if(nowUpdate) return;
						
						Log.d("LordezaD", s.toString());
						
						// Blank input is sent as null, so the listener sees an empty field as
						// having no value.
						String text = s.toString().trim();
						if(0==text.length()) {
							text=null;						
						}
						
						if(listener!=null && selectUnit!=null) {
							listener.onChangeValue(selectUnit, text);
						}
					}
				});
			}
	        resultView.setTag(holder);
		}
		holder = (ViewHolder) resultView.getTag();
		
		// Both ids carry the unit id that the click handler reads.
		resultView.setId(item.id);
		holder.viewAnswer.setId(item.id);
		holder.viewName.setText(item.formatHtmlName(showAbbr));
		
		if(selectUnit!=null && selectUnit.id==item.id) {
			// This branch calls the listener without a null check, so a listener is needed
			// whenever selectUnit is set.
			int selStart	= listener.getCursorStart();
			int selEnd		= listener.getCursorEnd();
			
			nowUpdate = true; holder.viewAnswer.setText(item.answerFormatted);	nowUpdate = false;		
			
			//Задаём позицию курсора в соответсвии с его местом до обновления ответа
			if(item.answerFormatted!=null) {
				// The stored cursor is clamped to the new text; for an answer "12.5" of length 4,
				// a cursor of 7 becomes 4, negatives become 0, and a null answer puts the cursor
				// at 0.
				if(item.answerFormatted.length()<selStart) selStart = item.answerFormatted.length();
				if(item.answerFormatted.length()<selEnd) selEnd = item.answerFormatted.length();
				
				if(selStart<0) selStart = 0;
				if(selEnd<0) selEnd = 0;
			} else {
				selStart = 0;
				selEnd = 0;
			}

			// nowUpdate stays set across setSelection and the focus changes, so the callbacks they
			// trigger are ignored.
			nowUpdate = true;
			if(holder.viewAnswer.getSelectionStart()!=selStart || holder.viewAnswer.getSelectionEnd()!=selEnd) {
				((EditTextCursorWatcher)holder.viewAnswer).setSelection(selStart, selEnd);
			}
			
			// requireFocus decides on each rebind whether the selected field takes focus or gives
			// it up.
			if(requireFocus && !holder.viewAnswer.hasFocus()) {
				holder.viewAnswer.requestFocus();
			}
			if(!requireFocus) {
				holder.viewAnswer.clearFocus();
			}
			nowUpdate = false;			
		} else {
			holder.viewAnswer.setText(item.answerFormatted);
		}
		
        return resultView;
	}
	
	private class ViewHolder {
		private TextView viewName;
		private TextView viewAnswer;
	}
	
	public interface OnAdapterListener {
		void		onChangeValue(Unit unit, String newValue);
		void		onSelectionChanged(int selStart, int selEnd);
		void		onSelectItem(Unit unit);
		
		int			getCursorStart();
		int			getCursorEnd();
	}
}
