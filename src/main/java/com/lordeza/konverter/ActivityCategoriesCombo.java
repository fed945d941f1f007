/*
 * Shows a category list built from the single id 3, with units loaded for each category before the
 * adapter gets them, plus a toolbar search that filters the list. onCreate sets the layout, loads
 * the items, creates the CategoryAdapter and then the Finds search bar, so searchBar exists before
 * a back press reads it. A banner ad loads only when the application does not report an upgrade.
 * Queries go to the adapter's filter, and a query that matches nothing is reported as a labeled
 * event. Rotation saves the orientation setting and rebuilds the adapter's rows without recreating
 * the screen.
 */
package com.lordeza.konverter;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.lordeza.konverter.adapters.CategoryAdapter;
import com.lordeza.konverter.components.AndroidUtils;
import com.lordeza.konverter.components.Finds;
import com.lordeza.konverter.components.TextUtil;
import com.lordeza.konverter.database.SettingsDb;
import com.lordeza.konverter.model.ConverterItem;

public class ActivityCategoriesCombo extends AppCompatActivity {

    CategoryAdapter adapter;
    ListView listView;
    Finds searchBar;

    @Override
    public void onBackPressed() {
        // Back first hides a visible search bar and only falls through to the default back
        // handling when the bar is already hidden.
        if (searchBar.isShown()){
            searchBar.hide();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Does nothing until onCreate has created the adapter; the orientation setting is updated
        // before the rows are rebuilt.
        if (adapter != null) {
            SettingsDb.getInstance(this).updateOrientation();
            adapter.rebuildRows();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AndroidUtils.applyTheme(this);
        setContentView(R.layout.activity_categories_combo);
        AdView adView    = findViewById(R.id.adView);
        boolean upgraded = ((MainApp) getApplication()).upgraded;
        // With upgraded true the ad view is set to GONE and no request is made.
        if (!upgraded) {
            AdRequest request = new AdRequest.Builder().build();
            adView.loadAd(request);
        } else {
            adView.setVisibility(View.GONE);
        }
        listView = findViewById(R.id.list_categories);

        // 10 dp is converted to pixels once per side for the list's left and right padding.
        int padLeft = TextUtil.dpToPx(this, 10.0F);
        int padRight = TextUtil.dpToPx(this, 10.0F);
        AndroidUtils.setListPadding(listView, padLeft, padRight);

        // loadByIds returns an array, so the loop runs once per category found for the id list.
        ConverterItem[] items = ConverterItem.loadByIds(this, new int[]{3});
        for (ConverterItem category : items){
            // Units are loaded for each category before the adapter is built; the false argument
            // is passed as is.
            category.loadUnits(this, false);
        }
        adapter = new CategoryAdapter(this, items);
        listView.setAdapter(adapter);

        setSearch();
    }

    @Override
    public void onResume() {
        super.onResume();
        MainApp app = (MainApp) getApplication();
        // Reports "ActivityCategoriesCombo" as the screen name on each resume.
        app.setScreenName(ActivityCategoriesCombo.this.getClass().getSimpleName());
    }

    private void setSearch() {
        final View backButton  = findViewById(R.id.toolbar_back);
        final View searchButton= findViewById(R.id.toolbar_search);
        final View clearButton = findViewById(R.id.toolbar_clear);
        final EditText editText= findViewById(R.id.toolbar_edit);
        final View[] titleViews= new View[] { findViewById(R.id.toolbar_title) };
        // Finds is given the toolbar back, search and clear buttons, the edit field and the title
        // views, and reports through OnInterfaceFind.
        searchBar = new Finds(this,
                new Finds.OnInterfaceFind() {

                    @Override
                    public final void onChangeText(String query) {
                        if (adapter != null) {
                            adapter.setFilter(query);
                        }
                        // A query that filters out every row is sent as a "search" event labeled
                        // "ALL" carrying the query text.
                        if (adapter != null && adapter.rows.size() == 0) {
                            MainApp app = (MainApp) getApplication();
                            app.sendLabeledEvent("search", "ALL", query);
                        }
                    }

                    @Override
                    public final void onBack() {
                        onBackPressed();
                    }

                    @Override
                    public final void onShowFind() {
                    }
                }, backButton, searchButton, clearButton, editText, titleViews);
    }
}
