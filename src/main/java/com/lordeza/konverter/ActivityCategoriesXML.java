/*
 * Shows the items of one category given by the "category_id" intent extra, with the category's
 * name as the toolbar title and its icon when images are enabled in settings. A missing extra or
 * an id that findById cannot resolve finishes the screen before any layout is set. Otherwise items
 * of that category are loaded with their units into a CategoryAdapter, a banner ad loads unless
 * the app reports an upgrade, and a Finds search bar filters the rows. A query with no matching
 * rows is reported as a labeled event, and the screen name reported on resume is built from the
 * category.
 */
package com.lordeza.konverter;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.lordeza.konverter.adapters.CategoryAdapter;
import com.lordeza.konverter.components.AndroidUtils;
import com.lordeza.konverter.components.Finds;
import com.lordeza.konverter.components.TextUtil;
import com.lordeza.konverter.database.SettingsDb;
import com.lordeza.konverter.model.ConverterItem;

@SuppressWarnings("ConstantConditions")
public class ActivityCategoriesXML extends AppCompatActivity {

    CategoryAdapter adapter;
    ListView listView;
    Finds searchBar;

    ConverterItem category;

    @Override
    public void onBackPressed() {
        // A visible search bar is hidden first; only with the bar already hidden does back leave
        // the screen.
        if (searchBar.isShown()){
            searchBar.hide();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The adapter is null when onCreate finished early, so nothing is rebuilt then; otherwise
        // the orientation is saved before the rows are rebuilt.
        if (adapter != null) {
            SettingsDb.getInstance(this).updateOrientation();
            adapter.rebuildRows();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AndroidUtils.applyTheme(this);

        // -1 marks a missing extra; a real id of -1 would be treated the same way.
        int category_id = getIntent().getIntExtra("category_id", -1);
        boolean success = true;
        if (category_id != -1) {
            category = ConverterItem.findById(this, category_id);
            success = category != null;
            // finish does not stop onCreate, so success carries the outcome to the early return
            // below, which skips setContentView and every view lookup.
            if (!success) finish();
        } else {
            finish();
            success = false;
        }
        // Both failure paths reach this return with success false, so category is non-null below
        // it.
        if (!success) return;
        setContentView(R.layout.activity_categories_xml);

        TextView title = findViewById(R.id.toolbar_title);
        title.setText(category.name);

        ImageView logo = findViewById(R.id.toolbar_logo);
        // The showImages setting decides whether the logo is shown with the category icon or set
        // to GONE.
        boolean show_images = SettingsDb.getInstance(this).showImages;
        if (show_images) {
            logo.setVisibility(View.VISIBLE);
            Drawable image  = category.loadIcon(this);
            logo.setImageDrawable(image);
        } else {
            logo.setVisibility(View.GONE);
        }

        AdView adView    = findViewById(R.id.adView);
        boolean upgraded = ((MainApp) getApplication()).upgraded;
        // Ads load only when upgraded is false; otherwise the ad view is set to GONE.
        if (!upgraded) {
            AdRequest request = new AdRequest.Builder().build();
            adView.loadAd(request);
        } else {
            adView.setVisibility(View.GONE);
        }
        listView = findViewById(R.id.list_categories);

        int padLeft = TextUtil.dpToPx(this, 10.0F);
        int padRight = TextUtil.dpToPx(this, 10.0F);
        AndroidUtils.setListPadding(listView, padLeft, padRight);

        // Items are loaded by the category's id; each then gets its units.
        ConverterItem[] items = ConverterItem.loadByCategory(this, category.id);
        for (ConverterItem item : items){
            item.loadUnits(this, false);
        }
        // This adapter is created with an extra byte argument of 0, which the other category
        // screens do not pass.
        adapter = new CategoryAdapter(this, items, (byte) 0);
        listView.setAdapter(adapter);

        setSearch();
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
                        if (adapter != null) {
                            adapter.setFilter(query);
                        }
                        // When the filter leaves zero rows, a "search" event labeled "ALL" with
                        // the query is sent.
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

    @Override
    public void onResume() {
        super.onResume();
        // category stays null when onCreate finished early, so the screen name is only set after a
        // successful load.
        if (category != null) {
            MainApp app = (MainApp) getApplication();
            // The name uses the subtitle when present, else the name; for a subtitle "Shoes" it
            // reports "Clothes: Shoes".
            app.setScreenName("Clothes: " + (category.subtitle != null ? category.subtitle : category.name));
        }
    }
}
