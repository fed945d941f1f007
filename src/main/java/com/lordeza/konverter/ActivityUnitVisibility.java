/*
 * Lets the user toggle the visibility flag of each unit passed in the launching intent and then
 * save the result. onCreate copies the units and builds a VisibilityAdapter over them. It also
 * wires a Finds search bar whose text narrows the adapter's filter, and the toolbar hide-all and
 * show-all buttons change only the units that filter currently lets through. Saving hands the
 * whole units array to UnitSaveTask, which shows the rotating refresh view while it runs, then
 * returns RESULT_OK and closes the screen.
 */
package com.lordeza.konverter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.lordeza.konverter.adapters.VisibilityAdapter;
import com.lordeza.konverter.components.AndroidUtils;
import com.lordeza.konverter.components.Finds;
import com.lordeza.konverter.components.TextUtil;
import com.lordeza.konverter.model.ConverterItem;
import com.lordeza.konverter.model.UnitItem;
import com.lordeza.konverter.tasks.UnitSaveTask;

import java.util.Locale;

public class ActivityUnitVisibility extends AppCompatActivity
{
    // Data
    UnitItem[]      units;
    /**
     * Read only in onResume, where a non-null value adds its name to the analytics screen name.
     */
    ConverterItem   unit;
    VisibilityAdapter adapter;
    // Search bar
    Finds       searchBar;
    // Controls
    ListView        listView;
    // Refreshing animation
    View            refreshView;
    Animation       updateAnimation;

    // Hides/shows update animation
    public final void setRefreshing(boolean refreshing)
    {
        // The view and animation are looked up on first use, so this must not run before
        // setContentView, or findViewById returns null and the visibility calls fail.
        if (refreshView == null)
            refreshView = findViewById(R.id.toolbar_refresh);

        if (refreshing)
        {
            if (updateAnimation == null)
                updateAnimation = AnimationUtils.loadAnimation(this, R.anim.animate_update);

            refreshView.setVisibility(View.VISIBLE);
            refreshView.setAnimation(updateAnimation);
            return;
        }

        refreshView.setVisibility(View.GONE);
        refreshView.clearAnimation();
    }

    @Override
    public void onBackPressed()
    {
        // Handle back button: close search bar
        if (searchBar.isShown())
            searchBar.hide();
        else
            super.onBackPressed();
    }

    // Click handler
    public void onClick(View view)
    {
        switch (view.getId())
        {
            // Save button click
            case R.id.toolbar_save:
                // The task gets the full units array, not just filteredUnits, so toggles made
                // under an earlier search are saved too. onFinish sets an empty result intent and
                // finishes, so the caller only learns that a save happened.
                new UnitSaveTask(this, units, new UnitSaveTask.UnitSaveListener()
                {
                    @Override
                    public void onStart()
                    {
                        setRefreshing(true);
                    }

                    @Override
                    public void onFinish()
                    {
                        setRefreshing(false);
                        Toast.makeText(ActivityUnitVisibility.this, R.string.visibility_saved_successfully, Toast.LENGTH_SHORT).show();

                        Intent intent = new Intent();
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }).execute();
                break;

            // Hide all button click
            case R.id.toolbar_hide_all:
                // Only units passing the current search are changed; units hidden by the filter
                // keep their flags.
                for (UnitItem unit : adapter.filteredUnits)
                    unit.visible = false;

                adapter.notifyDataSetChanged();
                break;

            // Show all button click
            case R.id.toolbar_show_all:
                for (UnitItem unit : adapter.filteredUnits)
                    unit.visible = true;

                adapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        AndroidUtils.applyTheme(this);

        // Get units from intent
        boolean onCreate = true;
        Intent intent = getIntent();
        // There is no data
        if (!intent.hasExtra("units"))
        {
            // finish() does not stop onCreate, so the onCreate flag keeps the layout and adapter
            // from being built for a screen that is closing; this happens when the extra is
            // missing or holds zero units.
            finish();
            onCreate = false;
        }
        // Copy units
        else
        {
            Parcelable[] parcelables = intent.getParcelableArrayExtra("units");
            units = new UnitItem[parcelables.length];
            // System.arraycopy checks each element's type, so an element that is not a UnitItem
            // makes it throw ArrayStoreException.
            System.arraycopy(parcelables, 0, units, 0, parcelables.length);
            if (units.length == 0)
            {
                finish();
                onCreate = false;
            }
        }

        if (onCreate)
        {
            setContentView(R.layout.activity_edit_visibility);

            // Hide animation
            setRefreshing(false);

            listView = (ListView) findViewById(R.id.listview);

            // Setup list paddings
            int paddingTop      = TextUtil.dpToPx(this, 10);
            // Top and bottom list padding are both 10 dp, converted to pixels for this device.
            int paddingBottom   = TextUtil.dpToPx(this, 10);
            AndroidUtils.setListPadding(listView, paddingTop, paddingBottom);

            // Adapter
            adapter = new VisibilityAdapter(this, units);
            listView.setAdapter(adapter);

            // Search bar components
            View buttonBack    = findViewById(R.id.toolbar_back);
            View buttonSearch  = findViewById(R.id.toolbar_search);
            View buttonClear   = findViewById(R.id.toolbar_clear);
            EditText textSearch= (EditText) findViewById(R.id.toolbar_edit);
            View[]  titleViews = new View[] { findViewById(R.id.toolbar_title), findViewById(R.id.toolbar_save) };

            // Search bar
            searchBar = new Finds(this, new Finds.OnInterfaceFind()
            {
                @Override
                public void onShowFind()
                {
                }

                @Override
                public void onChangeText(String query)
                {
                    // Unit visibility adapter
                    if (adapter != null)
                    {
                        // The query is lowercased with the default locale before it reaches the
                        // adapter; a null query is passed on as null.
                        adapter.filterText = (query == null ? null : query.toLowerCase(Locale.getDefault()));
                        adapter.applyFilter();
                    }
                }

                @Override
                public void onBack()
                {
                    // Routes the search bar's back button through onBackPressed, so an open search
                    // bar is closed instead of leaving the screen.
                    onBackPressed();
                }
            }, buttonBack, buttonSearch, buttonClear, textSearch, titleViews);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        if (unit != null)
            ((MainApp) getApplication()).setScreenName(getClass().getSimpleName() + ": " + unit.name);
    }
}
