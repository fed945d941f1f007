/*
 * Shows a user-created converter category with a menu to edit it, create a new one from its units,
 * or delete it. getCategory loads the category from the user database and keeps it in the category
 * field, and initInterface builds the screen from it. Edit (request 4) and create (request 5)
 * results close this screen and open the saved category. Deletion removes its rows from two
 * user-database tables after the user confirms.
 */
package com.lordeza.konverter;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.lordeza.konverter.database.UserConvertDb;
import com.lordeza.konverter.model.ConverterItem;

public class ActivityCalculateMy extends ActivityCalculate {

    @Override
    public void eventKeyboard(boolean open, View parent) { }

    @Override
    public ConverterItem getCategory(int catId){
        if (category == null) category = ConverterItem.loadMyById(this, catId);
        return category;
    }

    @Override
    public void initInterface() {
        setContentView(R.layout.activity_calculate_my);
        startRefresh(false);
        ((TextView) findViewById(R.id.toolbar_title)).setText(category.name);

        // Cleared before the init calls that follow.
        selectedAnalyticsEnabled = false;
        initAds();
        initAdapter();
        initMenu();
        initSearch();
        initKeyboard();
    }

    @Override
    public void initMenu(){

        View b = findViewById(R.id.toolbar_menu);
        final PopupMenu popup = new PopupMenu(this, b);
        popup.inflate(R.menu.menu_my_calculate);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_edit:
                        Intent intentEdit = new Intent(ActivityCalculateMy.this, ActivityMyCreate.class);
                        // Only the edit request passes "category_id", so the create screen gets
                        // name and units with no id.
                        intentEdit.putExtra("category_id", category.id);
                        intentEdit.putExtra("name", category.name);
                        intentEdit.putExtra("units", category.units);
                        startActivityForResult(intentEdit, 4);
                        return true;
                    case R.id.action_create_new:
                        Intent intentNew = new Intent(ActivityCalculateMy.this, ActivityMyCreate.class);
                        intentNew.putExtra("name", category.name);
                        intentNew.putExtra("units", category.units);
                        startActivityForResult(intentNew, 5);
                        return true;
                    case R.id.action_delete:
                        AlertDialog.Builder builder = new AlertDialog.Builder(ActivityCalculateMy.this).setTitle(R.string.my_calculate_menu_delete_title);
                        builder.setMessage(R.string.my_calculate_menu_delete_text);
                        builder.setPositiveButton(R.string.my_calculate_menu_delete_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ConverterItem item = category;
                                // only user-created categories live in the user database
                                if (item.isCustom) {
                                    UserConvertDb db = UserConvertDb.getInstance(ActivityCalculateMy.this);
                                    // openDatabase and closeDatabase are called with the same
                                    // "delete" label, around both deletes.
                                    SQLiteDatabase database = db.openDatabase("delete");
                                    // The unit rows that reference the category through idelements
                                    // are deleted before the category row itself, which is matched
                                    // by id.
                                    database.delete("myedenica", "idelements = ?", new String[]{String.valueOf(item.id)});
                                    database.delete("myelements", "id = ?", new String[]{String.valueOf(item.id)});
                                    db.closeDatabase("delete");
                                }
                                ((MainApp)getApplication()).firstLaunch = true;
                                finish();
                            }
                        }).setNegativeButton(R.string.my_calculate_menu_delete_cancel, null).create().show();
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
            // For a newly created category the current screen is finished and a fresh instance is
            // started with the returned id. Nothing happens when the result has no id.
            if (requestCode == 5) {

                int cid = data.getIntExtra("category_id", -1);
                if (cid!=-1) {
                    finish();
                    Intent intent = new Intent(this, ActivityCalculateMy.class);
                    intent.putExtra("category_id", cid);
                    startActivity(intent);
                }
            } else if (requestCode == 4) {
                // After an edit the category is reloaded by id and opened through openActivity, so
                // the screen matches its saved form.
                int cid = data.getIntExtra("category_id", -1);
                ConverterItem itemCat = ConverterItem.loadMyById(this, cid);
                if (itemCat != null) {
                    finish();
                    itemCat.openActivity(this);
                }
            }
        }
    }

    @Override
    public void onResume(){
        // Calls the overload of onResume that takes a boolean, not the plain one.
        super.onResume(true);
        if (category!=null)
            ((MainApp)getApplication()).setScreenName("MyCalculate: "+category.name);
    }
}
