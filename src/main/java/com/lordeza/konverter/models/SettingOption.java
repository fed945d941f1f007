/*
 * A name and a string value for a setting choice. The one-argument constructor uses the name as
 * the value, and an int value is stored as text, so 5 becomes "5".
 */
package com.lordeza.konverter.models;

public class SettingOption {

    public String name;

    public String value;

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
