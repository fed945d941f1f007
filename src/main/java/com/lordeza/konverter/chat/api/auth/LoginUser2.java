/*
 * Logs a user in by posting the login and password along with app version and device fields, then
 * reads the admin value from the XML reply. The parsed value goes to the handler as message 3; a
 * parse or read error first sends message 2.
 */
package com.lordeza.konverter.chat.api.auth;

import android.content.Context;
import android.os.Handler;

import com.lordeza.konverter.chat.api.RequestRunnable;
import com.lordeza.konverter.chat.utilites.MyFunct;

import java.io.IOException;

import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class LoginUser2 extends RequestRunnable {
	public LoginUser2 (Handler h, Context context) {
		super (h, context, "http://203.0.113.10/konverter/v1/auth_login_user.php");
	}
	public void addPostpar(String[] args) {
		nvps_add.clear();
		// There is no addAuthData call here; the credentials themselves are the first fields of
		// the body.
		nvps_add.add(new BasicNameValuePair("login", String.valueOf(args[0])));
		nvps_add.add(new BasicNameValuePair("pass", String.valueOf(args[1])));
		addVersionAppData();
		addIDDeviceData();
		addOtherdeviceData();
	}
	@Override
	protected void parseXML(XmlPullParser xpp) {
		// Starts at 0, so a reply without an admin element reports 0.
		int admin = 0;
		String Current_TAG = "";
		try {
			while (xpp.getEventType() != 1) {
				switch (xpp.getEventType()) {
				case XmlPullParser.START_TAG: // 2 //Начало тега тега
					Current_TAG = xpp.getName();
					break;
				case XmlPullParser.END_TAG://3 // Конец обрабатываемого тега
					// Resetting on every closing tag means only text directly inside admin is
					// read.
					Current_TAG = "";
					break;
				case XmlPullParser.TEXT: // 4
					if (Current_TAG.equals("admin"))
						admin = MyFunct.tovalue(xpp.getText(), 0);
					break;
				default:
					break;
				}
				xpp.next();
			}
		} catch (XmlPullParserException e) {
			h.sendMessage(h.obtainMessage(2, "[#auth.L0][XmlPullParserException] " + e.getClass()));
			e.printStackTrace();
		} catch (IOException e) {
			h.sendMessage(h.obtainMessage(2, "[#auth.L1][IOException] " + e.getClass()));
			e.printStackTrace();
		}
		// The int is boxed into an Integer as the message object, and it is sent even after an
		// error.
		h.sendMessage(h.obtainMessage(3, admin));
	}
}
