/*
 * Validates user-defined converter categories and their units, and writes those that pass to the
 * user database in the background. onPreExecute clears earlier error text on the items,
 * doInBackground puts a message into category.searchMatch or unit.matchText for each problem, and
 * onPostExecute calls onSuccess only if nothing failed and every save committed. The error flag
 * accumulates across the list, so once any category fails, later categories are still validated
 * but not saved, while earlier ones stay saved.
 */
package com.lordeza.konverter.tasks;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.lordeza.konverter.R;
import com.lordeza.konverter.components.Calc3;
import com.lordeza.konverter.database.UserConvertDb;
import com.lordeza.konverter.model.ConverterItem;
import com.lordeza.konverter.model.UnitItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class CategorySaveTask extends AsyncTask<Void, Void, Boolean>
{
    /**
     * Weak reference: if the context is gone when the work starts, nothing is validated or saved
     * and the result is false.
     */
    private WeakReference<Context> contextRef;
    private ArrayList<ConverterItem> categories;
    private SaveListener listener;

    public CategorySaveTask(Context context, ArrayList<ConverterItem> categories, SaveListener listener)
    {
        contextRef = new WeakReference<>(context);
        this.categories = categories;
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(Void... voids)
    {
        // Shared by all categories in the list and never reset inside the loop.
        boolean hasErrors = false;

        Context context = contextRef.get();
        if(context != null)
        {
            for (ConverterItem category : categories)
            {
                // 1. validate

                CharSequence error = null;
                // A category needs at least two units; this check comes first, so the units of a
                // too-short category are not validated at all.
                if(category.units.length < 2)
                {
                    error = context.getText(R.string.add_category_error_no_unit);
                }
                else if(category.name.length() == 0)
                {
                    error = context.getText(R.string.add_category_error_name);
                }
                else
                {
                    // One parser instance is reused for every formula of this category.
                    Calc3 parser = new Calc3();

                    for (UnitItem unit : category.units)
                    {
                        if(unit.name != null)
                            unit.name = unit.name.trim();

                        CharSequence unitError = null;

                        if(unit.name == null || unit.name.length() == 0)
                        {
                            unitError = context.getText(R.string.add_category_error_unit_name);
                        }
                        else if(UnitItem.findById(unit.calculatedFromId, category.units) == null)
                        {
                            // The unit a formula is calculated from must be found among this
                            // category's own units, otherwise the link could not be stored.
                            unitError = context.getText(R.string.add_category_error_unit_link_id);
                        }
                        else
                        {
                            // both formulas must be present and parse without error
                            boolean formulaValid = false;
                            if(unit.formula != null)
                            {
                                unit.formula = unit.formula.trim();
                                if(unit.formula.length() != 0)
                                {
                                    // Every "x" is replaced by 1 so the formula can be
                                    // test-evaluated; for example "x*1000" becomes "1*1000". The
                                    // trimmed formula itself is what gets saved.
                                    String formula = unit.formula.replaceAll("x", "1");
                                    parser.calculate(formula);

                                    formulaValid = !parser.error;
                                }
                            }
                            // The back formula is checked only after the forward one passed, so a
                            // single message covers a failure in either.
                            boolean formulaBackValid = false;
                            if(formulaValid)
                            {
                                if(unit.formulaBack != null)
                                {
                                    unit.formulaBack = unit.formulaBack.trim();
                                    if(unit.formulaBack.length() != 0)
                                    {
                                        String formulaBack = unit.formulaBack.replaceAll("x", "1");
                                        parser.calculate(formulaBack);

                                        formulaBackValid = !parser.error;
                                    }
                                }
                            }
                            if(!formulaBackValid)
                            {
                                unitError = context.getText(R.string.add_category_error_unit_formula);
                            }
                        }

                        if(unitError != null)
                        {
                            // Unit problems go into matchText, while the category's own problem
                            // below goes into searchMatch.
                            unit.matchText = unitError.toString();
                            hasErrors = true;
                        }
                    }
                }

                if(error != null)
                {
                    category.searchMatch = error.toString();
                    hasErrors = true;
                }
                else if(!hasErrors)
                {
                    // 2. save to db

                    UserConvertDb db = UserConvertDb.getInstance(context);
                    // Reached only when this category and every category and unit before it in the
                    // list passed validation.
                    SQLiteDatabase database = db.openDatabase("create");

                    // add category

                    database.beginTransaction();
                    try
                    {
                        ContentValues cv = new ContentValues();
                        cv.put("name", category.name);
                        // An id of -1 marks a new category whose id comes from the insert; an
                        // existing one is renamed and all its units deleted, so every unit is
                        // re-inserted with a new row id.
                        if(category.id != -1)
                        {
                            // update
                            database.update("myelements", cv, "id = ?", new String[]{String.valueOf(category.id)});
                            // clear units
                            database.delete("myedenica", "idelements = ?", new String[]{String.valueOf(category.id)});
                        }
                        else
                        {
                            // insert
                            category.id = (int) database.insert("myelements", null, cv);
                        }

                        // Pass 1 records each unit's new row id at the unit's position; pass 2
                        // needs them because a link can point to a unit inserted later. For
                        // example, if unit 0 is calculated from unit 2, its linkID can only be set
                        // once unit 2 has a row id.
                        int[] unitIds = new int[category.units.length];
                        // pass 1 : insert units
                        for (int i = 0; i < category.units.length; i++)
                        {
                            UnitItem unit = category.units[i];

                            ContentValues cvUnit = new ContentValues();
                            cvUnit.put("idelements", category.id);
                            cvUnit.put("name", unit.fullName);
                            cvUnit.put("formula", unit.formula);
                            cvUnit.put("formulaBack", unit.formulaBack);

                            int unitId = (int) database.insert("myedenica", null, cvUnit);
                            unitIds[i] = unitId;
                        }
                        // pass 2 : set links
                        for (int i = 0; i < category.units.length; i++)
                        {
                            // calculatedFromId holds an id from the in-memory units, so it is
                            // turned into a position and then into the new row id stored at that
                            // position.
                            int indexOfRoot = UnitItem.indexOfId(category.units[i].calculatedFromId, category.units);
                            if(indexOfRoot >= 0)
                            {
                                ContentValues cvLink = new ContentValues();
                                cvLink.put("linkID", unitIds[indexOfRoot]);
                                database.update("myedenica", cvLink, "id = ?", new String[]{String.valueOf(unitIds[i])});
                            }
                        }

                        // Only a run that reaches this call commits when endTransaction runs in
                        // the finally block.
                        database.setTransactionSuccessful();
                    }
                    catch (Exception e)
                    {
                        // the transaction is rolled back and the save is reported as failed
                        hasErrors = true;
                    }
                    finally
                    {
                        database.endTransaction();
                    }

                    db.closeDatabase("create");
                }
            }
            // True only if no category or unit in the list had an error and no save threw.
            return !hasErrors;
        }
        return false;
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();

        if(listener != null)
            listener.onStart();

        // Clears error text left from a previous run, on the main thread, before validation fills
        // it in again.
        for (ConverterItem category : categories)
        {
            category.searchMatch = null;
            for (UnitItem unit : category.units)
            {
                unit.matchText = null;
            }
        }
    }

    @Override
    protected void onPostExecute(Boolean result)
    {
        super.onPostExecute(result);

        if(listener != null)
        {
            if(result)
                listener.onSuccess();
            else
                listener.onFailure();
        }
    }

    public interface SaveListener
    {
        void onStart();

        void onSuccess();

        void onFailure();
    }
}
