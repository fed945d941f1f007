/*
 * Creates a poll: a question, a list of options, and four numbers taken from args. args must have
 * at least 4 entries: args[0] is idVetki, args[1] is val_closedate, args[2] is val_dayinchat and
 * args[3] is val_rating.
 */
package com.lordeza.konverter.chat.api.add;

import android.content.Context;
import android.os.Handler;

import com.lordeza.konverter.chat.api.RequestRunnable;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class AddGolosovanie2 extends RequestRunnable {

	public AddGolosovanie2(Handler h, Context context) {
		super(h, context, "http://203.0.113.10/konverter/v1/add_golosovanie.php");
	}

	public void addPostpar(String questions, ArrayList<String> items, int[] args) {
		nvps_add.clear();
		addAuthData();
		addIDDeviceData();
		nvps_add.add(new BasicNameValuePair("questions", questions));
		nvps_add.add(new BasicNameValuePair("idVetki", String.valueOf(args[0])));
		nvps_add.add(new BasicNameValuePair("val_rating", String.valueOf(args[3])));
		nvps_add.add(new BasicNameValuePair("val_dayinchat", String.valueOf(args[2])));
		nvps_add.add(new BasicNameValuePair("val_closedate", String.valueOf(args[1])));
		// Each option is sent under the repeated key "items[]" in list order; an empty list sends
		// no items field at all.
		for (int i = 0; i < items.size(); i++) {
			nvps_add.add(new BasicNameValuePair("items[]", items.get(i)));
		}
	}
}
