package com.lordeza.konverter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.InterstitialAd;
import com.lordeza.konverter.database.DbSetting;
import com.lordeza.konverter.components.AndroidUtils;

/**
 * Info screen with support details, links to the message and answers screens, and an interstitial
 * ad.
 */
public class MainActivity2 extends Activity{
	DbSetting dbSetting;
	
	int theme =0; //не темная тема
	int lastopen = -1;//какой раздел последним был в активости
	String lang = "ru";//язык приложения
	protected InterstitialAd interstitial;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dbSetting = DbSetting.getInstance(this);
		/*изечение установок*/
		theme = dbSetting.getSetting("theme", theme);
		lang = dbSetting.getSetting("lang", lang);
		
		AndroidUtils.applyTheme(this);/*выбор темы*/
		setContentView(R.layout.activity_main2);
 
			//реквизиты кошельков для поддержки
			((TextView) findViewById(R.id.bi_dateupd)).append(":\nWebMoney:\n" +
					"RUB(WMR): R100000000001\n" +
					"UAH(WMU): U100000000002\n" +
					"USD(WMZ): Z100000000003");
			
			
			// Ads are skipped when AndroidUtils.getTest reports the ad-free mode switched on in
			// EMailActivity.
			if(!AndroidUtils.getTest(this))//если показывать рекламу
			{
					// Создаем AdMobInterstitial и задаем идентификатор рекламного блока
				
				interstitial = new InterstitialAd(this, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
					 
					//Создаем отображаемый запрос.
					AdRequest adRequest = new AdRequest();     
					
					// Назначаем слушателя
					interstitial.setAdListener(new AdListener() {
							// Этот метод будет вызван когда баннер будет доставлено в ответ на запрос
						//   именно в этом нам можно показывать рекламу, иначе она показываться не будет.
							public void onReceiveAd(Ad ad) {
								// The interstitial is shown as soon as it arrives; if loading
								// fails, nothing is shown.
								interstitial.show();
							}
					 
							// Этот метод будет вызван когда реклама не получена,
							//   это означает что рекламы нет.
							public void onFailedToReceiveAd(Ad ad,
									AdRequest.ErrorCode errorCode) {	
							}
					 
							// Вызывается когда реклама открывается на весь экран
							public void onPresentScreen(Ad ad) {
							}
					 
							// Вызывается когда полноэкранная реклама закрыта
							public void onDismissScreen(Ad ad) {
							}
					 
							// Вызывается когда пользователь собирается покинуть приложение,
							//	чтобы посетить рекламу в собственном браузере.
							public void onLeaveApplication(Ad ad) {
							}
						});
					// Начинаем загружать рекламный баннер
					interstitial.loadAd(adRequest);
			}

	}
	
	

	
		/**
		 * Button ids other than these two do nothing.
		 */
		public void OnClick(View v){
			switch (v.getId()) {
				case R.id.button_mess:
					Intent intent = new Intent(this, EMailActivity.class);
					startActivity(intent);
				break;
				case R.id.button_otv:
					Intent intent2 = new Intent(this, AnswerdevActivity.class);
					startActivity(intent2);
				break;

				default:
				break;
			}
		}
	
}
