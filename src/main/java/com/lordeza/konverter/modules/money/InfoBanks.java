/*
 * Mutable holder for one bank entry, made of five public text fields and one int counter that
 * start as null and zero until the caller fills them.
 */
package com.lordeza.konverter.modules.money;

public class InfoBanks {

	public String money		=	null;
	public String site			=	null;
	public String dateupd		=	null;
	public String title		=	null;
	public int countval		=	0;
	public String defchar		=	null;
	
	public InfoBanks()
	{
		super();
	}
}
