/*
 * Lists the user's own categories, with units loaded for each, and lets the user create new ones,
 * open backup and restore screens from a popup menu, and filter the list by search. onCreate sets
 * the layout, loads the list, builds the Finds search bar, the menu and then the hint, in that
 * order, because updateHint calls searchBar.showControls and reads adapter.items. When the list is
 * empty a hint view is shown and the search controls are hidden. On resume, the application's
 * firstLaunch flag triggers one reload of the list and hint, after which the flag is cleared.
 * Rotation saves the orientation setting and rebuilds the adapter's rows.
 */
package com.lordeza.konverter;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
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

public class ActivityCategoriesMy extends AppCompatActivity {

    CategoryAdapter adapter;
    ListView listView;
    Finds searchBar;
    View hintView;

    @Override
    public void onBackPressed() {
        // Back closes an open search bar first; only with the bar hidden does the screen handle
        // back normally.
        if (searchBar.isShown()){
            searchBar.hide();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Both the add-unit view and the empty-list hint open ActivityMyCreate; clicks on any other
     * view are ignored.
     */
    public void onClick(View view) {
        if ( view.getId() == R.id.unit_add
          || view.getId() == R.id.hint ) {
            startActivity(new Intent(this, ActivityMyCreate.class));
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Skipped until loadList has created the adapter; the orientation setting is saved before
        // the rows are rebuilt.
        if (adapter != null) {
            SettingsDb.getInstance(this).updateOrientation();
            adapter.rebuildRows();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AndroidUtils.applyTheme(this);
        setContentView(R.layout.activity_categories_my);

        AdView adView    = findViewById(R.id.adView);
        boolean upgraded = ((MainApp) getApplication()).upgraded;
        if (!upgraded) {
            AdRequest request = new AdRequest.Builder().build();
            adView.loadAd(request);
        } else {
            adView.setVisibility(View.GONE);
        }

        // loadList must run before updateHint, which reads adapter.items, and setSearch must run
        // before it, because updateHint calls searchBar.showControls.
        loadList();
        setSearch();
        setMenuMy();
        updateHint();
    }

    @Override
    public void onResume() {
        super.onResume();
        MainApp app = (MainApp) getApplication();
        // firstLaunch is shared application state; clearing it right away makes the reload below
        // happen once per true value and not on every resume.
        if (app.firstLaunch) {
            app.firstLaunch = false;
            loadList();
            updateHint();
        }
        app.setScreenName(ActivityCategoriesMy.this.getClass().getSimpleName());
    }


    private void loadList() {
        // Runs both at creation and on reload; each call builds a fresh adapter from the current
        // data and replaces the one on the list.
        listView = findViewById(R.id.listview);

        int padLeft = TextUtil.dpToPx(this, 10.0F);
        int padRight = TextUtil.dpToPx(this, 10.0F);
        AndroidUtils.setListPadding(listView, padLeft, padRight);

        // loadAllMy returns an array; each item gets its units before the adapter is created.
        ConverterItem[] items = ConverterItem.loadAllMy(this);
        for (ConverterItem item : items){
            item.loadUnits(this, false);
        }
        adapter = new CategoryAdapter(this, items);
        listView.setAdapter(adapter);
    }

    private void updateHint() {
        // The hint view is looked up once and cached in hintView.
        if (hintView == null) hintView = findViewById(R.id.hint);
        // A null or zero-length item array counts as empty: the hint is shown and the search
        // controls are hidden; any items reverse both.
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
                        // Unlike the other category screens, an empty search result here sends no
                        // event.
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

    /**
     * One PopupMenu is built and reused on every menu-button click.
     */
    private void setMenuMy() {
        final View menuButton = findViewById(R.id.toolbar_menu);
        final PopupMenu popup = new PopupMenu(this, menuButton);
        popup.inflate(R.menu.menu_my_categories);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public final boolean onMenuItemClick(final MenuItem item) {
                // Backup and restore items open their screens and return true to mark the click
                // handled; other ids return false.
                switch (item.getItemId()) {
                    case R.id.action_backup_sd:
                        startActivity(new Intent(ActivityCategoriesMy.this, ActivityMyBackup.class));
                        return true;
                    case R.id.action_restore_sd:
                        startActivity(new Intent(ActivityCategoriesMy.this, ActivityMyRestore.class));
                        return true;
                    default:
                        return false;
                }
            }
        });
        menuButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View v) {
                popup.show();
            }
        });
    }
}
