/*
 * Describes a combined calculator made of three parts, each a category with one chosen unit and a
 * formula. getByCategoryId copies fixed settings from DataUnits. initData then loads each part's
 * category and finds its unit. initCalculate must come after a successful initData, because it
 * uses the loaded categories.
 */
package com.lordeza.konverter.models;

import android.content.Context;

import com.lordeza.konverter.components.Calculate;
import com.lordeza.konverter.components.DataUnits;

public class Combo {

    public int categoryId;
    /**
     * The same index i across these arrays describes the same part.
     */
    public int[] categoryIds = new int[3];
    public int[] unitIds = new int[3];
    public Unit[] units = new Unit[3];
    public String[] formulas = new String[3];
    public Category[] categories = new Category[3];

    /**
     * Stops at the first part that fails: a missing category, no units, or no unit with the wanted
     * id. Parts filled before the failure stay set. The chosen unit is forced visible.
     */
    public boolean initData(Context context, boolean isFull){
        for(int i=0; i<3; i++){
            categories[i] = Category.getById(context, categoryIds[i]);
            if(categories[i]==null)
                return false;

            categories[i].initData(context, isFull);

            if(categories[i].units==null || categories[i].units.length==0)
                return false;

            for(Unit unit: categories[i].units)
                if(unit.id == unitIds[i]){
                    unit.visible = true;
                    units[i] = unit;
                    break;
                }

            if(units[i]==null)
                return false;
        }
        return true;
    }

    public void initCalculate(Context context, Calculate.OnCalcListener onCalcListener){
        categories[0].initCalculate(context, onCalcListener);
        categories[1].initCalculate(context, onCalcListener);
        categories[2].initCalculate(context, onCalcListener);
    }

    /**
     * Linear search over the DataUnits combo list; returns null when no entry has this category
     * id.
     */
    public static Combo getByCategoryId(Context context, int category_id){
        for( DataUnits.DataCombo data: DataUnits.getDataCombo() )
            if(category_id == data.categoryId ){
                Combo combo = new Combo();
                combo.categoryId    = data.categoryId;
                combo.categoryIds[0]= data.categoryId1;
                combo.categoryIds[1]= data.categoryId2;
                combo.categoryIds[2]= data.categoryId3;
                combo.unitIds[0]    = data.unitId1;
                combo.unitIds[1]    = data.unitId2;
                combo.unitIds[2]    = data.unitId3;
                combo.formulas[0]   = data.formula1;
                combo.formulas[1]   = data.formula2;
                combo.formulas[2]   = data.formula3;
                return combo;
            }
        return null;
    }
}
