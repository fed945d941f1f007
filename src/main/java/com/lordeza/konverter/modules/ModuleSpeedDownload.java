/*
 * Computes the third of file size, download speed and download time from the two fields the user
 * picked most recently, inside a host activity's layout. The constructor reads the rounding
 * setting, sets the keyboard keys, hides four host views, loads theme drawables and creates the
 * three value holders, then inflates the layout and wires listeners. Selecting a field pushes it
 * into a two-slot history, and the public editing methods change the selected field's text around
 * a cursor kept as a distance from the text's end. Each text edit or unit change runs
 * convertalltomin, which converts to base units, fills in the missing field and redraws through
 * refreshControls.
 */
package com.lordeza.konverter.modules;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Layout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.Spinner;

import com.lordeza.konverter.KonverterActivity;
import com.lordeza.konverter.R;
import com.lordeza.konverter.database.DbSetting;
import com.lordeza.konverter.myobject.EdenicaSmall;
import com.lordeza.konverter.components.Calc3;
import com.lordeza.konverter.components.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ModuleSpeedDownload {

    /**
     * Digits kept when a computed result is formatted; the stored "round" setting replaces this
     * default in the constructor.
     */
    int round = 5;
    Context context;
    LinearLayout main;
    /**
     * Two-slot selection history: slot 1 holds the newest field id (0 size, 1 speed, 2 time) and
     * slot 0 the one before it, with -1 meaning empty. The pair decides which field
     * convertalltomin computes.
     */
    int[] lastUsedEdit = null;
    Button[] editArray = null;
    DbSetting dbSetting;
    KonverterActivity.InterfaceAdapterCalc interfaceAT = null;
    /**
     * Index into edenica of the field being edited, or -1 while none is selected; the editing
     * methods do nothing until it is set.
     */
    int selectEdenicaID = -1;

    /**
     * Cursor position counted in characters from the end of the selected text, so 0 means after
     * the last character and inserting text does not shift it.
     */
    int offset = 0;
    Drawable editField = null;
    Drawable editFieldActive = null;
    Drawable lightCyrcle = null;
    Drawable lightCyrcleActive = null;
    /**
     * Text of the three fields, indexed like lastUsedEdit: 0 size, 1 speed, 2 time.
     */
    EdenicaSmall[] edenica = null;

    public ModuleSpeedDownload(Context context, LinearLayout main, DbSetting dbSetting, KonverterActivity.InterfaceAdapterCalc interfaceAT)
    {
        this.main = main;
        this.context = context;
        this.dbSetting = dbSetting;
        this.interfaceAT = interfaceAT;
        // Both history slots start at -1, so no field is computed until two different fields have
        // been picked.
        round = this.dbSetting.getSetting("round", round);
        // Restricts input to digits and a decimal point.
        interfaceAT.setNewKeyboard("0|1|2|3|4|5|6|7|8|9|.");
        ((Activity) context).findViewById(R.id.konverter_sort).setVisibility(View.GONE);
        ((Activity) context).findViewById(R.id.konverter_visible).setVisibility(View.GONE);
        ((Activity) context).findViewById(R.id.konverter_sokrash).setVisibility(View.GONE);
        ((Activity) context).findViewById(R.id.konverter_createnewis).setVisibility(View.GONE);
        // Each TypedArray is recycled right after its drawables are read.
        TypedArray array_draw = this.context.obtainStyledAttributes(new int[] {R.attr.imgEditField,R.attr.imgEditFieldActive});
        editField = array_draw.getDrawable(0);
        editFieldActive = array_draw.getDrawable(1);
        array_draw.recycle();
        TypedArray array_draw2 = this.context.obtainStyledAttributes(new int[] {R.attr.imgLight,R.attr.imgLightSelecter});
        lightCyrcle = array_draw2.getDrawable(0);
        lightCyrcleActive = array_draw2.getDrawable(1);
        array_draw2.recycle();
        edenica = new EdenicaSmall[3];
        edenica[0] = new EdenicaSmall();
        edenica[0].id = 0;
        edenica[0].name = "Размер загружаемого файла";
        edenica[0].answer = "";
        edenica[1] = new EdenicaSmall();
        edenica[1].id = 1;
        edenica[1].name = "Скорость загрузки";
        edenica[1].answer = "";
        edenica[2] = new EdenicaSmall();
        edenica[2].id = 2;
        edenica[2].name = "Время загрузки";
        edenica[2].answer = "";
        lastUsedEdit = new int[2];
        lastUsedEdit[0] = -1;
        lastUsedEdit[1] = -1;
        LoadSpeedDownloadEvents();
    }

    public void LoadSpeedDownloadEvents()
    {
        // The layout is added to main before any findViewById call on the activity, because those
        // lookups only find views already attached to its hierarchy.
        LayoutInflater ltInflater = LayoutInflater.from(context);
        View childLayout = ltInflater.inflate(R.layout.module_speeddownload, null, false);
        main.addView(childLayout);
        // Maps each indicator image to its field id; any other view id leaves -1, which
        // setLastEdit ignores.
        View.OnClickListener images = new View.OnClickListener() {
            public void onClick(View v) {
                int id = -1;
                switch (v.getId()) {
                    case R.id.img_razmer:
                        id = 0;
                        break;
                    case R.id.img_speed:
                        id = 1;
                        break;
                    case R.id.img_times:
                        id = 2;
                        break;
                }
                setLastEdit(id);
            }
        };
        ((ImageView) ((Activity) context).findViewById(R.id.img_razmer)).setOnClickListener(images);
        ((ImageView) ((Activity) context).findViewById(R.id.img_speed)).setOnClickListener(images);
        ((ImageView) ((Activity) context).findViewById(R.id.img_times)).setOnClickListener(images);
        // Changing any unit recomputes straight away, so the derived field always matches the
        // chosen units.
        AdapterView.OnItemSelectedListener spinners = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                convertalltomin();
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        };
        String[] sd_razmer = new String[]{context.getText(R.string.bayt).toString(), context.getText(R.string.kilobayt).toString(), context.getText(R.string.megabyte).toString(), context.getText(R.string.gigabyte).toString(), context.getText(R.string.terabyte).toString(), context.getText(R.string.petabyte).toString(), context.getText(R.string.ekzabyte).toString()};
        ArrayList<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
        // Null labels are skipped, and the spinner position becomes the index into the factor
        // tables of convertalltomin, so each list's order must match its table.
        for (int i=0;i<sd_razmer.length;i++) if(sd_razmer[i]!=null){
            Map<String, Object> m = new HashMap<String, Object>();
            m.put("name", sd_razmer[i]);
            data.add(m);
        }
        String[] from = { "name" };
        int[] to = { R.id.spinner_text };
        SimpleAdapter sAdapter = new SimpleAdapter(context, data, R.layout.adapter_simple2, from, to);
        ((Spinner)((Activity) context).findViewById(R.id.spinner_razmer)).setAdapter(sAdapter);
        ((Spinner)((Activity) context).findViewById(R.id.spinner_razmer)).setOnItemSelectedListener(spinners);
        String[] sd_speed = new String[]{context.getText(R.string.stf_bps).toString(), context.getText(R.string.stf_kbps).toString(), context.getText(R.string.stf_Mbps).toString(), context.getText(R.string.stf_Gbps).toString(), context.getText(R.string.stf_Tbps).toString(), context.getText(R.string.stf_Bs).toString(), context.getText(R.string.stf_KBs).toString(), context.getText(R.string.stf_MBs).toString(), context.getText(R.string.stf_GBs).toString(), context.getText(R.string.stf_TBs).toString()};
        data = new ArrayList<Map<String, Object>>();
        for (int i=0;i<sd_speed.length;i++) if(sd_speed[i]!=null){
            Map<String, Object> m = new HashMap<String, Object>();
            m.put("name", sd_speed[i]);
            data.add(m);
        }
        String[] from1 = { "name" };
        int[] to1 = { R.id.spinner_text };
        SimpleAdapter sAdapter1 = new SimpleAdapter(context, data, R.layout.adapter_simple2, from1, to1);
        ((Spinner)((Activity) context).findViewById(R.id.spinner_speed)).setAdapter(sAdapter1);
        ((Spinner)((Activity) context).findViewById(R.id.spinner_speed)).setOnItemSelectedListener(spinners);
        String[] sd_times = new String[]{context.getText(R.string.sec).toString(),context.getText(R.string.min).toString(),context.getText(R.string.hour).toString(),context.getText(R.string.dn).toString(),context.getText(R.string.ned).toString()};
        data = new ArrayList<Map<String, Object>>();
        for (int i=0;i<sd_times.length;i++) if(sd_times[i]!=null){
            Map<String, Object> m = new HashMap<String, Object>();
            m.put("name", sd_times[i]);
            data.add(m);
        }
        String[] from2 = { "name" };
        int[] to2 = { R.id.spinner_text };
        SimpleAdapter sAdapter2 = new SimpleAdapter(context, data, R.layout.adapter_simple2, from2, to2);
        ((Spinner)((Activity) context).findViewById(R.id.spinner_times)).setAdapter(sAdapter2);
        ((Spinner)((Activity) context).findViewById(R.id.spinner_times)).setOnItemSelectedListener(spinners);
        // Handles only ACTION_UP and consumes it; other actions return false. Tags are set in
        // refreshControls, so a field touched before that method first runs reaches the
        // type-mismatch branch.
        View.OnTouchListener ontouch = new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                boolean rez = false;
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (v.getTag() != null && v.getTag() instanceof Integer) {
                        int select = (Integer) v.getTag();
                        // The first tap on another field selects it, records it in the history and
                        // puts the cursor at the end; a tap on the already selected field moves
                        // the cursor.
                        if (select != selectEdenicaID) {
                            selectEdenicaID = (Integer) v.getTag();
                            setLastEdit(selectEdenicaID);
                            offset = 0;
                            refreshControls();
                        } else {
                            // move the cursor to the touched character
                            Layout layout = ((Button) v).getLayout();
                            int x = (int) event.getX();
                            int y = (int) event.getY();
                            if (layout != null) {
                                int line = layout.getLineForVertical(y);
                                int offset_ = layout.getOffsetForHorizontal(line, x);
                                // The layout gives the character index from the start of the text,
                                // but the cursor is stored as a distance from the end, so it is
                                // converted here.
                                // The shown text also holds the cursor mark, which is skipped
                                // when the tap lies right of it.
                                int markPos = edenica[selectEdenicaID].answer.length() - offset;
                                // Example: answer "12345" with offset 2 shows "123|45", so markPos
                                // is 3; a tap giving index 5 becomes 4, clickOffset is 5-4=1, and
                                // the cursor lands between 4 and 5.
                                if (offset_ > markPos) offset_--;
                                int clickOffset = edenica[selectEdenicaID].answer.length() - offset_;
                                // The field is redrawn only when the cursor actually moves.
                                if (offset != clickOffset) {
                                    offset = clickOffset;
                                    initCursor(((Button) v), edenica[selectEdenicaID].answer);
                                }
                            }
                        }
                    } else System.out.println("несовпадение типа.");
                    rez = true;
                }
                return rez;
            }
        };
        ((Button)((Activity) context).findViewById(R.id.edit_razmer)).setOnTouchListener(ontouch);
        ((Button)((Activity) context).findViewById(R.id.edit_speed)).setOnTouchListener(ontouch);
        ((Button)((Activity) context).findViewById(R.id.edit_times)).setOnTouchListener(ontouch);
    }

    /**
     * Redraws all three fields from the current state: first every light and background is reset,
     * then the up to two fields in the history get lit lights and the selected field gets the
     * active background.
     */
    void refreshControls()
    {
        ImageView img_razmer = (ImageView)((Activity) context).findViewById(R.id.img_razmer);
        ImageView img_speed = (ImageView)((Activity) context).findViewById(R.id.img_speed);
        ImageView img_times = (ImageView)((Activity) context).findViewById(R.id.img_times);
        img_razmer.setImageDrawable(lightCyrcle);
        img_speed.setImageDrawable(lightCyrcle);
        img_times.setImageDrawable(lightCyrcle);
        for (int i = 0; i<lastUsedEdit.length;i++) if(lastUsedEdit[i]!=-1){
            if(lastUsedEdit[i]==0){
                img_razmer.setImageDrawable(lightCyrcleActive);
            }else if(lastUsedEdit[i]==1){
                img_speed.setImageDrawable(lightCyrcleActive);
            }else if(lastUsedEdit[i]==2){
                img_times.setImageDrawable(lightCyrcleActive);
            }
        }
        Button edit_razmer = (Button)((Activity) context).findViewById(R.id.edit_razmer);
        Button edit_speed = (Button)((Activity) context).findViewById(R.id.edit_speed);
        Button edit_times = (Button)((Activity) context).findViewById(R.id.edit_times);
        edit_razmer.setBackgroundDrawable(editField);
        edit_speed.setBackgroundDrawable(editField);
        edit_times.setBackgroundDrawable(editField);
        edit_razmer.setText(edenica[0].answer);
        edit_speed.setText(edenica[1].answer);
        edit_times.setText(edenica[2].answer);
        // These tags are what the touch listener reads to tell which field was touched.
        edit_razmer.setTag(0);
        edit_speed.setTag(1);
        edit_times.setTag(2);
        // The selected field's plain text, set above, is replaced by the version with the cursor
        // mark.
        if(selectEdenicaID==0){
            edit_razmer.setBackgroundDrawable(editFieldActive);
            initCursor(edit_razmer, edenica[0].answer);
        }
        if(selectEdenicaID==1){
            edit_speed.setBackgroundDrawable(editFieldActive);
            initCursor(edit_speed, edenica[1].answer);
        }
        if(selectEdenicaID==2){
            edit_times.setBackgroundDrawable(editFieldActive);
            initCursor(edit_times, edenica[2].answer);
        }
    }

    void setLastEdit(int id)
    {
        // Ignores -1 and a repeat of the newest id, so the history always holds two different
        // fields. Example: [-1,-1], pick 0 gives [-1,0], pick 1 gives [0,1], pick 1 again changes
        // nothing, pick 2 gives [1,2].
        if(id!=-1 && lastUsedEdit[1]!=id){
            lastUsedEdit[0] = lastUsedEdit[1];
            lastUsedEdit[1] = id;
            refreshControls();
        }
    }

    /**
     * Converts each field to base units (size in bytes, speed in bytes per second, time in
     * seconds), then computes whichever field is missing from the history pair and writes it back
     * in its selected unit. A field that does not parse stays 0.
     */
    void convertalltomin()
    {
        Calc3 cl = new Calc3();
        double _razmer = 0.00d;
        double _speed = 0.00d;
        double _times = 0.00d;
        Spinner spinner_razmer = (Spinner)((Activity) context).findViewById(R.id.spinner_razmer);
        Spinner spinner_speed = (Spinner)((Activity) context).findViewById(R.id.spinner_speed);
        Spinner spinner_times = (Spinner)((Activity) context).findViewById(R.id.spinner_times);
        // Factors for each size step; multiplying from the selected index down to 0 builds the
        // total, so index 2 gives 1024*1024*1 = 1048576 bytes per unit.
        int sd_razmer[] = new int[]{1,1024,1024,1024,1024,1024,1024};
        boolean isval = false;
        int i= 0;
        int j= 0;
        // Spaces are removed because computed answers are written back with spaces added by
        // Utils.setSpaceInStr.
        String razmer = (edenica[0].answer).replaceAll(" ", "");
        int numberspinner =  spinner_razmer.getSelectedItemPosition();
        if(cl.isDouble(razmer)){
            _razmer = Double.parseDouble(razmer);
            for (i = numberspinner; i>=0; i--){
                _razmer = _razmer*sd_razmer[i];
            }
        }
        // Indices 0-4 are bit units with steps of 1000 and indices 5-9 are byte units with steps
        // of 1024. Index 5 has factor 1 so the byte loop can stop there.
        int sd_speed[] = new int[]{1,1000,1000,1000,1000,1,1024,1024,1024,1024};
        String speed = (edenica[1].answer).replaceAll(" ", "");
        int numberspinner2 =  spinner_speed.getSelectedItemPosition();
        if(cl.isDouble(speed)){
            _speed = Double.parseDouble(speed);
            if(numberspinner2>=5)
            { for (i = numberspinner2; i>=5; i--){
                _speed = _speed*sd_speed[i];
            }
            }else
            { for (i = numberspinner2; i>=0; i--){
                _speed = _speed*sd_speed[i];
            }
                // bits to bytes
                _speed = _speed/8;
            }
        }
        // Time steps in seconds; index 2 gives 60*60*1 = 3600 seconds per unit.
        int sd_times[] = new int[]{1,60,60,24,7};
        String times = (edenica[2].answer).replaceAll(" ", "");
        int numberspinner3 =  spinner_times.getSelectedItemPosition();
        if(cl.isDouble(times)){
            _times = Double.parseDouble(times);
            for (j = numberspinner3; j>=0; j--){
                _times = _times*sd_times[j];
            }
        }
        // Size and speed are the last two fields picked, so time is derived. A non-empty but
        // unparseable input counts as 0, and a zero speed makes Java double division give
        // Infinity, or NaN when size is also 0.
        if((lastUsedEdit[0]==0 && lastUsedEdit[1]==1) || (lastUsedEdit[1]==0 && lastUsedEdit[0]==1)){
            if(razmer.length()>0 && speed.length()>0){
                _times = _razmer/_speed;
                // Dividing by the factors from 0 up to the selected index reverses the
                // multiplication loop above; 7200 seconds with index 2 gives 7200/1/60/60 = 2.
                for (j = 0; j<=numberspinner3; j++){
                    _times = _times/sd_times[j];
                }
                // Only a result whose string form passes isDouble is rounded and spaced; otherwise
                // the raw string form is stored.
                isval = cl.isDouble(String.valueOf(_times));
                if(isval) edenica[2].answer = Utils.setSpaceInStr(Utils.roundFormat(_times, round)); else edenica[2].answer = String.valueOf(_times);
            }
        }
        if((lastUsedEdit[0]==0 && lastUsedEdit[1]==2) || (lastUsedEdit[1]==0 && lastUsedEdit[0]==2)){
            if(razmer.length()>0 && times.length()>0){
                _speed = _razmer/_times;
                // Reverses the speed conversion: byte units divide by factors 5 up to the index,
                // and bit units are first turned back from bytes into bits.
                if(numberspinner2>=5)
                { for (j = 5; j<=numberspinner2; j++){
                    _speed = _speed/sd_speed[j];
                }
                }else
                { // bytes to bits
                    _speed = _speed*8;
                    for (j = 0; j<=numberspinner2; j++){
                        _speed = _speed/sd_speed[j];
                    }
                }
                isval = cl.isDouble(String.valueOf(_speed));
                if(isval) edenica[1].answer = Utils.setSpaceInStr(Utils.roundFormat(_speed, round)); else edenica[1].answer = String.valueOf(_speed);
            }
        }
        // Speed and time are the last two fields picked, so size is speed times time, divided back
        // into the selected size unit.
        if((lastUsedEdit[0]==1 && lastUsedEdit[1]==2) || (lastUsedEdit[1]==1 && lastUsedEdit[0]==2)){
            if(speed.length()>0 && times.length()>0){
                _razmer = _speed*_times;
                for (j = 0; j<=numberspinner; j++){
                    _razmer = _razmer/sd_razmer[j];
                }
                isval = cl.isDouble(String.valueOf(_razmer));
                if(isval) edenica[0].answer = Utils.setSpaceInStr(Utils.roundFormat(_razmer, round)); else edenica[0].answer = String.valueOf(_razmer);
            }
        }
        // Redraws even when no field was derived, so the changed input and the cursor stay
        // visible.
        refreshControls();
    }

    /**
     * Shows the text with a blue bar at the cursor through Html.fromHtml. An offset larger than
     * the text is clamped first, for example after clear; with "123" and offset 1 it shows "12|3".
     */
    public void initCursor(Button edit, String text)
    {
        if(text.length()<offset) { offset = text.length(); }
        String textStart = text.substring(0, text.length() - offset);
        String textEnd = text.substring(text.length() - offset);
        String finalText = textStart + "<font color='#30BFFC'>|</font>" + textEnd;
        edit.setText(Html.fromHtml(finalText));
    }

    /**
     * Inserts at the cursor; since offset counts from the end, the cursor stays right after the
     * inserted text. The redraw shows the new text at once and convertalltomin then updates the
     * derived field.
     */
    public void addCurrent(String text)
    {
        if (selectEdenicaID >= 0) {
            EdenicaSmall ed = edenica[selectEdenicaID];
            // Clamps a cursor left too far by an earlier shorter text, so the substrings below
            // stay within range.
            if(ed.answer.length()<offset) { offset = ed.answer.length(); }
            String textStart = ed.answer.substring(0, ed.answer.length() - offset);
            String textEnd = ed.answer.substring(ed.answer.length() - offset);
            ed.answer = textStart + text + textEnd;
            refreshControls();
            convertalltomin();
        }
    }

    /**
     * Deletes the character just left of the cursor; example: "123" with offset 1 becomes "13".
     * With the cursor at the start there is nothing to delete.
     */
    public void dellCurrent()
    {
        if (selectEdenicaID >= 0) {
            EdenicaSmall ed = edenica[selectEdenicaID];
            if (ed.answer.length()>offset ) {
                String textStart = ed.answer.substring(0, ed.answer.length() - offset - 1);
                String textEnd = ed.answer.substring(ed.answer.length() - offset);
                ed.answer = textStart + textEnd;
                refreshControls();
                convertalltomin();
            } else {
                System.out.println("курсор в начале текста ...");
            }
        }
    }

    /**
     * Empties all three fields but keeps the history, the selection and the offset, and runs no
     * conversion; initCursor clamps the offset on the next redraw.
     */
    public void clear(){
        edenica[0].answer = "";
        edenica[1].answer = "";
        edenica[2].answer = "";
        refreshControls();
    }

    /**
     * Moves the cursor one character left, stopping at the start of the text.
     */
    public void cursorLeft()
    {
        if (selectEdenicaID>=0) {
            EdenicaSmall ed = edenica[selectEdenicaID];
            if (ed.answer.length()>offset) {
                offset++;
                refreshControls();
            }
        }
    }

    /**
     * Moves the cursor one character right, stopping at the end of the text (offset 0).
     */
    public void cursorRight()
    {
        if (selectEdenicaID>=0 && offset>0) {
            offset--;
            refreshControls();
        }
    }



}
