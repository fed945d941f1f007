/*
 * A fixed, unmodifiable list of product ids. Every call returns the same instance, and callers
 * cannot change it.
 */
package com.lordeza.konverter.billing;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

// In-app products that remove the ads; any one of them upgrades the app
public class Skus {
    private static final List<String> ALL = Collections.unmodifiableList(Arrays.asList("pro_1", "pro_2", "pro_3"));

    public static List<String> getAll() {
        return ALL;
    }
}
