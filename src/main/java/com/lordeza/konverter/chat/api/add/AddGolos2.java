/*
 * Posts a vote for one item: the fields are cleared, auth and device ids are added, and then
 * iditems is taken from args[0], which must have at least one entry.
 */
package com.lordeza.konverter.chat.api.add;

import android.content.Context;
import android.os.Handler;

import com.lordeza.konverter.chat.api.RequestRunnable;

import org.apache.http.message.BasicNameValuePair;

public class AddGolos2 extends RequestRunnable {

	public AddGolos2(Handler h, Context context) {
		super(h, context, "http://203.0.113.10/konverter/v1/add_golos.php");
	}

	public void addPostpar(int[] args) {
		nvps_add.clear();
		addAuthData();
		addIDDeviceData();
		nvps_add.add(new BasicNameValuePair("iditems", String.valueOf(args[0])));
	}

}
