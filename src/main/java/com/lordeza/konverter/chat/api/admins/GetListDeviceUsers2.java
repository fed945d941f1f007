/*
 * Asks the server, for one target user, for the records tied to that user, and parses the XML
 * reply into a list of four-slot string rows. Each closing device or users element emits a row
 * whose slot 0 marks its kind. The list goes to the handler as message 3 once parsing ends.
 */
package com.lordeza.konverter.chat.api.admins;

import android.content.Context;
import android.os.Handler;

import com.lordeza.konverter.chat.api.RequestRunnable;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GetListDeviceUsers2 extends RequestRunnable {
	public GetListDeviceUsers2 (Handler h, Context context) {
		super (h, context, "http://203.0.113.10/konverter/v1/adm_get_othernick.php");
	}
	public void addPostpar(String[] args) {
		nvps_add.clear();
		addAuthData();
		nvps_add.add(new BasicNameValuePair("idusersto", args[0]));
	}
	@Override
	protected void parseXML(XmlPullParser xpp) {
		// Rows share slots: a users row holds id, name and datelast in slots 1 to 3, and a device
		// row holds model, android and id_device. Example:
		// <users><id>5</id><name>A</name><datelast>D</datelast></users> gives {"0","5","A","D"}.
		ArrayList<String[]> ret = new ArrayList<String[]>();
		try {
			String Current_TAG = "";
			String[] mess_ = new String[4];
			// Event type 1 is END_DOCUMENT, so the loop walks the whole reply one event at a time.
			while (xpp.getEventType() != 1) {
				switch (xpp.getEventType()) {
					case XmlPullParser.START_TAG: // 2 //Начало тега тега
						Current_TAG = xpp.getName();
					break;
					case XmlPullParser.END_TAG://3 // Конец обрабатываемого тега
						if (xpp.getName().equals("device")){
							mess_[0] = "1";
							ret.add(mess_);
							mess_ = new String[4];
						}
						if (xpp.getName().equals("users")){
							mess_[0] = "0";
							ret.add(mess_);
							mess_ = new String[4];
						}
						// Resetting the tag stops whitespace text between elements from
						// overwriting a slot.
						Current_TAG = "";
						break;
					case XmlPullParser.TEXT: // 4
						if (Current_TAG.equals("id")) mess_[1] = xpp.getText();
						if (Current_TAG.equals("name")) mess_[2] = xpp.getText();
						if (Current_TAG.equals("datelast")) mess_[3] = xpp.getText();
						if (Current_TAG.equals("model")) mess_[1] = xpp.getText();
						if (Current_TAG.equals("android")) mess_[2] = xpp.getText();
						if (Current_TAG.equals("id_device")) mess_[3] = xpp.getText();
						break;
					default:
						break;
				}
				xpp.next();
			}
		} catch (XmlPullParserException e) {
			// Message 2 carries an error text; after it, message 3 is still sent with the rows
			// parsed so far.
			h.sendMessage(h.obtainMessage(2, "[#get.ListDev0][XmlPullParserException] " + e.getClass()));
			e.printStackTrace();
		} catch (IOException e) {
			h.sendMessage(h.obtainMessage(2, "[#get.ListDev1][IOException] " + e.getClass()));
			e.printStackTrace();
		}
		h.sendMessage(h.obtainMessage(3, ret));
	}
}
