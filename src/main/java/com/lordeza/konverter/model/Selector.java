package com.lordeza.konverter.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Переключатель (кнопка с вариантами).
 */
public final class Selector {
    /**
     * Вариант переключателя.
     */
    public final static class Option {
        /**
         * Отображаемое значение.
         */
        public String label;

        /**
         * Значение варианта.
         */
        public String value;

        /**
         * Создание варианта.
         */
        public Option(String value) {
            this.value = value;
            this.label = value;
        }

        /**
         * Создание варианта.
         */
        public Option(String value, int resId) {
            this.value = value;
            // Here the label holds the resource id as text, e.g. 7 becomes "7", which the caller
            // must resolve.
            label = String.valueOf(resId);
        }

        /**
         * Создание варианта.
         */
        public Option(String value, String label) {
            this.value = value;
            this.label = label;
        }
    }

    /**
     * Целочисленный идентификатор.
     */
    public int id;
    /**
     * Уникальный ключ.
     */
    public String key;
    /**
     * Надпись кнопки.
     */
    public String label;
    /**
     * Варианты.
     */
    public Option[] options;
    /**
     * Выбранный вариант.
     */
    public Option selected;
    /**
     * Запрещённые сочетания: индекс выбранного варианта → идентификаторы других кнопок.
     */
    public Map<Integer, int[]> conflicts;
    /**
     * Блокирован?
     */
    public boolean locked = false;
    /**
     * Чекбокс?
     */
    public boolean checked = false;

    /**
     * @param id    Целочисленный идентификатор.
     * @param key   Уникальный ключ.
     * @param label Надпись кнопки.
     */
    public Selector(int id, String key, String label) {
        this.id = id;
        this.key = key;
        this.label = label;
        conflicts = new HashMap<>();
    }

    /**
     * Индекс выбранного варианта в массиве.
     */
    private int selectedIndex() {
        // Options are looked up by label, not value, so labels must be unique; selected must be
        // set first or this throws.
        return indexOfKey(selected.label);
    }

    /**
     * Индекс варианта в массиве.
     */
    private int indexOfKey(String key) {
        int item = -1;
        for (int i = 0; i < options.length; i++) {
            // Returns the first option whose label matches, or -1 when none does.
            if (options[i].label.equals(key)) {
                item = i;
                break;
            }
        }
        return item;
    }

    /**
     * Выбор по индексу или коду.
     *
     * @param code         Код выбранного варианта.
     * @param defaultIndex Резервный индекс.
     */
    public void selectByCode(int code, int defaultIndex) {
        select(String.valueOf(code), defaultIndex);
    }

    /**
     * Выбор по индексу или ключу.
     *
     * @param key          Ключ выбранного варианта.
     * @param defaultIndex Резервный индекс.
     */
    public void select(String key, int defaultIndex) {
        int item = indexOfKey(String.valueOf(key));
        // An unknown key falls back to defaultIndex, and a default out of range falls back to 0;
        // options must not be empty.
        if (item == -1) defaultIndex = (defaultIndex < 0 || defaultIndex >= options.length) ? 0 : defaultIndex;
        else defaultIndex = item;
        selected = options[defaultIndex];
    }

    /**
     * Разрешено ли сочитание значений?
     *
     * @param items Все кнопки.
     */
    public boolean isAllowedWith(Selector[] items) {
        boolean result = true;
        for (Selector item : items) {
            // Each other selector's current choice is checked against the ids it forbids; one hit
            // blocks this selector.
            if (item.conflicts.size() > 0) {
                // Returns -1 when the selected label is not among the options, which matches a
                // conflict only if one is keyed -1.
                int index = item.selectedIndex();
                if (item.conflicts.containsKey(index)) {
                    int[] blocked = item.conflicts.get(index);
                    if (blocked != null && blocked.length > 0) {
                        for (int i : blocked) {
                            if (i == id) {
                                result = false;
                                break;
                            }
                        }
                    }
                    if (!result) break;
                }
            }
        }
        return result;
    }
}
