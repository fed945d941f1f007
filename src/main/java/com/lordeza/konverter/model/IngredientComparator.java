/*
 * Compares view counts directly instead of subtracting them, so counts far apart cannot overflow,
 * and equal counts return 0.
 */
package com.lordeza.konverter.model;

import java.util.Comparator;

/**
 * Orders ingredients by views, most viewed first.
 */
public class IngredientComparator implements Comparator<Ingredient> {
    @Override
    public int compare(Ingredient o1, Ingredient o2) {
        if (o1.views < o2.views) return 1;
        if (o1.views > o2.views) return -1;
        return 0;
    }
}
