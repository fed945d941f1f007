/*
 * Shows a static reference table, inflated from the layout resource stored in the category's kind
 * field, and highlights the row and column of the cell the user taps. onCreate loads the category,
 * reads the three table colors from the theme, inflates the table and adds a one-time global
 * layout listener. That listener measures each grid cell on screen and works out its row, column
 * and spans from the distinct cell edges. It stores these as view tags for onClickTableItem. The
 * toolbar menu only toggles the category as a favorite.
 */
package com.lordeza.konverter;

import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.GridLayout;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.lordeza.konverter.components.AndroidUtils;
import com.lordeza.konverter.database.SettingsDb;
import com.lordeza.konverter.model.ConverterItem;

import java.util.Arrays;
import java.util.HashMap;

public class ActivityCalculateXML extends android.support.v7.app.AppCompatActivity {

    ConverterItem category;
    LinearLayout container;
    boolean laidOut;
    /**
     * Five distinct keys for View.setTag and getTag, which store on each grid cell whether it is a
     * header cell, its starting column and row, and its column and row spans.
     */
    final int tagIsHead = 33554432;
    final int tagColStart = 50331648;
    final int tagRowStart = 67108864;
    final int tagColSpan = 83886080;
    final int tagRowSpan = 100663296;
    /**
     * Table colors read from the theme in onCreate. They are compared with cell backgrounds to
     * find header cells, and onClickTableItem paints cells with them.
     */
    int headColor, normalColor, selectColor;
    MenuItem favoriteItem;

    public ActivityCalculateXML() {
        super();
        laidOut = false;
    }

    public void onClick(View v){
        if (v.getId()==R.id.toolbar_back) onBackPressed();
    }

    /**
     * Paints every cell whose column range overlaps the tapped cell's columns, or whose row range
     * overlaps its rows, with selectColor, forming a cross. All other cells return to the head or
     * normal color. Example: the tapped cell has column 1 and span 1, so its columns are 1 to 1. A
     * cell at column 0 with span 2 covers 0 to 1, and since 0 <= 1 and 1 >= 1 it is highlighted.
     * The tags it reads exist only after the layout listener in onCreate has run, and that
     * listener is also what attaches this click handler.
     */
    public void onClickTableItem(View v){
        int startCol = (Integer)v.getTag(tagColStart);
        int startRow = (Integer)v.getTag(tagRowStart);
        int startColSpan = startCol + (Integer)v.getTag(tagColSpan) - 1;
        int startRowSpan = startRow + (Integer)v.getTag(tagRowSpan) - 1;
        // Relies on the inflated table's structure: the container's first child is a LinearLayout
        // whose first child is the GridLayout.
        GridLayout g = (GridLayout)((LinearLayout)container.getChildAt(0)).getChildAt(0);
        for (int i=0; i<g.getChildCount();i++){
            View view = g.getChildAt(i);
            int vcs = (Integer)view.getTag(tagColStart);
            int rcs = (Integer)view.getTag(tagRowStart);
            int vcse = vcs + (Integer)view.getTag(tagColSpan) - 1;
            int rcse = rcs + (Integer)view.getTag(tagRowSpan) - 1;
            boolean inCols = vcs <= startColSpan && vcse >= startCol;
            boolean inRows = rcs <= startRowSpan && rcse >= startRow;
            int bround;
            if (inCols || inRows)
                bround = selectColor;
            else bround = (Boolean)view.getTag(tagIsHead) ? headColor : normalColor ;
            view.setBackgroundColor(bround);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AndroidUtils.applyTheme(this);

        boolean init = false;
        // A missing id or an unknown category finishes the activity, and init stays false so none
        // of the view setup below runs.
        int category_id = getIntent().getIntExtra("category_id", -1);
        if (category_id!=-1) {
            category = ConverterItem.findById(this, category_id);
            if (category!=null) {
                category.recordOpen(this);
                init = true;
            }else finish();
        }else finish();

        if (init) {

            // The colors must be read before the layout listener runs, because header detection
            // compares each cell's background with headColor.
            TypedArray a = obtainStyledAttributes(new int[] {R.attr.backgroundTableNormal, R.attr.backgroundTableHead, R.attr.backgroundTableSelect});
            normalColor = a.getColor(0, 0);
            headColor = a.getColor(1, 0);
            selectColor = a.getColor(2, 0);
            a.recycle();

            setContentView(R.layout.activity_calculate_xml);
            ((TextView) findViewById(R.id.toolbar_title)).setText(category.name);
            TextView info = (TextView) findViewById(R.id.toolbar_info);
            if (category.subtitle!=null){
                info.setText(category.subtitle);
                info.setVisibility(View.VISIBLE);
            }else info.setVisibility(View.GONE);
            ImageView logo = (ImageView)findViewById(R.id.toolbar_logo);
            if (SettingsDb.getInstance(this).showImages){
                logo.setVisibility(View.VISIBLE);
                logo.setImageDrawable(category.loadIcon(this));
            }else logo.setVisibility(View.GONE);

            container = (LinearLayout) findViewById(R.id.container);
            AdView adView = (AdView) findViewById(R.id.adView);
            if (!((MainApp)getApplication()).upgraded) {
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
            }else adView.setVisibility(View.GONE);

            // The category's kind field is used directly as the layout resource to inflate into
            // the container.
            int layoutXml = category.kind;

            container.removeAllViews();
            getLayoutInflater().inflate(layoutXml, container, true);
            container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener is never removed, so laidOut limits the measuring to the first
                    // layout pass; later passes return at once.
                    if (!laidOut) {
                        laidOut = true;

                        final int AW = 0;
                        final int AH = 1;
                        final int AX = 2;
                        final int AY = 3;
                        final int AXP = 4;
                        final int AYP = 5;
                        final int ACS = 6;
                        final int ARS = 7;

                        // The array indexes AW to ARS name the eight slots of each cell's row in
                        // rwd: width, height, screen x and y, column and row index, and column and
                        // row span.
                        GridLayout g = (GridLayout)((LinearLayout)container.getChildAt(0)).getChildAt(0);
                        HashMap<Integer,Integer> xs = new HashMap<>();
                        HashMap<Integer,Integer> ys = new HashMap<>();

                        int[][] rwd = new int[g.getChildCount()][8];
                        for (int i=0; i<g.getChildCount();i++){
                            View view = g.getChildAt(i);
                            // Each cell's background must be a ColorDrawable for this cast. A cell
                            // counts as a header when its color equals headColor.
                            int background = ((ColorDrawable)view.getBackground()).getColor();
                            view.setTag(tagIsHead, background == headColor);
                            int[] loc = new int[2];
                            view.getLocationOnScreen(loc);
                            int w = view.getWidth();
                            int h = view.getHeight();
                            rwd[i][AX] = loc[0];
                            rwd[i][AY] = loc[1];
                            rwd[i][AW] = w;
                            rwd[i][AH] = h;
                            // The maps act as sets, so each distinct left edge and top edge is
                            // kept once; after sorting, the position of an edge in xp or yp is a
                            // column or row index.
                            xs.put(loc[0], loc[0]);
                            ys.put(loc[1], loc[1]);
                        }

                        Integer[] xp = xs.values().toArray(new Integer[0]);
                        Integer[] yp = ys.values().toArray(new Integer[0]);
                        Arrays.sort(xp);
                        Arrays.sort(yp);

                        for (int i=0; i<g.getChildCount();i++){
                            View view = g.getChildAt(i);
                            int[] rwdItem = rwd[i];
                            for (int j=0; j<yp.length; j++){
                                if (rwdItem[AY]==yp[j]){
                                    rwdItem[AYP] = j;
                                    rwdItem[ARS] = 1;
                                    // The row span grows while the cell's bottom edge lies
                                    // strictly below the next distinct top edge, and stops at the
                                    // first edge it does not pass.
                                    for (int k=1; k<yp.length-j; k++){
                                        if (rwdItem[AY]+rwdItem[AH]>yp[j+k]){
                                            rwdItem[ARS] = k+1;
                                        }else break;
                                    }break;
                                }
                            }
                            for (int j=0; j<xp.length; j++){
                                if (rwdItem[AX]==xp[j]){
                                    rwdItem[AXP] = j;
                                    rwdItem[ACS] = 1;
                                    // Column span is found the same way. Example: xp is [0, 100,
                                    // 200] and a cell has x 0 and width 200, so its column is 0.
                                    // With k=1, 0+200 > 100 and the span becomes 2. With k=2, 200
                                    // > 200 fails, so the span stays 2.
                                    for (int k=1; k<xp.length-j; k++){
                                        if (rwdItem[AX]+rwdItem[AW]>xp[j+k]){
                                            rwdItem[ACS] = k+1;
                                        }else break;
                                    }break;
                                }
                            }
                            view.setTag(tagColStart, rwdItem[AXP]);
                            view.setTag(tagRowStart, rwdItem[AYP]);
                            view.setTag(tagColSpan, rwdItem[ACS]);
                            view.setTag(tagRowSpan, rwdItem[ARS]);
                            view.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    onClickTableItem(v);
                                }
                            });
                        }
                    }
                }
            });

            View b = findViewById(R.id.toolbar_menu);
            final PopupMenu popup = new PopupMenu(this, b);
            popup.inflate(R.menu.menu_xml);
            favoriteItem = popup.getMenu().findItem(R.id.action_favorite);
            favoriteItem.setChecked(category.isFavorite(this));
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.action_favorite:
                            // toggleFavorite returns true when the category was added. That value
                            // chooses the toast and whether the analytics event is sent, while the
                            // check mark is re-read from isFavorite.
                            boolean put = category.toggleFavorite(ActivityCalculateXML.this, (MainApp) getApplication());
                            Toast.makeText(ActivityCalculateXML.this, put ? getText(R.string.calculate_favorites_add) : getText(R.string.calculate_favorites_dell), Toast.LENGTH_SHORT).show();
                            favoriteItem.setChecked(category.isFavorite(ActivityCalculateXML.this));
                            if (put)
                                ((MainApp)getApplication()).sendLabeledEvent("favorite", "add", category.subtitle!=null?category.subtitle:category.name);
                            return true;
                        default:
                            return false;
                    }
                }
            });
            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popup.show();
                }
            });
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        if (category!=null)
            ((MainApp)getApplication()).setScreenName("Clothes: "+(category.subtitle!=null?category.subtitle:category.name));
    }
}
