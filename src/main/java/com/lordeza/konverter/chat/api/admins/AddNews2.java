/*
 * Posts a news item's title and body to the admin news endpoint, with the authentication fields
 * added ahead of them.
 */
package com.lordeza.konverter.chat.api.admins;

import android.content.Context;
import android.os.Handler;

import com.lordeza.konverter.chat.api.RequestRunnable;

import org.apache.http.message.BasicNameValuePair;

public class AddNews2 extends RequestRunnable {
	public AddNews2 (Handler h, Context context) {
		super (h, context, "http://203.0.113.10/konverter/v1/adm_add_news.php");
	}
	public void addPostpar(String[] args) {
		// Reset so repeated calls send only the current pair; args[0] is the title and args[1] the
		// body.
		nvps_add.clear();
		addAuthData();
		nvps_add.add(new BasicNameValuePair("namenews", args[0]));
		nvps_add.add(new BasicNameValuePair("mess", args[1]));
	}
}
