/*
 * Edits a user-defined converter category (its name, its unit list and each unit's conversion
 * formulas) and then saves it with CategorySaveTask. Starting data comes from intent extras, and
 * the units are shown in a drag-and-drop list backed by MyCreateAdapter. Row clicks and the add
 * button both open showUnitDialog. The dialog works on editedUnit and the other dialog fields, and
 * fills its formula area through showSimpleMode (two values forming a ratio) or showProMode (free
 * formula text), which update editedUnit's formulas as the user types. The positive button merges
 * editedUnit into units, keeps a mutually linked unit's formulas the inverse of editedUnit's, and
 * refreshes the list.
 */
package com.lordeza.konverter;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseIntArray;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lordeza.konverter.adapters.MyCreateAdapter;
import com.lordeza.konverter.components.AndroidUtils;
import com.lordeza.konverter.components.DragNDropListView;
import com.lordeza.konverter.components.Calc3;
import com.lordeza.konverter.model.ConverterItem;
import com.lordeza.konverter.model.UnitItem;
import com.lordeza.konverter.tasks.CategorySaveTask;

import java.util.ArrayList;
import java.util.Arrays;

public class ActivityMyCreate extends AppCompatActivity {
    ConverterItem category;
    EditText titleEdit;
    DragNDropListView listView;
    View saveButton;
    View refreshButton;
    Animation refreshAnimation;
    MyCreateAdapter adapter;

    /**
     * isNewUnit, editedUnit, newUnitName and createLinked describe the dialog that is currently
     * open. showUnitDialog resets them, so only one unit edit is tracked at a time.
     */
    boolean isNewUnit;

    UnitItem editedUnit;
    String newUnitName;
    boolean createLinked;
    ArrayList<UnitItem> units = new ArrayList<UnitItem>();
    /**
     * The value is 1 while the simple ratio form is shown and 2 for the formula form. The name
     * watchers and the positive button check it to know which views exist.
     */
    int mode;
    /**
     * firstInput and secondInput point at the inputs of whichever mode was inflated last, and are
     * replaced on every mode switch.
     */
    EditText firstInput;
    EditText secondInput;
    TextView unit1Text;
    TextView unit2Text;
    /**
     * The *Text2 labels exist only in the pro layout and are touched only when mode is 2.
     */
    TextView unit1Text2;
    TextView unit2Text2;
    LinearLayout formulaContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AndroidUtils.applyTheme(this);
        super.onCreate(savedInstanceState);

        // A fresh category keeps id -1 unless the intent carries category_id.
        category = new ConverterItem();
        category.id = -1;

        Intent intent = getIntent();
        if (intent.hasExtra("category_id"))
            category.id = intent.getIntExtra("category_id", -1);
        if (intent.hasExtra("name"))
            category.name = intent.getStringExtra("name");
        // The parcelable array is copied into a UnitItem array. System.arraycopy throws
        // ArrayStoreException if any element is not a UnitItem.
        if (intent.hasExtra("units")) {
            Parcelable[] parcelables = intent.getParcelableArrayExtra("units");
            UnitItem[] ui = new UnitItem[parcelables.length];
            System.arraycopy(parcelables, 0, ui, 0, parcelables.length);
            units.addAll(Arrays.asList(ui));
        }

        setContentView(R.layout.activity_my_create);
        // This call has to follow setContentView, since setRefreshing looks the toolbar buttons up
        // in that layout.
        setRefreshing(false);

        titleEdit = (EditText)findViewById(R.id.toolbar_edit);
        titleEdit.setText(category.name);

        listView = (DragNDropListView)findViewById(R.id.listview);
        // Clicking a row opens the unit dialog on the unit at that position in units.
        adapter = new MyCreateAdapter(this, units, new MyCreateAdapter.ItemClickListener() {
            public void onItemClick(int position) {
                showUnitDialog(units.get(position));
            }
        });
        listView.setDragNDropAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainApp) getApplication()).setScreenName(getClass().getSimpleName());
    }

    /**
     * Opens the add/edit dialog for unit, or for a new unit when unit is null. Edits go to
     * editedUnit and reach units only when the positive button is pressed, where the unit is
     * matched by unitId and either replaced or appended.
     */
    final void showUnitDialog(UnitItem unit) {
        if (unit != null) {
            editedUnit = new UnitItem(unit);
            isNewUnit = false;
        } else {
            editedUnit = new UnitItem();
            // A new unit gets its id from UnitItem.nextId over the current list.
            editedUnit.unitId = UnitItem.nextId(units);
            isNewUnit = true;
        }
        // A second unit has to be created alongside this one when the list is empty or its only
        // unit is being edited, since the link spinner would have no other unit to offer. In that
        // case the dialog shows a name field instead of the spinner.
        createLinked = units.size() == 0 || (!isNewUnit && units.size() == 1);


        View dialogView = getLayoutInflater().inflate(R.layout.dialog_my_edit_unit, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(isNewUnit ? R.string.add_category_dialog_title_unit_add : R.string.add_category_dialog_title_unit_edit);
        // attach the custom content view
        builder.setView(dialogView);
        final AlertDialog dialog = builder
                .setPositiveButton(isNewUnit ? R.string.add_category_dialog_unit_add : R.string.add_category_dialog_unit_edit, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // In simple mode the formulas are derived again from the two inputs by the
                        // same rules as the watcher in showSimpleMode. For example, 2 and 5 give
                        // x*2/5 and x*5/2, 1 and 1000 give x/1000 and x*1000, and equal values
                        // give x. An empty or zero input, or one rejected by Calc3.isDouble,
                        // leaves both formulas null.
                        if (mode == 1) {
                            String s1 = firstInput.getText().toString();
                            String s2 = secondInput.getText().toString();
                            editedUnit.formula = null;
                            editedUnit.formulaBack = null;

                            if (s1.length() > 0 && Calc3.isDouble(s1) && s2.length() > 0 && Calc3.isDouble(s2)) {
                                try {
                                    double v1 = Double.parseDouble(s1);
                                    double v2 = Double.parseDouble(s2);
                                    if (v1 != 0 && v2 != 0) {
                                        if (v1 == v2) {
                                            editedUnit.formula = "x";
                                            editedUnit.formulaBack = "x";
                                        } else if (v1 == 1) {
                                            // The typed strings, not the parsed numbers, go into
                                            // the formula text, so 2.50 stays 2.50.
                                            editedUnit.formula = "x/" + s2;
                                            editedUnit.formulaBack = "x*" + s2;
                                        } else if (v2 == 1) {
                                            editedUnit.formula = "x*" + s1;
                                            editedUnit.formulaBack = "x/" + s1;
                                        } else {
                                            editedUnit.formula = "x*" + s1 + "/" + s2;
                                            editedUnit.formulaBack = "x*" + s2 + "/" + s1;
                                        }
                                    }
                                } catch (Exception e) {
                                    // no action needed
                                }
                            }
                        }

                        // New units skip the search and are always appended.
                        int existing = -1;
                        if (!isNewUnit)
                            for (int i = 0; i < units.size(); i++)
                                if (units.get(i).unitId == editedUnit.unitId) {
                                    existing = i;
                                    break;
                                }

                        if (existing >= 0)
                            units.set(existing, editedUnit);
                        else
                            units.add(editedUnit);

                        // Example: on an empty list, adding metre with foot typed as the second
                        // name yields two units whose calculatedFromId fields point at each other.
                        if (createLinked) {
                            UnitItem linked = new UnitItem();
                            linked.unitId = UnitItem.nextId(units);
                            linked.fullName = newUnitName;
                            linked.splitName();
                            linked.calculatedFromId = editedUnit.unitId;

                            editedUnit.calculatedFromId = linked.unitId;
                            units.add(linked);
                        }

                        // When the link is mutual, the partner gets editedUnit's formulas swapped,
                        // which keeps the two directions inverse. If metre holds x*2/5, foot gets
                        // x*5/2. A one-way link leaves the target's formulas alone.
                        UnitItem linked = UnitItem.findById(editedUnit.calculatedFromId, units);
                        if (linked != null && linked.calculatedFromId == editedUnit.unitId) {
                            linked.formula = editedUnit.formulaBack;
                            linked.formulaBack = editedUnit.formula;
                        }

                        // The name pair and the formula pair are reported as a labelled event
                        // through MainApp, with the trimmed category title in the label. The text
                        // "empty" stands in when no linked unit is found.
                        String s1 = editedUnit.fullName + " (" + (linked != null ? linked.fullName : "empty") + ")";
                        String s2 = editedUnit.formula + " (" + editedUnit.formulaBack + ")";
                        String s3 = "add_unit: " + titleEdit.getText().toString().trim();
                        ((MainApp) getApplication()).sendLabeledEvent(s3, s1, s2);
                        adapter.notifyDataSetChanged();
                    }
                })
                .setNegativeButton(R.string.add_category_dialog_unit_cancel, null)
                .create();
        // show() comes before the watchers below because the name watcher calls dialog.getButton,
        // which AlertDialog fills in only once the dialog is shown.
        dialog.show();

        formulaContainer = (LinearLayout)dialogView.findViewById(R.id.container);
        // Simple mode is used unless an existing formula cannot be turned back into a two-value
        // ratio by parseSimpleFormula.
        if (isNewUnit || editedUnit.formula == null || editedUnit.formula.length() == 0 || parseSimpleFormula(editedUnit) != null)
            showSimpleMode();
        else
            showProMode();

        EditText unit1 = (EditText)dialogView.findViewById(R.id.unit1_name);
        unit1.addTextChangedListener(new android.text.TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Keeps the current mode's name labels in step with the text. It also disables the
            // positive button while the trimmed, lower-cased name produced by splitName equals
            // that of another unit; an edited unit is not compared with its own entry.
            public void afterTextChanged(Editable s) {
                editedUnit.fullName = s.toString().trim();
                editedUnit.splitName();

                if (mode == 1)
                    unit1Text.setText(s);
                if (mode == 2) {
                    unit1Text.setText(s);
                    unit1Text2.setText(s);
                }

                boolean enabled = true;
                String name = editedUnit.name.trim().toLowerCase();
                for (UnitItem item : units)
                    if ((isNewUnit || item.unitId != editedUnit.unitId) && item.name.trim().toLowerCase().equals(name)) {
                        enabled = false;
                        break;
                    }
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(enabled);
            }
        });
        // Filling the field runs the watcher once, which sets the labels and the initial button
        // state.
        unit1.setText(editedUnit.fullName);

        // Setup second widget
        EditText unit2 = (EditText)dialogView.findViewById(R.id.unit2_name);
        Spinner unit2Spinner = (Spinner)dialogView.findViewById(R.id.unit2_link);
        if (!createLinked) {
            // indexToId maps spinner positions to unit ids for every unit except the one being
            // edited. For example, with units A(1), B(2) and C(3), editing B linked to 3 gives
            // items A and C, the map {0:1, 1:3} and selectedIndex 1.
            final SparseIntArray indexToId = new SparseIntArray();
            ArrayList<String> items = new ArrayList<String>(units.size());
            int selectedIndex = 0;
            for (int i = 0, j = 0; i < units.size(); i++)
                if (units.get(i).unitId != editedUnit.unitId) {
                    items.add(units.get(i).fullName);
                    indexToId.put(j, units.get(i).unitId);
                    if (units.get(i).unitId == editedUnit.calculatedFromId)
                        selectedIndex = j;
                    j++;
                }
            final ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this, R.layout.adapter_spinner_item, items);
            spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            unit2Spinner.setAdapter(spinnerAdapter);
            unit2Spinner.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
                public void onItemSelected(android.widget.AdapterView<?> parent, View view, int position, long id) {
                    String text = spinnerAdapter.getItem(position);
                    // The selection decides the link: the chosen unit's id, or -1 if the position
                    // is unmapped.
                    editedUnit.calculatedFromId = indexToId.get(position, -1);
                    if (mode == 1)
                        unit2Text.setText(text);
                    if (mode == 2) {
                        unit2Text.setText(text);
                        unit2Text2.setText(text);
                    }
                }

                public void onNothingSelected(android.widget.AdapterView<?> parent) {
                }
            });
            // If the current link is not among the other units, position 0 stays preselected.
            unit2Spinner.setSelection(selectedIndex);
            unit2Spinner.setVisibility(View.VISIBLE);
            unit2.setVisibility(View.GONE);
        } else {
            unit2Spinner.setVisibility(View.GONE);
            unit2.setVisibility(View.VISIBLE);

            unit2.addTextChangedListener(new android.text.TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                public void afterTextChanged(Editable s) {
                    // The raw, untrimmed text becomes the linked unit's full name when the
                    // positive button creates it.
                    newUnitName = s.toString();
                    if (mode == 1)
                        unit2Text.setText(s);
                    if (mode == 2) {
                        unit2Text.setText(s);
                        unit2Text2.setText(s);
                    }
                }
            });
            unit2.setText("");
        }
    }

    /**
     * Puts the two-value ratio form into formulaContainer and seeds it from parseSimpleFormula. A
     * formula that cannot be read as a ratio shows as two empty fields, and pressing the positive
     * button with them still empty leaves the formulas null.
     */
    private void showSimpleMode() {
        mode = 1;
        View view = getLayoutInflater().inflate(R.layout.inflate_my_edit_unit_simple, null);
        firstInput = (EditText)view.findViewById(R.id.unit1_value);
        secondInput = (EditText)view.findViewById(R.id.unit2_value);
        String[] formula = parseSimpleFormula(editedUnit);
        if (formula == null) {
            firstInput.setText("");
            secondInput.setText("");
        } else {
            firstInput.setText(formula[0]);
            secondInput.setText(formula[1]);
        }

        // The watcher is attached after the fields are filled, so seeding does not rewrite the
        // formulas. Every later edit rebuilds both formulas from the pair, or clears them when the
        // pair is unusable.
        TextWatcher watcher = new android.text.TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                String s1 = firstInput.getText().toString();
                String s2 = secondInput.getText().toString();
                editedUnit.formula = null;
                editedUnit.formulaBack = null;

                if (s1.length() > 0 && Calc3.isDouble(s1) && s2.length() > 0 && Calc3.isDouble(s2))
                    try {
                        double v1 = Double.parseDouble(s1);
                        double v2 = Double.parseDouble(s2);
                        if (v1 != 0 && v2 != 0) {
                            if (v1 == v2) {
                                editedUnit.formula = "x";
                                editedUnit.formulaBack = "x";
                            } else if (v1 == 1) {
                                editedUnit.formula = "x/" + s2;
                                editedUnit.formulaBack = "x*" + s2;
                            } else if (v2 == 1) {
                                editedUnit.formula = "x*" + s1;
                                editedUnit.formulaBack = "x/" + s1;
                            } else {
                                editedUnit.formula = "x*" + s1 + "/" + s2;
                                editedUnit.formulaBack = "x*" + s2 + "/" + s1;
                            }
                        }
                    } catch (Exception e) {
                        // no action needed
                    }
            }
        };
        firstInput.addTextChangedListener(watcher);
        secondInput.addTextChangedListener(watcher);

        unit1Text = (TextView)view.findViewById(R.id.unit1_text);
        unit1Text.setText(editedUnit.fullName);

        unit2Text = (TextView)view.findViewById(R.id.unit2_text);
        // For a new unit the label shows newUnitName. Otherwise it shows the linked unit's name,
        // or nothing if calculatedFromId matches no unit.
        if (isNewUnit)
            unit2Text.setText(newUnitName);
        else {
            UnitItem item = UnitItem.findById(editedUnit.calculatedFromId, units);
            if (item != null)
                unit2Text.setText(item.fullName);
            else
                unit2Text.setText("");
        }

        final Button expertMode = (Button) view.findViewById(R.id.expert_mode);
        expertMode.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showProMode();
            }
        });
        // Replacing the container's views lets the two modes swap in place any number of times.
        formulaContainer.removeAllViews();
        formulaContainer.addView(view);
    }

    /**
     * Puts the free-formula form into formulaContainer, showing formula and formulaBack as
     * editable text.
     */
    private void showProMode() {
        mode = 2;
        View view = getLayoutInflater().inflate(R.layout.inflate_my_edit_unit_pro, null);
        firstInput = (EditText)view.findViewById(R.id.unit1_formula);
        secondInput = (EditText)view.findViewById(R.id.unit2_formula);
        // The texts are set before the watchers are attached, so loading them does not re-check or
        // clear the formulas.
        firstInput.setText(editedUnit.formula);
        secondInput.setText(editedUnit.formulaBack);
        firstInput.addTextChangedListener(new android.text.TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // An expression is kept only if Calc3 evaluates it without error after every x becomes
            // 1; for example, x*2/5 is checked as 1*2/5. Otherwise formula stays null, so text
            // that fails the check is not stored in editedUnit.
            public void afterTextChanged(Editable s) {
                editedUnit.formula = null;

                String formula = s.toString();
                Calc3 parser = new Calc3();
                parser.calculate(formula.replaceAll("x", "1"));
                if (!parser.error)
                    editedUnit.formula = s.toString();
            }
        });
        secondInput.addTextChangedListener(new android.text.TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // The reverse formula goes through the same check and is stored in formulaBack.
            public void afterTextChanged(Editable s) {
                editedUnit.formulaBack = null;

                String formula = s.toString();
                Calc3 parser = new Calc3();
                parser.calculate(formula.replaceAll("x", "1"));
                if (!parser.error)
                    editedUnit.formulaBack = s.toString();
            }
        });

        unit1Text = (TextView)view.findViewById(R.id.unit1_text);
        unit1Text2 = (TextView)view.findViewById(R.id.unit1_text2);
        unit1Text.setText(editedUnit.fullName);
        unit1Text2.setText(editedUnit.fullName);

        unit2Text = (TextView)view.findViewById(R.id.unit2_text);
        unit2Text2 = (TextView)view.findViewById(R.id.unit2_text2);
        if (isNewUnit) {
            unit2Text.setText(newUnitName);
            unit2Text2.setText(newUnitName);
        } else {
            UnitItem item = UnitItem.findById(editedUnit.calculatedFromId, units);
            if (item != null) {
                unit2Text.setText(item.fullName);
                unit2Text2.setText(item.fullName);
            } else {
                unit2Text.setText("");
                unit2Text2.setText("");
            }
        }

        final Button simpleMode = (Button) view.findViewById(R.id.simple_mode);
        simpleMode.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showSimpleMode();
            }
        });
        formulaContainer.removeAllViews();
        formulaContainer.addView(view);
    }

    /**
     * Recovers the two ratio values from the string array Calc3.parseString returns for the
     * formula. Returns null when there is no formula or the array matches none of the shapes. The
     * result is {value of unit1, value of unit2}: x*a/b, a*x/b and x/b*a give {a, b}, x*a gives
     * {a, 1}, x/b gives {1, b}, and x alone gives {1, 1}.
     */
    private static String[] parseSimpleFormula(UnitItem item) {
        if (item.formula != null && item.formula.length() > 0) {
            String[] f = Calc3.parseString(item.formula);
            if (f.length == 1 && f[0].equals("x"))
                return new String[]{"1", "1"};
            else if (f.length == 3 && f[0].equals("x") && f[1].equals("*"))
                return new String[]{f[2], "1"};
            else if (f.length == 3 && f[0].equals("x") && f[1].equals("/"))
                return new String[]{"1", f[2]};
            else if (f.length == 5 && f[0].equals("x") && f[1].equals("*") && f[3].equals("/"))
                return new String[]{f[2], f[4]};
            else if (f.length == 5 && f[2].equals("x") && f[1].equals("*") && f[3].equals("/"))
                return new String[]{f[0], f[4]};
            else if (f.length == 5 && f[0].equals("x") && f[1].equals("/") && f[3].equals("*"))
                return new String[]{f[4], f[2]};
            else
                return null;
        } else
            return null;
    }

    /**
     * Toggles the toolbar between the save button and the animated refresh button, caching the
     * views and the animation after the first lookup.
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
     * Dispatches toolbar and add-button clicks by view id; any other id is ignored.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.toolbar_back:
                onBackPressed();
                break;
            case R.id.toolbar_save:
                // The category takes the trimmed title and the current units as an array.
                category.name = titleEdit.getText().toString().trim();
                category.units = units.toArray(new UnitItem[0]);

                ArrayList<ConverterItem> items = new ArrayList<ConverterItem>();
                items.add(category);

                CategorySaveTask task = new CategorySaveTask(this, items, new CategorySaveTask.SaveListener() {
                    public void onStart() {
                        setRefreshing(true);
                    }

                    public void onSuccess() {
                        setRefreshing(false);
                        ((MainApp) getApplication()).firstLaunch = true;
                        // The caller gets the category id back as category_id together with
                        // RESULT_OK.
                        Intent resultIntent = new Intent();
                        resultIntent.putExtra("category_id", category.id);
                        setResult(RESULT_OK, resultIntent);
                        finish();
                    }

                    public void onFailure() {
                        setRefreshing(false);
                        // The failure text is read from category.searchMatch, which must hold a
                        // String or null here, or the cast throws.
                        String error = (String) category.searchMatch;
                        if (error != null && error.length() > 0)
                            Toast.makeText(ActivityMyCreate.this, error, Toast.LENGTH_LONG).show();
                        adapter.notifyDataSetChanged();
                    }
                });
                task.execute();
                break;
            // Adds a unit by opening the dialog with no unit.
            case R.id.unit_add:
                showUnitDialog(null);
                break;
        }
    }
}
