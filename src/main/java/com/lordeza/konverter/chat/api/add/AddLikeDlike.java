/*
 * Sends a like or dislike for one message; args[0] is the vote and args[1] is idmess, which is the
 * reverse of their order in the form.
 */
package com.lordeza.konverter.chat.api.add;

import android.content.Context;
import android.os.Handler;

import com.lordeza.konverter.chat.api.RequestRunnable;

import org.apache.http.message.BasicNameValuePair;

public class AddLikeDlike extends RequestRunnable {

	public AddLikeDlike(Handler h, Context context) {
		super(h, context, "http://203.0.113.10/konverter/v1/add_likedlike.php");
	}

	public void addPostpar(String[] args) {
		nvps_add.clear();
		addAuthData();
		addIDDeviceData();
		nvps_add.add(new BasicNameValuePair("idmess", args[1]));
		nvps_add.add(new BasicNameValuePair("vote", args[0]));
	}
}
