/*
 * Models one user setting with selectable options and a current choice, and works out whether a
 * setting should be shown. Each setting's hide map says which setting ids are hidden while a given
 * option index of that setting is current, and isVisible checks these maps across every setting in
 * the array.
 */
package com.lordeza.konverter.models;

import java.util.HashMap;
import java.util.Map;

public class SettingItem {
    public static class SettingOption {
        public String name;
        public String value;

        /**
         * The display name is stored as the value too.
         */
        public SettingOption(String name) {
            this.name = name;
            this.value = name;
        }

        public SettingOption(String name, String value) {
            this.name = name;
            this.value = value;
        }

        public SettingOption(String name, int value) {
            this.name = name;
            this.value = String.valueOf(value);
        }
    }

    public String tag;
    public String name;
    public int id;
    public SettingOption[] options;
    public SettingOption currentOption;
    public String[] values;
    public boolean restart = false;
    public boolean checkLanguage = false;
    /**
     * The key is an index into options, and the value lists the ids of settings hidden while that
     * option is current.
     */
    public Map<Integer, int[]> hide;

    public SettingItem(int id, String tag, String name) {
        this.id = id;
        this.tag = tag;
        this.name = name;
        this.hide = new HashMap<Integer, int[]>();
    }

    /**
     * Searches the array in order and returns the first setting with this id, or null if none has
     * it.
     */
    public static SettingItem filterById(int id, SettingItem[] settings) {
        for (SettingItem setting : settings) {
            if (setting.id == id) {
                return setting;
            }
        }
        return null;
    }

    /**
     * Returns the index of the first option whose value equals the given string, or -1 if none
     * does; options must be set before this is called.
     */
    private int getPosOption(String value) {
        for (int i = 0; i < options.length; i++)
            if (options[i].value.equals(value))
                return i;
        return -1;
    }

    private int getPosCurrentOption() {
        return getPosOption(currentOption.value);
    }

    public void setCurrentAnswer(int answ, int defaultAnswer) {
        // Converting to a string lets it match values built by the int constructor of
        // SettingOption, so 5 matches "5".
        setCurrentAnswer(String.valueOf(answ), defaultAnswer);
    }

    public void setCurrentAnswer(String answ, int defaultAnswer) {
        int i = getPosOption(String.valueOf(answ));
        // An unknown value falls back to defaultAnswer, which becomes 0 when it is out of range:
        // with 3 options, a default of 5 becomes index 0. options must not be empty.
        if (i == -1) {
            if (defaultAnswer < 0 || defaultAnswer >= options.length)
                defaultAnswer = 0;
            i = defaultAnswer;
        }
        currentOption = options[i];
    }

    /**
     * A setting is hidden if any setting, itself included, maps its current option index to a list
     * containing this id. For example, hide {1: [7]} with option 1 current hides id 7. Any setting
     * with a non-empty hide map must have currentOption set.
     */
    public boolean isVisible(SettingItem[] settings) {
        for (SettingItem widget : settings) {
            if (widget.hide.size() > 0) {
                int i = widget.getPosCurrentOption();
                if (widget.hide.containsKey(i)) {
                    int[] no_view = widget.hide.get(i);

                    if (no_view != null && no_view.length > 0) {
                        for (int wid : no_view) {
                            if (wid == this.id) {
                                return false;
                            }
                        }
                    }
                }
            }
        }
        return true;
    }

}
