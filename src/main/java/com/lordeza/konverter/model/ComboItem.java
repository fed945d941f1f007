/*
 * Builds a three-part combined converter from a catalog group rule and then resolves each part to
 * a converter and one chosen unit. findById copies the rule's first three unit ids into itemIds,
 * the next three into defaultUnitIds and its three formulas into labels. loadItems must run
 * afterwards to fill items and units, index by index.
 */
package com.lordeza.konverter.model;

import android.content.Context;

import com.lordeza.konverter.components.UnitCatalog;

public final class ComboItem {

	public int id;

	public int[] itemIds = new int[3];
	public int[] defaultUnitIds = new int[3];
	public String[] labels = new String[3];
	public ConverterItem[] items = new ConverterItem[3];
	public UnitItem[] units = new UnitItem[3];

	public static ComboItem findById(int parentId) {
		UnitCatalog.FormulaRule[] rules = UnitCatalog.findGroupUnits();
		for (UnitCatalog.FormulaRule parentRule : rules) {
			if (parentId == parentRule.id) {
				final ComboItem formulaRule = new ComboItem();

				formulaRule.id = parentRule.id;
				formulaRule.itemIds[0] = parentRule.firstUnitId;
				formulaRule.itemIds[1] = parentRule.secondUnitId;
				formulaRule.itemIds[2] = parentRule.thirdUnitId;
				formulaRule.defaultUnitIds[0] = parentRule.fourthUnitId;
				formulaRule.defaultUnitIds[1] = parentRule.fifthUnitId;
				formulaRule.defaultUnitIds[2] = parentRule.sixthUnitId;
				formulaRule.labels[0] = parentRule.firstFormula;
				formulaRule.labels[1] = parentRule.secondFormula;
				formulaRule.labels[2] = parentRule.thirdFormula;
				return formulaRule;
			}
		}

		return null;
	}

	/**
	 * Stops at the first part that fails: a missing converter, no units, or no unit whose id
	 * equals that part's default id. Earlier parts stay filled and later ones stay null, so a
	 * false result can leave the arrays half loaded. The matched unit is marked visible.
	 */
	public boolean loadItems(Context context, boolean sort) {

		for (int i = 0; i < 3; i++) {
			items[i] = ConverterItem.findById(context, itemIds[i]);
			if (items[i] == null) {
				return false;
			}

			items[i].loadUnits(context, sort);
			if (items[i].units == null || items[i].units.length == 0) {
				return false;
			}

			for (UnitItem unit : items[i].units) {
				if (unit.unitId == defaultUnitIds[i]) {
					unit.visible = true;
					units[i] = unit;
					break;
				}
			}

			if (units[i] == null) {
				return false;
			}
		}

		return true;
	}
}
