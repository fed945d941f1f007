/*
 * Runs unit calculations in the background. Each startCalc cancels any task still running, then
 * starts a new AsyncTaskCalc with the stored rounding, units, optional extra modules and a method
 * map shared by every task. The task's start and finish are passed on to the listener, and the
 * finish call carries the unit number the run began from.
 */
package com.lordeza.konverter.components;

import android.util.Log;

import com.lordeza.konverter.asyntasks.AsyncTaskCalc;
import com.lordeza.konverter.models.Unit;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class Calculate {
    private Unit[] units;
    private int round;
    /**
     * Stays null when the object is built through the three-argument constructor.
     */
    private Object addModules=null;
    /**
     * Created once and handed to each task, so anything a task stores in it is seen by later runs.
     */
    private Map<String, Method> methods;

    public Calculate(int round, Unit[]units, Object addModules, final OnCalcListener listener){
        this.round=round;
        this.units=units;
        this.addModules=addModules;

        this.listener=listener;
        methods = new HashMap<String, Method>();
    }
    public Calculate(int round, Unit[] units, final OnCalcListener listener){
        this(round, units, null, listener);
    }
    private AsyncTaskCalc taskCalc;
    private OnCalcListener listener;
    public interface OnCalcListener {
        void onStartCalc();
        void onEndCalc(int firstUnitNo);
    }

    public void startCalc(int firstUnitNo){
        startCalc(firstUnitNo, false);
    }
    public void startCalc(final int firstUnitNo, boolean recalcAll){
        Log.d("konverterTest","Calculate.startCalc");
        // Starting again while a run is in progress cancels that run first.
        if(taskCalc!=null) taskCalc.cancel(true);
        taskCalc=new AsyncTaskCalc(firstUnitNo, round, recalcAll, units, addModules, methods,
                new AsyncTaskCalc.OnTaskCalcListener() {
                    @Override
                    public void onStart() {
                        Log.d("konverterTest","Calculate.AsyncTaskCalc.onStart");
                        // The listener may be null, in which case start and finish are only
                        // logged.
                        if(listener!=null)listener.onStartCalc();
                    }
                    @Override
                    public void onFinish() {
                        Log.d("konverterTest","Calculate.AsyncTaskCalc.onFinish");
                        if(listener!=null)listener.onEndCalc(firstUnitNo);
                    }
                });
        taskCalc.execute();
    }
}
