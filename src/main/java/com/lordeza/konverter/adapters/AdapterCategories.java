/*
 * Lays out categories as rows of up to six buttons and rebuilds those rows whenever the data or
 * the search text changes. setData and setSearch store their input and call createData, which
 * groups categories into Category[] rows in categoriesShow and refreshes the list. Rows hold
 * either a fixed count of matching items or as many items as fit the screen width by measured
 * text. getView binds one row to a layout whose first six children are item slots and hides the
 * unused ones. A tap goes to the OnSelectedListener when one was given, otherwise the category
 * opens its own activity.
 */
package com.lordeza.konverter.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordeza.konverter.R;
import com.lordeza.konverter.components.DataUnits;
import com.lordeza.konverter.components.Utils;
import com.lordeza.konverter.database.DbSetting;
import com.lordeza.konverter.models.Category;

import java.util.ArrayList;
import java.util.Locale;

public class AdapterCategories extends BaseAdapter {
	private OnSelectedListener listener;
	
	private int modeLine, modeLineCurrent;
	private boolean showImg, oneLine;
    
	public ArrayList<Category[]> categoriesShow;
	public Category[] categories;
	
	public String search;

	private Context context;

	@SuppressWarnings("deprecation") public AdapterCategories(Context context, Category[] categories) {
		this(context, categories, null, false);
	}
	
	@SuppressWarnings("deprecation") public AdapterCategories(Context context, Category[] categories, boolean oneLine) {
		this(context, categories, null, oneLine);
	}
	
	@SuppressWarnings("deprecation") public AdapterCategories(Context context, Category[] categories, OnSelectedListener listener, boolean oneLine) {
		DbSetting dbSetting = DbSetting.getInstance(context);

		this.context = context;
		this.oneLine = oneLine;
		
		// Row mode is read once from settings: 2 means a fixed count per row, 1 means rows packed
		// by measured width, and any other value leaves categoriesShow empty.
		modeLine = dbSetting.modeLine;
		showImg = dbSetting.showImg;
		
		this.listener = listener;
		
		setData(categories);
	}

	public void setData(Category[] categories) {
		if(categories==null) {
			this.categories = new Category[0];
		} else {
			this.categories = categories;
		}
		createData();
	}
	
	// Функция задаёт правельный формат ленты для вывода данных
	public void createData() {
		ArrayList<Category[]> tmpItems = new ArrayList<Category[]>();	
		// Limit for width-packed rows, matching the six slots getView takes from the row layout.
		final int countItem = 6;

		int countItemInLine = 0;
		
		if(categories.length>0) {
			modeLineCurrent = modeLine;
			// A search or oneLine forces fixed mode with one item per row, so results form a
			// single column; width mode therefore only runs with no search.
			if(search==null && oneLine==false) {	
				if(modeLineCurrent==2) {
					countItemInLine = DbSetting.getInstance(context).countItemInLine;
				}
			} else {
				modeLineCurrent = 2;
				countItemInLine = 1;
			}
			
			if(modeLineCurrent==2) {
				
				Category[] row = new Category[countItemInLine];
				
				int i = 0;
				for(Category item: categories) {
					// Non-matching categories are skipped; with countItemInLine 3 and five
					// matches, the rows hold 3 and 2 items, and the second row's last slot stays
					// null.
					if(search==null || item.find(context, search)) {									
						row[i++] = item;
						if((i)==countItemInLine) {
							tmpItems.add(row);
							row = new Category[countItemInLine];
							i = 0;
						}
					}
				}
				// Keeps the partly filled last row; its null slots are hidden by getView.
				if(i>0) {
					tmpItems.add(row);
				}
			} else if(modeLineCurrent==1) {				
				// Вычесление примерной ширины строки, которая выведется на экоран.		
				LayoutInflater inf = ((Activity)context).getLayoutInflater();
	
				// Widths are measured with the paints of inflated text views, so they use the same
				// fonts as the real buttons.
				TextView tvText = (TextView)inf.inflate(R.layout.inflate_button_textview, null);
				TextView tvAbbr = (TextView)inf.inflate(R.layout.inflate_button_sub_textview, null);
				TextPaint tpText = tvText.getPaint(); // Получаем настройки отображения текта, размер шрифта и тп.
				TextPaint tpAbbr = tvAbbr.getPaint(); // Получаем настройки отображения текта, размер шрифта и тп.
				
				DisplayMetrics metrics = new DisplayMetrics();
				((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
				int sizeImg 		= context.getResources().getDimensionPixelSize(R.dimen.k_size_button_image);
				// Paddings are doubled to cover both sides of the button and of its text.
				int paddingButton 	= context.getResources().getDimensionPixelSize(R.dimen.k_padding_button_layout)*2;
				int paddingText 	= context.getResources().getDimensionPixelSize(R.dimen.k_padding_button_text)*2;

				Category[] row = new Category[countItem];
				int lineWidth = 0;
				int i = 0;
				
				for(Category category: categories) {
					int wLeft = 0;
					if(category.type==DataUnits.DataCategory.TYPE_VIEW_XML_TABLE && category.info!=null) {
						// Кнопка с дополнительной строкой info: берётся большая из двух ширин
						wLeft = (int)tpText.measureText(category.name);
						int wRight = (int)tpAbbr.measureText(category.info);
						if(!(wLeft>wRight)) wLeft = wRight;						
					} else {
						wLeft = (int)tpText.measureText(Utils.getBigSubString(category.name));
					}
					
					// Замер примерной ширины текста, сразу с увеличением на паддинг
					wLeft += paddingButton + paddingText; 
					// Увеличение ширины для картинки
					if(showImg) wLeft += sizeImg;
					
					// Если есть доступная ширина на экране и не вышли за лимит элементов в строке значит всё ок. Добавляем и идём далее
					if(((metrics.widthPixels-lineWidth)>=wLeft || lineWidth<=0) && i!=countItem) {
						row[i++] = category;
						// The measured width is kept on the category so getView can give its slot
						// exactly this width.
						category.size = wLeft;
						lineWidth += wLeft;
					} else {
						// Нет, заносим строку в массив, создаём новую и увеличиваем номер строки
						tmpItems.add(row);
						row = new Category[countItem];
						
						row[0] = category;
						category.size = wLeft;
						lineWidth = wLeft;
						i = 1;
					}
				}
				if(i>0) {
					tmpItems.add(row);
				}
			}
		}
		
		// Only the fully built list is assigned, so getCount never sees a half-built one.
		categoriesShow = tmpItems;	
		notifyDataSetChanged();
	}
	
	public void setSearch(String search) {
		if(search==null) {
			this.search = null;
		} else {
			this.search = search.toLowerCase(Locale.getDefault());
		}
		createData();
	}

	@Override public int getCount() 
	{
		return categoriesShow.size();
	}

	@Override
	public Category[] getItem(int position) {
		return categoriesShow.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout resultView = null;
		if(convertView instanceof LinearLayout) resultView = (LinearLayout)convertView;
		
		Category[] rowItems = getItem(position);

		ViewHolder_items holder = null;
	
		if(resultView==null) {				
			LayoutInflater li = ((Activity)context).getLayoutInflater();
			resultView = (LinearLayout) li.inflate(R.layout.adapter_categories, parent, false);
	        
			holder = new ViewHolder_items();
			
			// Six holders match the six children of the row layout.
			holder.viewItems= new LinearLayout[6];
		    holder.viewImgs = new ImageView[6];
		    holder.viewNames= new TextView[6];
		    holder.viewUnits= new TextView[6];
		    
	        for(int i=0; i<6; i++) {
	        	holder.viewItems[i] = (LinearLayout) resultView.getChildAt(i);
	        	holder.viewImgs[i] = (ImageView) holder.viewItems[i].findViewById(R.id.img);
			    holder.viewNames[i]= (TextView) holder.viewItems[i].findViewById(R.id.name);
			    holder.viewUnits[i]= (TextView) holder.viewItems[i].findViewById(R.id.units);
			    
			    holder.viewItems[i].setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The tag holds the Category bound in getView, so a listener set once on a
						// recycled slot always acts on the current item.
						Category category = (Category)v.getTag();
						if(listener==null) {
							category.openActivity(context);
						} else {
							listener.onSelectItem(category);
						}
					}
				});
	        }
	        
	        resultView.setTag(holder);
		} 
		holder = (ViewHolder_items) resultView.getTag();
		
		int i = 0;
		for(; i<rowItems.length; i++) {	
			if(rowItems[i]!=null) {
				holder.viewItems[i].setTag(rowItems[i]);
				holder.viewItems[i].setVisibility(View.VISIBLE);
				if(showImg) {
					holder.viewImgs[i].setVisibility(View.VISIBLE);
					holder.viewImgs[i].setImageDrawable(rowItems[i].getIcon(context));
				} else {
					holder.viewImgs[i].setVisibility(View.GONE);
				}
				holder.viewNames[i].setText(rowItems[i].name);
				
				if(modeLineCurrent==1) {
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.viewItems[i].getLayoutParams();
			        // In width mode each slot takes the width measured in createData, so the row
			        // matches the packing.
			        params.width = rowItems[i].size;
				}
				
				// Without a search the second line shows the category info; during a search it
				// shows the tag string, passed through Utils.replaceToStepen and rendered as HTML,
				// or is hidden when the tag is null.
				if(search==null) {
					if(rowItems[i].info!=null) {
						holder.viewUnits[i].setVisibility(View.VISIBLE);
						holder.viewUnits[i].setText(rowItems[i].info);
					} else {
						holder.viewUnits[i].setVisibility(View.GONE);
					}
				} else {
					if(rowItems[i].tag==null) {
						holder.viewUnits[i].setVisibility(View.GONE);
					} else {
						holder.viewUnits[i].setVisibility(View.VISIBLE);
						holder.viewUnits[i].setText(Html.fromHtml(Utils.replaceToStepen((String)rowItems[i].tag)));
					}
				}
			} else if(modeLineCurrent==2) {
				holder.viewItems[i].setVisibility(View.INVISIBLE);
			} else {
				holder.viewItems[i].setVisibility(View.GONE);
			}
		}		
		
		// Slots past the row's length are hidden, e.g. with three items per row, slots 3 to 5 are
		// GONE.
		for(; i<6; i++) {	
			holder.viewItems[i].setVisibility(View.GONE);
		}
        return resultView;
	}
	
	private class ViewHolder_items {
	    private TextView[] viewNames;
	    private TextView[] viewUnits;
	    private ImageView[] viewImgs;
	    private LinearLayout[] viewItems;
	}
	
	public interface OnSelectedListener {
		 public void onSelectItem(Category category);
	}
}
