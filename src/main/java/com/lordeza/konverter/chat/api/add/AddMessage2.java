/*
 * Posts a chat message: args[0] is the text (mess) and args[1] is idVetki, after the auth and
 * device fields.
 */
package com.lordeza.konverter.chat.api.add;

import android.content.Context;
import android.os.Handler;

import com.lordeza.konverter.chat.api.RequestRunnable;

import org.apache.http.message.BasicNameValuePair;

public class AddMessage2 extends RequestRunnable {

	public AddMessage2(Handler h, Context context) {
		super(h, context, "http://203.0.113.10/konverter/v1/add_message.php");
	}

	public void addPostpar(String[] args) {
		nvps_add.clear();
		addAuthData();
		addIDDeviceData();
		nvps_add.add(new BasicNameValuePair("mess", args[0]));
		nvps_add.add(new BasicNameValuePair("idVetki", args[1]));	
	}
}
