/*
 * Application object that caches settings kept in SharedPreferences: the addeditkonverter flag in
 * the "setting_v9" file, and the account nick, pass and admin values in "accounts". Each getter
 * reads from disk only while its field still holds the unread marker (null, or -1 for admin).
 * Setters update the field and write through with commit. clearAccVariable removes the stored
 * account keys.
 */
package com.lordeza.konverter;

import android.app.Application;
import android.content.SharedPreferences;
import android.util.Log;

public class Konverter extends Application {
	
	/**
	 * null means the stored value has not been read yet; the Boolean wrapper is needed so that
	 * null is possible.
	 */
	private Boolean addeditkonverter = null;	
	private String nick = null;
	private String pass = null;
	/**
	 * -1 marks the value as unread; if no value is stored, getAdmin loads 0.
	 */
	private int admin = -1;
	
	public void onCreate() {
	    super.onCreate();
	    Log.w("MY", "onCreate MyApp");
	}	
	
	public boolean getAddeditkonverter() {		
		if (addeditkonverter==null) {
			//Получим данные сохраненные в настройках
			SharedPreferences sPref;
			sPref = getSharedPreferences("setting_v9", MODE_PRIVATE);
			addeditkonverter = sPref.getBoolean("addeditkonverter", false);
		}		
		return addeditkonverter;
	}
	
	public void setAddeditkonverter(boolean addeditkonverter) {		
		this.addeditkonverter = addeditkonverter;
		SharedPreferences sPref = getSharedPreferences("setting_v9", MODE_PRIVATE);
		SharedPreferences.Editor ed = sPref.edit();
		ed.putBoolean("addeditkonverter", this.addeditkonverter);
		// commit writes synchronously, so the value is on disk when the setter returns.
		ed.commit();
	}
	
	
	
	public String getNick() {		
		if (nick==null) {
			//Получим данные сохраненные в настройках
			SharedPreferences sPref;
			sPref = getSharedPreferences("accounts", MODE_PRIVATE);
			// If no nick is stored the field stays null, so the next call reads the preferences
			// again.
			nick = sPref.getString("nick", null);
		}		
		return nick;
	}
	
	public String getPass() {		
		if (pass==null) {
			//Получим данные сохраненные в настройках
			SharedPreferences sPref;
			sPref = getSharedPreferences("accounts", MODE_PRIVATE);
			pass = sPref.getString("pass", null);
		}		
		return pass;
	}
	
	public int getAdmin() {		
		if (admin==-1) {
			//Получим данные сохраненные в настройках
			SharedPreferences sPref;
			sPref = getSharedPreferences("accounts", MODE_PRIVATE);
			admin = sPref.getInt("admin", 0);
		}		
		return admin;
	}	
	
	public void setNick(String nick) {		
		this.nick = nick;
		SharedPreferences sPref = getSharedPreferences("accounts", MODE_PRIVATE);
		SharedPreferences.Editor ed = sPref.edit();
		ed.putString("nick", this.nick);
		ed.commit();
	}
	
	public void setPass(String pass) {		
		this.pass = pass;
		SharedPreferences sPref = getSharedPreferences("accounts", MODE_PRIVATE);
		SharedPreferences.Editor ed = sPref.edit();
		ed.putString("pass", this.pass);
		ed.commit();
	}
	
	public void setAdmin(int admin) {		
		this.admin = admin;
		SharedPreferences sPref = getSharedPreferences("accounts", MODE_PRIVATE);
		SharedPreferences.Editor ed = sPref.edit();
		ed.putInt("admin", this.admin);
		ed.commit();
	}
	
	public void clearAccVariable() {
		// Setting the fields to empty strings and 0, rather than null and -1, makes later getters
		// return these values without rereading the preferences.
		nick = "";  
		pass = "";
		admin = 0;
		SharedPreferences sPref = getSharedPreferences("accounts", MODE_PRIVATE);
		SharedPreferences.Editor ed = sPref.edit();
		ed.remove("nick");
		ed.remove("pass");
		ed.remove("admin");
		ed.commit();
	}
}
