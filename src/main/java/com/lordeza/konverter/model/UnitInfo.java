/*
 * Plain holder for a unit's title, description, symbol and type.
 */
package com.lordeza.konverter.model;

public final class UnitInfo {

	public String title;
	public String description;
	public String symbol;
	public int type;
}
