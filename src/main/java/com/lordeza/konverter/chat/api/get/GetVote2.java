/*
 * Fetches a poll and its answer options. addPostpar must first set the poll id and auth data.
 * parseXML sorts each text value by its tag: item tags fill a three-slot row committed at each
 * closing vote_items tag, and poll-level tags fill one eleven-slot array. Both are returned
 * together.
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

public class GetVote2 extends RequestRunnable{
	/**
	 * Информация о голосовании
	 * <br> Параметры addPostpar:
	 * <br> {idvotes}
	 */
	public GetVote2(Handler h, Context context) {
		super(h, context, "http://203.0.113.10/konverter/v1/get_golosovanie.php");
	}
	
	/**
	 * args[0] is sent as idvotes; the earlier pairs are cleared first so repeated calls don't
	 * build up.
	 */
	public void addPostpar(int[] args) {
		nvps_add.clear();
		addAuthData();
		nvps_add.add(new BasicNameValuePair("idvotes", String.valueOf(args[0])));
	}
	
	@Override
	protected void parseXML(XmlPullParser xpp) {
		// Slots are question 0, date_create 1, id_from 2, name 3, israting 4, mininchat 5,
		// dateclose 6, user_israting 7, user_mininchat 8, user_dateclose 9, user_voting 10.
		String[] ret=new String[11];
		// Answer rows in document order; empty when the poll has no vote_items elements.
		ArrayList<String[]> ret2=new ArrayList<String[]>();
		
		try {
			String Current_TAG="";
			String[] mess_=new String[3];
			while (xpp.getEventType() != XmlPullParser.END_DOCUMENT) {
				switch (xpp.getEventType()) {
				case XmlPullParser.START_DOCUMENT:break;
				case XmlPullParser.START_TAG:
					Current_TAG=xpp.getName();

					break;
				case XmlPullParser.END_TAG:
					if (xpp.getName().equals("vote_items")){
						ret2.add(mess_);
						mess_=new String[3];
					}
					Current_TAG="";
					
					break;
					
				case XmlPullParser.TEXT:
					// Row layout is id 0, answer 1, counts 2. Any id or counts tag outside
					// vote_items also writes into the pending row.
					if (Current_TAG.equals("id")) 				mess_[0]=xpp.getText();
					if (Current_TAG.equals("answer")) 			mess_[1]=xpp.getText();
					if (Current_TAG.equals("counts"))  			mess_[2]=xpp.getText();
					
					// Poll-level tags are matched anywhere in the document, and a later duplicate
					// overwrites an earlier value.
					if (Current_TAG.equals("question")) 		ret[0]=xpp.getText();
					if (Current_TAG.equals("date_create")) 		ret[1]=xpp.getText();
					if (Current_TAG.equals("id_from")) 			ret[2]=xpp.getText();
					if (Current_TAG.equals("name")) 			ret[3]=xpp.getText();
					if (Current_TAG.equals("israting")) 		ret[4]=xpp.getText();
					if (Current_TAG.equals("mininchat")) 		ret[5]=xpp.getText();
					if (Current_TAG.equals("dateclose")) 		ret[6]=xpp.getText();
					if (Current_TAG.equals("user_israting")) 	ret[7]=xpp.getText();
					if (Current_TAG.equals("user_mininchat"))   ret[8]=xpp.getText();
					if (Current_TAG.equals("user_dateclose"))   ret[9]=xpp.getText();
					if (Current_TAG.equals("user_voting"))      ret[10]=xpp.getText();
					
					break;

				default:break;
				}
				xpp.next();
			}
		} catch (XmlPullParserException e) {
			h.sendMessage(h.obtainMessage(2, "[#get.Gol0][XmlPullParserException] "+e.getClass()));
			e.printStackTrace();
		} catch (IOException e) {
			h.sendMessage(h.obtainMessage(2, "[#get.Gol1][IOException] "+e.getClass()));
			e.printStackTrace();
		}
		
		// The receiver reads index 0 as the String[] poll fields and index 1 as the list of answer
		// rows.
		Object[] retres = new Object[2];
		retres[0]=ret;
		retres[1]=ret2;
		h.sendMessage(h.obtainMessage(3, retres));
	}
}
