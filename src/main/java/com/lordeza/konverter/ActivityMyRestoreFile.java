/*
 * Shows the categories stored in one backup file and writes them back through CategorySaveTask
 * when save is pressed. onCreate takes the path from the "file" extra and reads the whole file
 * into one string. It parses that string as a JSON array of categories with their units and gives
 * the result to ViewFileAdapter. The parsed list in the items field is the list that
 * CategorySaveTask later saves. While saving, the refresh indicator replaces the save button; on
 * success the app's firstLaunch flag is set and the screen closes.
 */
package com.lordeza.konverter;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lordeza.konverter.adapters.ViewFileAdapter;
import com.lordeza.konverter.components.AndroidUtils;
import com.lordeza.konverter.components.TextUtil;
import com.lordeza.konverter.model.ConverterItem;
import com.lordeza.konverter.model.UnitItem;
import com.lordeza.konverter.tasks.CategorySaveTask;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityMyRestoreFile extends AppCompatActivity {

    ViewFileAdapter adapter;
    ArrayList<ConverterItem> items;
    ListView listView;

    View refreshView;
    View saveView;
    Animation updateAnimation;

    /**
     * Swaps the refresh indicator and the save button: the button is hidden while the task runs
     * and shown again when it ends. Both views are looked up lazily and cached.
     */
    public final void setRefreshing(boolean refresh) {
        if (refreshView == null)
            refreshView = findViewById(R.id.toolbar_refresh);
        if (saveView == null)
            saveView = findViewById(R.id.toolbar_save);

        if (refresh) {
            if (updateAnimation == null)
                updateAnimation = AnimationUtils.loadAnimation(this, R.anim.animate_update);

            refreshView.setVisibility(View.VISIBLE);
            refreshView.setAnimation(updateAnimation);
            saveView.setVisibility(View.GONE);
        } else {
            refreshView.setVisibility(View.GONE);
            refreshView.clearAnimation();
            saveView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Picks the action from the clicked view's id: back leaves the screen, and save starts writing
     * the parsed categories.
     */
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.toolbar_back:
                onBackPressed();
                break;

            case R.id.toolbar_save:
                // Saves the items list built in onCreate; the listener toggles the indicator
                // around the task.
                CategorySaveTask task = new CategorySaveTask(this, items, new CategorySaveTask.SaveListener() {
                    @Override
                    public void onStart() {
                        setRefreshing(true);
                    }

                    @Override
                    public void onSuccess() {
                        setRefreshing(false);

                        Toast.makeText(ActivityMyRestoreFile.this, R.string.restore_file_complete, Toast.LENGTH_SHORT).show();
                        ((MainApp) getApplication()).firstLaunch = true;
                        finish();
                    }

                    @Override
                    public void onFailure() {
                        // On failure only the indicator resets; the screen stays open so save can
                        // be tried again.
                        setRefreshing(false);
                    }
                });
                task.execute();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AndroidUtils.applyTheme(this);
        setContentView(R.layout.activity_my_view_file);
        setRefreshing(false);

        listView = (ListView) findViewById(R.id.listview);

        int paddingTopPx = TextUtil.dpToPx(this, 10);
        int paddingBottomPx = TextUtil.dpToPx(this, 10);

        AndroidUtils.setListPadding(listView, paddingTopPx, paddingBottomPx);

        adapter = new ViewFileAdapter(this);
        listView.setAdapter(adapter);

        // Without this extra there is nothing to show, so the else branch closes the screen.
        String path = getIntent().getStringExtra("file");

        if (path != null) {
            ((TextView) findViewById(R.id.toolbar_title)).setText(path);

            File file = new File(path);
            StringBuilder sb = new StringBuilder();

            // readLine drops line breaks, so the lines are joined into one string; JSON needs no
            // line breaks between its tokens.
            try (BufferedReader br = new BufferedReader(new FileReader(file.getAbsoluteFile()))) {

                String sCurrentLine;
                while ((sCurrentLine = br.readLine()) != null)
                    sb.append(sCurrentLine);

            } catch (IOException e) {
                e.printStackTrace();
                // finish only asks for the activity to close; onCreate still runs the rest of this
                // method with whatever text was read.
                finish();
            }

            // For an empty result, parsing is skipped and items keeps its prior value.
            if(sb.length() > 0) {
                items = new ArrayList<>();

                try {
                    // Expects an array of objects. Each object has a "name" and a "units" array,
                    // and each unit carries id, name, linkId, formula and formulaBack.
                    JSONArray base = new JSONArray(sb.toString());
                    for (int i = 0; i < base.length(); i++) {
                        // This per-category try means a malformed entry is skipped alone. The
                        // outer catch handles text that is not a JSON array at all.
                        try {
                            JSONObject obj = base.getJSONObject(i);

                            ConverterItem item = new ConverterItem();
                            // The id is set to -1 instead of being read from the file.
                            item.id = -1;
                            item.name = obj.getString("name");

                            JSONArray units = obj.getJSONArray("units");

                            // This local list shadows the items field, which is why the finished
                            // category is added through this.items.
                            ArrayList<UnitItem> items = new ArrayList<>(units.length());
                            for (int a = 0; a < units.length(); a++) {
                                JSONObject objUnit = units.getJSONObject(a);
                                UnitItem itemUnit = new UnitItem();
                                itemUnit.unitId = objUnit.getInt("id");
                                itemUnit.fullName = objUnit.getString("name");
                                itemUnit.splitName();
                                itemUnit.calculatedFromId = objUnit.getInt("linkId");
                                itemUnit.formula = objUnit.getString("formula");
                                itemUnit.formulaBack = objUnit.getString("formulaBack");
                                items.add(itemUnit);
                            }
                            // This is a second pass because a unit's linkId may point to a unit
                            // later in the array. findById is given only this category's units, so
                            // links resolve within one category.
                            for (UnitItem q : items)
                                q.matchText = UnitItem.findById(q.calculatedFromId, items);

                            item.units = items.toArray(new UnitItem[0]);
                            this.items.add(item);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            adapter.setCategories(items);

        } else {
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainApp) getApplication()).setScreenName(getClass().getSimpleName());
    }

}
