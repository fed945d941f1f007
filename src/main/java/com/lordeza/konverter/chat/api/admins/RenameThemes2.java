/*
 * Sends an authenticated rename of a thread: args[0] is the thread id and args[1] the new name,
 * both posted as text.
 */
package com.lordeza.konverter.chat.api.admins;

import android.content.Context;
import android.os.Handler;

import com.lordeza.konverter.chat.api.RequestRunnable;

import org.apache.http.message.BasicNameValuePair;

public class RenameThemes2 extends RequestRunnable {
	public RenameThemes2 (Handler h, Context context) {
		super (h, context, "http://203.0.113.10/konverter/v1/adm_rename_themes.php");
	}
	public void addPostpar(String[] args) {
		nvps_add.clear();
		addAuthData();
		nvps_add.add(new BasicNameValuePair("idVetki", String.valueOf(args[0])));
		// String.valueOf makes a null name arrive as the text "null" instead of null.
		nvps_add.add(new BasicNameValuePair("namevetk", String.valueOf(args[1])));
	}
}
