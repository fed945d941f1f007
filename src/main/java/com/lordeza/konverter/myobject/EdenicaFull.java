/*
 * Holds the full record of one unit and lets it pass between Android components as a Parcelable.
 * writeToParcel and the private Parcel constructor must write and read the fields in the same
 * order and with the same types. _idinDB is not written, so a copy rebuilt through CREATOR has
 * _idinDB 0. setNameFromDB derives the display label from name and sokr, and clear resets every
 * field.
 */
package com.lordeza.konverter.myobject;

import android.os.Parcel;
import android.os.Parcelable;

/*
 * полна€ инфа о единице
 */
public class EdenicaFull implements Parcelable {
	
	public int id			= -1;
	public String namefromdb= null;
	public String name		= null;
	public String sokr		= null;
	public int linkID		= 0;
	public String formula	= null;
	public String formulaBack=null;
	public String symvol	= null;
	public boolean visible	= true;
	public int npp			= 0;
	public String answer	= null; //последний ответ
	public boolean round	= true; //округл¤ть ли в этой единицы
	public String tag		= null;
	
	public int _idinDB		= 0;
	
	public EdenicaFull()
	{
		super();
	}
	
	//создаЄм первоначальную форму 'name [sokr]'
	public void setNameFromDB()
	{
		// Example: name "Metre" with sokr "m" gives "Metre [m]", while a null or empty sokr leaves
		// just the name.
		if (sokr != null && sokr.length() > 0)
			namefromdb = name + " [" + sokr + "]";
		else
			namefromdb = name;
	}
	
	//очищаем класс
	public void clear()
	{
		// Resets id to 0, not to the -1 a new instance starts with.
		id			= 0;
		namefromdb	= null;
		name		= null;
		sokr		= null;
		linkID		= 0;
		formula		= null;
		formulaBack = null;
		symvol		= null;
		visible		= true;
		npp			= 0;
		answer		= null;
		round		= true;
		tag			= null;
		_idinDB		= 0;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(namefromdb);
		dest.writeString(name);
		dest.writeString(sokr);
		dest.writeInt(linkID);
		dest.writeString(formula);
		dest.writeString(formulaBack);
		dest.writeString(symvol);
		// The flag is sent as a single byte, 1 or 0, and read back as true for any nonzero byte.
		dest.writeByte((byte) (visible ? 1 : 0));
		dest.writeInt(npp);
		dest.writeString(answer);
		dest.writeByte((byte) (round ? 1 : 0));
		dest.writeString(tag);
	}
	
	public static final Creator<EdenicaFull> CREATOR = new Creator<EdenicaFull>() {
        public EdenicaFull createFromParcel(Parcel in) {
            return new EdenicaFull(in);
        }

        public EdenicaFull[] newArray(int size) {
            return new EdenicaFull[size];
        }
    };

    /**
     * Reads in exactly the writeToParcel order, so a new field has to be added at the same
     * position in both.
     */
    private EdenicaFull(Parcel in) {
    	id			= in.readInt();
    	namefromdb	= in.readString();  	
        name		= in.readString();
    	sokr		= in.readString();
    	linkID		= in.readInt();
    	formula		= in.readString();
    	formulaBack	= in.readString();
    	symvol		= in.readString();
        visible		= in.readByte() != 0;
        npp			= in.readInt();
        answer		= in.readString();
        round		= in.readByte() != 0;
        tag			= in.readString();
    }
}
