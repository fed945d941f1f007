/*
 * Shows a remote page in a WebView, with a label that reports load progress as a percentage and
 * hides itself once loading finishes. onCreate reads the theme and language settings, applies the
 * theme and loads the main page. onClick reloads the same WebView with a page chosen by the
 * pressed button. Both paths check connectivity first and put a no-connection message in the label
 * instead; any exception is dropped silently.
 */
package com.lordeza.konverter;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.lordeza.konverter.database.DbSetting;
import com.lordeza.konverter.components.AndroidUtils;

public class AnswerdevActivity extends Activity{
	DbSetting dbHelper;
	int theme =0; //не темная тема
	String lang = "ru";//язык приложения
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dbHelper = DbSetting.getInstance(this);
		theme = dbHelper.getSetting("theme", theme);
		lang = dbHelper.getSetting("lang", lang);
		
		// The theme has to be set before setContentView so the layout is inflated with it.
		AndroidUtils.applyTheme(this);/*выбор темы*/
		setContentView(R.layout.activity_otvety); 
		
		try{
			
				if (haveNetworkConnection())//если подключены к интернету
				{
					
					((WebView) findViewById(R.id.webView1)).getSettings().setDefaultTextEncodingName("utf-8");
					((WebView) findViewById(R.id.webView1)).loadUrl("http://textmess.example/Android/konvert_view.php");
					((WebView) findViewById(R.id.webView1)).setWebChromeClient(new WebChromeClient() {//присвоили клиента скачиваня в webView
						
						// Each load installs a new client that drives the shared textView_loading
						// label.
						@Override
						public void onProgressChanged(WebView view, int newProgress) {
							((TextView) findViewById(R.id.textView_loading)).setText("["+newProgress+"%]");
							// Brings the label back when a new load starts after an earlier one
							// hid it at 100%.
							if(newProgress<100 && ((TextView) findViewById(R.id.textView_loading)).getVisibility()== View.GONE)((TextView) findViewById(R.id.textView_loading)).setVisibility(View.VISIBLE);
							if(newProgress == 100) ((TextView) findViewById(R.id.textView_loading)).setVisibility(View.GONE);
						}
					});
					
				}else {((TextView) findViewById(R.id.textView_loading)).setText(R.string.nosearchconnect);}//сообщение об отсутствии подключения
						
			
		}catch(Exception e){}
			
	}
	
	//обработка нажатий кнопок
	public void onClick(View v) {        
		// The pressed button's id picks the page: button_send gives the main page and button2
		// gives the answers page with the "otv" query.
		String addr = "";
		if(v.getId() == R.id.button_send)
		{
			addr = "http://textmess.example/Android/konvert_view.php";
		}
		
		
		int id = v.getId();
		try{
			
			//страница с ответами
			if( id == R.id.button2 )
			{
				addr = "http://textmess.example/Android/konvert_view.php?otv";
			}
			// Connectivity is checked again on every click because the network may have dropped
			// since onCreate.
			if (haveNetworkConnection())//если подключены к интернету
			{
				
				((WebView) findViewById(R.id.webView1)).getSettings().setDefaultTextEncodingName("utf-8");
				((WebView) findViewById(R.id.webView1)).loadUrl(addr);
				((WebView) findViewById(R.id.webView1)).setWebChromeClient(new WebChromeClient() {//присвоили клиента скачиваня в webView
					
					@Override
					public void onProgressChanged(WebView view, int newProgress) {
						((TextView) findViewById(R.id.textView_loading)).setText("["+newProgress+"%]");
						// Same progress handling as in onCreate, so a reload shows the label again
						// until it reaches 100%.
						if(newProgress<100 && ((TextView) findViewById(R.id.textView_loading)).getVisibility()== View.GONE)((TextView) findViewById(R.id.textView_loading)).setVisibility(View.VISIBLE);
						if(newProgress == 100) ((TextView) findViewById(R.id.textView_loading)).setVisibility(View.GONE);
					}
				});
				
			}else {((TextView) findViewById(R.id.textView_loading)).setText(R.string.nosearchconnect);}//сообщение об отсутствии подключения
					
		
	}catch(Exception e){}
		
	}
	
	
	//---------------------------------------------------провереем подключение к сети интернет---------------------------------------
	public boolean haveNetworkConnection() {
	    ConnectivityManager cm = 
	        (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

	    NetworkInfo networkInfo = cm.getActiveNetworkInfo();
	    // getActiveNetworkInfo returns null when there is no default network, so that case counts
	    // as offline before isConnected is called.
	    if (networkInfo != null && networkInfo.isConnected()) {
	      return true;
	    }
	    return false;
	  }

}
