/*
 * Sends an authenticated request to recolor one message, given its id and a color code.
 */
package com.lordeza.konverter.chat.api.admins;

import android.content.Context;
import android.os.Handler;

import com.lordeza.konverter.chat.api.RequestRunnable;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class SetFillMessage2 extends RequestRunnable {
	String questions = null;	
	ArrayList <String> items = null;
	public SetFillMessage2 (Handler h, Context context) {
		super (h, context, "http://203.0.113.10/konverter/v1/adm_set_fill_message.php");
	}
	public void addPostpar(String[] args) {
		nvps_add.clear();
		addAuthData();
		nvps_add.add(new BasicNameValuePair("idmess", args[0]));
		// The hash is prepended here, so args[1] comes without it: "FF0000" is posted as
		// "#FF0000", while "#FF0000" would become "##FF0000".
		nvps_add.add(new BasicNameValuePair("newcolor", "#" + args[1]));
	}
}
