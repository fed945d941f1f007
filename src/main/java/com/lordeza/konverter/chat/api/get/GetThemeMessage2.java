/*
 * Loads one page of messages in a thread, with a ten-slot row per chat_message. Thread-level
 * fields go into a separate four-slot info array. For every row it also records whether the text
 * holds an image link. addPostpar must be called first to set the thread id, the page and auth
 * data.
 */
package com.lordeza.konverter.chat.api.get;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.lordeza.konverter.chat.api.RequestRunnable;
import com.lordeza.konverter.chat.utilites.MyFunct;

import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Matcher;

import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GetThemeMessage2 extends RequestRunnable {
	/**
	 * Сообщения ветки,
	 * <br> Параметры addPostpar:
	 * <br>	{idVetki, page}
	 */
	public GetThemeMessage2(Handler h, Context context) {
		super(h, context, "http://203.0.113.10/konverter/v1/get_theme_mess.php");
	}
	
	/**
	 * args[0] is the thread id and args[1] the page, so the array needs at least two elements.
	 */
	public void addPostpar(int[] args) {
		nvps_add.clear();
		addAuthData();
		nvps_add.add(new BasicNameValuePair("idVetki", String.valueOf(args[0])));
		nvps_add.add(new BasicNameValuePair("page",    String.valueOf(args[1])));
	}
	@SuppressLint("DefaultLocale")
	@Override
	protected void parseXML(XmlPullParser xpp) {
		// Slots are name_th 0, counts 1, allpage 2, curpage 3.
		String[] info = new String[4];							//доп информация
		ArrayList<String[]> mess = new ArrayList<String[]>();	//сообщения
		
		try {
			String Current_TAG="";
			String[] mess_=new String[10];
			while (xpp.getEventType() != XmlPullParser.END_DOCUMENT) {
				switch (xpp.getEventType()) {
				case XmlPullParser.START_DOCUMENT:break;
				case XmlPullParser.START_TAG:
					Current_TAG=xpp.getName();

					break;
				case XmlPullParser.END_TAG:
					if (xpp.getName().equals("chat_message")){
						mess.add(mess_);
						mess_=new String[10];
					}
					Current_TAG="";
					
					break;
					
				case XmlPullParser.TEXT:
					// Row layout is usernick 0, usercolor 1, userid 2, messid 3, messdate 4,
					// messcolor 5, mess 6, messprior 7, messrep 8, and image flag 9.
					if (Current_TAG.equals("usernick")) 	mess_[0]=xpp.getText();		//ник
					if (Current_TAG.equals("usercolor")) 	mess_[1]=xpp.getText();		//цвет ника
					if (Current_TAG.equals("userid")) 		mess_[2]=xpp.getText();		//id
					if (Current_TAG.equals("messcolor")) 	mess_[5]=xpp.getText();		//цвет фона сообщения
					if (Current_TAG.equals("messid")) 		mess_[3]=xpp.getText();		//номер сообщения
					if (Current_TAG.equals("messdate"))  	mess_[4]=xpp.getText();		//дата сообщения
					if (Current_TAG.equals("mess")) 		mess_[6]=xpp.getText();		//текст
					if (Current_TAG.equals("messrep")) 		mess_[8]=xpp.getText();		//цитата
					if (Current_TAG.equals("messprior")) 	mess_[7]=xpp.getText();		//важно
					
					// The flag is reset and recomputed on every TEXT event. It therefore reflects
					// the text and colour known at the last text event of the record, so messcolor
					// arriving after mess still takes effect.
					mess_[9]				  				="0";						//картинки в посте
					if (!TextUtils.isEmpty(mess_[6])) {						
						 // When the background colour is exactly #2d2d2d, the link scan is skipped
						 // and the flag stays 0.
						 if (mess_[5]==null || !mess_[5].equals("#2d2d2d"))
							 for (Matcher m=MyFunct.getAllLink(mess_[6]); m.find();) {
								 String[] ext={".jpg", ".png", ".gif", ".bmp", ".jpeg"};
								 // A match counts as an image if its lowercase form ends in one of
								 // these extensions or contains "images?". For example, a link
								 // ending in Photo.PNG becomes photo.png, matches .png, and sets
								 // slot 9 to 1. The break exits only the extension loop, so the
								 // remaining matches are still scanned.
								 for(int i=0; i<ext.length; i++)
									 if(m.group().toLowerCase().endsWith(ext[i].toLowerCase()) ||
											 m.group().toLowerCase().indexOf("images?")>-1) {
										 mess_[9]="1";
										 break;
									 }
							 }
					}
					// Info tags are matched wherever they appear, so the last occurrence in the
					// document wins.
					if (Current_TAG.equals("name_th"))  	info[0]=xpp.getText();		//название ветки
					if (Current_TAG.equals("allpage"))  	info[2]=xpp.getText();
					if (Current_TAG.equals("curpage"))  	info[3]=xpp.getText();
					if (Current_TAG.equals("counts"))   	info[1]=xpp.getText();		//количество сообщений в ветке
					
					break;

				default:break;
				}
				xpp.next();
			}
		} catch (XmlPullParserException e) {
			h.sendMessage(h.obtainMessage(2, "[#get.ListM0][XmlPullParserException] "+e.getClass()));
			e.printStackTrace();
		} catch (IOException e) {
			h.sendMessage(h.obtainMessage(2, "[#get.ListM1][IOException] "+e.getClass()));
			e.printStackTrace();
		}
		
		System.out.println("При полной загрузке сообщений: "+info[1]);
		System.out.println("Название темы: "+info[0]);
		
		// The receiver reads index 0 as the String[] info and index 1 as the message rows. This is
		// sent even when parsing stopped early.
		Object[] retres = new Object[2];
		retres[0]=info;
		retres[1]=mess;
		h.sendMessage(h.obtainMessage(3, retres));
	}
}
