package com.lordeza.konverter.myobject;

/*
неполна€ информаци€ о ед.
*/
public class EdenicaSmall {

	public int id;				//ID единицы в Action
	public String name;			//вид€т список
	public String sokr;			//вид€т в списке	
	public String symvol;		//дл€ формул
	public String answer;		//ответ
	/**
	 * Changes when rows are moved in the list.
	 */
	public int npp;				//пор€дковый номер - дл€ перестановок в ListView
	public String tag;			//дл€ сортировки, дублирование name
	
	public EdenicaSmall()
	{
		super();
		
		id			= 0;
		name		= null;
		sokr		= null;
		symvol		= null;
		answer		= null;
		npp			= 0;
		tag			= null;
	}
}
