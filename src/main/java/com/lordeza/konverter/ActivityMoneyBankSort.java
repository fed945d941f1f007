/*
 * Lets the user reorder banks by dragging and saves the new order in the background. onCreate
 * loads the banks into a BankSortAdapter on a DragNDropListView. Save writes each bank's list
 * position into its decimals field, then runs BankSortTask, whose start and finish callbacks swap
 * the toolbar between a spinning refresh icon and the save button. When the task finishes the
 * screen shows a toast, returns RESULT_OK to its caller and closes.
 */
package com.lordeza.konverter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.lordeza.konverter.adapters.BankSortAdapter;
import com.lordeza.konverter.components.AndroidUtils;
import com.lordeza.konverter.components.DragNDropListView;
import com.lordeza.konverter.model.Bank;
import com.lordeza.konverter.tasks.BankSortTask;

public class ActivityMoneyBankSort extends AppCompatActivity {

    Bank[] banks;

    BankSortAdapter bankAdapter;

    DragNDropListView listView;

    View refreshButton;
    View saveButton;

    Animation animation;

    /**
     * true shows the refresh button with the animation and hides save; false hides refresh, stops
     * its animation and shows save. The buttons and animation are looked up or loaded once and
     * cached.
     */
    public final void setLoading(final boolean flag) {
        if (refreshButton == null) refreshButton = findViewById(R.id.toolbar_refresh);
        if (saveButton == null)    saveButton    = findViewById(R.id.toolbar_save);
        if (flag) {
            if (animation == null) {
                animation = AnimationUtils.loadAnimation(this, R.anim.animate_update);
            }
            refreshButton.setVisibility(View.VISIBLE);
            refreshButton.setAnimation(animation);
            saveButton.setVisibility(View.GONE);
        } else {
            refreshButton.setVisibility(View.GONE);
            refreshButton.clearAnimation();
            saveButton.setVisibility(View.VISIBLE);
        }
    }

    public void onClick(final View view) {
        if (view.getId() == R.id.toolbar_save) {
            Bank[] adapterList = bankAdapter.banks;
            int n = 0;
            // store each bank's position in the reordered list
            for (Bank curObj : adapterList) {
                // Positions start at 0, so with three banks the first gets 0, the second 1 and the
                // third 2.
                curObj.decimals = n;
                n++;
            }
            // The task is given the banks array loaded in onCreate together with a listener that
            // drives the loading state.
            BankSortTask bankSortTask = new BankSortTask(this, banks, new BankSortTask.SortListener() {
                @Override
                public void onStart() {
                    setLoading(true);
                }

                @Override
                public void onFinish() {
                    setLoading(false);

                    Toast.makeText(ActivityMoneyBankSort.this,
                            R.string.money_sort_bank_saved_successfully,
                            Toast.LENGTH_SHORT).show();

                    Intent resultIntent = new Intent();
                    // RESULT_OK tells the calling screen the order was saved; the empty intent
                    // carries no data.
                    setResult(RESULT_OK, resultIntent);
                    finish();
                }
            });
            bankSortTask.execute();
        }
        if (view.getId() == R.id.toolbar_back) {
            onBackPressed();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AndroidUtils.applyTheme(this);
        setContentView(R.layout.activity_edit_bank_sort);

        // Starts in the not-loading state so only the save button is visible.
        setLoading(false);

        listView = findViewById(R.id.listview);

        // Loaded once on creation; the same array backs the adapter and is passed to the save
        // task.
        banks = Bank.loadBanks(this);
        
        bankAdapter = new BankSortAdapter(this, banks);
        listView.setDragNDropAdapter(bankAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        MainApp app = (MainApp) getApplication();
        app.setScreenName(ActivityMoneyBankSort.this.getClass().getSimpleName());
    }

}
