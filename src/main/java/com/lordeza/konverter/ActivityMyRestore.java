/*
 * Lists backup entries found by a background file scan and opens the chosen one in
 * ActivityMyRestoreFile. onCreate hands the items list to a RestoreAdapter and starts a
 * FileScanTask. The scan's callbacks append each found UnitInfo to that list, refilter the
 * adapter, and spin the toolbar refresh indicator while the scan runs. A Finds search toolbar
 * passes a lowercased query into the adapter's filter field. A back press closes an open search
 * bar before it leaves the screen.
 */
package com.lordeza.konverter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ListView;

import com.lordeza.konverter.adapters.RestoreAdapter;
import com.lordeza.konverter.components.AndroidUtils;
import com.lordeza.konverter.components.Finds;
import com.lordeza.konverter.components.TextUtil;
import com.lordeza.konverter.model.UnitInfo;
import com.lordeza.konverter.tasks.FileScanTask;

import java.util.ArrayList;
import java.util.Locale;

public class ActivityMyRestore extends AppCompatActivity {

    /**
     * Built in onCreate with the items list; each scan entry is appended to that list, and then
     * applyFilter is called on the adapter.
     */
    RestoreAdapter adapter;
    ArrayList<UnitInfo> items;
    ListView listView;

    View refreshView;
    Finds searchToolbar;
    Animation updateAnimation;

    /**
     * Shows the refresh view with a looping update animation during a scan and hides it otherwise.
     * The view and the animation are looked up once and cached, so the first call must come after
     * setContentView.
     */
    public final void setRefreshing(boolean refresh) {
        if (refreshView == null)
            refreshView = findViewById(R.id.toolbar_refresh);

        if (refresh) {
            if (updateAnimation == null)
                updateAnimation = AnimationUtils.loadAnimation(this, R.anim.animate_update);

            refreshView.setVisibility(View.VISIBLE);
            refreshView.setAnimation(updateAnimation);
        } else {
            refreshView.setVisibility(View.GONE);
            refreshView.clearAnimation();
        }
    }

    @Override
    public void onBackPressed() {
        // searchToolbar is only assigned at the end of onCreate, so this relies on onCreate having
        // finished.
        if (searchToolbar.isShown()) {
            searchToolbar.hide();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AndroidUtils.applyTheme(this);
        setContentView(R.layout.activity_my_restore);
        // Hides the indicator before the scan starts; this first call also caches refreshView.
        setRefreshing(false);

        listView = (ListView) findViewById(R.id.listview);

        // Gives the list 10 dp of padding above and below, converted to pixels for the current
        // screen density.
        int paddingTopPx = TextUtil.dpToPx(this, 10);
        int paddingBottomPx = TextUtil.dpToPx(this, 10);

        AndroidUtils.setListPadding(listView, paddingTopPx, paddingBottomPx);

        items = new ArrayList<>();
        adapter = new RestoreAdapter(this, items, new RestoreAdapter.BackupListener() {
            @Override
            public void onBackupSelected(String folder, String file) {
                Intent intent = new Intent(ActivityMyRestore.this, ActivityMyRestoreFile.class);
                // Joins folder and file with a slash, for example "backups" and "a.json" become
                // "backups/a.json". ActivityMyRestoreFile reads the value back under the same
                // "file" key.
                intent.putExtra("file", String.format("%s/%s", folder, file));
                startActivity(intent);
            }
        });
        listView.setAdapter(adapter);

        FileScanTask scan = new FileScanTask(new FileScanTask.ScanListener() {
            @Override
            public void onStart() {
                setRefreshing(true);
            }

            @Override
            public void onFinish() {
                setRefreshing(false);
            }

            @Override
            public void onEntry(UnitInfo entry) {
                // The entry is appended before refiltering, so the current query is applied to it
                // as well.
                items.add(entry);
                adapter.applyFilter();
            }
        });
        scan.execute();

        View searchBack = findViewById(R.id.toolbar_back),
                searchOpen = findViewById(R.id.toolbar_search),
                searchClose = findViewById(R.id.toolbar_clear);
        EditText searchEdit = (EditText) findViewById(R.id.toolbar_edit);
        View[] searchHide = new View[]{
                findViewById(R.id.toolbar_title)
        };
        searchToolbar = new Finds(this, new Finds.OnInterfaceFind() {
            @Override
            public void onShowFind() {
            }

            @Override
            public void onChangeText(String query) {
                // The query is lowercased with the device locale before it is stored; a null query
                // sets the filter to null.
                adapter.filter = (query == null) ? null : query.toLowerCase(Locale.getDefault());
                adapter.applyFilter();
            }

            @Override
            public void onBack() {
                onBackPressed();
            }
        }, searchBack, searchOpen, searchClose, searchEdit, searchHide);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainApp) getApplication()).setScreenName(getClass().getSimpleName());
    }

}
