package com.lordeza.konverter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.lordeza.konverter.othermodules.AddMail;
import com.lordeza.konverter.database.DbSetting;
import com.lordeza.konverter.othermodules.InterfaceAT;
import com.lordeza.konverter.components.AndroidUtils;

//почта разработчика
public class EMailActivity extends Activity {
	/**
	 * Screen for sending a message to the developer, with one of four radio choices attached.
	 */
	DbSetting dbHelper;
	/*текущие установки*/
	int theme =0; //не темная тема
	String lang = "ru";//язык приложения

	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		dbHelper = DbSetting.getInstance(this);
		/*изечение установок*/
		theme = dbHelper.getSetting("theme", theme);
		lang = dbHelper.getSetting("lang", lang);
		AndroidUtils.applyTheme(this);/*выбор темы*/
		setContentView(R.layout.activity_email); 
		
		RadioGroup rg = (RadioGroup) findViewById(R.id.radioGroup1);
		// The four radio buttons get fixed ids 10 to 13, so send can turn the checked id into a 0
		// to 3 index by subtracting 10; a layout with fewer than four children would fail here.
		rg.getChildAt(0).setId(10);
		rg.getChildAt(1).setId(11);
		rg.getChildAt(2).setId(12);
		rg.getChildAt(3).setId(13);
		
		// The first choice is preselected, so a checked id always exists and the index is never
		// negative.
		rg.check(10);	
		
		
	}
	
	//---------------------------------------------------провереем подключение к сети интернет---------------------------------------
	public boolean haveNetworkConnection() {
	    ConnectivityManager cm = 
	        (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo networkInfo = cm.getActiveNetworkInfo();
	    if (networkInfo != null && networkInfo.isConnected()) {
	      return true;
	    }
	    return false;
	  }
	
	
	
	//обработка нажатий кнопки в меню
	public void onClick(View v) {        
		
		// Nothing is checked or sent offline; only a toast is shown.
		if (!haveNetworkConnection()) Toast.makeText(getBaseContext(), getText(R.string.nosearchconnect), Toast.LENGTH_SHORT).show();
		else {
			EditText textMess = (EditText) findViewById(R.id.edittextmail);//присоеденитьили поле ввода вопросов
			//подключение тестов
			if(textMess.getText().toString().equals("я молодец, хочу версию без рекламы."))//включить тесты
			{
				// Each of these two exact phrases writes the "tests" key in the "Setting"
				// preferences instead of sending the text; AndroidUtils.getTest in MainActivity2 reads it
				// to decide whether ads are shown. A short marker string is then sent in place of
				// the phrase.
				SharedPreferences sPref = getSharedPreferences("Setting", Context.MODE_PRIVATE);
				SharedPreferences.Editor ed = sPref.edit();
				ed.putString("tests","tests");
				ed.commit();
				
				Toast.makeText(getBaseContext(), getText(R.string.error), Toast.LENGTH_SHORT).show();
				send("+++++++");
			}
			else if(textMess.getText().toString().equals("включить рекламу")){//выключить тесты
				SharedPreferences sPref = getSharedPreferences("Setting", Context.MODE_PRIVATE);
				SharedPreferences.Editor ed = sPref.edit();
				ed.putString("tests","-");
				ed.commit();
				Toast.makeText(getBaseContext(), getText(R.string.error), Toast.LENGTH_SHORT).show();
				send("-------");
			}//подключение тестов финиш
			//обычное отправление сообщение	
			else if(textMess.getText().toString().length()<5) Toast.makeText(getBaseContext(), getText(R.string.min5simvolov), Toast.LENGTH_SHORT).show();
			else
			{
				send(textMess.getText().toString());
			}
			
		}
	}
	
	
	/////--------------------------------------------------отсылка сообщения---------------------------------------///
	void send(String text)
	{
		RadioGroup rg = (RadioGroup) findViewById(R.id.radioGroup1);
		// The category is sent as text, e.g. the third radio button (id 12) gives "2".
		AT_addMessage(text, (""+(rg.getCheckedRadioButtonId()-10)));
	}
	
	
	//асинхронная отсылка сообщения------------------------------------------------AddMail АСИНХРОННАЯ ПЕРЕДАЧА--------------------------
		void AT_addMessage(String mess, String step)
		{
			
			// Callbacks for AddMail: the send button is hidden while the task runs so it cannot be
			// pressed twice, and the input is cleared only after a successful send.
			InterfaceAT at = new InterfaceAT(){

				@Override
				public void startAsyncTask() 
				{//начало асинхронной задачи				
					((Button) findViewById(R.id.button_send)).setVisibility(View.GONE);//установили невидимость
				}

				@Override
				public void endAsyncTask() 
				{//конец асинхронной задачи
					((Button) findViewById(R.id.button_send)).setVisibility(View.VISIBLE);//установили видимость
				}

				@Override
				public void returnResult(boolean res) 
				{				
					if(res)
					{
						Toast.makeText(getBaseContext(), getText(R.string.finish), Toast.LENGTH_SHORT).show();
						EditText textMess = (EditText) findViewById(R.id.edittextmail);//присоеденитьили поле ввода вопросов
						if(textMess != null) textMess.setText("");
					}
				}

				@Override
				public void returnResult(String[] res) {}				
			};			
			AddMail am = new AddMail(at, this, mess, step);		
			am.execute();			
		}

}
