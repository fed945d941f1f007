/*
 * Shows the messages of one chat thread, whose id comes from the launching intent, one server page
 * at a time, and lets the user reply, open pictures and votes, and see who is online. onCreate
 * builds the list and loads page 1. onResume starts two polls: the online list every 30 seconds,
 * and the thread's message count at an interval that adapts to activity. A changed count plays a
 * sound and reloads page 1 if it is showing. Each request runs through ExecuteService and reports
 * back to its own Handler with what codes 0 to 4, where 4 finishes and opens LoginActivity.
 * onPause stops both schedules.
 */
package com.lordeza.konverter.chat;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lordeza.konverter.R;
import com.lordeza.konverter.chat.adapters.adapter_themesin;
import com.lordeza.konverter.chat.api.add.AddMessage2;
import com.lordeza.konverter.chat.api.get.GetOnline2;
import com.lordeza.konverter.chat.api.get.GetThemeMessage2;
import com.lordeza.konverter.chat.api.get.GetThemeMessageCount2;
import com.lordeza.konverter.chat.fragment.Dialog_createvotes;
import com.lordeza.konverter.chat.fragment.Dialog_menumess;
import com.lordeza.konverter.chat.fragment.Dialog_online;
import com.lordeza.konverter.chat.fragment.Dialog_viewimages;
import com.lordeza.konverter.chat.fragment.Dialog_viewvotes;
import com.lordeza.konverter.chat.utilites.ExecuteScheduledService;
import com.lordeza.konverter.chat.utilites.ExecuteService;
import com.lordeza.konverter.chat.utilites.InterfaceAT;
import com.lordeza.konverter.chat.utilites.MyFunct;
import com.lordeza.konverter.chat.utilites.MyFunctContext;
import com.lordeza.konverter.database.DbSetting;
import com.lordeza.konverter.components.AndroidUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;

/**
 * Класс показа сообщений выбранной ветки.
 */
@SuppressLint("HandlerLeak") public class ThemesInActivity extends FragmentActivity{
  /**
   * True between onCreate/onResume and onPause/onDestroy; the count and online handlers check it
   * before acting on a reply.
   */
  private boolean isstart = false;
  int current_page = 1;//текущая страница
  
  /**
   * Rows that back the adapter; index 0 is the nick, 2 the user id, 3 the message id, 5 the colour
   * and 6 the text, as read by the click handlers and the placeholder row below.
   */
  ArrayList<String[]> data;
  adapter_themesin sAdapter;
  LinearLayout footer;
  
  /**
   * Thread id from the "napravlenie" extra, -1 when absent; it is sent with every request.
   */
  int idvetki = -1;
  /**
   * Last known total of messages in the thread, compared with each count poll reply to detect new
   * messages.
   */
  int count_mess_in_vetk = 0;
  int lastsetvisible = -10;
  
  ExecuteScheduledService ess_onl = null;//сервис обновления списка онлайн
  ExecuteScheduledService ess_mes = null;//сервис проверки новых сообщений
  double rTimeMessage = 10;//секунды между запросами оповещений
  /**
   * Set when a count or page request reports what==0; onResume fires an immediate count request
   * only if this is more than 5 seconds old.
   */
  long lastUpdate = System.currentTimeMillis();
  
  Handler h_am;
  AddMessage2 am;
  Handler h_gamc;//оповещение о новых сообщениях
  GetThemeMessageCount2 gamc;
  Handler h_gam;
  GetThemeMessage2 gam;
  Handler h_go;
  GetOnline2 go;
  
  /**
   * Only the value 1 lets a new-message reply play the sound.
   */
  int playsound = 1;
  int soundIdmess;
  SoundPool sp;
  
  boolean key = false;
  int theme = 0;
  ArrayList<String[]> onlineUser = null;
  /**
   * Moment the current online list arrived, handed to Dialog_online with the list.
   */
  long timeResultMS = 0;
  
  /**
   * Helper bound to this activity; it is created in the field initializer so the adapter and
   * dialogs can share it.
   */
  MyFunctContext mf = new MyFunctContext(this);
  
  @Override protected void onCreate(Bundle savedInstanceState){ 
    super.onCreate(savedInstanceState);
    isstart = true;
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//убираем блокировку

    idvetki = getIntent().getIntExtra("napravlenie", -1);
    
    //настраиваем свойства активити
    theme = DbSetting.getInstance(this).getSetting("theme",theme);
    AndroidUtils.applyTheme(this);
    
    setContentView(R.layout.chat_content_themesin);
    laysendelem = (LinearLayout)findViewById(R.id.chat_themesin_otherelem);
    
    // Same calls the send and refresh handlers make with what==1, setting the send and refresh
    // controls to their initial state.
    mf.updateviews(new int[]{R.id.chat_themesin_send},new int[]{R.id.chat_themesin_sendpb},new int[]{R.id.chat_themesin_mess},false);
    mf.updateviews(new int[]{R.id.chat_themesin_upd},new int[]{R.id.chat_themesin_updpb},new int[]{},false);

    //подготовка звука
    sp = new SoundPool(5,AudioManager.STREAM_MUSIC,0);
    // The returned id is what sp.play uses when new messages are detected.
    soundIdmess = sp.load(this,R.raw.chat_mess,1);
    
    data = new ArrayList<String[]>();
    sAdapter = new adapter_themesin(this,mf,data);
    
    footer = new LinearLayout(this);
    footer.setOrientation(LinearLayout.HORIZONTAL);
    footer.setGravity(Gravity.RIGHT);
    ListView lv = (ListView)findViewById(R.id.chat_themesin_listView);
    // Added as not selectable and placed after all items, so the positions the click listeners
    // receive index data directly.
    lv.addFooterView(footer,null,false);
    lv.setAdapter(sAdapter);
    lv.setCacheColorHint(Color.parseColor("#00000000"));
    lv.setDividerHeight(0);
    
    lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
      @SuppressLint("DefaultLocale")
      @Override public void onItemClick(AdapterView<?> parent,View view,int position,long id){
          
          // Tapping a vote row opens the vote, tapping a row with an image link opens the image,
          // and any other tap inserts the author's nick at the cursor.
          String nick = data.get(position)[0];
          String mess = data.get(position)[6];
          String messcolor = data.get(position)[5];
          
          // Rows drawn in colour #2d2d2d never open a vote or image. With "[Голосование: 42] ..."
          // start is 13, end is the first "]", and the trimmed id is "42". A non-numeric id falls
          // through to the nick insertion.
          if(mess.startsWith("[Голосование:") && (messcolor ==null || !messcolor.equals("#2d2d2d"))){
            int start = "[Голосование:".length();
            int end = mess.indexOf("]");
            String id_votes = end>start ? mess.substring(start,end).trim() : "";
            if(id_votes.length()>0 && TextUtils.isDigitsOnly(id_votes)){
               FragmentManager fm = getSupportFragmentManager();
               Dialog_viewvotes dlg3 = new Dialog_viewvotes();
               dlg3.init(mf,Integer.parseInt(id_votes));
               dlg3.show(fm,"");
               return;
            }
          }else if(!TextUtils.isEmpty(mess) && (messcolor ==null || !messcolor.equals("#2d2d2d"))){
              Matcher m = MyFunct.getAllLink(mess);
              while(m.find()){
                // A link counts as an image if it ends in one of these extensions in any case, or
                // contains "images?"; only the first matching link is opened.
                String[] ext = {".jpg",".png",".gif",".bmp",".jpeg"};
                
                for(int i=0;i<ext.length;i++){
                  if(m.group().toLowerCase().endsWith(ext[i].toLowerCase()) || m.group().toLowerCase().indexOf("images?")>-1){
                    FragmentManager fm = getSupportFragmentManager();
                    Dialog_viewimages dlg3 = new Dialog_viewimages();
                    dlg3.init(mf,m.group());
                    dlg3.show(fm,"");
                    return;
                  }
                }
              } 
          }
          EditText pb_chat_load = (EditText)findViewById(R.id.chat_themesin_mess);
          if(pb_chat_load!= null){
            String t = pb_chat_load.getText().toString();
            int start = pb_chat_load.getSelectionStart();
            // Example: text "hello", cursor at 5, nick "Bob" gives "helloBob, " with the cursor at
            // 5+3+2 = 10.
            pb_chat_load.setText(t.substring(0,start)+nick+", "+t.substring(start));
            pb_chat_load.setSelection(nick.length()+start+2);
          }
        
      }
    });
    lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
                @Override public boolean onItemLongClick(AdapterView<?> parent,View view,int position,long id){
                  String usernick = data.get(position)[0];
                  String userid = data.get(position)[2];
                  String mess = data.get(position)[6];
                  String messcolor = data.get(position)[5];
                  String ids = data.get(position)[3];
                  // The placeholder row has id "0", so it never gets the message menu.
                  if(MyFunct.tovalue(ids,0)>0){
                    ArrayList<String> list = new ArrayList<String>();
                    
                    // Links are collected only from visible messages; hidden or empty ones pass an
                    // empty text and no links to the menu.
                    if(TextUtils.isEmpty(mess) || (messcolor !=null && messcolor.equals("#2d2d2d"))){
                      mess = "";
                    }else{
                      Matcher m =  MyFunct.getAllLink(mess);
                      while(m.find()){
                        list.add(m.group());
                      } 
                    }
                      
                    InterfaceAT at = new InterfaceAT(){
                      @Override public void returnResult(Object temp){
                        int t = (Integer)temp;
                        // All three menu results reload the current page; result 2 also refreshes
                        // the online list at once.
                        if(t==1){
                          exec_getAllMessage(current_page);
                        }else
                        if(t==2){
                          exec_getAllMessage(current_page);
                          start_getOnline(true);
                        }else
                        if(t==3){
                          exec_getAllMessage(current_page);
                        }

                      }
                    };
                    
                    FragmentManager fm = getSupportFragmentManager();
                    Dialog_menumess dlg2 = new Dialog_menumess();
                    dlg2.init(at,mf,ids,userid,usernick,list,mess);
                    dlg2.show(fm,"");
                  }
                  
                return false;
      }
    });
    
    // Page 1 is the only page that shows the send area and the only page reloaded automatically on
    // new messages.
    current_page = 1;//устанавливаем начальную страницу
    exec_getAllMessage(current_page);//получение прошлых сообщений
    
  }
  @Override protected void onResume(){
    super.onResume();
    isstart = true;
    System.out.println("[InThemesActivity][onResume]");
    start_getOnline(true);
    rTimeMessage = 10;
    // The count poll restarts at 10 seconds after every resume.
    start_getAllMessageCounts(rTimeMessage,(System.currentTimeMillis()-lastUpdate)/1000>5);//оповещение о новых сообщениях
  }
  @Override protected void onPause(){
    super.onPause();
    isstart = false;
    System.out.println("onPause");
    if(ess_onl!= null){
       ess_onl.stopScheduleExecutor();//останавливаем сервис обновления
    }
    if(ess_mes!= null){
      ess_mes.stopScheduleExecutor();//останавливаем сервис обновления
    }
    
    // Sending what==1 resets the progress state of the send and refresh controls. For the count
    // and online handlers this code passes the isstart check and matches no case.
    if(h_am!=null) h_am.sendEmptyMessage(1);
    if(h_gam!=null) h_gam.sendEmptyMessage(1);
    if(h_gamc!=null) h_gamc.sendEmptyMessage(1);
    if(h_go!=null) h_go.sendEmptyMessage(1);
  }
  @Override protected void onDestroy(){
    super.onDestroy();
    isstart = false;
  }
  /**
   * Запрос к серверу на добавление сообщения
   */
  private void exec_addMessage(String mess){
    if(h_am== null || am== null){
      h_am = new Handler(){
        @SuppressLint("InlinedApi")
        @Override public void handleMessage(Message msg){
          switch(msg.what){
          case 0:
            mf.updateviews(new int[]{R.id.chat_themesin_send},new int[]{R.id.chat_themesin_sendpb},new int[]{R.id.chat_themesin_mess},true);
            break;
          case 1:
            mf.updateviews(new int[]{R.id.chat_themesin_send},new int[]{R.id.chat_themesin_sendpb},new int[]{R.id.chat_themesin_mess},false);
            break;
          case 2:
            mf.setToast(msg.obj.toString());
            break;
          case 3:
            boolean res = (Boolean)msg.obj;
            if(res){
              // Raising the local count by one means the next count poll, which compares against
              // it, does not treat the user's own message as new. The page 1 reload then sets the
              // exact total.
              count_mess_in_vetk++;
              clearEditMess();
              current_page=1;
              exec_getAllMessage(current_page);
            }
            break;
          case 4:
            // Reply code 4 from any request closes this screen and opens LoginActivity. CLEAR_TASK
            // is used only from API 11, where that flag exists.
            finish(); 
            Intent intent = new Intent(getApplicationContext(),LoginActivity.class);
            if(Build.VERSION.SDK_INT>=11){
              intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }else{
              intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            intent.putExtra("fromMain",true);
            startActivity(intent);
            break;
          }
        }
      };
      am = new AddMessage2(h_am,this);
    }
    String[] args = {mess,String.valueOf(idvetki)};
    am.addPostpar(args);
    ExecuteService es = new ExecuteService(am);
    es.startExecutor();
  }
  /**
   * Запрос к серверу на получение новых сообщений
   */
  private void start_getAllMessageCounts(double intervalSeconds,final boolean nowStart){

    if(h_gamc== null || gamc== null){
      h_gamc = new Handler(){
        @SuppressLint("InlinedApi")
        @Override public void handleMessage(Message msg){
          if(isstart || msg.what==1){
          switch(msg.what){
          case 0:
             lastUpdate = System.currentTimeMillis();
            break;
          case 2:
             mf.setToast(msg.obj.toString());
            break;
          case 3:
            Integer counts = (Integer)msg.obj;
            // New messages: 4 seconds with more than 5 users online, otherwise 7. No change: 5
            // seconds with more than 5 online, otherwise one second more per quiet reply up to 20.
            // Example: starting from 10, quiet replies give 11, 12, … 20, then stay at 20.
            if(counts!= count_mess_in_vetk){//если есть новые сообщения 
              if(playsound==1){
                sp.play(soundIdmess, 1, 1,0,0,1);
              }
              count_mess_in_vetk = counts;
              if(onlineUser!= null && onlineUser.size()>5){
                rTimeMessage = 4;
              }else{
                rTimeMessage = 7;
              }
              
              start_getAllMessageCounts(rTimeMessage,false);
              // Other pages are left alone so browsing older messages is not interrupted.
              if(current_page==1){  
                exec_getAllMessage(current_page);//получение прошлых сообщений
              }
            }else{//если нет новых сообщения
              if(onlineUser!= null && onlineUser.size()>5){
                rTimeMessage=5;
              }else{
                if(rTimeMessage<20) rTimeMessage++;
              }
                  
              start_getAllMessageCounts(rTimeMessage,false);
            }
            break;
          case 4:
            finish(); 
            Intent intent = new Intent(getApplicationContext(),LoginActivity.class);
            if(Build.VERSION.SDK_INT>=11){
              intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }else{
              intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            intent.putExtra("fromMain",true);
            startActivity(intent);
            break;
          }
          }else{
            if(ess_onl!= null){
              ess_onl.stopScheduleExecutor();//останавливаем сервис 
            }
          }
        }
      };
      gamc = new GetThemeMessageCount2(h_gamc,this);
    }
    int[] args = {idvetki};
    gamc.addPostpar(args);
    
    // The scheduled service is made once around the shared request object, so changes to its post
    // parameters apply to later scheduled runs too.
    if(ess_mes== null){
      ess_mes = new ExecuteScheduledService(gamc);
    }
    
    if(nowStart){
      ExecuteService es = new ExecuteService(gamc);
      es.startExecutor();
    }
    
    ess_mes.startScheduleExecutor((int)intervalSeconds,(int)intervalSeconds,TimeUnit.SECONDS);
    
  }
  /**
   * Send area, hidden while any page other than 1 is shown.
   */
  LinearLayout laysendelem;
  /**
   * Запрос к серверу на получение сообщений на текущей странице
   */
  private void exec_getAllMessage(int page){
    if(h_gam== null || gam== null){
      h_gam = new Handler(){
        @SuppressLint("InlinedApi")
        @Override public void handleMessage(Message msg){
          switch(msg.what){
          case 0:
            lastUpdate = System.currentTimeMillis(); 
            mf.updateviews(new int[]{R.id.chat_themesin_upd},new int[]{R.id.chat_themesin_updpb},new int[]{},true);
            break;
          case 1:
            mf.updateviews(new int[]{R.id.chat_themesin_upd},new int[]{R.id.chat_themesin_updpb},new int[]{},false);
            break;
          case 2:
             mf.setToast(msg.obj.toString());
            break;
          case 3:
            Object[] retres = ((Object[])msg.obj);
            String[] themeHeader = ((String[])retres[0]);
            //создаем созданные сообщения
            int allpage = MyFunct.tovalue(themeHeader[2],1);
            int current = MyFunct.tovalue(themeHeader[3],1);
            // A reply is used only if it is for the page last asked for, or if that page is beyond
            // the total, in which case the server's page is taken. Example: the user asks for page
            // 3 and then page 5; a late reply for page 3 is dropped.
            if(current_page> allpage || current==current_page ){
               current_page = current;
              create_allmess_at(((ArrayList<String[]>)retres[1]));//вывод списка сообщений
              
              TextView tv_namevetki = (TextView)findViewById(R.id.chat_themesin_head);
              if(tv_namevetki != null){
                tv_namevetki.setText(themeHeader[0]);
              }
              
              if(TextUtils.isDigitsOnly(themeHeader[1])){
                // A count different from a non-zero earlier value means messages arrived, so the
                // poll is rescheduled at the faster 4 or 7 second rate.
                if(count_mess_in_vetk!=0 && count_mess_in_vetk != Integer.parseInt(themeHeader[1])){//если сообщения после обновления отличаются
                  if(onlineUser!= null && onlineUser.size()>5){
                    rTimeMessage = 4;
                  }else{
                    rTimeMessage = 7;
                  }
                  start_getAllMessageCounts(rTimeMessage,false);
                }
                count_mess_in_vetk = Integer.parseInt(themeHeader[1]);//устанавливаем новое количество сообщений 
              }
              // The bar shows up to five pages around the current one, plus bold first and last
              // links when they fall outside.
              footer.removeAllViews();
              if(allpage>1){
                int j;
                // Example with current 7 of 20 pages: j=5 and jend=9, giving bold 1, pages 5–9
                // with 7 marked, and bold 20. With current 19 of 20: j=17 and jend=20, and the
                // loop moves j back to 16 so five pages still show.
                j = current-2>1?current-2:1;
                int jend = j+4>allpage?allpage:j+4;
                while((jend-j)<4 && j>1) j--;
                if(j>1){
                  addPageBoldButton(footer,"1");
                }
                
                for(int i=j;i<=jend;i++){
                  if(i==current){
                    addPageCurrButton(footer,String.valueOf(i));
                  }else{
                    addPageButton(footer,String.valueOf(i));
                  }
                }

                if(jend<allpage){
                  addPageBoldButton(footer,String.valueOf(allpage));
                }
              }
            }
            break;
          case 4:
            finish(); 
            Intent intent = new Intent(getApplicationContext(),LoginActivity.class);
            if(Build.VERSION.SDK_INT>=11){
              intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }else{
              intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            intent.putExtra("fromMain",true);
            startActivity(intent);
            break;
          }
        }
      };
      gam = new GetThemeMessage2(h_gam,this);
    }
    // The shared request object takes the thread id and page; the page number is sent as asked,
    // and any correction comes from the reply's header.
    int[] args = {idvetki,page};
    gam.addPostpar(args);
    ExecuteService es = new ExecuteService(gam);
    es.startExecutor();
  }
  
  /**
   * The three page-button builders differ only in layout; each reads its page number back from the
   * clicked view's text and loads that page.
   */
  @SuppressLint("InflateParams") void addPageBoldButton(LinearLayout main,String str){
    View childs = this.getLayoutInflater().inflate(R.layout.chat_inflate_theme_pagebold_button,null);
    TextView chn_page = (TextView)childs.findViewById(R.id.chat_themes_pages);
    if(chn_page != null){
      chn_page.setText(str);
    }
    
    main.addView(childs);
    
    childs.setOnClickListener(new View.OnClickListener(){
      @Override public void onClick(View v){
         // The click is taken only when the view's text is a value; tovalue falls back to page 1.
         if (v!= null && MyFunct.isvalue(((Button)v).getText().toString())) {
          current_page = MyFunct.tovalue(((Button)v).getText().toString(),1);
          exec_getAllMessage(current_page);//получение прошлых сообщений
        }
      }
    });
  }
  @SuppressLint("InflateParams") void addPageButton(LinearLayout main,String str){
    View childs = this.getLayoutInflater().inflate(R.layout.chat_inflate_theme_page_button,null);
    TextView chn_page = (TextView)childs.findViewById(R.id.chat_themes_pages);
    if(chn_page != null){
      chn_page.setText(str);
    }
    
    main.addView(childs);
    
    childs.setOnClickListener(new View.OnClickListener(){
      @Override public void onClick(View v){
        if (v!= null && MyFunct.isvalue(((Button)v).getText().toString())) {
          current_page = MyFunct.tovalue(((Button)v).getText().toString(),1);
          exec_getAllMessage(current_page);//получение прошлых сообщений
        }
      }
    });
  }
  @SuppressLint("InflateParams") void addPageCurrButton(LinearLayout main,String str){
    View childs = this.getLayoutInflater().inflate(R.layout.chat_inflate_theme_pagecurr_button,null);
    TextView chn_page = (TextView)childs.findViewById(R.id.chat_themes_pages);
    if(chn_page != null){
      chn_page.setText(str);
    }
    
    main.addView(childs);
    
    childs.setOnClickListener(new View.OnClickListener(){
      @Override public void onClick(View v){
        if (v!= null && MyFunct.isvalue(((Button)v).getText().toString())) {
          current_page = MyFunct.tovalue(((Button)v).getText().toString(),1);
          exec_getAllMessage(current_page);//получение прошлых сообщений
        }
      }
    });
  }
  
  /**
   * Получить онлайн
   */
  private void start_getOnline(final boolean nowStart){

    if(h_go== null || go== null){
      h_go = new Handler(){
        @SuppressLint("InlinedApi")
        @Override public void handleMessage(Message msg){
          // Replies that arrive while the activity is not started do not touch the UI; they stop
          // the online schedule instead.
          if(isstart || msg.what==1){
          switch(msg.what){
          case 2:
             mf.setToast(msg.obj.toString());
            break;
          case 3:
            create_online_at(((ArrayList<String[]>)msg.obj));
            break;
 
          case 4:
            finish(); 
            Intent intent = new Intent(getApplicationContext(),LoginActivity.class);
            if(Build.VERSION.SDK_INT>=11){
              intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }else{
              intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            intent.putExtra("fromMain",true);
            startActivity(intent);
            break;
          }
          }else{
            if(ess_onl!= null){
              ess_onl.stopScheduleExecutor();//останавливаем сервис 
            }
          }
        }
      };
      go = new GetOnline2(h_go,this);
    }
    int[] args = {idvetki};
    go.addPostpar(args);
    
    if(ess_onl== null){
      ess_onl = new ExecuteScheduledService(go);
    }
    
    if(nowStart){
      ExecuteService es = new ExecuteService(go);
      es.startExecutor();
    }
    
    ess_onl.startScheduleExecutor(30,30,TimeUnit.SECONDS);
  }
  /**
   * Вывод список онлайн пользователей
   */
  @SuppressLint("SimpleDateFormat") void create_online_at(ArrayList<String[]> result){
    TextView chat_us_upd = (TextView)findViewById(R.id.chat_themesin_online);
    if(chat_us_upd!= null){
      //устанавливаем список пользователей
      onlineUser = result;
      timeResultMS = System.currentTimeMillis();
      if(onlineUser!= null){
        if(onlineUser.size()>0){
           String textOnl = "";
           
           for(int i=0;i<onlineUser.size();i++){
             String[] temp = onlineUser.get(i);
             
             if(!TextUtils.isEmpty(temp[1])){
               // Example: [["Ann","#f00"],["Bo",""]] gives "<font color='#f00'>Ann</font>, Bo.",
               // with commas between names and a full stop after the last.
               textOnl += "<font color='"+temp[1]+"'>"+temp[0]+"</font>";
             }else{
               textOnl += temp[0];
             }

             if(i+1<onlineUser.size()){
               textOnl += ", ";
             }else{
               textOnl += ".";
             }
           }
           chat_us_upd.setText(Html.fromHtml(textOnl));
           // The listener reads the onlineUser field when tapped, so the dialog always gets the
           // latest list.
           chat_us_upd.setOnClickListener(new View.OnClickListener(){
             @Override public void onClick(View v){
                FragmentManager fm = getSupportFragmentManager();
                Dialog_online dlg3 = new Dialog_online();
                dlg3.init(mf,onlineUser,timeResultMS);
                dlg3.show(fm,"");
             }
           });
        }else{
          chat_us_upd.setText(getText(R.string.chat_online_nouser).toString());
          chat_us_upd.setOnClickListener(null);
        }
      }else{
        chat_us_upd.setText(getText(R.string.chat_error_getlistonline).toString());
        chat_us_upd.setOnClickListener(null);
      }
    }    
 
  }  
  /**
   * Handles clicks for views identified by id; each check is separate and matches at most one id.
   */
  public void onClick(View v){
    
    if(v.getId()==R.id.chat_themesin_back){
      finish();
    }
    if(v.getId()==R.id.chat_themesin_upd){
      exec_getAllMessage(current_page);//получение прошлых сообщений
    }
    if(v.getId()==R.id.chat_themesin_showuser){
      showOnline();
    }
    if(v.getId() == R.id.chat_themesin_send){
      EditText pb_chat_load = (EditText)findViewById(R.id.chat_themesin_mess);
      // The trimmed text is used only for the length limit of 9990 characters, and the untrimmed
      // text is what is sent. Sending happens only while the field is enabled.
      String mess = pb_chat_load.getText().toString().trim();
      if(!(mess.length()>9990)){
        if(pb_chat_load.isEnabled()){
          exec_addMessage(pb_chat_load.getText().toString());
        }
      }else{
        mf.setToast(getText(R.string.chat_error_minmax_lengmess).toString());
      }
    }
    if(v.getId()==R.id.chat_themesin_addvote){
      // After a vote is created the current page is reloaded so the vote message appears.
      InterfaceAT at = new InterfaceAT(){
        @Override public void returnResult(Object temp){
         exec_getAllMessage(current_page);
        }
      };
      
      FragmentManager fm = getSupportFragmentManager();
      Dialog_createvotes dlg3 = new Dialog_createvotes();
      dlg3.init(at,mf,idvetki);
      dlg3.show(fm,"");
      
    }
  }
  /**
   * Показать / скрыть онлайн
   */
  public void showOnline(){
    View tv_us_online = findViewById(R.id.chat_themesin_online);
    if(tv_us_online != null){
      if(tv_us_online.getVisibility()==View.GONE){
        tv_us_online.setVisibility(View.VISIBLE);
        start_getOnline(true);
      }else{
        tv_us_online.setVisibility(View.GONE);
      }
    }
  }
  /**
   * Очистить поле ввода сообщения
   */
  public void clearEditMess(){
    ((EditText)findViewById(R.id.chat_themesin_mess)).setText("");
  }
  /**
   * Вывод полученных сообщений
   * @param mass массив сообщений
   */
  @SuppressLint("SimpleDateFormat") void create_allmess_at(ArrayList<String[]> mass){
    if(current_page>1){
      laysendelem.setVisibility(View.GONE);
    }else{
      laysendelem.setVisibility(View.VISIBLE);
    }
    data.clear();
    if(mass != null){
      if(mass.size()>0){
        data.addAll(mass);
     }else{
       String[] mess_ = new String[10];
       mess_[5]="#99ff2929";
       mess_[4]=new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(new Date());
       mess_[1]=null;
       mess_[3]="0";
       mess_[6]=getText(R.string.chat_error_loadlistmess).toString();
       mess_[0]="[SERVER]";
       mess_[7]="1";
       mess_[8]="404";
       mess_[9]="0";
       data.add(mess_);
      }
    }
    // The adapter holds the same data list, so it only has to be told the contents changed.
    sAdapter.notifyDataSetChanged();
  }
}
