/*
 * Converts a value entered in one unit into every other unit of the array, in the background. The
 * unit whose id matches keeps its answer as the source, and all other answers are cleared. calc
 * then spreads values along each unit's linkId, using formula from the linked unit to this one and
 * formulaBack the other way. format then turns visible results into display strings, and the
 * listener is told on start and finish.
 */
package com.lordeza.konverter.asyntasks;

import android.os.AsyncTask;
import android.util.Log;

import com.lordeza.konverter.components.Calc3;
import com.lordeza.konverter.components.Utils;
import com.lordeza.konverter.models.Unit;

import java.lang.reflect.Method;
import java.util.Map;

public class AsyncTaskCalc extends AsyncTask<Void, Void, Void> {

    private final boolean DEBUG = false;

    private OnTaskCalcListener listener;

    /**
     * Id of the unit that holds the entered value.
     */
    private int id;
    private int round;
    /**
     * When true, the source unit is formatted too. Otherwise its answerFormatted is left as it
     * was.
     */
    private boolean formatAll;
    private Unit[] units;

    private Object addModules;
    /**
     * Cache of reflected methods keyed by function name. New lookups are stored into the caller's
     * map, so later tasks sharing that map skip reflection.
     */
    private Map<String, Method> methods;

    public AsyncTaskCalc(int id, int round, boolean formatAll, Unit[] units, Object addModules, Map<String, Method> methods, OnTaskCalcListener listener) {
        super();
        this.id = id;
        this.round = round;
        this.formatAll = formatAll;
        this.units = units;

        this.addModules = addModules;
        this.methods = methods;

        this.listener = listener;
    }

    public AsyncTaskCalc(int id, int round, Unit[] units, Object addModules, Map<String, Method> methods, OnTaskCalcListener listener) {
        this(id, round, false, units, addModules, methods, listener);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if(null != listener) listener.onStart();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        calc();
        format();
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if(null != listener) listener.onFinish();
    }

    private int getCountVisibleUnit() {
        int count = 0;
        for (Unit unit : units) {
            if (unit.visible) count++;
        }
        return count;
    }

    /**
     * Looks up a method with that name that takes one Object parameter on the module object, then
     * calls it with num. It returns null if there is no module, no such method, or the call
     * throws.
     */
    private Object calcFunction(String condition, Object num) {

        if (addModules != null) {

            Method method = null;

            if (methods.containsKey(condition)) {

                method = methods.get(condition);

            } else {

                try {
                    method = addModules.getClass().getDeclaredMethod(condition, Object.class);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                }

                if (null != method) methods.put(condition, method);
            }

            if (null != method) {
                try {
                    return method.invoke(addModules, num);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    private Object calcFormula(String formula, Object num) {
        // A formula starting with "[func]" names a method on the module. Otherwise each "x" is
        // replaced by the value in parentheses, so "x*1000" with 2.5 becomes "(2.5)*1000", and the
        // resulting text goes to Calc3.
        if (formula.startsWith("[func]")) return calcFunction(formula.substring(6), num);
        else return (new Calc3()).calculate(formula.replaceAll("x", "(" + num + ")"));
    }

    private void calc() {
        Log.d("lordezaTest", "AsyncTaskCalc.calc");

        if (units == null) return;

        Unit itemInfo = null;
        int startFrom = -1;
        for (int i = 0; i < units.length; i++) {
            if (units[i].id != id) {
                units[i].answer = null;
            } else {
                itemInfo = units[i];
                startFrom = i;
            }
        }

        // There is nothing to convert when the id is not in the array or when the source unit has
        // no value.
        if (itemInfo == null) return;
        if (itemInfo.answer == null) return;

        Log.d("lordezaTest", "AsyncTaskCalc.calc+");

        boolean complite = false;
        int calculatedCountUnit = 0;
        int visibleCountUnit = getCountVisibleUnit();

        // прохадимся по всем элеметам X раз пока они не завершатся все расчеты (X = количество единиц в расчетной категории)
        for (int i = 0; i < units.length; i++) {
            // Checking for an interrupt lets cancel(true) stop the loops early. AsyncTask then
            // calls onCancelled instead of onPostExecute, so onFinish is not sent.
            if (Thread.interrupted()) return;

            // The first pass starts at the source unit. Later passes rescan from the start to pick
            // up units whose link was filled after they were visited.
            int start = startFrom;
            if (i != 0) start = 0;

            for (int ii = start; ii < units.length; ii++) {
                if (Thread.interrupted()) return;

                Unit itemTT = units[ii];

                boolean calculated = false;

                Unit itemInfo2 = Unit.filterById(itemTT.linkId, units);
                if (itemInfo2 == null) continue;

                // Each step uses a link in one direction only. Forward fills this unit from its
                // link with formula, backward fills the link from this unit with formulaBack, and
                // pairs where both or neither have a value are skipped.
                if (itemTT.answer == null) {
                    if (itemInfo2.answer == null) continue;

                    itemTT.answer = calcFormula(itemTT.formula, itemInfo2.answer);
                    calculated = true;
                    calculatedCountUnit++;
                } else {
                    if (itemInfo2.answer != null) continue;

                    itemInfo2.answer = calcFormula(itemTT.formulaBack, itemTT.answer);
                    calculated = true;
                    calculatedCountUnit++;
                }

                // The full scan for missing visible answers only runs once at least as many
                // calculations as visible units have been made. For example, with 3 of 5 units
                // visible, it runs from the third calculation on.
                if (calculatedCountUnit >= visibleCountUnit && calculated) {
                    complite = true;
                    for (Unit unit : units) {
                        if (unit.visible && unit.answer == null) {
                            complite = false;
                            break;
                        }
                    }
                }

                if (complite) break;
            }

            if (complite) break;
        }
    }

    private void format() {
        if (units == null) return;

        for (com.lordeza.konverter.models.Unit item : units) {
            // Skips the source unit unless formatAll is set, and skips hidden units in every case.
            if (item.id != id || formatAll) {
                if (!item.visible) continue;
            } else {
                continue;
            }

            // Answers that are neither Double nor String, including null, are shown as empty.
            String answer = "";

            if (item.answer instanceof Double)
                answer = Utils.setSpaceInStr(Utils.roundFormat((Double) item.answer, round));

            if (item.answer instanceof String)
                answer = (String) item.answer;

            item.answerFormatted = answer;
        }
    }

    public interface OnTaskCalcListener {
        void onStart();

        void onFinish();
    }
}
