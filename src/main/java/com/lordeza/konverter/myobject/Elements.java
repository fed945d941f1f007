/*
 * Mutable record of numeric, text and flag fields, all public, whose constructor sets each one to
 * zero, null or false.
 */
package com.lordeza.konverter.myobject;

//класс дл€ BD_Element
public class Elements {
	public int id;
	public String name;
	public String icon;
	public int level;
	public int size;
	public boolean my;
	public String search;
	
	public Elements()
	{
		super();
		
		id		= 0;
		name	= null;
		icon	= null;
		level	= 0;
		size	= 0;
		my		= false;
		search	= null;
	}
}
