package com.lordeza.konverter.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.lordeza.konverter.R;

import java.util.ArrayList;
import java.util.Random;

/**
 * Подсказка.
 */
public final class Hint {
    /** Вес максимального приоритета. */
    public final static int WEIGHT_HIGH_PRIORITY = 5;

    /** Обработчик нажатия. */
    public interface HintCallback {
        void run();
    }

    /** Уникальный идентификатор. */
    public int id;

    /** Текст подсказки. */
    public String text;

    /** Вес подсказки. */
    public int weight;

    /** Время последнего показа. */
    public long lastShown;

    /** Ресурс подсказки. */
    public int textRes;

    /** Показывать только если ещё не показывалась? */
    public boolean sticky;

    /** Обработчик нажатия. */
    public HintCallback listener;

    /** @see #Hint(Context, int, String, int, int, HintCallback). */
    public Hint(Context context, int id, String text, int textRes) {
        // Weight 1 gives the lowest share in pickHint and no listener.
        this(context, id, text, 1, textRes, null);
    }

    /** @see #Hint(Context, int, String, int, int, HintCallback). */
    public Hint(Context context, String text, HintCallback listener) {
        // This hint always uses id 15 and top weight, and being sticky it is offered at most once,
        // until first shown.
        this(context, 15, text, WEIGHT_HIGH_PRIORITY, R.string.main_menu_hint15, listener);
        sticky = true;
    }

    /**
     * @param id Уникальный идентификатор.
     * @param text Текст подсказки.
     * @param weight Вес подсказки.
     * @param textRes Ресурс подсказки.
     * @param listener Обработчик нажатия.
     */
    public Hint(Context context, int id, String text, int weight, int textRes, HintCallback listener) {
        this.id = id;
        this.text = text;
        this.textRes = textRes;
        this.weight = weight;
        this.listener = listener;

        // Время последнего показа
        SharedPreferences settings = context.getSharedPreferences("hints", Context.MODE_PRIVATE);
        lastShown = settings.getLong("hint_" + id, 0);
        // A stored time in the future, such as after a clock change, is treated as never shown so
        // the hint is not held back.
        if (lastShown > System.currentTimeMillis()) lastShown = 0;
    }

    /**
     * Активная подсказка.
     */
    public static Hint pickHint(ArrayList<Hint> hints) {
        ArrayList<Hint> items = new ArrayList<>();
        // 604800000 ms is 7 × 24 × 60 × 60 × 1000, one week.
        long timeAgo = System.currentTimeMillis() - 604800000; // 7 дней, 24 часа, 60 минут, 60 секунд, 1000 милисекунд
        for (Hint hint : hints) {
            // A hint qualifies only when last shown over a week ago; a sticky one also must never
            // have been shown.
            if (hint.lastShown < timeAgo && (hint.lastShown == 0 || !hint.sticky)) {
                items.add(hint);
                // Weight works by adding the hint weight times: weight 5 against weight 1 gives 5
                // of 6 chances. A weight of 0 or less still adds it once.
                for (int i = 1; i < hint.weight; i++) items.add(hint);
            }
        }
        // Returns null when nothing qualifies, so callers must check.
        if (items.size() > 0) {
            Random rand = new Random();
            return items.get(rand.nextInt(items.size()));
        } else 
            return null;
    }
}
