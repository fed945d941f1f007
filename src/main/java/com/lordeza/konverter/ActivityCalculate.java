/*
 * Shows one converter category as a list of unit rows and updates the values as the user types.
 * `onCreate` runs `initData`, which reads `category_id` from the intent, loads the category and
 * its units, and starts its calculator, finishing the activity on any failure. Only after that
 * does `initInterface` build the toolbar, ad, list adapter, popup menu, search bar and custom
 * keyboard. The adapter, keyboard and search bar share `sAdapter`'s selected item, filter and
 * `focusRequested` flag. An edit from either the list or the keyboard goes through
 * `UnitItem.setQuery` and, when that reports a change, tells the calculator to select the unit.
 * Menu items open editor activities, and their results reload unit visibility, order or
 * abbreviations, or switch to a newly created category.
 */
package com.lordeza.konverter;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.lordeza.konverter.adapters.CalculateAdapter;
import com.lordeza.konverter.components.AndroidUtils;
import com.lordeza.konverter.components.CalcListener;
import com.lordeza.konverter.components.InputKeyboard;
import com.lordeza.konverter.components.Finds;
import com.lordeza.konverter.components.TextUtil;
import com.lordeza.konverter.database.SettingsDb;
import com.lordeza.konverter.model.ConverterItem;
import com.lordeza.konverter.model.UnitItem;

import java.util.HashSet;
import java.util.Random;

public class ActivityCalculate extends AppCompatActivity {

    View viewRefresh;
    Animation animationRotateCenter;

    ListView viewList;
    MenuItem viewFav;
    AdView viewAd;

    ConverterItem category;
    CalculateAdapter sAdapter;

    /**
     * Unit ids already reported as selected, so each unit is sent at most once per activity
     * instance.
     */
    HashSet<Integer> selectedAnalytics = new HashSet<>();
    /**
     * Gates both the unit-selection and the empty-search analytics events.
     */
    boolean selectedAnalyticsEnabled = true;

    /**
     * Built last in `initInterface`. `onBackPressed` and the adapter callbacks use it without a
     * null check, while `onConfigurationChanged` checks for null.
     */
    InputKeyboard keyboard;
    Finds find;

    /**
     * Only apps that are not upgraded are affected. Opening the keyboard hides the banner two
     * times in three, since `nextInt(3)` yields 0, 1 or 2 and only 1 leaves it visible. Closing
     * posts the re-show through `keyboardBlock`, so it runs on a later turn of the UI message
     * queue. `keyboardBlock` is only used on close, which is why the open path may pass null.
     */
    public void eventKeyboard(boolean isOpen, View keyboardBlock) {
        final MainApp app = (MainApp) getApplication();
        if (!app.upgraded) {
            if (isOpen) {
                final Random random = new Random();
                final int count = random.nextInt(3);
                if (count!=1) {
                    viewAd.setVisibility(View.GONE);
                }
            } else {
                keyboardBlock.post(new Runnable() {
                    @Override
                    public void run() {
                        viewAd.setVisibility(View.VISIBLE);
                    }
                });
            }
        }
    }

    /**
     * Caches the category. Once `category` is set, later calls return it and ignore `category_id`,
     * while a null result leaves the field null so the next call looks it up again.
     */
    public ConverterItem getCategory(int category_id) {
        if (category==null) {
            category = ConverterItem.findById(this, category_id);
        }
        return category;
    }

    public void initAdapter() {
        viewList = (ListView) findViewById(R.id.listview);

        // The list gets 5dp of top padding and a bottom padding equal to the
        // `k_size_button_transparent` dimension.
        final int paddingTop = TextUtil.dpToPx(this, 5.0f);
        final int paddingBottom = this.getResources().getDimensionPixelSize(R.dimen.k_size_button_transparent);
        AndroidUtils.setListPadding(viewList, paddingTop, paddingBottom);

        sAdapter = new CalculateAdapter(this, category.units, new CalculateAdapter.CalculateListener() {
            @Override
            public void onItemSelected(UnitItem unitItem) {
                // Tapping a row loads its query into the keyboard and switches the key layout to
                // the unit's hint before the keyboard is shown.
                keyboard.text = unitItem.query;
                keyboard.onShown();
                keyboard.setKeyLayout(unitItem.hint, false);
                keyboard.show();

                if (selectedAnalyticsEnabled && !selectedAnalytics.contains(unitItem.unitId)) {
                    selectedAnalytics.add(unitItem.unitId);
                    // For category id 42, when it is not custom, the unit's abbreviation is
                    // reported instead of its name.
                    if (category.id==42 && !category.isCustom) {
                        final MainApp app = (MainApp) getApplication();
                        app.sendLabeledEvent("select_units",
                                category.name, unitItem.abbreviation);
                    } else {
                        final MainApp app = (MainApp) getApplication();
                        app.sendLabeledEvent("select_units", category.name, unitItem.name);
                    }
                }

                // `focusRequested` is raised after every selection or edit, and lowered by search
                // and while the list scrolls.
                sAdapter.focusRequested = true;
            }

            @Override
            public void onTextChanged2(UnitItem unitItem, String text) {
                // `setQuery` returns whether the text was taken. Only then is the keyboard text
                // synced and the unit selected in the calculator.
                if (unitItem.setQuery(text)) {
                    keyboard.text = text;
                    category.calculator.selectUnit(unitItem.unitId, false);
                }
                sAdapter.focusRequested = true;
            }

            // The keyboard holds the only copy of the selection range. The adapter reads and
            // writes it through these callbacks.
            @Override
            public int getSelectionStart() {
                return keyboard.selectionStart;
            }

            @Override
            public int getSelectionEnd() {
                return keyboard.selectionEnd;
            }

            @Override
            public void onSelectionChanged(int selectionStart, int selectionEnd) {
                keyboard.selectionStart = selectionStart;
                keyboard.selectionEnd = selectionEnd;
            }

        });
        viewList.setAdapter(sAdapter);
        viewList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // While the list scrolls the flag is false. It turns true once scrolling stops.
                sAdapter.focusRequested = scrollState == SCROLL_STATE_IDLE;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    public void initAds() {
        viewAd = findViewById(R.id.adView);
        final MainApp app = (MainApp) getApplication();
        if (!app.upgraded) {
            // Only apps that are not upgraded request an ad; upgraded apps hide the banner
            // instead.
            viewAd.loadAd(new AdRequest.Builder().build());
        } else {
            viewAd.setVisibility(View.GONE);
        }
    }

    public void initCalculate() {
        // The load callbacks drive the refresh spinner and redraw the list when loading ends. The
        // `result` code is not inspected.
        category.initCalculator(this, new CalcListener.LoadListener() {
            @Override
            public void onLoadStarted() {
                startRefresh(true);
            }

            @Override
            public void onLoadFinished(int result) {
                startRefresh(false);
                sAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * An intent without the extra yields -1, which finishes the activity so that `initInterface`
     * is skipped. A null category or a false `loadUnits` also finishes it. `recordOpen` and
     * `initCalculate` run only for a category that loaded.
     */
    public boolean initData() {
        final int category_id = getIntent().getIntExtra("category_id", -1);
        if (category_id==-1) {
            finish();
            return false;
        }
        category = getCategory(category_id);
        if (category!=null && category.loadUnits(this, true)) {
            category.recordOpen(this);
            initCalculate();
            return true;
        } else {
            finish();
            return false;
        }
    }

    public void initInterface() {
        setContentView(R.layout.activity_calculate);
        // Hides the spinner view of the new layout until the calculator reports a load.
        startRefresh(false);

        TextView viewTitle = (TextView) findViewById(R.id.toolbar_title);
        viewTitle.setText(category.name);

        ImageView viewLogo = (ImageView) findViewById(R.id.toolbar_logo);
        // The toolbar icon is loaded only when the images setting is on. Otherwise the logo view
        // is removed from layout.
        final boolean showImages = SettingsDb.getInstance(this).showImages;
        if (showImages) {
            viewLogo.setVisibility(View.VISIBLE);
            Drawable icon = category.loadIcon(ActivityCalculate.this);
            viewLogo.setImageDrawable(icon);
        } else {
            viewLogo.setVisibility(View.GONE);
        }

        // `initAds` runs first so that `viewAd` exists before any keyboard callback reaches
        // `eventKeyboard`. `initAdapter` runs before search and keyboard, whose callbacks use
        // `sAdapter`.
        initAds();
        initAdapter();
        initMenu();
        initSearch();
        initKeyboard();
    }

    public void initKeyboard() {
        final View viewKeyboardHide = findViewById(R.id.keyboard_hide);
        final View viewKeyboardShow = findViewById(R.id.keyboard_show);
        final LinearLayout viewKeyboardContainer = (LinearLayout) findViewById(R.id.keyboard_block);

        InputKeyboard.InputKeyboardListener listener = new InputKeyboard.InputKeyboardListener() {
            @Override
            public void onTextChanged(String text) {
                // Keyboard edits apply only while a row is selected. An accepted change redraws
                // the list and selects the unit in the calculator again.
                if (sAdapter.selectedItem != null) {
                    if (sAdapter.selectedItem.setQuery(text)) {
                        sAdapter.focusRequested = true;
                        sAdapter.notifyDataSetChanged();
                        category.calculator.selectUnit(sAdapter.selectedItem.unitId, false);
                    }
                }
            }

            @Override
            public void onCursorMoved() {
                sAdapter.focusRequested = true;
                sAdapter.notifyDataSetChanged();
            }

            @Override
            public void onShown() {
                // Null is passed because only the hide path of `eventKeyboard` uses the view.
                eventKeyboard(true, null);
            }

            @Override
            public void onHidden() {
                eventKeyboard(false, viewKeyboardContainer);
            }
        };
        keyboard = new InputKeyboard(this, viewKeyboardContainer, viewKeyboardShow, viewKeyboardHide, listener);
        // The keyboard starts hidden. This call passes false, unlike the `hide(true)` used by back
        // and search.
        keyboard.hide(false);
    }

    public void initMenu() {
        View groupMore = findViewById(R.id.toolbar_menu);

        PopupMenu popupMenu = new PopupMenu(this, groupMore);
        popupMenu.inflate(R.menu.menu_calculate);
        viewFav = popupMenu.getMenu().findItem(R.id.action_favorite);
        // The checkbox starts from the category's stored favorite state.
        viewFav.setChecked(category.isFavorite(this));

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Request codes are 3 for abbreviations, 1 for order, 0 for visibility and 5 for
                // creating a category; `onActivityResult` matches on the same numbers.
                switch (item.getItemId()) {
                    case R.id.action_favorite:
                        final MainApp app = (MainApp) getApplication();
                        // `toggleFavorite` returns the new state, which picks the toast text. The
                        // checkbox is then re-read from `isFavorite`, and only additions are
                        // reported.
                        final boolean favorite = category.toggleFavorite(ActivityCalculate.this, app);
                        Toast.makeText(ActivityCalculate.this, getText(favorite ? R.string.calculate_favorites_add : R.string.calculate_favorites_dell), Toast.LENGTH_SHORT).show();
                        viewFav.setChecked(category.isFavorite(ActivityCalculate.this));
                        if (favorite) {
                            app.sendLabeledEvent("favorite", "add", category.name);
                        }
                        return true;
                    case R.id.action_change_abbreviation:
                        Intent intent1 = new Intent(ActivityCalculate.this, ActivityUnitAbbreviation.class);
                        intent1.putExtra("units", category.units);
                        startActivityForResult(intent1, 3);
                        return true;
                    case R.id.action_change_sort:
                        Intent intent2 = new Intent(ActivityCalculate.this, ActivityUnitSort.class);
                        intent2.putExtra("units", category.units);
                        startActivityForResult(intent2, 1);
                        return true;
                    case R.id.action_change_visibility:
                        Intent intent3 = new Intent(ActivityCalculate.this, ActivityUnitVisibility.class);
                        intent3.putExtra("units", category.units);
                        startActivityForResult(intent3, 0);
                        return true;
                    case R.id.action_create_new:
                        Intent intent5 = new Intent(ActivityCalculate.this, ActivityMyCreate.class);
                        intent5.putExtra("name", category.name);
                        intent5.putExtra("units", category.units);
                        startActivityForResult(intent5, 5);
                        return true;
                }
                return false;
            }
        });
        groupMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupMenu.show();
            }
        });
    }

    public void initSearch() {
        final View viewSearchBack = findViewById(R.id.toolbar_back);
        final View viewSearchOpen = findViewById(R.id.toolbar_search);
        final View viewSearchClear = findViewById(R.id.toolbar_clear);
        final EditText viewSearchEdit = (EditText) findViewById(R.id.toolbar_edit);
        final View[] viewSearchHide = {
                findViewById(R.id.toolbar_title),
                findViewById(R.id.toolbar_menu)
        };
        find = new Finds(this, new Finds.OnInterfaceFind() {
            @Override
            public void onShowFind() {
                // Opening search sets `focusRequested` to false and hides a visible keyboard.
                sAdapter.focusRequested = false;
                if (keyboard.isKeyboardVisible()) {
                    keyboard.hide(true);
                }
            }

            @Override
            public void onChangeText(String text) {
                sAdapter.focusRequested = false;
                // A null text clears the filter. Otherwise the filter is stored lowercased.
                sAdapter.filter = text == null ? null : text.toLowerCase();
                sAdapter.applyFilter();
                // Only searches that leave no visible rows are reported, together with the typed
                // text.
                if (selectedAnalyticsEnabled &&  sAdapter.visibleItems.size()==0) {
                    MainApp app = (MainApp) getApplication();
                    app.sendLabeledEvent("search", category.name, text);
                }
            }

            @Override
            public void onBack() {
                onBackPressed();
            }
        }, viewSearchBack, viewSearchOpen, viewSearchClear, viewSearchEdit, viewSearchHide);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled editor changes nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0:
                    // After visibility changes, `setItems` rebuilds the list, and the selected
                    // unit is selected in the calculator again.
                    UnitItem.loadVisibility(ActivityCalculate.this, category.units);
                    sAdapter.setItems(category.units);
                    if (sAdapter.selectedItem!=null) category.calculator.selectUnit(sAdapter.selectedItem.unitId, false);
                    break;
                case 1:
                    UnitItem.loadSort(ActivityCalculate.this, category.units);
                    sAdapter.setItems(category.units);
                    break;
                case 3:
                    UnitItem.loadAbbreviations(ActivityCalculate.this, category.units);
                    // Abbreviations change only the labels, so reapplying the filter is enough and
                    // `setItems` is not called.
                    sAdapter.applyFilter();
                    break;
                case 5:
                    // The activity finishes before opening the new category, so this screen does
                    // not stay behind it. A missing id or an unknown category keeps this screen
                    // open.
                    final int category_id = data.getIntExtra("category_id", -1);
                    final ConverterItem converterItem = ConverterItem.loadMyById(ActivityCalculate.this, category_id);
                    if (converterItem!=null) {
                        finish();
                        converterItem.openActivity(ActivityCalculate.this);
                    }
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the keyboard and the search bar first, and both can close on the same press.
        // The activity leaves only when neither was open.
        boolean callSuper = true;
        if (keyboard.isKeyboardVisible()) {
            keyboard.hide(true);
            callSuper = false;
        }
        if (find.isShown()) {
            find.hide();
            callSuper = false;
        }
        if (callSuper) {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The null check covers the case where `initData` failed and the keyboard was never built.
        if (keyboard!=null) keyboard.onHidden();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AndroidUtils.applyTheme(this);
        // `initInterface` runs only when `initData` succeeded. On failure the activity is already
        // finishing and has no layout.
        if (initData()) initInterface();
    }

    @Override
    public void onResume() {
        super.onResume();
        // `category` stays null when the lookup failed, so the screen name is set only for a
        // loaded category.
        if (category!=null) {
            MainApp app = (MainApp) getApplication();
            app.setScreenName("Calculate: " + category.name);
        }
    }

    /**
     * Calls the superclass `onResume` without reporting a screen name.
     */
    protected void onResume(boolean ignored) {
        super.onResume();
    }

    /**
     * Unlike the billing screen's spinner, this one hides the refresh view entirely when stopped
     * rather than toggling whether it can be clicked. The animation is loaded once and reused.
     */
    public void startRefresh(boolean isStart) {
        if (viewRefresh==null) viewRefresh = findViewById(R.id.toolbar_refresh);

        if (isStart) {
            if (animationRotateCenter==null) animationRotateCenter = AnimationUtils.loadAnimation(this, R.anim.animate_update);
            viewRefresh.setVisibility(View.VISIBLE);
            viewRefresh.setAnimation(animationRotateCenter);
        } else {
            viewRefresh.setVisibility(View.GONE);
            viewRefresh.clearAnimation();
        }
    }
}
