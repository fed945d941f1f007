/*
 * Keeps one calculation at a time. selectUnit stops the previous CalcTask and starts a new one for
 * the chosen unit, passing the same units, rounding, module and method map each time. The task's
 * start and finish callbacks are forwarded to listener, if one is set, and the finish callback
 * carries the unit id.
 */
package com.lordeza.konverter.components;

import com.lordeza.konverter.model.UnitItem;
import com.lordeza.konverter.tasks.CalcTask;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Runs conversion on a background CalcTask and reports start and end to an optional listener.
 */
public class CalcListener {
    private UnitItem[] units;
    private int round;
    private Object module;
    /**
     * One map is shared by every task this object starts, so entries one task adds are seen by
     * later tasks.
     */
    private Map<String, Method> methods = new HashMap<String, Method>();
    private CalcTask task;
    private LoadListener listener;

    public interface LoadListener {
        void onLoadStarted();
        void onLoadFinished(int unitId);
    }

    public CalcListener(int round, UnitItem[] units, Object module, LoadListener listener) {
        this.round = round;
        this.units = units;
        this.module = module;
        this.listener = listener;
    }

    public void selectUnit(final int unitId, boolean includeSelected) {
        // The previous task is asked to cancel before the new one is made, so a quick second
        // selection does not leave both reporting side by side.
        if (task != null) task.cancel(true);
        task = new CalcTask(unitId, round, includeSelected, units, module, methods,
                new CalcTask.CalcListener() {
                    @Override
                    public void onCalcStarted() {
                        if (listener != null) listener.onLoadStarted();
                    }

                    @Override
                    public void onCalcFinished() {
                        // unitId is captured per task, so each finish reports the unit that task
                        // was started for.
                        if (listener != null) listener.onLoadFinished(unitId);
                    }
                });
        task.execute();
    }
}
