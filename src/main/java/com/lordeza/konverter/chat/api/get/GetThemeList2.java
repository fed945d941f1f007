/*
 * Requests one page of the thread list and returns both the threads and the paging info.
 * addPostpar sets the page number plus auth data. parseXML fills a seven-slot row for each
 * chat_vetki element. Two page fields can appear anywhere in the document and are kept apart from
 * the rows.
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

public class GetThemeList2 extends RequestRunnable {
	/**
	 * Список веток
	 * <br> Параметры addPostpar:
	 *<br>	{page}
	 */
	public GetThemeList2(Handler h, Context context) {
		super(h, context, "http://203.0.113.10/konverter/v1/get_theme_list.php");
	}
	
	/**
	 * The page value is sent exactly as given, and args needs at least one element.
	 */
	public void addPostpar(int[] args) {
		nvps_add.clear();
		addAuthData();
		nvps_add.add(new BasicNameValuePair("page", String.valueOf(args[0])));
	}
	
	@Override
	protected void parseXML(XmlPullParser xpp) {
		ArrayList<String[]> ret = new ArrayList<String[]>();
		// Slot 0 holds allpage and slot 1 holds curpage; both stay null if the tags are absent.
		String[] pageinfo = new String[2];
		
		try {
			String Current_TAG="";
			String[] mess_=new String[7];
			while (xpp.getEventType() != XmlPullParser.END_DOCUMENT) {
				switch (xpp.getEventType()) {
				case XmlPullParser.START_DOCUMENT:break;
				case XmlPullParser.START_TAG:
					Current_TAG=xpp.getName();

					break;
				case XmlPullParser.END_TAG:
					if (xpp.getName().equals("chat_vetki")){
						ret.add(mess_);
						mess_=new String[7];
					}
					Current_TAG="";
					
					break;
					
				case XmlPullParser.TEXT:
					// Slots are id 0, name 1, date 2, count 3, prior 4, lastmess 5, online 6, so
					// count goes to 3 even though it is tested second.
					if (Current_TAG.equals("id")) 		mess_[0]=xpp.getText();
					if (Current_TAG.equals("count")) 	mess_[3]=xpp.getText();
					if (Current_TAG.equals("name")) 	mess_[1]=xpp.getText();
					if (Current_TAG.equals("date")) 	mess_[2]=xpp.getText();
					if (Current_TAG.equals("prior")) 	mess_[4]=xpp.getText();
					if (Current_TAG.equals("lastmess")) mess_[5]=xpp.getText();
					if (Current_TAG.equals("online")) 	mess_[6]=xpp.getText();
					
					// These tags are matched no matter where they appear, and a later occurrence
					// overwrites an earlier one.
					if (Current_TAG.equals("allpage"))  pageinfo[0]=xpp.getText();
					if (Current_TAG.equals("curpage"))  pageinfo[1]=xpp.getText();
					
					break;

				default:break;
				}
				xpp.next();
			}
		} catch (XmlPullParserException e) {
			h.sendMessage(h.obtainMessage(2, "[#get.ListV0][XmlPullParserException] "+e.getClass()));
			e.printStackTrace();
		} catch (IOException e) {
			h.sendMessage(h.obtainMessage(2, "[#get.ListV1][IOException] "+e.getClass()));
			e.printStackTrace();
		}
		
		// The receiver has to cast obj to Object[] and read index 0 as String[] paging info and
		// index 1 as the row list.
		Object[] retres = { pageinfo, ret};
		h.sendMessage(h.obtainMessage(3, retres));
	}
}
