/*
 * Lists backup entries and narrows them by a search string. applyFilter rebuilds visibleBackups
 * from allBackups and notifies the list, so callers must call it after changing filter. getView
 * shows symbol, title, and type with description, and sets the row's id to its position. A click
 * reads that id back and passes the entry's title and symbol to BackupListener.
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
import com.lordeza.konverter.model.UnitInfo;

import java.util.ArrayList;

public final class RestoreAdapter extends BaseAdapter {

	private ArrayList<UnitInfo> allBackups = null;
	private ArrayList<UnitInfo> visibleBackups = null;
	private Context context;
	/**
	 * This is compared against lowercased symbol, title and description but is not lowercased
	 * itself, so it must be lowercase for letters to match. A null filter shows all entries.
	 */
	public String filter;
	private BackupListener listener;

	public RestoreAdapter(Context context, ArrayList<UnitInfo> backups, BackupListener listener) {
		this.context = context;
		this.listener = listener;

		if (backups == null) {
			this.allBackups = new ArrayList<UnitInfo>(0);
		}
		else {
			this.allBackups = backups;
		}

		applyFilter();
	}

	public UnitInfo getBackup(int position) {
		return visibleBackups.get(position);
	}

	public void applyFilter() {
		if (allBackups == null || allBackups.size() == 0) {
			visibleBackups = new ArrayList<UnitInfo>(0);
		}
		else {
			ArrayList<UnitInfo> selectedBackups = new ArrayList<UnitInfo>();

			for (UnitInfo backup : allBackups) {
				if (filter != null) {
					String symbol = backup.symbol.toLowerCase();
					String title = backup.title.toLowerCase();
					String description = backup.description.toLowerCase();
					
					// An entry stays if any of the three fields contains the filter. For example,
					// "usd" matches a title of "USD rates".
					if (!(symbol.contains(filter) || title.contains(filter) || description.contains(filter)))
						continue;
				}

				selectedBackups.add(backup);
			}

			visibleBackups = selectedBackups;
		}

		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return visibleBackups.size();
	}

	@Override
	public Object getItem(int position) {
		return getBackup(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		LinearLayout itemView = (LinearLayout) view;
		UnitInfo backup = getBackup(position);

		if (itemView == null) {
			LayoutInflater layoutInflater = ((Activity) context).getLayoutInflater();

			itemView = (LinearLayout) (LinearLayout) layoutInflater.inflate(
					R.layout.adapter_my_restore, parent, false);
			RestoreViewHolder holder = new RestoreViewHolder();

			holder.fileView = (TextView) itemView.findViewById(R.id.file);
			holder.pathView = (TextView) itemView.findViewById(R.id.path);
			holder.categoriesView = (TextView) itemView.findViewById(R.id.categories);

			itemView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					int id = view.getId();
					
					// The id is the row's position in visibleBackups at its last bind. Ids outside
					// the current visible list are ignored.
					if (id >= 0 && id < getCount()) {
						UnitInfo info = getBackup(id);
						// The title is passed as the path argument and the symbol as the file
						// argument.
						listener.onBackupSelected(info.title, info.symbol);
					}
				}
			});

			itemView.setTag(holder);
		}

		itemView.setId(position);
		
		RestoreViewHolder holder = (RestoreViewHolder) itemView.getTag();
		
		holder.fileView.setText(backup.symbol);
		holder.pathView.setText(backup.title);
		// For example, type 3 with description "Length" shows "(3) Length"; %d requires type to be
		// an integer type.
		holder.categoriesView.setText(String.format("(%d) %s", backup.type, backup.description));

		return itemView;
	}

	final class RestoreViewHolder {
		public TextView fileView, pathView, categoriesView;
	}

	public interface BackupListener {
		public void onBackupSelected(String path, String file);
	}
}
