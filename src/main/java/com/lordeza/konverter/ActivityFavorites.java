/*
 * Lists the favorite categories, each with its units loaded, with a toolbar search that filters
 * them and a hint shown when there are none. onCreate sets the layout, loads the favorites, builds
 * the Finds search bar and then updates the hint, which needs both the adapter and the search bar.
 * Tapping the hint opens the full category list. On resume, the application's ratingShown flag
 * triggers one reload of the favorites and hint, after which the flag is cleared. Rotation saves
 * the orientation setting and rebuilds the adapter's rows.
 */
package com.lordeza.konverter;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.lordeza.konverter.adapters.CategoryAdapter;
import com.lordeza.konverter.components.AndroidUtils;
import com.lordeza.konverter.components.Finds;
import com.lordeza.konverter.components.TextUtil;
import com.lordeza.konverter.database.SettingsDb;
import com.lordeza.konverter.model.ConverterItem;

@SuppressWarnings({"ConstantConditions", "SameReturnValue"})
public class ActivityFavorites extends AppCompatActivity {

    CategoryAdapter adapter;
    ListView listView;
    Finds searchBar;
    View hintView;

    @Override
    public void onBackPressed() {
        // Back closes a visible search bar first and only otherwise leaves the screen.
        if (searchBar.isShown()){
            searchBar.hide();
        } else {
            super.onBackPressed();
        }
    }

    public void onClick(View view) {
        // Only the hint view reacts, opening ActivityCategories.
        if ( view.getId() == R.id.hint ) {
            startActivity(new Intent(this, ActivityCategories.class));
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Skipped until loadFavorites has made the adapter; the orientation setting is saved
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
        setContentView(R.layout.activity_favorites);
        // This order matters: updateHint reads adapter.items and calls searchBar.showControls, so
        // both must exist first.
        loadFavorites();
        setSearch();
        updateHint();
    }

    @Override
    public void onResume() {
        super.onResume();
        MainApp app = (MainApp) getApplication();
        // ratingShown is application-wide state; clearing it before reloading makes the reload run
        // once per true value.
        if (app.ratingShown) {
            app.ratingShown = false;
            loadFavorites();
            updateHint();
        }
        app.setScreenName(ActivityFavorites.this.getClass().getSimpleName());
    }

    private void loadFavorites() {
        // Each call replaces the list's adapter with a new one built from freshly loaded
        // favorites.
        listView = findViewById(R.id.listview);

        int padLeft = TextUtil.dpToPx(this, 10.0F);
        int padRight = TextUtil.dpToPx(this, 10.0F);
        AndroidUtils.setListPadding(listView, padLeft, padRight);

        // loadFavorites returns an array, and every item gets its units before the adapter is
        // created.
        ConverterItem[] items = ConverterItem.loadFavorites(this);
        for (ConverterItem item : items){
            item.loadUnits(this, false);
        }
        adapter = new CategoryAdapter(this, items);
        listView.setAdapter(adapter);
    }

    private void updateHint() {
        // The hint view is looked up once and kept in hintView.
        if (hintView == null) hintView = findViewById(R.id.hint);
        // A null or zero-length array counts as empty: the hint shows and the search controls
        // hide; a non-empty list does the reverse.
        if (adapter.items == null || adapter.items.length <= 0) {
            hintView.setVisibility(View.VISIBLE);
            searchBar.showControls(false);
        } else {
            hintView.setVisibility(View.GONE);
            searchBar.showControls(true);
        }
    }

    private void setSearch() {
        final View backButton  = findViewById(R.id.toolbar_back);
        final View searchButton= findViewById(R.id.toolbar_search);
        final View clearButton = findViewById(R.id.toolbar_clear);
        final EditText editText= findViewById(R.id.toolbar_edit);
        final View[] titleViews= new View[] { findViewById(R.id.toolbar_title) };
        searchBar = new Finds(this,
                new Finds.OnInterfaceFind() {

                    @Override
                    public final void onChangeText(String query) {
                        // No event is sent for searches with no match on this screen, only the
                        // filter is applied.
                        if (adapter != null) {
                            adapter.setFilter(query);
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
