/*
 * Lays out converter categories as list rows, each row an array of up to six items shown in one
 * adapter_categories view. rebuildRows groups items into rows by mode. Large buttons put a fixed
 * count per row, while normal mode packs items by measured pixel width until the screen is full.
 * Search and flat modes force large buttons with one item per row, and setFilter lowercases the
 * query and rebuilds. getView reuses a ViewHolder of six slots and fills, hides or collapses them
 * from the row array, using the mode of the last rebuild.
 */
package com.lordeza.konverter.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordeza.konverter.R;
import com.lordeza.konverter.components.TextUtil;
import com.lordeza.konverter.database.SettingsDb;
import com.lordeza.konverter.model.ConverterItem;

import java.util.ArrayList;
import java.util.Locale;

public final class CategoryAdapter extends BaseAdapter
{
    // Line mode
    private int                 mode;
    /**
     * defaultMode and showIcons are read from SettingsDb once, in the constructor; mode is reset
     * from defaultMode on each rebuild and read by getView.
     */
    private int                 defaultMode;
    private boolean             showIcons;
    private boolean             flat;

    // Items, rows
    public ConverterItem[]      items;
    /**
     * Replaced by a new list on each rebuildRows; a row array may end in null slots when the last
     * row is not full.
     */
    public ArrayList<ConverterItem[]> rows;
    public String               query;

    // Additional params
    private Context             context;

    // Row object
    final class ViewHolder
    {
        LinearLayout[]  rows;
        ImageView[]     icons;
        TextView[]      names;
        TextView[]      subtitles;

        private ViewHolder()
        {
        }
    }

    // Listener
    public interface CategoryListener
    {
    }

    // Params
    private CategoryListener    listener;

    // Constructor with flat argument
    public CategoryAdapter(Context context, ConverterItem[] items, byte flat)
    {
        // The byte value is ignored: calling this overload at all selects flat mode.
        this(context, items, true);
    }

    // Adapter constructor without flat mode
    public CategoryAdapter(Context context, ConverterItem[] items)
    {
        this(context, items, false);
    }

    // Adapter constructor
    private CategoryAdapter(Context context, ConverterItem[] items, boolean flat)
    {
        // Load default mode and icon setting
        SettingsDb settings = SettingsDb.getInstance(context);

        // Settings
        this.context    = context;
        this.flat       = flat;
        defaultMode     = settings.lineMode;
        showIcons       = settings.showImages;
        listener        = null;

        // A null items array becomes empty, so rebuildRows and getView never see null; empty items
        // give zero rows.
        if (items == null)
            this.items = new ConverterItem[0];
        else
            this.items = items;

        rebuildRows();
    }

    // Row retrieval
    private ConverterItem[] getRow(int index)
    {
        return rows.get(index);
    }

    // Rebuild rows
    public final void rebuildRows()
    {
        // Rows are collected into a local list and assigned to rows only after grouping finishes.
        ArrayList<ConverterItem[]> tRows = new ArrayList<>();
        ConverterItem[] rBuffer;
        // Row width
        int rowWidth = 0;
        // Item width
        int itemWidth;
        // Items in a row
        int itemsInRow = 0;
        // Items per row in large buttons mode
        int orientation = 0;

        // There are items
        if (items.length > 0)
        {
            // Line mode
            mode = defaultMode;

            // Search mode or flat mode
            if (query != null || flat)
            {
                // A query or a flat adapter always uses large buttons with one item per row,
                // whatever the saved line mode; a saved mode other than 1 or 2 groups nothing and
                // leaves rows empty.
                orientation = 1;
                // Large buttons mode
                mode = 2;
            }

            // Large buttons mode calculations
            if (mode == 2)
            {
                // Search or flat mode: one item per row
                if (query != null || flat)
                    orientation = 1;
                // Get orientation from DB
                else
                {
                    SettingsDb settings = SettingsDb.getInstance(context);
                    orientation = settings.orientation;
                }

                // Only items matching the query are placed. Example: orientation 3 and seven
                // matching items give rows of 3, 3 and 1, and the last array holds two null slots
                // that getView shows as INVISIBLE so they still take their space.
                rBuffer = new ConverterItem[orientation];

                // Collect rows
                for (ConverterItem item : items)
                    if (query == null || item.matchesQuery(context, query))
                    {
                        rBuffer[itemsInRow] = item;
                        itemsInRow++;
                        if (itemsInRow == orientation)
                        {
                            tRows.add(rBuffer);
                            // A new buffer is needed because the filled one now belongs to tRows.
                            rBuffer = new ConverterItem[orientation];
                            itemsInRow = 0;
                        }
                    }

                if (itemsInRow > 0)
                    tRows.add(rBuffer);
            }
            // Normal mode
            else if (mode == 1)
            {
                // Throwaway text views are inflated only to borrow their paints, so measured
                // widths use the same text styles as the real row text. context must be an
                // Activity here and in getView.
                TextView text = (TextView) ((Activity) context).getLayoutInflater().inflate(R.layout.inflate_button_textview, null);
                TextPaint textPaint = text.getPaint();
                TextView subText = (TextView) ((Activity) context).getLayoutInflater().inflate(R.layout.inflate_button_sub_textview, null);
                TextPaint subTextPaint = subText.getPaint();
                DisplayMetrics metrics = new DisplayMetrics();

                ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
                float str;
                float spaceBetween;

                int k_size_image    = context.getResources().getDimensionPixelSize(R.dimen.k_size_button_image);
                int k_padding_layout= context.getResources().getDimensionPixelSize(R.dimen.k_padding_button_layout) * 2;
                int k_padding_text  = context.getResources().getDimensionPixelSize(R.dimen.k_padding_button_text) * 2;

                // Rows in normal mode hold at most six items, matching the six slots of the row
                // layout.
                rBuffer = new ConverterItem[6];
                for (ConverterItem item : items)
                {
                    // Text width: the wider of name and subtitle
                    if (item.type == ConverterItem.TYPE_KOC && item.subtitle != null)
                    {
                        str = textPaint.measureText(item.name);
                        spaceBetween = subTextPaint.measureText(item.subtitle);
                        if (str > spaceBetween)
                            spaceBetween = str;
                    }
                    else
                    {
                        // Other items measure only the name as returned by TextUtil.balanceLines.
                        str = textPaint.measureText(TextUtil.balanceLines(item.name));
                        spaceBetween = str;
                    }

                    // Calculate position
                    itemWidth = (int) (spaceBetween + k_padding_layout + k_padding_text);
                    if (showIcons)
                        itemWidth += k_size_image;

                    // Line full? move to the next line
                    if ((metrics.widthPixels - rowWidth < itemWidth && rowWidth > 0)
                            || (itemsInRow == 6))
                    {
                        // Example: on a 1080 px wide screen with items 400 px wide, the first two
                        // fit (rowWidth 800). Then 1080 - 800 = 280 is less than 400, so the third
                        // item starts a new row. The rowWidth > 0 test lets an item wider than the
                        // screen still sit alone in a row.
                        tRows.add(rBuffer);
                        rBuffer = new ConverterItem[6];
                        itemsInRow = 0;
                        rowWidth = 0;
                    }

                    // Add elements to buffer
                    rBuffer[itemsInRow] = item;
                    // The computed width is kept on the item in calcMode and later applied as the
                    // slot's layout width in normal mode.
                    rBuffer[itemsInRow].calcMode = itemWidth;

                    rowWidth += itemWidth;
                    itemsInRow++;
                }

                if (itemsInRow > 0)
                    tRows.add(rBuffer);
            }
        }

        // Set rows
        rows = tRows;

        // Notify data set changed
        notifyDataSetChanged();
    }

    // Set new filter for search
    public final void setFilter(String query)
    {
        // The query is lowercased with the default locale before matchesQuery sees it; null leaves
        // search mode, so the next rebuild uses the saved line mode unless the adapter is flat.
        this.query = (query == null ? null : query.toLowerCase(Locale.getDefault()));
        rebuildRows();
    }

    // Row count
    @Override
    public final int    getCount()                                          { return rows.size(); }

    // Get row by index
    @Override
    public final Object getItem(int index)                                  { return getRow(index);   }

    // Get row id = index
    @Override
    public final long   getItemId(int index)                                { return index;     }

    // View creation
    @Override
    public final View   getView(int position, View view, ViewGroup parent)
    {
        // A recycled view is reused only if it is a LinearLayout; its ViewHolder is kept in its
        // tag.
        LinearLayout r = (view instanceof LinearLayout ? (LinearLayout) view : null);
        ConverterItem[] mRow = getRow(position);

        if (r == null)
        {
            r = (LinearLayout) ((Activity) context).getLayoutInflater().inflate(R.layout.adapter_categories, parent, false);

            ViewHolder holder = new ViewHolder();
            holder.rows     = new LinearLayout[6];
            holder.icons    = new ImageView[6];
            holder.names    = new TextView[6];
            holder.subtitles= new TextView[6];
            for (int i = 0; i < 6; i++)
            {
                // The layout must have at least six LinearLayout children, one per slot.
                holder.rows[i]      = (LinearLayout)    r.getChildAt(i);
                holder.icons[i]     = (ImageView)       holder.rows[i].findViewById(R.id.img);
                holder.names[i]     = (TextView)        holder.rows[i].findViewById(R.id.name);
                holder.subtitles[i] = (TextView)        holder.rows[i].findViewById(R.id.units);

                // Listeners are attached once per inflated row and read the item from the slot's
                // tag, which is reset on every bind, so a recycled row opens the item it now
                // shows.
                holder.rows[i].setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        ConverterItem i = (ConverterItem) view.getTag();
                        if (listener == null)
                            i.openActivity(context);
                        else
                        {
                            CategoryListener categoryListener = listener;
                        }
                    }
                });
            }
            r.setTag(holder);
        }

        // Fill row items
        ViewHolder holder = (ViewHolder) r.getTag();
        for (int i = 0; i < mRow.length; i++)
        {
            // Okay, item exists
            if (mRow[i] != null)
            {
                holder.rows[i].setTag(mRow[i]);
                holder.rows[i].setVisibility(View.VISIBLE);

                if (showIcons)
                {
                    holder.icons[i].setVisibility(View.VISIBLE);
                    holder.icons[i].setImageDrawable(mRow[i].loadIcon(context));
                }
                else
                    holder.icons[i].setVisibility(View.GONE);

                holder.names[i].setText(mRow[i].name);
                // Normal mode
                if (mode == 1)
                    ((LinearLayout.LayoutParams) holder.rows[i].getLayoutParams()).width = mRow[i].calcMode;

                // Outside search the item's own subtitle is shown. During search the match text
                // from searchMatch replaces it, after being passed through TextUtil.toSuperscript
                // and parsed as HTML.
                if (query == null)
                {
                    if (mRow[i].subtitle != null)
                    {
                        holder.subtitles[i].setVisibility(View.VISIBLE);
                        holder.subtitles[i].setText(mRow[i].subtitle);
                    }
                    else
                        holder.subtitles[i].setVisibility(View.GONE);
                }
                else if (mRow[i].searchMatch != null)
                {
                    holder.subtitles[i].setVisibility(View.VISIBLE);
                    Spanned subtitle = Html.fromHtml(TextUtil.toSuperscript((String) mRow[i].searchMatch));
                    holder.subtitles[i].setText(subtitle);
                }
                else
                    holder.subtitles[i].setVisibility(View.GONE);
            }
            // Not enough data to fill a full row
            else
                holder.rows[i].setVisibility((mode == 2 ? View.INVISIBLE : View.GONE));
        }
        // Slots past the row's length are collapsed, since large-button rows with fewer than six
        // columns use a shorter array.
        for (int i = mRow.length; i < 6; i++)
            holder.rows[i].setVisibility(View.GONE);

        // Return view
        return r;
    }
}
