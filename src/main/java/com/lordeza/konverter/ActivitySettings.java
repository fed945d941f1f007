/*
 * Presents nine settings as tappable rows, each backed by a Selector that holds its storage key,
 * label, options and current choice. onCreate builds the selectors from the values SettingsDb has
 * loaded, then populateSettings inflates one row per selector. Rows whose selector isAllowedWith
 * rejects are hidden. Tapping a row opens a list dialog, and the chosen option's label is written
 * to the setting table under the selector's key before SettingsDb reloads. Afterwards the screen
 * either restarts (locked selectors), rebuilds every row (selectors with conflicts), or updates
 * just that row's text.
 */
package com.lordeza.konverter;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordeza.konverter.components.AndroidUtils;
import com.lordeza.konverter.database.SettingsDb;
import com.lordeza.konverter.model.Selector;

import java.util.Arrays;

/**
 * Настройки
 */
public class ActivitySettings extends AppCompatActivity {

    LinearLayout container;
    /**
     * Each Selector's id equals its index here and is also the id of its row view. The click
     * handler uses it to find the selector, and the else branch uses it to find the row again.
     */
    Selector[] settings = new Selector[9];

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_back:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AndroidUtils.applyTheme(this);
        setContentView(R.layout.activity_setting);

        container = (LinearLayout) findViewById(R.id.main);

        SettingsDb db = SettingsDb.getInstance(this);

        settings[0] = new Selector(0, "lang", getString(R.string.setting_language));
        // A locked selector goes through AndroidUtils.restartActivity after a change instead of
        // updating its row in place.
        settings[0].locked = true;
        settings[0].checked = true;
        settings[0].options = new Selector.Option[]{
                new Selector.Option(getString(R.string.setting_language_russian), "ru"),
                new Selector.Option(getString(R.string.setting_language_ukrainian), "uk"),
                new Selector.Option(getString(R.string.setting_language_english), "en"),
                new Selector.Option(getString(R.string.setting_language_deutsch), "de"),
                new Selector.Option(getString(R.string.setting_language_koreanisch), "ko")
        };
        // Language is the only selector matched at start with select on its stored string; the
        // others pass their stored number to selectByCode.
        settings[0].select(db.lang, 2);

        settings[1] = new Selector(1, "round", getString(R.string.setting_round));
        // Options built from a label alone. The values are not contiguous, for example 7 follows 5
        // and 10 follows 7.
        settings[1].options = new Selector.Option[]{
                new Selector.Option("0"), new Selector.Option("1"), new Selector.Option("2"), new Selector.Option("3"),
                new Selector.Option("4"), new Selector.Option("5"), new Selector.Option("7"),
                new Selector.Option("10"), new Selector.Option("15"), new Selector.Option("20"), new Selector.Option("50")
        };
        settings[1].selectByCode(db.roundDigits, 4);

        settings[2] = new Selector(2, "sokrashen", getString(R.string.setting_abbreviation));
        // The codes run 0, 3, 1, 2 in display order, so the stored value is matched by code rather
        // than by position.
        settings[2].options = new Selector.Option[]{
                new Selector.Option(getString(R.string.setting_abbreviation_name), 0),
                new Selector.Option(getString(R.string.setting_abbreviation_name_abbr), 3),
                new Selector.Option(getString(R.string.setting_abbreviation_name_abbr_v2), 1),
                new Selector.Option(getString(R.string.setting_abbreviation_abbr), 2)
        };
        settings[2].selectByCode(db.abbreviation, 2);

        settings[3] = new Selector(3, "theme", getString(R.string.setting_theme));
        // Theme is locked too, so a change goes through the restart path, where onCreate runs
        // AndroidUtils.applyTheme again before setContentView.
        settings[3].locked = true;
        settings[3].options = new Selector.Option[]{
                new Selector.Option(getString(R.string.setting_theme_dark), 3),
                new Selector.Option(getString(R.string.setting_theme_dark2), 0),
                new Selector.Option(getString(R.string.setting_theme_light), 2),
                new Selector.Option(getString(R.string.setting_theme_light2), 1)
        };
        settings[3].selectByCode(db.theme, 1);

        settings[4] = new Selector(4, "inopen", getString(R.string.setting_start));
        settings[4].options = new Selector.Option[]{
                new Selector.Option(getString(R.string.setting_start_menu), 0),
                new Selector.Option(getString(R.string.setting_start_last_open), 1),
                new Selector.Option(getString(R.string.setting_start_favorites), 2),
                new Selector.Option(getString(R.string.setting_start_select_categories), 3),
                new Selector.Option(getString(R.string.setting_start_simple_mode), 4)
        };
        settings[4].selectByCode(db.openInApp, 0);

        settings[5] = new Selector(5, "mode_line", getString(R.string.setting_line_mode));
        settings[5].options = new Selector.Option[]{
                new Selector.Option(getString(R.string.setting_line_mode_dynam), 1),
                new Selector.Option(getString(R.string.setting_line_mode_cols), 2)
        };
        // Registers ids 6 and 7 (the vertical and horizontal column counts) under key 0 in this
        // selector's conflicts. isAllowedWith reads these to decide whether those rows are shown,
        // and a non-empty map makes a change here rebuild every row.
        settings[5].conflicts.put(0, new int[]{6, 7});
        settings[5].selectByCode(db.lineMode, 0);

        settings[6] = new Selector(6, "orient_ver", getString(R.string.setting_line_mode_cols_vertical));
        settings[6].options = new Selector.Option[]{
                new Selector.Option("1"),
                new Selector.Option("2"),
                new Selector.Option("3"),
                new Selector.Option("4"),
                new Selector.Option("5")
        };
        settings[6].selectByCode(db.orientVertical, 1);

        settings[7] = new Selector(7, "orient_hor", getString(R.string.setting_line_mode_cols_horizontal));
        settings[7].options = new Selector.Option[]{
                new Selector.Option("1"),
                new Selector.Option("2"),
                new Selector.Option("3"),
                new Selector.Option("4"),
                new Selector.Option("5")
        };
        settings[7].selectByCode(db.orientHorizontal, 2);

        settings[8] = new Selector(8, "showimg", getString(R.string.setting_image_categories));
        settings[8].options = new Selector.Option[]{
                new Selector.Option(getString(R.string.setting_image_categories_true), 1),
                new Selector.Option(getString(R.string.setting_image_categories_false), 0)
        };
        // The boolean is mapped to code 1 or 0 to match the two options' codes.
        settings[8].selectByCode(db.showImages ? 1 : 0, 0);


        populateSettings();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainApp) getApplication()).setScreenName(getClass().getSimpleName());
    }

    /**
     * Drops and re-inflates every row, so visibility that depends on another selector's choice is
     * recomputed each time.
     */
    final void populateSettings() {
        container.removeAllViews();

        for (Selector selector : settings) {
            LinearLayout groupView = (LinearLayout) getLayoutInflater().inflate(R.layout.inflate_setting_item, container, false);

            ((TextView) groupView.findViewById(R.id.name)).setText(selector.label);
            ((TextView) groupView.findViewById(R.id.current)).setText(selector.selected.value);
            // The row takes the selector's id, which lets the click listener and the later
            // findViewById locate both.
            groupView.setId(selector.id);

            if (selector.isAllowedWith(settings))
                groupView.setVisibility(View.VISIBLE);
            else groupView.setVisibility(View.GONE);

            container.addView(groupView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            groupView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int id = v.getId();

                    Selector item = null;
                    // Finds the selector whose id matches the row by a linear search, without
                    // relying on ids matching array indexes.
                    for (Selector aSettings : settings)
                        if (aSettings.id == id) {
                            item = aSettings;
                            break;
                        }

                    if (item != null) {

                        // The dialog lists each option's value text in option order, so a tapped
                        // position indexes straight back into options.
                        String[] items = new String[item.options.length];
                        for (int i = 0; i < item.options.length; i++)
                            items[i] = item.options[i].value;

                        final Selector target = item;
                        AlertDialog.Builder dialog = new AlertDialog.Builder(ActivitySettings.this)
                                .setTitle(item.label);

                        dialog.setItems(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int position) {

                                // Only these five keys send a labeled analytics event, carrying
                                // the key and the chosen label; round and the two column counts do
                                // not.
                                if (Arrays.asList("lang", "theme", "inopen", "mode_line", "showimg").contains(target.key)) {
                                    ((MainApp) getApplication()).sendLabeledEvent("setting", target.key, target.options[position].label);
                                }

                                // store the chosen value, updating the existing row or inserting a new one
                                SettingsDb settingsDb = SettingsDb.getInstance(ActivitySettings.this);
                                String key = target.key;
                                String value = target.options[position].label;
                                // openDatabase and closeDatabase are paired with the same
                                // "setSetting" tag. The row is found by its options column, which
                                // holds the setting key.
                                SQLiteDatabase database = settingsDb.openDatabase("setSetting");
                                Cursor cursor = database.query("setting", null, "options = ?", new String[]{key}, null,
                                        null, null);
                                // If a row for the key exists its value is updated; otherwise a
                                // new row is inserted, so each key keeps a single row.
                                if (cursor.moveToFirst()) {
                                    ContentValues values = new ContentValues();
                                    values.put("value", value);
                                    database.update("setting", values, "options = ?", new String[]{key});
                                } else {
                                    ContentValues values = new ContentValues();
                                    values.put("value", value);
                                    values.put("options", key);
                                    database.insert("setting", null, values);
                                }
                                cursor.close();
                                settingsDb.closeDatabase("setSetting");
                                // Reloads so the SettingsDb fields reflect the new value before
                                // the screen refreshes or restarts.
                                settingsDb.loadSettings();

                                // The selector is updated from the stored label, the same way the
                                // language is selected in onCreate.
                                target.select(target.options[position].label, 0);

                                if (target.locked) {
                                    ((MainApp) getApplication()).dataLoaded = true;
                                    AndroidUtils.restartActivity(ActivitySettings.this);
                                } else if (target.conflicts.size() > 0) {
                                    populateSettings();
                                } else {
                                    // Otherwise only this row's current-value text changes; the
                                    // lookup uses the selector id that was set as the row id.
                                    LinearLayout v = (LinearLayout) findViewById(target.id);
                                    ((TextView) v.findViewById(R.id.current)).setText(target.selected.value);
                                }
                            }
                        });
                        dialog.create().show();
                    }
                }
            });
        }
    }

}
