/*
 * Sends a feedback message to a remote HTTP endpoint on a background thread and reports back
 * through an InterfaceAT callback. The caller's startAsyncTask runs before the work. On normal
 * completion endAsyncTask runs and then returnResult; on cancel only endAsyncTask runs.
 * konvert_add builds a UTF-8 form with the app name, local time, locale, message, app and OS
 * versions and the step tag, then passes the post to httpexecute_pre, which retries httpexecute2.
 * Failures travel as strings prefixed with [ERROR] or [NOCONNECT]; doInBackground strips the
 * prefix and publishes the rest as a toast, and a body containing ok_added yields true.
 */
package com.lordeza.konverter.othermodules;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.lordeza.konverter.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * A true result means the server acknowledged the message; progress values are user-facing error
 * texts shown as toasts.
 */
public class AddMail extends AsyncTask<Void, String, Boolean> {
	InterfaceAT callbackActiviy;
	String mess = "";
	String step = "-";
	/**
	 * Used for resources, package info, the connectivity service and toasts, so it must be set
	 * before execute.
	 */
	Context context = null;

	public AddMail(InterfaceAT callbackActiviy, Context context, String mess, String step) {
		this.callbackActiviy = callbackActiviy;
		this.mess = mess;
		this.step = step;
		this.context = context;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Runs on the UI thread before doInBackground, so the caller can show a busy state first.
		callbackActiviy.startAsyncTask();
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		// Never null: it is either the server body or a tagged error string.
		String strXML = konvert_add();

		// Only the leading tag is removed, e.g. "[ERROR][#EX6] ..." is published as "[#EX6] ...".
		if (strXML.startsWith("[ERROR]")) {
			this.publishProgress(strXML.substring(("[ERROR]".length())));
		} else if (strXML.startsWith("[NOCONNECT]")) {
			this.publishProgress(strXML.substring(("[NOCONNECT]".length())));
		} else {
			// Any other body counts as success only if it contains ok_added somewhere; otherwise
			// the result is false and no toast is shown.
			if (strXML.indexOf("ok_added") > -1) {
				return true;
			}
		}

		return false;
	}

	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
		// values[0] is the error text left after doInBackground removed the prefix.
		Toast.makeText(context, values[0], Toast.LENGTH_SHORT).show();

	}

	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		callbackActiviy.endAsyncTask();
		// The busy state is ended before the result is delivered.
		callbackActiviy.returnResult(result);
	}

	protected void onCancelled() {
		super.onCancelled();
		// After a cancel, returnResult is never invoked; only the busy state is cleared.
		callbackActiviy.endAsyncTask();
	}

	/**
	 * Returns the response body or an "[ERROR][#a.iT..]" string, and does not throw because every
	 * Exception is caught.
	 */
	String konvert_add() {
		String ret = "";
		try {
			HttpPost httpost = new HttpPost("http://konverter-feedback.example/Android/konvert_add.php");
			// The setting konverter.server (scheme://host:port) points the post at another server.
			if (System.getProperty("konverter.server") != null) httpost.setURI(java.net.URI.create(System.getProperty("konverter.server") + httpost.getURI().getPath()));
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();

			// The timestamp uses the device's default time zone, in a year-month-day, 24-hour time
			// pattern.
			Calendar c = Calendar.getInstance();
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			String formattedDate = df.format(c.getTime());

			// "-" is sent as the app version when the package lookup fails.
			String vers = "-";
			try {
				PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				vers = pInfo.versionName;
			} catch (PackageManager.NameNotFoundException e1) {
				e1.printStackTrace();
			}

			nvps.add(new BasicNameValuePair("app_name", context.getText(R.string.app_name).toString()));
			nvps.add(new BasicNameValuePair("datetime", formattedDate));
			nvps.add(new BasicNameValuePair("lang", Locale.getDefault().getDisplayName()));
			nvps.add(new BasicNameValuePair("mess", mess));
			nvps.add(new BasicNameValuePair("versName", vers));
			nvps.add(new BasicNameValuePair("versAndr", Build.VERSION.RELEASE));
			nvps.add(new BasicNameValuePair("step", step));

			// UTF-8 encoding keeps non-ASCII message text intact in the form body.
			httpost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));

			String responseBody = httpexecute_pre(httpost);
			System.out.println("============= konvert_add [" + responseBody.length() + "]===========");
			Log.i(getClass().getName(), responseBody);
			ret = responseBody;
		} catch (UnsupportedEncodingException e) {
			ret = "[ERROR][#a.iT1] " + e.getClass();
			e.printStackTrace();
		} catch (Exception e) {
			// Catches any other failure while building or sending the request and turns it into an
			// error string instead of letting the task fail.
			ret = "[ERROR][#a.iT2] " + e.getClass();
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Calls httpexecute2 up to five times and retries only on [ERROR] results; [NOCONNECT] and
	 * successful bodies return at once. The waits between attempts grow by 1000 ms: 2000, 3000,
	 * 4000, 5000. A run that fails every time sleeps 14 s in total and returns the last error.
	 */
	public String httpexecute_pre(HttpPost httpost) {
		String ret = null;

		int BACKOFF_MILLI_SECONDS = 2000;
		int MAX_ATTEMPTS = 5;

		long backoff = BACKOFF_MILLI_SECONDS;

		// Retry on errors, waiting a little longer after each failed attempt
		for (int i = 1; i <= MAX_ATTEMPTS; i++) {

			ret = httpexecute2(httpost);

			if (ret.startsWith("[ERROR]")) {
				if (i == MAX_ATTEMPTS) {
					break;
				}

				try {
					Thread.sleep(backoff);
				} catch (InterruptedException e) {
					// Restores the interrupt flag; the loop still goes on to the next attempt.
					Thread.currentThread().interrupt();

				}
				backoff += 1000;
			} else {
				break;
			}

		}

		return ret;

	}

	/**
	 * Makes one attempt: it checks connectivity first, then posts with a 15 s connect timeout and
	 * a 30 s read timeout. It returns the body on HTTP 200 and a tagged error string otherwise,
	 * without throwing.
	 */
	String httpexecute2(HttpPost httpost) {
		String ret = null;
		ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = mConnectivityManager.getActiveNetworkInfo();

		// With no active network the result is tagged [NOCONNECT], which the retry loop does not
		// repeat.
		if (mConnectivityManager == null || activeNetworkInfo == null || !activeNetworkInfo.isConnectedOrConnecting()) {
			ret = "[NOCONNECT][#EX5] Не найдено интернет соединение";
			return ret;
		}

		HttpParams httpParameters = new BasicHttpParams();
		int timeoutConnection = 15000;
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);

		int timeoutSocket = 30000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

		DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);
		try {
			HttpResponse responseBody = httpclient.execute(httpost);

			// Any status other than 200, other 2xx codes included, becomes the #EX6 error, and
			// that error is retried.
			if (responseBody.getStatusLine().getStatusCode() == 200) {

				ResponseHandler<String> responseHandler = new BasicResponseHandler();
				ret = responseHandler.handleResponse(responseBody);

			} else {

				ret = "[ERROR][#EX6] Ошибка на сервере, сервер временно не отвечает. ";
			}

		} catch (ClientProtocolException e) {
			ret = "[ERROR][#EX1] " + e.getClass();
			e.printStackTrace();

		} catch (ConnectTimeoutException e) {
			ret = "[ERROR][#EX2] " + e.getClass();
			e.printStackTrace();
		} catch (IOException e) {
			ret = "[ERROR][#EX3] " + e.getClass();
			e.printStackTrace();

		} catch (Exception e) {
			ret = "[ERROR][#EX4] " + e.getClass();
			e.printStackTrace();
		} finally {

			// Each attempt builds its own client, so its connection manager is shut down here
			// whether or not the post succeeded.
			httpclient.getConnectionManager().shutdown();

		}

		return ret;

	}

}
