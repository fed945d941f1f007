/*
 * Lists the user's own categories with search, a backup and restore menu, and an ad for
 * non-upgraded users. Loading takes two asynchronous steps: AsyncTaskLoadCategories fills the
 * adapter, and its onFinish starts AsyncTaskLoadCategoryUnits for the adapter's categories. Each
 * step shows the spinning refresh icon and hides it when done. The MainApp firstLaunch flag, which
 * the calculate screen sets after a delete, makes onResume run the load again. An empty result
 * shows the create hint and hides the search controls.
 */
package com.lordeza.konverter;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.lordeza.konverter.adapters.AdapterCategories;
import com.lordeza.konverter.asyntasks.AsyncTaskLoadCategories;
import com.lordeza.konverter.asyntasks.AsyncTaskLoadCategoryUnits;
import com.lordeza.konverter.components.Finds;
import com.lordeza.konverter.components.Utils;
import com.lordeza.konverter.components.AndroidUtils;
import com.lordeza.konverter.database.DbSetting;
import com.lordeza.konverter.models.Category;

public class ActivityMyCategories extends AppCompatActivity {

    View viewRefresh;
    View viewHint;
    ListView viewList;

    Animation animationRotateCenter;
    AdapterCategories sAdapter;
    
    Finds find;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AndroidUtils.applyTheme(this);
        initVariable();
        setContentView(R.layout.activity_my_categories);

        initViews();
        // initAdapter starts the first load, so it must follow initViews, which created the
        // refresh icon, hint and search that viewsEnable uses.
        initAdapter();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        DbSetting setting = DbSetting.getInstance(this);
        // Settings are reloaded before the adapter rebuilds its data.
        setting.loadSettingItemInLine();
        
        sAdapter.createData();
    }

    @Override
    protected void onResume() {
        super.onResume();

        MainApp app = (MainApp) getApplicationContext();
        // Cleared before loading, so one flag set by another screen triggers one reload.
        if (app.firstLaunch) {
            app.firstLaunch = false;
            getCategories();
        }

        app.setScreenName("ActivityMyCategories");
    }

    public void initVariable() {
        animationRotateCenter = AnimationUtils.loadAnimation(this, R.anim.animate_update);
    }

    public void initViews() {
        // Refresh data
        viewRefresh = findViewById(R.id.toolbar_refresh);
        viewRefresh.setVisibility(View.GONE);

        // Hint create unit
        viewHint = findViewById(R.id.hint);
        viewHint.setVisibility(View.GONE);

        // Ad
        AdView mAdView = (AdView) findViewById(R.id.adView);
        // Ads are requested only for non-upgraded users, and upgraded users never see the ad view.
        if (!((MainApp) getApplicationContext()).upgraded) {
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        } else {
            mAdView.setVisibility(View.GONE);
        }

        initMenu();
        initSearch();
    }

    public void initAdapter() {
        viewList = (ListView) findViewById(R.id.listview);

        // Add header(small margin)
        View viewHeader = new View(this);
        viewHeader.setMinimumHeight(Utils.DPtoPX(this, 10));
        viewList.addHeaderView(viewHeader);

        // Adapter
        DbSetting setting = DbSetting.getInstance(this);
        // Starts with no data; getCategories fills it.
        sAdapter = new AdapterCategories(this, null);
        viewList.setAdapter(sAdapter);

        getCategories();
    }

    /**
     * The two menu entries open the backup and restore screens; any other item is left unhandled
     * by returning false.
     */
    public void initMenu() {
        View popupMenuView = findViewById(R.id.toolbar_menu);
        final PopupMenu popupMenu = new PopupMenu(this, popupMenuView);
        popupMenu.inflate(R.menu.menu_my_categories);

        // Menu click
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_backup_sd:
                        startActivity(new Intent(ActivityMyCategories.this, ActivityMyBackup.class));
                        return true;

                    case R.id.action_restore_sd:
                        startActivity(new Intent(ActivityMyCategories.this, ActivityMyRestore.class));
                        return true;

                    default:
                        return false;
                }
            }
        });

        // Open popup menu
        popupMenuView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupMenu.show();
            }
        });
    }

    public void initSearch() {
        View viewBack = findViewById(R.id.toolbar_back);
        View viewSearch = findViewById(R.id.toolbar_search);
        View viewClear = findViewById(R.id.toolbar_clear);
        EditText viewEdit = (EditText) findViewById(R.id.toolbar_edit);
        // Only the title gives way to the search field on this screen.
        View[] viewsOther = new View[] { findViewById(R.id.toolbar_title) };

        find = new Finds(this, new Finds.OnInterfaceFind() {
            @Override
            public void onChangeText(String search) {
                if (sAdapter != null) {
                    sAdapter.setSearch(search);
                }
            }

            @Override
            public void onShowFind() {
            }

            @Override
            public void onHideFind() {
            }

            @Override
            public void onBack() {
                onBackPressed();
            }
        }, viewBack, viewSearch, viewClear, viewEdit, viewsOther);
    }

    public void getCategories() {
        ((MainApp) getApplicationContext()).firstLaunch = false;
        new AsyncTaskLoadCategories(this, AsyncTaskLoadCategories.TYPE_MY, new AsyncTaskLoadCategories.OnTaskLoadListener() {
            @Override
            public void onStart() {
                viewsEnable(false);
            }

            @Override
            public void onFinish(Category[] result) {
                if (sAdapter != null) {
                    sAdapter.setData(result);
                }

                viewsEnable(true);

                // Units are loaded only after the categories are in the adapter, since getUnits
                // passes sAdapter.categories.
                getUnits();
            }
        }).execute();
    }

    public void getUnits() {
        if (sAdapter != null) {
            new AsyncTaskLoadCategoryUnits(this, sAdapter.categories, new AsyncTaskLoadCategoryUnits.OnTaskLoadListener() {
                @Override
                public void onStart() {
                    viewsEnable(false);
                }

                @Override
                public void onFinish(Category[] result) {
                    // The adapter's data is rebuilt after units arrive only while a search is
                    // active; otherwise it is left as it is.
                    if (sAdapter != null && sAdapter.search != null) {
                        sAdapter.createData();
                    }
                    viewsEnable(true);
                }
            }).execute();
        }
    }

    public void viewsEnable(boolean isEnable) {
        if (isEnable) {
            viewRefresh.setVisibility(View.GONE);
            viewRefresh.clearAnimation();

            // The hint shows and the search controls hide when the list is null or empty. For
            // example, zero categories shows the hint, and one category hides it and shows search.
            if (sAdapter != null && sAdapter.categories != null && sAdapter.categories.length > 0) {
                viewHint.setVisibility(View.GONE);
                find.showControls(true);
            } else {
                viewHint.setVisibility(View.VISIBLE);
                find.showControls(false);
            }

        } else {
            viewRefresh.setVisibility(View.VISIBLE);
            viewRefresh.setAnimation(animationRotateCenter);
            // The hint stays hidden while loading, so it does not appear before the result is
            // known.
            viewHint.setVisibility(View.GONE);
        }
    }

    public void onClick(View v) {
        // Add new unit
        if (v.getId() == R.id.unit_add || v.getId() == R.id.hint) {
            startActivity(new Intent(this, ActivityMyCreate.class));
        }

        // Back
        if (v.getId()== R.id.toolbar_back) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        // The back key closes an open search before leaving the screen.
        if (find.isShown()) {
            find.hide();
        } else {
            super.onBackPressed();
        }
    }
}
