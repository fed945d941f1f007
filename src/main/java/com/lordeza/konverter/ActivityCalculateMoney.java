/*
 * Shows a currency converter screen whose unit list comes from exchange rates, with a toolbar
 * popup menu and an update panel driven by broadcasts. initInterface builds the views, hides the
 * update panel and registers responseReceiver, which reads an integer "status" extra and either
 * shows the panel with a bank title, hides it and reloads the data, or shows it with an empty
 * title. Menu items open sort, visibility, bank-order and create screens, and onActivityResult
 * reloads the units depending on the request code. The receiver stays registered until onDestroy.
 */
package com.lordeza.konverter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lordeza.konverter.database.SettingsDb;
import com.lordeza.konverter.model.ConverterItem;
import com.lordeza.konverter.model.UnitItem;
import com.lordeza.konverter.services.ServiceMoneyUpdate;

public class ActivityCalculateMoney extends ActivityCalculate {

    TextView updateTitle;
    LinearLayout updateInfoLayout;
    View updateRefreshIcon;
    View hintView;
    BroadcastReceiver responseReceiver;

    /**
     * The hint is visible only while the category has zero units; any other count hides it.
     */
    public final void updateHintVisibility() {
        hintView.setVisibility(category.units.length == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * A null title hides the panel and stops the spinning icon. Any non-null title, including the
     * empty string sent for status 1, shows the panel, hides the hint and spins the icon. The
     * rotation animation is loaded on first use and then reused.
     */
    public final void showBankUpdate(String title) {
        if (title==null){
            updateInfoLayout.setVisibility(View.GONE);
            updateRefreshIcon.clearAnimation();
        }else {
            if (animationRotateCenter == null)
                animationRotateCenter = AnimationUtils.loadAnimation(this, R.anim.animate_update);

            // The hint is hidden while the panel is shown; the status 2 branch calls
            // updateHintVisibility again after reloading.
            hintView.setVisibility(View.GONE);
            updateInfoLayout.setVisibility(View.VISIBLE);
            updateRefreshIcon.setAnimation(animationRotateCenter);
            updateTitle.setText(title);
        }
    }

    @Override
    public void initInterface() {
        setContentView(R.layout.activity_calculate_money);
        startRefresh(false);
        ((TextView) findViewById(R.id.toolbar_title)).setText(category.name);
        ImageView logo = (ImageView)findViewById(R.id.toolbar_logo);
        if (SettingsDb.getInstance(this).showImages){
            logo.setVisibility(View.VISIBLE);
            logo.setImageDrawable(category.loadIcon(this));
        }else logo.setVisibility(View.GONE);
        hintView = findViewById(R.id.hint);
        updateInfoLayout = (LinearLayout)findViewById(R.id.info_update);
        updateRefreshIcon = findViewById(R.id.info_update_refresh);
        updateTitle = (TextView)findViewById(R.id.info_update_title);
        // Starts with the update panel hidden until a broadcast reports progress.
        showBankUpdate(null);

        updateHintVisibility();
        initAds();
        initAdapter();
        initMenu();
        initSearch();
        initKeyboard();

        responseReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing "status" extra gives -1, which is ignored; values other than 1, 2 and
                // 3 are ignored too.
                int status = intent.getIntExtra("status", -1);
                if (status != -1){
                    if (status == 3) {
                        String title = intent.getStringExtra("bank");
                        showBankUpdate(title);
                    } else if (status == 2) {
                        showBankUpdate(null);
                        // The hint and adapter are rebuilt only when initData reports success, so
                        // a failed reload keeps the current list.
                        if (initData()) {
                            updateHintVisibility();
                            initAdapter();
                        }
                    } else if (status == 1) {
                        showBankUpdate("");
                    }
                }
            }
        };

        IntentFilter filter = new IntentFilter("com.lordeza.konverter.money.RESPONSE");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // This registration is undone in onDestroy; without that, the receiver would outlive the
        // activity.
        registerReceiver(responseReceiver, filter);
    }

    @Override
    public void initMenu(){

        View b = findViewById(R.id.toolbar_menu);
        final PopupMenu popup = new PopupMenu(this, b);
        popup.inflate(R.menu.menu_money);
        viewFav = popup.getMenu().findItem(R.id.action_favorite);
        viewFav.setChecked(category.isFavorite(this));
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_favorite:
                        // toggleFavorite returns true when the category was added. The toast
                        // follows that value, while the check mark is re-read from isFavorite.
                        boolean put = category.toggleFavorite(ActivityCalculateMoney.this, (MainApp) getApplication());
                        Toast.makeText(ActivityCalculateMoney.this, put ? getText(R.string.calculate_favorites_add) : getText(R.string.calculate_favorites_dell), Toast.LENGTH_SHORT).show();
                        viewFav.setChecked(category.isFavorite(ActivityCalculateMoney.this));
                        if (put)
                            ((MainApp)getApplication()).sendLabeledEvent("favorite", "add", category.name);
                        return true;
                    case R.id.action_change_sort:
                        Intent intentSort = new Intent(ActivityCalculateMoney.this, ActivityUnitSort.class);
                        intentSort.putExtra("units", category.units);
                        startActivityForResult(intentSort, 1);
                        return true;
                    case R.id.action_change_visibility:
                        Intent intentVisibility = new Intent(ActivityCalculateMoney.this, ActivityUnitVisibility.class);
                        intentVisibility.putExtra("units", category.units);
                        startActivityForResult(intentVisibility,0);
                        return true;
                    case R.id.action_create_new:
                        Intent intentNew = new Intent(ActivityCalculateMoney.this, ActivityMyCreate.class);
                        intentNew.putExtra("name", category.name);
                        intentNew.putExtra("units", category.units);
                        startActivityForResult(intentNew,5);
                        return true;
                    case R.id.action_sort_bank:
                        Intent intentBank = new Intent(ActivityCalculateMoney.this, ActivityMoneyBankSort.class);
                        startActivityForResult(intentBank,2);
                        return true;
                    // Only starts the update service; this activity reacts to its progress only
                    // through responseReceiver.
                    case R.id.action_update_course:
                        Intent intent = new Intent(ActivityCalculateMoney.this, ServiceMoneyUpdate.class);
                        startService(intent);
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // After a visibility change the stored flags are reloaded into the units and the list
            // is refreshed. The previously selected unit is then selected again in the calculator.
            if (requestCode == 0) {
                UnitItem.loadVisibility(this, category.units);
                sAdapter.setItems(category.units);
                if (sAdapter.selectedItem != null) {
                    category.calculator.selectUnit(sAdapter.selectedItem.unitId, false);
                }
            } else if (requestCode == 1) {
                UnitItem.loadSort(this, category.units);
                sAdapter.setItems(category.units);
            } else if (requestCode == 2) {
                // A new bank order requires reloading the rates, and the list then shows the new units.
                if (initData()) initAdapter();
            } else if (requestCode == 5) {
                // A missing id gives -1. The screen is replaced only when the category with that
                // id loads.
                int cid = data.getIntExtra("category_id", -1);
                ConverterItem itemCat = ConverterItem.loadMyById(this, cid);
                if (itemCat!=null) {
                    finish();
                    itemCat.openActivity(this);
                }
            }
        }
    }

    /**
     * Starts a rate update when the hint, which is shown only while there are no units, is
     * clicked.
     */
    public void onClick(View v){
        if (v.getId()==R.id.hint)
            startService(new Intent(this, ServiceMoneyUpdate.class));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The null check covers the case where initInterface never ran, so nothing was registered.
        if (responseReceiver!=null) unregisterReceiver(responseReceiver);
    }

    @Override
    public void eventKeyboard(boolean open, View parent) { }
}
