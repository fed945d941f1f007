/*
 * Describes a hint whose last display time is stored in the "hints" shared preferences under
 * "hint_" plus its id, and picks one at random. The constructors load that time. select stores the
 * current time and calls the listener. getRandomHint filters a list by those times and weights it
 * by priority.
 */
package com.lordeza.konverter.models;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Random;

public class Hint {

    public interface HintListener {
        void onSelect();
    }

    public int id = 0;
    public String tag = "";
    public int textRes;
    public int priority;
    public boolean oneShow;
    public HintListener listener;
    public long lastShow;

    public Hint(Context context, int id, String tag, int priority, int textRes) {
        this(context, id, tag, priority, textRes, null);
    }

    public Hint(Context context, boolean oneShow, int id, String tag, int priority, int textRes, HintListener listener) {
        this(context, id, tag, priority, textRes, listener);

        this.oneShow = oneShow;
    }

    public Hint(Context context, int id, String tag, int priority, int textRes, HintListener listener) {
        this.id = id;
        this.tag = tag;
        this.textRes = textRes;
        this.priority = priority;
        this.listener = listener;

        SharedPreferences preferences = context.getSharedPreferences("hints", 0);
        lastShow = preferences.getLong("hint_" + id, 0);
        // A stored time later than now, as after a clock change, counts as never shown.
        if (lastShow > System.currentTimeMillis()) lastShow = 0;
    }

    @SuppressLint("ApplySharedPref")
    public void select(Activity context) {
        SharedPreferences preferences = context.getSharedPreferences("hints", 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("hint_" + id, System.currentTimeMillis());
        // Only the stored value changes; this object's lastShow keeps the time read at
        // construction.
        editor.commit();

        if (listener != null) listener.onSelect();
    }

    public static Hint getRandomHint(ArrayList<Hint> list) {
        ArrayList<Hint> rand = new ArrayList<>();

        long week_time = (System.currentTimeMillis() - (7 * 24 * 60 * 60 * 1000));

        for (Hint hint: list) {
            // A hint qualifies when last shown over a week (604,800,000 ms) ago, never-shown being
            // 0; a oneShow hint qualifies only while never shown. Priority 3 puts it in the pool
            // three times, priority 0 or 1 once. An empty pool gives null.
            if ( hint.lastShow < week_time && (hint.lastShow == 0 || !hint.oneShow) ) {
                rand.add(hint);

                for (int i = 1; i < hint.priority; i++) {
                    rand.add(hint);
                }
            }

        }

        if (rand.size() > 0) {
            Random random = new Random();
            return rand.get( random.nextInt(rand.size()) );
        }
        else return null;
    }

}
