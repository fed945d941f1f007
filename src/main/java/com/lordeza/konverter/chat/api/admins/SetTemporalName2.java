/*
 * Posts an authenticated request for a target user, sending the user id from args[0] and the
 * iSsets value from args[1] unchanged.
 */
package com.lordeza.konverter.chat.api.admins;

import android.content.Context;
import android.os.Handler;

import com.lordeza.konverter.chat.api.RequestRunnable;

import org.apache.http.message.BasicNameValuePair;

public class SetTemporalName2 extends RequestRunnable {
	public SetTemporalName2 (Handler h, Context context) {
		super (h, context, "http://203.0.113.10/konverter/v1/adm_set_temporal_name.php");
	}
	public void addPostpar(String[] args) {
		// Clearing first keeps this body limited to the current call's fields.
		nvps_add.clear();
		addAuthData();
		nvps_add.add(new BasicNameValuePair("idusersto", args[0]));
		nvps_add.add(new BasicNameValuePair("iSsets", args[1]));
	}
}
