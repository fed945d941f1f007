/*
 * Shows one user-defined category as a list of unit values that the user edits through a custom
 * keyboard, with each edit recalculating the other units. onCreate reads a category id from the
 * intent and loads the category and its units. It then builds the Calculate engine and the list
 * adapter, or closes the screen when any of those steps yields nothing. The keyboard, the list
 * adapter and the search bar report back through listeners that write answers into the shared
 * units array, toggle the adapter's requireFocus flag and start calculate.startCalc. The refresh
 * icon spins while a calculation runs. The menu opens the create screen to copy or edit the
 * category (request codes 5 and 4), and a returned id restarts this screen; it can also delete the
 * category.
 */
package com.lordeza.konverter;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.lordeza.konverter.adapters.AdapterConverter;
import com.lordeza.konverter.components.Calculate;
import com.lordeza.konverter.components.Finds;
import com.lordeza.konverter.components.Keyboard;
import com.lordeza.konverter.components.Utils;
import com.lordeza.konverter.components.AndroidUtils;
import com.lordeza.konverter.database.DbSetting;
import com.lordeza.konverter.models.Category;
import com.lordeza.konverter.model.UnitItem;
import com.lordeza.konverter.models.Unit;

public class ActivityMyCalculate extends FragmentActivity {

    TextView viewTitle;
    View viewRefresh;

    AdView viewAd;
    ListView viewList;
    
    // Variable
    Animation animationRotateCenter;
    Category category;
    /**
     * Same array as category.units after initData; Calculate and the adapter are both handed this
     * reference, so answers written into a Unit by the listeners are what they work on.
     */
    Unit[] units;

    // Adapter
    AdapterConverter sAdapter;
    
    // Calc
    Calculate calculate;

    // Manager
    Keyboard keyboard;
    Finds find;
    
    /**
     * initViews must run before initData, because initData writes into viewTitle and initAdapter
     * uses the list. The keyboard and search objects that the adapter callbacks use are also built
     * by initViews.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AndroidUtils.applyTheme(this);
        initVariable();
        setContentView(R.layout.activity_my_calculate);
        initViews();

        // -1 marks a missing extra, which initData treats as a reason to close.
        int cat_id = getIntent().getIntExtra("category_id", -1);
        initData(cat_id);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Reached only when the activity handles the change itself instead of being recreated, so
        // the existing keyboard is asked to refresh for the new configuration.
        super.onConfigurationChanged(newConfig);

        if (keyboard != null) {
            keyboard.refreshKeyboard();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // category stays null when initData closed the screen early, so no screen name is reported
        // then.
        if (category != null) {
            MainApp app = (MainApp) getApplication();
            app.setScreenName("MyCalculate: " + category.name);
        }
    }

    public void initVariable() {
        // Used by viewsEnable to spin the refresh icon while a calculation runs.
        animationRotateCenter = AnimationUtils.loadAnimation(this, R.anim.animate_update);
    }

    /**
     * There are three exits, each calling finish: no id in the intent, no stored category for the
     * id, or a category whose units come back empty. initCalculate runs before initAdapter, so
     * calculate already exists when the adapter's callbacks can fire.
     */
    public void initData(int cat_id) {
        if (cat_id == -1) {
            finish();
            return;
        }

        category = Category.getByIdMy(this, cat_id);
        if (category == null) {
            finish();
            return;
        }

        // This fills category.units, so units may only be read after this call.
        category.initData(this);
        units = category.units;

        if (units.length == 0) {
            finish();
            return;
        }

        viewTitle.setText(category.name);

        initCalculate();

        initAdapter();
    }

    public void initViews() {
        viewTitle = (TextView) findViewById(R.id.toolbar_title);
        viewRefresh = findViewById(R.id.toolbar_refresh);
        // Hidden until a calculation starts; viewsEnable shows it.
        viewRefresh.setVisibility(View.GONE);

        viewAd = (AdView) findViewById(R.id.adView);

        // Ads are requested only for non-upgraded users, and upgraded users never see the ad view.
        if (!((MainApp) getApplicationContext()).upgraded) {
            AdRequest adRequest = new AdRequest.Builder().build();
            viewAd.loadAd(adRequest);
        } else {
            viewAd.setVisibility(View.GONE);
        }

        initMenu();    // init popup menu
        initSearch();  // init analog action bar
        initKeyboard();// init custom keyboard view
    }

    /**
     * Both create-new and edit open ActivityMyCreate with the name and the units as UnitItem[].
     * Only edit also passes the category id. The request codes 5 and 4 are the ones
     * onActivityResult checks.
     */
    void initMenu() {
        final View popupMenuView = findViewById(R.id.toolbar_menu);
        final PopupMenu popupMenu = new PopupMenu(this, popupMenuView);
        popupMenu.inflate(R.menu.menu_my_calculate);

        // Menu click
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.action_create_new:
                        // The category check comes first so units is not read when initData
                        // stopped before loading it.
                        if (category != null && units.length > 0) {
                            Intent intentCreate = new Intent(ActivityMyCalculate.this, ActivityMyCreate.class);
                            intentCreate.putExtra("name", category.name);
                            intentCreate.putExtra("units", unitItems());

                            startActivityForResult(intentCreate, 5);
                        }
                        return true;

                    case R.id.action_edit:
                        if (category != null && units.length > 0) {
                            Intent intentEdit = new Intent(ActivityMyCalculate.this, ActivityMyCreate.class);
                            intentEdit.putExtra("category_id", category.id);
                            intentEdit.putExtra("name", category.name);
                            intentEdit.putExtra("units", unitItems());

                            startActivityForResult(intentEdit, 4);
                        }
                        return true;

                    case R.id.action_delete:
                        if (category != null) {
                            // The negative button has no listener, so cancelling only dismisses
                            // the dialog and nothing is deleted.
                            AlertDialog alertDialog = new AlertDialog.Builder(ActivityMyCalculate.this)
                                    .setTitle(R.string.my_calculate_menu_delete_title)
                                    .setMessage(R.string.my_calculate_menu_delete_text)
                                    .setPositiveButton(R.string.my_calculate_menu_delete_ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The category list screen reloads in its onResume
                                            // when firstLaunch is set, so it drops the deleted
                                            // category.
                                            category.delete(ActivityMyCalculate.this);

                                            MainApp app = (MainApp) getApplicationContext();
                                            app.firstLaunch = true;

                                            finish();
                                        }
                                    })
                                    .setNegativeButton(R.string.my_calculate_menu_delete_cancel, null)
                                    .setCancelable(true)
                                    .create();
                            alertDialog.show();
                        }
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

    /**
     * Finds swaps the title and menu views (viewsOther) for the search field and reports typed
     * text back. Each search change clears requireFocus before the adapter filters by the text.
     */
    void initSearch() {
        View viewBack = findViewById(R.id.toolbar_back);
        View viewSearch = findViewById(R.id.toolbar_search);
        View viewClear = findViewById(R.id.toolbar_clear);
        EditText viewEdit = (EditText) findViewById(R.id.toolbar_edit);
        View[] viewsOther = new View[] {
                findViewById(R.id.toolbar_title),
                findViewById(R.id.toolbar_menu)
        };

        find = new Finds(this, new Finds.OnInterfaceFind() {
            @Override
            public void onChangeText(String search) {
                if (sAdapter != null) {
                    sAdapter.requireFocus = false;
                    sAdapter.setSearch(search);
                }
            }

            @Override
            public void onShowFind() {
                // --- hide keyboard
                if (sAdapter != null) {
                    sAdapter.requireFocus = false;
                }

                if (keyboard != null && keyboard.isShown()) {
                    keyboard.hide();
                }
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

    /**
     * The keyboard writes into the selected unit's answer, starts the calculation and hides the ad
     * while it is open. It is created hidden and opened later by onSelectItem.
     */
    void initKeyboard() {
        // Keyboard views
        final View viewShowKeyboard = findViewById(R.id.keyboard_hide);
        final View viewHideKeyboard = findViewById(R.id.keyboard_show);
        final LinearLayout viewKeyboardBlock = (LinearLayout) findViewById(R.id.keyboard_block);

        // Keyboard OnKeyboardListener
        Keyboard.OnKeyboardListener keyboardListener = new Keyboard.OnKeyboardListener() {
            @Override
            public void onKeyboardShow() {
                Log.d("lordezaTest", "ActivityCalculate.OnKeyboardListener.onKeyboardShow");

                // hide ad
                if (!((MainApp) getApplicationContext()).upgraded) {
                    viewAd.setVisibility(View.GONE);
                }
            }

            @Override
            public void onKeyboardHide() {
                Log.d("lordezaTest", "ActivityCalculate.OnKeyboardListener.onKeyboardHide");

                // show ad
                if (!((MainApp) getApplicationContext()).upgraded) {
                    // Posting to the keyboard block queues the ad's return behind work already
                    // waiting on the UI thread, instead of showing it in the middle of the hide.
                    viewKeyboardBlock.post(new Runnable() {
                        @Override
                        public void run() {
                            viewAd.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }

            @Override
            public void onChangeValue(String value) {
                Log.d("lordezaTest", "ActivityCalculate.OnKeyboardListener.onChangeValue");

                if (sAdapter == null) {
                    return;
                }

                // The target is the unit currently selected in the adapter, looked up by id in
                // units.
                Unit unit = Unit.filterById(sAdapter.selectUnit.id, units);
                if (unit != null
                        && (unit.answerFormatted == null && value != null || unit.answerFormatted != null && !unit.answerFormatted.equals(value))) {

                    // The raw typed text goes into both answer and answerFormatted; the
                    // calculation then starts from this unit's id.
                    unit.answer = value;
                    unit.answerFormatted = value;

                    sAdapter.requireFocus = true;
                    sAdapter.notifyDataSetChanged();

                    // start calc
                    if (calculate != null) {
                        calculate.startCalc(sAdapter.selectUnit.id);
                    }
                }
            }

            @Override
            public void onUpdate() {
                Log.d("lordezaTest", "ActivityCalculate.OnKeyboardListener.onUpdate");

                // Redraws the list without changing any value or starting a calculation.
                if (sAdapter != null) {
                    sAdapter.requireFocus = true;
                    sAdapter.notifyDataSetChanged();
                }
            }
        };

        // Create keyboard
        keyboard = new Keyboard(this, viewKeyboardBlock, viewHideKeyboard, viewShowKeyboard, keyboardListener);
        keyboard.hide(false);
    }

    /**
     * ActivityMyCreate reads the units as UnitItem[], so the copy and edit screens get them in
     * that form.
     */
    private UnitItem[] unitItems() {
        // A new array sized to units is built on every call. Each field is copied under the create
        // screen's name: nameFromDB becomes fullName, linkId becomes calculatedFromId, and symbols
        // becomes hint.
        UnitItem[] items = new UnitItem[units.length];
        for (int i = 0; i < units.length; i++) {
            items[i] = new UnitItem(units[i].id);
            items[i].categoryId = units[i].categoryId;
            items[i].fullName = units[i].nameFromDB;
            items[i].name = units[i].name;
            items[i].abbreviation = units[i].abbr;
            items[i].calculatedFromId = units[i].linkId;
            items[i].formula = units[i].formula;
            items[i].formulaBack = units[i].formulaBack;
            items[i].hint = units[i].symbols;
        }
        return items;
    }

    void initCalculate() {
        Log.d("lordezaTest", "initCalculate");

        // The round setting is read once here and passed to Calculate; a change made later in
        // settings is not seen until this screen is created again.
        DbSetting setting = DbSetting.getInstance(this);

        calculate = new Calculate(setting.round, units, new Calculate.OnCalcListener() {
            @Override
            public void onStartCalc() {
                Log.d("lordezaTest", "ActivityCalculate.OnCalcListener.onStartCalc");
                // Only the refresh indicator changes here; see viewsEnable.
                viewsEnable(false);
            }

            @Override
            public void onEndCalc(int firstUnitNo) {
                Log.d("lordezaTest", "ActivityCalculate.OnCalcListener.onEndCalc");
                // The list is redrawn at the end of a calculation so the recalculated answers
                // appear.
                viewsEnable(true);

                if (sAdapter != null) {
                    sAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Builds the list, its padding views and the adapter, whose callbacks link row editing, the
     * keyboard and Calculate. The header occupies list position 0, so row positions are shifted by
     * one relative to units.
     */
    public void initAdapter() {
        viewList = (ListView) findViewById(R.id.listview);

        // Add footer(view for pressed) and header(small margin)
        View viewFooter = new View(this);
        // Blank space at the bottom of the list, as tall as the transparent-button size, so the
        // last row can scroll above it.
        viewFooter.setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.k_size_button_transparent));
        viewList.addFooterView(viewFooter);

        View viewHeader = new View(this);
        viewHeader.setMinimumHeight(Utils.DPtoPX(this, 5));
        viewList.addHeaderView(viewHeader);

        // Adapter
        DbSetting setting = DbSetting.getInstance(this);
        sAdapter = new AdapterConverter(this, units, new AdapterConverter.OnAdapterListener() {
            @Override
            public void onSelectItem(Unit unit) {
                Log.d("lordezaTest", "ActivityCalculate.OnAdapterListener.onSelectItem");

                // Loads the unit's formatted value into the keyboard, puts the cursor at its end,
                // limits the keys to the unit's symbols, then opens the keyboard.
                if (unit != null && keyboard != null) {
                    keyboard.value = unit.answerFormatted;
                    keyboard.setCursorEnd();
                    keyboard.setAvailableSymbols(unit.symbols);
                    keyboard.show();
                }

                if (sAdapter != null) {
                    sAdapter.requireFocus = true;
                }
            }

            @Override
            public void onChangeValue(Unit unit, String value) {
                // Uses the same change test as the keyboard path; here the text comes from the
                // list row.
                if (unit != null
                        && (unit.answerFormatted == null && value != null || unit.answerFormatted != null && !unit.answerFormatted.equals(value))) {

                    unit.answer = value;
                    unit.answerFormatted = value;

                    // set value
                    if (keyboard != null) {
                        // Copied into the keyboard so its value matches the row; unlike the
                        // keyboard path, the list is not redrawn here.
                        keyboard.value = value;
                    }

                    // calc result
                    if (calculate != null) {
                        calculate.startCalc(unit.id);
                    }
                }

                if (sAdapter != null) {
                    sAdapter.requireFocus = true;
                }
            }

            @Override
            public void onSelectionChanged(int startSel, int endSel) {
                if (keyboard != null) {
                    // The keyboard holds the selection, and the adapter reads it back through
                    // getCursorStart and getCursorEnd, which return 0 when there is no keyboard.
                    keyboard.startSel = startSel;
                    keyboard.endSel = endSel;
                }
            }

            @Override
            public int getCursorStart() {
                return keyboard != null ? keyboard.startSel : 0;
            }

            @Override
            public int getCursorEnd() {
                return keyboard != null ? keyboard.endSel : 0;
            }
        });
        viewList.setAdapter(sAdapter);

        // Scroll -> hide focus hint
        viewList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (sAdapter != null) {
                    // requireFocus is true only while the list is idle, and false during any touch
                    // scroll or fling.
                    sAdapter.requireFocus = (scrollState == SCROLL_STATE_IDLE);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    /**
     * Only the refresh icon changes: false shows it spinning, and true hides it and stops the
     * animation. No other view is enabled or disabled.
     */
    public void viewsEnable(boolean isEnable) {
        if (isEnable) {
            viewRefresh.setVisibility(View.GONE);
            viewRefresh.clearAnimation();

        } else {
            viewRefresh.setVisibility(View.VISIBLE);
            viewRefresh.setAnimation(animationRotateCenter);
        }
    }

    @Override
    public void onBackPressed() {
        // The back key closes the keyboard first, then the search, and only then leaves the
        // screen.
        if (keyboard.isShown()) {
            keyboard.hide();

        } else if (find.isShown()) {
            find.hide();

        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For either request code, a returned category id replaces this screen with a fresh
        // instance for that id, so the new or edited category loads from scratch. Other results
        // are ignored.
        if (resultCode == RESULT_OK) {
            if (requestCode == 5) {
                // Reload
                int newCategoryId = data.getIntExtra("category_id", -1);
                if (newCategoryId != -1) {
                    finish();
                    Intent newIntent = new Intent(this, ActivityMyCalculate.class);
                    newIntent.putExtra("category_id", newCategoryId);
                    startActivity(newIntent);
                }

            } else if (requestCode == 4) {
                // Reload
                int newCategoryId = data.getIntExtra("category_id", -1);
                if (newCategoryId != -1) {
                    finish();
                    Intent newIntent = new Intent(this, ActivityMyCalculate.class);
                    newIntent.putExtra("category_id", newCategoryId);
                    startActivity(newIntent);
                }
            }
        }
    }
}
