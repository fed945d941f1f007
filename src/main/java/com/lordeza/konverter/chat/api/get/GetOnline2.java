/*
 * Fetches the users online in one thread and returns them as four-slot rows. The caller fills the
 * POST parameters with addPostpar before the request runs. parseXML then walks the response,
 * storing text by its enclosing tag and committing a row at each closing chat_online tag.
 */
package com.lordeza.konverter.chat.api.get;

import android.content.Context;
import android.os.Handler;

import com.lordeza.konverter.chat.api.RequestRunnable;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GetOnline2 extends RequestRunnable {
	/**
	 * Онлайн в ветке
	 * <br> Параметры addPostpar:
	 * <br> {idVetki}
	 */
	public GetOnline2(Handler h, Context context) {
		super(h, context, "http://203.0.113.10/konverter/v1/get_online.php");
		
	}
	
	/**
	 * Clearing first keeps a reused instance from sending pairs left over from an earlier call.
	 * Auth pairs go before the thread id, and args must have at least one element.
	 */
	public void addPostpar(int[] args) {
		nvps_add.clear();
		addAuthData();
		nvps_add.add(new BasicNameValuePair("idVetki", String.valueOf(args[0])));
	}
	
	@Override
	protected void parseXML(XmlPullParser xpp) {
		ArrayList<String[]> ret = new ArrayList<String[]>();
		
		try {
			String Current_TAG="";
			String[] mess_=new String[4];
			while (xpp.getEventType() != XmlPullParser.END_DOCUMENT) {
				switch (xpp.getEventType()) {
				case XmlPullParser.START_DOCUMENT:break;
				case XmlPullParser.START_TAG:
					Current_TAG=xpp.getName();

					break;
				case XmlPullParser.END_TAG:
					// Committing and then allocating a new array means every list entry is a
					// separate row, not one shared buffer.
					if (xpp.getName().equals("chat_online")){
						ret.add(mess_);
						mess_=new String[4];
					}
					Current_TAG="";
					
					break;
					
				case XmlPullParser.TEXT:
					// Row layout is usernick 0, usercolor 1, userid 2, timelast 3; a tag missing
					// from a record leaves its slot null.
					if (Current_TAG.equals("usernick"))  mess_[0]=xpp.getText();
					if (Current_TAG.equals("usercolor")) mess_[1]=xpp.getText();
					if (Current_TAG.equals("userid"))    mess_[2]=xpp.getText();
					if (Current_TAG.equals("timelast"))  mess_[3]=xpp.getText();
					
					break;

				default:break;
				}
				xpp.next();
			}
		} catch (XmlPullParserException e) {
			h.sendMessage(h.obtainMessage(2, "[#get.Onl0][XmlPullParserException] "+e.getClass()));
			e.printStackTrace();
		} catch (IOException e) {
			h.sendMessage(h.obtainMessage(2, "[#get.Onl1][IOException] "+e.getClass()));
			e.printStackTrace();
		}

		// Sent with what 3 after any what 2 error message, holding the rows parsed up to that
		// point.
		h.sendMessage(h.obtainMessage(3, ret));
	}
}
