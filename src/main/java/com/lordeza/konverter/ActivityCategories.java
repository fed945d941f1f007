/*
 * Shows a list of converter categories loaded by three fixed ids, with a toolbar search that
 * filters the list. onCreate builds the layout, the CategoryAdapter and then the Finds search bar,
 * so searchBar is set before onBackPressed can read it. A banner ad loads only when the app does
 * not report an upgrade. Text typed in the search bar goes to the adapter's filter, and a query
 * that leaves no rows is sent to the app as a labeled event. Rotation is handled in place by
 * saving the orientation setting and rebuilding the adapter's rows.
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

public class ActivityCategories extends AppCompatActivity {

    CategoryAdapter adapter;
    ListView listView;
    Finds searchBar;

    @Override
    public void onBackPressed() {
        // A back press closes an open search bar first and leaves the screen only when the bar is
        // already hidden; the Finds back callback routes here too.
        if (searchBar.isShown()){
            searchBar.hide();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // adapter is null until onCreate has built it, so a configuration change before that does
        // nothing; the orientation setting is updated before the rows are rebuilt.
        if (adapter != null) {
            SettingsDb.getInstance(this).updateOrientation();
            adapter.rebuildRows();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AndroidUtils.applyTheme(this);
        setContentView(R.layout.activity_categories);
        AdView adView    = findViewById(R.id.adView);
        boolean upgraded = ((MainApp) getApplication()).upgraded;
        // upgraded is read once from the application object; when true the ad view is set to GONE
        // so it takes no layout space.
        if (!upgraded) {
            AdRequest request = new AdRequest.Builder().build();
            adView.loadAd(request);
        } else {
            adView.setVisibility(View.GONE);
        }
        listView = findViewById(R.id.list_categories);

        // The same 10 dp value is converted to pixels for both sides of the list.
        int padLeft = TextUtil.dpToPx(this, 10.0F);
        int padRight = TextUtil.dpToPx(this, 10.0F);
        AndroidUtils.setListPadding(listView, padLeft, padRight);

        // The loaded items go straight to the adapter here, without the loadUnits step the other
        // category screens run.
        ConverterItem[] items = ConverterItem.loadByIds(this, new int[]{1, 2, 4});
        adapter = new CategoryAdapter(this, items);
        listView.setAdapter(adapter);

        setSearch();
    }

    @Override
    public void onResume() {
        super.onResume();
        MainApp app = (MainApp) getApplication();
        // Reports the simple class name, "ActivityCategories", as the current screen.
        app.setScreenName(ActivityCategories.this.getClass().getSimpleName());
    }

    private void setSearch() {
        final View backButton  = findViewById(R.id.toolbar_back);
        final View searchButton= findViewById(R.id.toolbar_search);
        final View clearButton = findViewById(R.id.toolbar_clear);
        final EditText editText= findViewById(R.id.toolbar_edit);
        final View[] titleViews= new View[] { findViewById(R.id.toolbar_title) };
        // Finds takes the toolbar back, search and clear buttons, the edit field and the title
        // views, and calls back through OnInterfaceFind.
        searchBar = new Finds(this,
                new Finds.OnInterfaceFind() {

                    @Override
                    public final void onChangeText(String query) {
                        // The adapter filters its rows by the query; the null check guards a
                        // callback arriving before onCreate has created the adapter.
                        if (adapter != null) {
                            adapter.setFilter(query);
                        }
                        // When the filter leaves zero rows, a "search" event labeled "ALL" with
                        // the query text is sent.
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
