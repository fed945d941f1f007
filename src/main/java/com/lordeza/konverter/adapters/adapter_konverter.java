/*
 * The adapter, not the EditText, owns the cursor, and it edits item.answer itself because the soft
 * keyboard is disabled. The screen's keys call addCurrent, dellCurrent, cursorLeft and
 * cursorRight. Each edit is stored in the unit, redrawn and reported through returnResult. The
 * current row has a view type of its own, so only it gets the editable layout with a selection
 * listener; the other rows alternate between two zebra layouts.
 */
package com.lordeza.konverter.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordeza.konverter.KonverterActivity;
import com.lordeza.konverter.R;
import com.lordeza.konverter.components.EditTextCursorWatcher;
import com.lordeza.konverter.components.Utils;
import com.lordeza.konverter.myobject.EdenicaSmall;

import java.util.ArrayList;

/**
 * The units of one converter with their values. One unit is the current one: the screen's own
 * keyboard types into it at the cursor, and every change is passed back through returnResult. A
 * tap on another unit makes it current and asks the screen for the keyboard of its symvol.
 * sokrashen shows the name (0), the name with the abbreviation (1) or the abbreviation alone (2);
 * mode_lineKonvert 1 puts the value under the name instead of beside it.
 */
public class adapter_konverter extends BaseAdapter {
	private Context context;
	private ArrayList<EdenicaSmall> data;
	private KonverterActivity.InterfaceAdapterCalc interfaceAT;
	private int mode_lineKonvert;
	private int sokrashen;

	/**
	 * The current unit's id, -1 until the list has units; the cursor is an index into its answer.
	 */
	private int currentId = -1;
	/**
	 * The cursor is kept between redraws. currentText clamps it whenever the answer has become
	 * shorter than it.
	 */
	private int cursor = 0;

	public adapter_konverter(Context context, ArrayList<EdenicaSmall> data, KonverterActivity.InterfaceAdapterCalc interfaceAT, int mode_lineKonvert, int sokrashen) {
		this.context = context;
		this.data = data;
		this.interfaceAT = interfaceAT;
		this.mode_lineKonvert = mode_lineKonvert;
		this.sokrashen = sokrashen;
	}

	View.OnClickListener oclRow = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			EdenicaSmall item = (EdenicaSmall) v.getTag();
			// Tapping the current row again does nothing, so its cursor is not reset to the end.
			if (item.id != currentId) {
				select(item);
				notifyDataSetChanged();
			}
		}
	};

	/**
	 * The first unit becomes the current one as soon as units arrive, so the keyboard is there from
	 * the start.
	 */
	@Override
	public void notifyDataSetChanged() {
		// getCurrent is null both before the first selection and when the current unit is no
		// longer in the list. In either case the first unit is taken.
		if (getCurrent() == null && data.size() > 0) {
			select(data.get(0));
		}
		super.notifyDataSetChanged();
	}

	private EdenicaSmall getCurrent() {
		for (EdenicaSmall item : data) {
			if (item.id == currentId) return item;
		}
		return null;
	}

	private void select(EdenicaSmall item) {
		currentId = item.id;
		// The cursor starts at the end of the existing answer, so typing appends to it. For
		// example, the answer "12.5" gives cursor 4.
		cursor = item.answer == null ? 0 : item.answer.length();
		interfaceAT.setNewKeyboard(item.symvol);
	}

	private String currentText(EdenicaSmall item) {
		String text = item.answer == null ? "" : item.answer;
		// Because of this clamp, every edit path sees a cursor in the range 0..length.
		if (cursor > text.length()) cursor = text.length();
		return text;
	}

	private void changed(EdenicaSmall item, String text) {
		item.answer = text;
		// This calls super directly, skipping the override, because a current unit exists and no
		// reselection check is needed.
		super.notifyDataSetChanged();
		interfaceAT.returnResult(item.id, text);
	}

	public void addCurrent(String value) {
		EdenicaSmall item = getCurrent();
		if (item == null) return;
		String text = currentText(item);
		// The value is inserted at the cursor and the cursor moves past it. For example, "12" with
		// cursor 1 and value "5" gives "152" with cursor 2.
		String newText = text.substring(0, cursor) + value + text.substring(cursor);
		cursor += value.length();
		changed(item, newText);
	}

	public void dellCurrent() {
		EdenicaSmall item = getCurrent();
		if (item == null) return;
		String text = currentText(item);
		// This works as a backspace and removes the character before the cursor. For example,
		// "152" with cursor 2 gives "12" with cursor 1. At cursor 0 nothing changes and nothing is
		// reported.
		if (cursor > 0) {
			cursor--;
			changed(item, text.substring(0, cursor) + text.substring(cursor + 1));
		}
	}

	public void cursorLeft() {
		if (cursor > 0) cursor--;
		// The redraw lets the field's selection follow the moved cursor.
		super.notifyDataSetChanged();
	}

	public void cursorRight() {
		EdenicaSmall item = getCurrent();
		// The cursor never goes past the end of the answer.
		if (item != null && cursor < currentText(item).length()) cursor++;
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public EdenicaSmall getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Type 0 is the current row, and types 1 and 2 are the alternating zebra rows. This count
		// keeps a recycled view of one layout from being handed back for another type.
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		if (getItem(position).id == currentId) return 0;
		// The stripe depends only on position, so a row keeps its stripe whichever row is current.
		return position % 2 == 0 ? 1 : 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		EdenicaSmall item = getItem(position);
		int type = getItemViewType(position);
		View row = convertView;
		if (row == null) {
			int layout = type == 0 ? R.layout.adapter_calculate_active : type == 1 ? R.layout.adapter_calculate_zebra1 : R.layout.adapter_calculate_zebra2;
			row = ((Activity) context).getLayoutInflater().inflate(layout, parent, false);
			// The vertical arrangement is applied only when a row is inflated. Recycled rows
			// already have it, since mode_lineKonvert is fixed for the adapter.
			if (mode_lineKonvert == 1) {
				LinearLayout line = (LinearLayout) row;
				line.setOrientation(LinearLayout.VERTICAL);
				for (int i = 0; i < line.getChildCount(); i++) {
					line.getChildAt(i).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				}
			}
			// In the other rows the field also forwards its taps to oclRow, which reads the unit
			// from the tag bound below.
			row.setOnClickListener(oclRow);
			if (type == 0) {
				final EditTextCursorWatcher edit = (EditTextCursorWatcher) row.findViewById(R.id.edit);
				edit.disableSoftInput();
				// A tap inside the value moves the cursor the keys type at.
				edit.setSelectionListener(new EditTextCursorWatcher.SelectionListener() {
					@Override
					public void onSelectionChanged(int start, int end) {
						// Only a focused field may move the adapter's cursor.
						if (edit.isFocused()) cursor = start;
					}
				});
			} else {
				row.findViewById(R.id.edit).setOnClickListener(oclRow);
			}
		}
		// Both tags are bound again on every call because a recycled row may have shown another
		// unit before. oclRow reads the unit from them.
		row.setTag(item);
		row.findViewById(R.id.edit).setTag(item);

		TextView name = (TextView) row.findViewById(R.id.name);
		TextView abbr = (TextView) row.findViewById(R.id.abbr);
		boolean hasSokr = item.sokr != null && item.sokr.length() > 0;
		// With sokrashen 2 and no abbreviation, the name is shown instead. Either text passes
		// through replaceToStepen and then Html.
		name.setText(Html.fromHtml(Utils.replaceToStepen(sokrashen == 2 && hasSokr ? item.sokr : item.name)));
		if (sokrashen == 1 && hasSokr) {
			abbr.setText(Html.fromHtml(Utils.replaceToStepen(item.sokr)));
			abbr.setVisibility(View.VISIBLE);
		} else {
			abbr.setVisibility(View.GONE);
		}

		TextView edit = (TextView) row.findViewById(R.id.edit);
		if (type == 0) {
			String text = currentText(item);
			// setText can fire the selection listener and move the cursor, so the cursor is saved
			// and restored before the selection is placed.
			int keep = cursor;
			edit.setText(text);
			cursor = keep;
			((EditTextCursorWatcher) edit).setSelection(cursor);
		} else {
			// Rows other than the current one show the raw answer; a null answer shows an empty
			// field.
			edit.setText(item.answer);
		}
		return row;
	}
}
