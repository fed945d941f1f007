package com.lordeza.konverter.modules.money;

/**
 * One row of an update report; imgres of -1 means no picture is set.
 */
public class OtchetUpdate {
	public int typeline = 0;			//0 - обычна€ строка, 1 - заголовок бана
	public String text			= null;	//текст заголовка или строки
	public String valutechar	= null;	//буквенное обозначение валюта
	public double oldcourse	= 0;	//старый курс
	public double newcourse	= 0;	//новый курс
	public int imgres			= -1;	//картинка
	
	public OtchetUpdate()
	{
		super();
		
		typeline	= 0;
		text		= null;
		valutechar	= null;
		oldcourse	= 0;
		newcourse	= 0;
		imgres		= -1;
	}	
}
