/*
 * Registers a new account by posting a login and password plus the same version and device fields
 * that the login request sends.
 */
package com.lordeza.konverter.chat.api.auth;

import android.content.Context;
import android.os.Handler;

import com.lordeza.konverter.chat.api.RequestRunnable;

import org.apache.http.message.BasicNameValuePair;

public class RegisterUser2 extends RequestRunnable {
	public RegisterUser2 (Handler h, Context context) {
		super (h, context, "http://203.0.113.10/konverter/v1/auth_register_user.php");
	}
	public void addPostpar(String[] args) {
		nvps_add.clear();
		// String.valueOf posts a null login or password as the text "null"; args must hold at
		// least two entries.
		nvps_add.add(new BasicNameValuePair("login", String.valueOf(args[0])));
		nvps_add.add(new BasicNameValuePair("pass", String.valueOf(args[1])));
		addVersionAppData();
		addIDDeviceData();
		addOtherdeviceData();
	}
}
