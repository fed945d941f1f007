/*
 * Asks for the current message count of one thread and returns it as a single number through the
 * Handler. addPostpar sets the thread id, and parseXML keeps only the text of counts tags.
 */
package com.lordeza.konverter.chat.api.get;

import android.content.Context;
import android.os.Handler;

import com.lordeza.konverter.chat.api.RequestRunnable;
import com.lordeza.konverter.chat.utilites.MyFunct;

import java.io.IOException;

import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GetThemeMessageCount2 extends RequestRunnable {
	/** Количество сообщений в ветке
	 * <br> Параметры addPostpar:
	 * <br>	{idVetki}
	 */
	public GetThemeMessageCount2(Handler h, Context context) {
		super(h, context, "http://203.0.113.10/konverter/v1/get_theme_mess_count.php");
	}
	
	/**
	 * Only the thread id is sent here; addAuthData is not called.
	 */
	public void addPostpar(int[] args) {
		nvps_add.clear();
		nvps_add.add(new BasicNameValuePair("idVetki", String.valueOf(args[0])));
	}
	
	@Override
	protected void parseXML(XmlPullParser xpp) {
		// Stays 0 when the response has no counts tag or when parsing fails before reaching it.
		int ret2=0;
		String Current_TAG="";
		
		try {
			while (xpp.getEventType() != XmlPullParser.END_DOCUMENT) {
				switch (xpp.getEventType()) {
				case XmlPullParser.START_DOCUMENT:break;
				case XmlPullParser.START_TAG:
					Current_TAG=xpp.getName();

					break;
				case XmlPullParser.END_TAG:
					Current_TAG="";
					
					break;
					
				case XmlPullParser.TEXT:
					// Every counts tag overwrites the value, so the last one wins. The text is
					// converted by MyFunct.tovalue with 0 as its second argument.
					if (Current_TAG.equals("counts")) ret2=MyFunct.tovalue(xpp.getText(), 0);	//Число
					break;

				default:break;
				}
				xpp.next();
			}
		} catch (XmlPullParserException e) {
			h.sendMessage(h.obtainMessage(2, "[#get.CountM0][XmlPullParserException] "+e.getClass()));
			e.printStackTrace();
		} catch (IOException e) {
			h.sendMessage(h.obtainMessage(2, "[#get.CountM1][IOException] "+e.getClass()));
			e.printStackTrace();
		}

		System.out.println("При доп загрузке сообщений: "+ret2);
		// The int is autoboxed, so the receiver gets an Integer in obj.
		h.sendMessage(h.obtainMessage(3, ret2));
	}
}
