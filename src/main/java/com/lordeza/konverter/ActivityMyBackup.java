/*
 * Lets the user back up their own converter categories under a title typed into the toolbar.
 * onCreate loads the categories and closes the screen with a message when there are none.
 * Otherwise it lists them through VisibilityButtonAdapter. Pressing save hands the adapter's units
 * and the trimmed title to a BackupTask. Its listener callbacks swap the save button for the
 * animated refresh button while the task runs, and swap them back when it ends.
 */
package com.lordeza.konverter;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.lordeza.konverter.adapters.VisibilityButtonAdapter;
import com.lordeza.konverter.components.AndroidUtils;
import com.lordeza.konverter.components.TextUtil;
import com.lordeza.konverter.model.ConverterItem;
import com.lordeza.konverter.tasks.BackupTask;

public class ActivityMyBackup extends AppCompatActivity {
    /**
     * saveButton and refreshButton are looked up lazily by setRefreshing and cached here.
     */
    View saveButton;
    View refreshButton;
    Animation refreshAnimation;
    VisibilityButtonAdapter adapter;
    ListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AndroidUtils.applyTheme(this);
        setContentView(R.layout.activity_my_backup);
        // This call must come after setContentView, because setRefreshing finds the toolbar
        // buttons in the inflated layout and would get null before it.
        setRefreshing(false);

        listView = (ListView) findViewById(R.id.listview);
        int left = TextUtil.dpToPx(this, 10);
        int right = TextUtil.dpToPx(this, 10);
        AndroidUtils.setListPadding(listView, left, right);

        ConverterItem[] categories = ConverterItem.loadAllMy(this);

        // With nothing to back up, the activity closes at once; the return keeps the adapter
        // set-up below from running.
        if (categories.length == 0) {
            Toast.makeText(this, R.string.backup_no_categories, Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        // Every category starts selected; the adapter reads searchMatch as a Boolean flag.
        for (ConverterItem category : categories)
            category.searchMatch = true;

        VisibilityButtonAdapter adapter = new VisibilityButtonAdapter(this, categories);
        // The field has to be set as well as the local, because onClick reads this.adapter.units
        // when save is pressed.
        this.adapter = adapter;
        listView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainApp) getApplication()).setScreenName(getClass().getSimpleName());
    }

    /**
     * Toggles the toolbar between the save button and the animated refresh button. The views and
     * the animation are fetched once and cached in fields, so the backup callbacks can call this
     * repeatedly.
     */
    public final void setRefreshing(boolean refreshing) {
        if (refreshButton == null)
            refreshButton = findViewById(R.id.toolbar_refresh);
        if (saveButton == null)
            saveButton = findViewById(R.id.toolbar_save);

        if (refreshing) {
            if (refreshAnimation == null)
                refreshAnimation = AnimationUtils.loadAnimation(this, R.anim.animate_update);
            refreshButton.setVisibility(View.VISIBLE);
            refreshButton.setAnimation(refreshAnimation);
            saveButton.setVisibility(View.GONE);
        } else {
            refreshButton.setVisibility(View.GONE);
            refreshButton.clearAnimation();
            saveButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Dispatches toolbar clicks by view id; any other id is ignored.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.toolbar_back:
                onBackPressed();
                break;
            case R.id.toolbar_save:
                // The trimmed title goes to BackupTask as it is, even when it is empty.
                String title = ((EditText) findViewById(R.id.toolbar_edit)).getText().toString().trim();
                BackupTask task = new BackupTask(this, title, adapter.units, new BackupTask.BackupListener() {
                    @Override
                    public void onBackupStarted() {
                        setRefreshing(true);
                    }

                    @Override
                    public void onBackupFailed(String error) {
                        setRefreshing(false);

                        // A null or empty error only resets the toolbar and shows no message.
                        if (error != null && error.length() > 0)
                            Toast.makeText(ActivityMyBackup.this, error, Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onBackupSucceeded() {
                        setRefreshing(false);
                        Toast.makeText(ActivityMyBackup.this, R.string.backup_complete, Toast.LENGTH_LONG).show();
                        finish();
                    }
                });
                task.execute();
                break;
        }
    }
}
