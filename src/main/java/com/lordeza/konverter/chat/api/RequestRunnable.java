/*
 * Sends one form-encoded POST to a server script, retrying on failure, then reads the XML reply
 * for a results code and a message and reports each stage to the Handler as message codes. Callers
 * fill nvps_add through a subclass's addPostpar, which uses the add*Data helpers, and then call
 * run, which blocks on network calls and sleeps. The codes are: 0 before the request, 1 once a
 * body or error text is in hand, 2 with text to show, 3 with true on success, and 4 when results
 * is -1. res and mess carry state from parseXMLresult to parseAndreturnResult and parseXML.
 */
package com.lordeza.konverter.chat.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;

import com.lordeza.konverter.Konverter;
import com.lordeza.konverter.R;
import com.lordeza.konverter.chat.utilites.MyFunct;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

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
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class RequestRunnable implements Runnable {

    /**
     * Form fields for the next request, encoded as a UTF-8 form body in getSourcefromHttp; each
     * subclass clears it before adding its own fields.
     */
    protected List<NameValuePair> nvps_add = new ArrayList<NameValuePair>();
    /**
     * Value of the results element; -5 means not read yet, 1 leads to parseXML and -1 also sends
     * code 4.
     */
    int res = -5;
    /**
     * Text of the message element, or an error description when parsing fails; null until read.
     */
    String mess = null;

    protected final String url;
    protected Handler h;
    public Context context;

    protected RequestRunnable(Handler h, Context context, String url) {
        this.h = h;
        // The setting konverter.server (scheme://host:port) points the chat at another server.
        this.url = System.getProperty("konverter.server") == null ? url : url.replaceFirst("^[a-z]+://[^/]+", System.getProperty("konverter.server"));
        this.context = context;
    }

    @Override
    public void run() {
        h.sendEmptyMessage(0);
        String source = getSourcefromHttp();// загружаем с сервера информацию
        h.sendEmptyMessage(1);
        // source is never null here, because every path below returns either a body or a text
        // starting with [ERROR] or [NOCONNECT].
        parseAndreturnResult(source);
    }

    /**
     * Failures come back as strings with an [ERROR] prefix and a #T1 or #T2 tag instead of
     * exceptions, so parseAndreturnResult can tell them apart by prefix alone.
     */
    private String getSourcefromHttp() {
        System.out.println("запуск getSourcefromHttp");
        String ret = null;
        try {
            System.out.println("url " + url);
            HttpPost httpost = new HttpPost(url);
            httpost.setEntity(new UrlEncodedFormEntity(nvps_add, "UTF-8"));
            ret = httpexecute_pre(httpost);
            System.out.println("============= getSourcefromHttp ["
                    + ret.length() + "]===========");
            Log.i(getClass().getName(), ret);
        } catch (UnsupportedEncodingException e) {
            ret = "[ERROR]" + "[#T1] " + e.getClass();
            e.printStackTrace();
        } catch (Exception e) {
            ret = "[ERROR]" + "[#T2] " + e.getClass();
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * The base version adds nothing; each request type has its own addPostpar that clears nvps_add
     * and adds its fields.
     */
    public void addPostpar(String[] args) { }

    /**
     * The application context must be a Konverter, or the cast throws ClassCastException.
     */
    protected void addAuthData() {
        nvps_add.add(new BasicNameValuePair("login", ((Konverter) context
                .getApplicationContext()).getNick()));
        nvps_add.add(new BasicNameValuePair("pass", ((Konverter) context
                .getApplicationContext()).getPass()));
    }

    @SuppressLint("NewApi")
    protected void addIDDeviceData() {
        // Below GINGERBREAD Build.SERIAL is not read and "123" is sent; ANDROID_ID always goes
        // separately as id_device2.
        String id = "123";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            id = Build.SERIAL;
        }
        String id2 = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        nvps_add.add(new BasicNameValuePair("id_device", id));
        nvps_add.add(new BasicNameValuePair("id_device2", id2));
    }

    protected void addOtherdeviceData() {
        nvps_add
                .add(new BasicNameValuePair("release", Build.VERSION.RELEASE));
        nvps_add.add(new BasicNameValuePair("sdk", "" + Build.VERSION.SDK_INT));
        nvps_add.add(new BasicNameValuePair("model", Build.MODEL));
    }

    protected void addVersionAppData() {
        try {
            nvps_add.add(new BasicNameValuePair("vapp", String
                    .valueOf(context.getPackageManager().getPackageInfo(
                            context.getPackageName(), 0).versionCode)));
        } catch (PackageManager.NameNotFoundException e) {
            // The field is always sent, with "0" when the package lookup fails.
            nvps_add.add(new BasicNameValuePair("vapp", "0"));
        }

    }

    /**
     * Reads events until the end of the document or until both res and a non-empty mess are set.
     * Only text directly inside the most recently opened tag counts, and END_TAG clears that tag,
     * so whitespace between elements is not read as a value.
     */
    protected void parseXMLresult(XmlPullParser xpp) {
        // script name without path and extension, used in error messages
        String tag = url;
        // Removes every "/"-separated prefix and then cuts at the first dot, so
        // ".../v1/add_message.php" gives "add_message"; the last path segment must contain a dot.
        while (tag.indexOf("/") > -1)
            tag = tag.substring(tag.indexOf("/") + 1);
        tag = tag.substring(0, tag.indexOf("."));
        // Reset so values left from an earlier run cannot end the loop at once.
        res = -5;
        mess = null;
        try {
            String Current_TAG = "";
            while (xpp.getEventType() != XmlPullParser.END_DOCUMENT
                    && (res == -5 || mess == null || mess.length() <= 0)) {
                switch (xpp.getEventType()) {
                    case XmlPullParser.START_TAG:
                        Current_TAG = xpp.getName();
                        break;
                    case XmlPullParser.END_TAG:
                        Current_TAG = "";
                        break;
                    case XmlPullParser.TEXT:
                        if (Current_TAG.equals("results"))
                            res = MyFunct.tovalue(xpp.getText(), res);
                        if (Current_TAG.equals("message"))
                            mess = xpp.getText();
                        break;
                }
                xpp.next();
            }
        } catch (XmlPullParserException e) {
            // Setting res to 0 makes the caller send mess as code 2 and never report success.
            res = 0;
            mess = "[#" + tag + "][XmlPullParserException] " + e.getClass();
            e.printStackTrace();
        } catch (IOException e) {
            res = 0;
            mess = "[#" + tag + "][IOException] " + e.getClass();
            e.printStackTrace();
        }

    }

    /**
     * Called only when res is 1, with a parser reset to the start of the reply; a subclass can
     * override it to read more from the reply.
     */
    protected void parseXML(XmlPullParser xpp) {
        // default handling: report the message and success
        h.sendMessage(h.obtainMessage(2, mess));
        h.sendMessage(h.obtainMessage(3, true));
    }

    private XmlPullParser prepareXpp(String source) throws XmlPullParserException {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        // Each call makes a new parser over the whole string, which lets the reply be read a
        // second time.
        factory.setNamespaceAware(true);
        XmlPullParser xpp = factory.newPullParser();
        xpp.setInput(new StringReader(source));
        return xpp;
    }
    /**
     * Error texts are sent as code 2 unchanged. Otherwise a first pass reads results and message,
     * and only res 1 goes on to parseXML.
     */
    private void parseAndreturnResult(String str) {
        System.out.println("запуск parseAndreturnResult");
        XmlPullParser xpp = null;
        if (str.startsWith("[ERROR]") || str.startsWith("[NOCONNECT]")) {
            h.sendMessage(h.obtainMessage(2, str));
        } else {
            try {
                xpp = prepareXpp(str);
            } catch (XmlPullParserException e) {
                h.sendMessage(h.obtainMessage(2, "[#P3] " + e.getClass()));
                e.printStackTrace();
            }
            // parse first
            if (xpp != null) {
                res = -5;
                mess = null;
                parseXMLresult(xpp);
                if (res == 1) {
                    try {
                        // The first pass has used up the parser's events, so parseXML gets a new
                        // one from the start.
                        xpp = prepareXpp(str);
                    } catch (XmlPullParserException e) {
                    }
                    parseXML(xpp);
                } else {
                    // message
                    h.sendMessage(h.obtainMessage(2, mess));
                    // Code 4 follows the code 2 message, so the handler has the text before it
                    // handles the auth error.
                    if (res == -1) { // error auth
                        h.sendEmptyMessage(4);
                    }
                }
            }
        }
    }

    /**
     * Tries up to 5 times with a fixed 2000 ms wait and no wait after the last try, so at most 8 s
     * of sleep plus timeouts. Only [ERROR] results are retried; [NOCONNECT] and bodies return at
     * once.
     */
    private String httpexecute_pre(HttpPost httpost) {
        System.out.println("запуск httpexecute_pre");
        String ret = null;

        int MAX_ATTEMPTS = 5;
        int BACKOFF_MILLI_SECONDS = 2000;
        long backoff = BACKOFF_MILLI_SECONDS;
        for (int i = 1; i <= MAX_ATTEMPTS; i++) {
            ret = httpexecute2(httpost);
            if (ret.startsWith("[ERROR]")) {
                if (i != MAX_ATTEMPTS) {
                    try {
                        Thread.sleep(backoff);
                    } catch (InterruptedException e) {
                        // Restores the interrupt flag and keeps looping.
                        Thread.currentThread().interrupt();
                    }
                }
            } else
                break;
        }
        return ret;
    }

    /**
     * Each call checks for an active network first and builds its own client with 40 s connect and
     * read timeouts.
     */
    private String httpexecute2(HttpPost httpost) {
        ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                .getSystemService(context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        String ret = null;
        if ((mConnectivityManager != null) && (mNetworkInfo != null) && (mNetworkInfo.isConnectedOrConnecting())) {
            // Set the timeout in milliseconds until a connection is
            // established.
            HttpParams httpParameters = new BasicHttpParams();

            int timeoutConnection = 40000;
            HttpConnectionParams.setConnectionTimeout(httpParameters,
                    timeoutConnection);
            // Set the default socket timeout (SO_TIMEOUT)
            // in milliseconds which is the timeout for waiting for data.
            int timeoutSocket = 40000;
            HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

            DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);
            try {
                HttpResponse response = null;
                response = httpclient.execute(httpost);
                int resp_code = response.getStatusLine().getStatusCode();
                // The 404 body is read with EntityUtils because BasicResponseHandler throws for
                // status 300 and above; this way a 404 reply is still parsed as XML.
                if (resp_code == 200 || resp_code == 404) {
                    ResponseHandler<String> responseHandler = new BasicResponseHandler();
                    ret = resp_code == 200 ? responseHandler.handleResponse(response)
                            : EntityUtils.toString(response.getEntity());
                } else {
                    System.out.println(resp_code);
                    // Any other status gives an #EX6 error with the localized "server not
                    // responding" text.
                    ret = "[ERROR][#EX6] " + context.getText(R.string.chat_error_servernotrespond).toString();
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
                // Runs on success and on every exception, so each call releases its connections.
                httpclient.getConnectionManager().shutdown();
            }
        } else {
            // No retry happens here, because httpexecute_pre retries only the [ERROR] prefix.
            ret = "[NOCONNECT][#EX5] "
                    + context.getText(R.string.chat_error_notinternet).toString();
        }
        return ret;
    }
}
