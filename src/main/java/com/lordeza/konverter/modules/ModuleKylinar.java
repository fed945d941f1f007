/*
 * Converts kitchen quantities between grams and millilitres for a fixed list of ingredients, each
 * with its own millilitres-per-gram factor. The constructor stores the context, list view and
 * callback, then puts a spinner at the top of the list as a header that cannot be selected. Each
 * spinner row shows an ingredient name and its "1 gram = N millilitres" line. Picking a row stores
 * its position in ingrid and asks the callback to refresh its adapter. Both conversion methods
 * then read the factor from that row, and the first row is used until a row is picked.
 */
package com.lordeza.konverter.modules;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;

import com.lordeza.konverter.KonverterActivity;
import com.lordeza.konverter.R;
import com.lordeza.konverter.components.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ModuleKylinar {
    Context context;
    ListView lv;
    /**
     * Callback whose updateAdapter is called on every spinner selection, so the list can recompute
     * its values with the new factor.
     */
    KonverterActivity.InterfaceAdd im;

    /**
     * Index of the selected row in kylinar_ingrid. It equals the spinner position only because
     * every row has a non-null name, so the loop in initkylinarArr skips no row and adapter
     * positions line up with array rows.
     */
    int ingrid = 0;

    /**
     * Column indexes into each row: column 0 holds the name resource id as a decimal string, and
     * column 1 holds the millilitres-per-gram factor.
     */
    final int kylinar_name=0;
    final int kylinar_1grVmillilitr=1;
    /**
     * Each name is an int resource id stored as text by String.valueOf and parsed back with
     * Integer.parseInt when the rows are built. Factors also stay strings and are parsed again on
     * every conversion, so each must be a valid double.
     */
    String kylinar_ingrid[][] = {
            {String.valueOf(R.string.arahisdrobleni), "1.4705882"},
            {String.valueOf(R.string.baziliksyhoi), "9.0909091"},
            {String.valueOf(R.string.bananrasterte), "1.0309278"},
            {String.valueOf(R.string.biskvitnaysmes), "1.8181818"},
            {String.valueOf(R.string.bobsyhie), "1.1764706"},
            {String.valueOf(R.string.voda), "1"},
            {String.valueOf(R.string.gorohsroi), "1.5625"},
            {String.valueOf(R.string.gorchcaporoshok), "2.0408163"},
            {String.valueOf(R.string.greckieorehidroblene), "2.0408163"},
            {String.valueOf(R.string.grechnevaykrypa), "1.3888889"},
            {String.valueOf(R.string.izum), "1.5625"},
            {String.valueOf(R.string.kedrovioreh), "1.8867925"},
            {String.valueOf(R.string.koricamolotay), "1.9607843"},
            {String.valueOf(R.string.kofemoloti), "2.6315789"},
            {String.valueOf(R.string.koferastvorimi), "4.3478261"},
            {String.valueOf(R.string.lykizmelchenni), "1.1764706"},
            {String.valueOf(R.string.maionez), "1.0752688"},
            {String.valueOf(R.string.mak), "1.754386"},
            {String.valueOf(R.string.mannaykrypa), "1.3513514"},
            {String.valueOf(R.string.margarinrastoplenni), "1.1235955"},
            {String.valueOf(R.string.masloslivochnoe), "1.0309278"},
            {String.valueOf(R.string.masloolivkovoe), "1.0989011"},
            {String.valueOf(R.string.maslorastitelnoe), "1.1235955"},
            {String.valueOf(R.string.med), "0.69444444"},
            {String.valueOf(R.string.moloko), "0.97087379"},
            {String.valueOf(R.string.molokosgyshenoe), "1.0752688"},
            {String.valueOf(R.string.molokosyhoe), "2.0408163"},
            {String.valueOf(R.string.mykakykyryznay), "1.5625"},
            {String.valueOf(R.string.mykadlyvpechki), "2.6315789"},
            {String.valueOf(R.string.mykapshenichnay), "1.8181818"},
            {String.valueOf(R.string.mykarjanay), "2.6315789"},
            {String.valueOf(R.string.mykarisovay), "1.5625"},
            {String.valueOf(R.string.ovsynehlopy), "2.9411765"},
            {String.valueOf(R.string.pereckrasni), "2.0408163"},
            {String.valueOf(R.string.perecchillirybleni), "1.3888889"},
            {String.valueOf(R.string.petryshkasvejay), "5.8823529"},
            {String.valueOf(R.string.rissvarenninapary), "1.4705882"},
            {String.valueOf(R.string.rissroi), "1.1235955"},
            {String.valueOf(R.string.saharpesok), "1.2345679"},
            {String.valueOf(R.string.saharnaypydra), "1.8181818"},
            {String.valueOf(R.string.smetana), "1.9607843"},
            {String.valueOf(R.string.smorodina), "1.5625"},
            {String.valueOf(R.string.sodapishevay), "1.1494253"},
            {String.valueOf(R.string.sol), "0.98039216"},
            {String.valueOf(R.string.chai), "3.125"},
            {String.valueOf(R.string.chesnokizmelchenni), "1.5625"},
            {String.valueOf(R.string.shokoladjidkii), "0.98039216"},
            {String.valueOf(R.string.shokoladkysochkami), "1.3157895"},
            {String.valueOf(R.string.yblokisyshene), "2.6315789"},
            {String.valueOf(R.string.yicavzbite), "1.0309278"},

    };

    public ModuleKylinar(Context context, ListView lv,KonverterActivity.InterfaceAdd im) {
        this.context = context;
        this.lv = lv;
        this.im = im;

        // Needs context and lv to be assigned first, because it builds the spinner with the context
        // and adds it to the list.
        initkylinarArr();
    }

    public void initkylinarArr() {
        Spinner spinner1 = new Spinner(this.context);

        // Alpha 00 makes the spinner background fully transparent.
        spinner1.setBackgroundColor(Color.parseColor("#00000000"));

        spinner1.setPadding(0, 0, 0, 0);
        ArrayList<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
        Map<String, Object> m;

        // Builds one map per ingredient, keeping array order. For water (factor "1") the subtitle
        // reads "1 <gram> = 1 <millilitre>", with the unit words taken from string resources.
        for (int i = 0; i < kylinar_ingrid.length; i++) {
            if (kylinar_ingrid[i][0] != null) {
                m = new HashMap<String, Object>();
                m.put("names", context.getText(Integer.parseInt(kylinar_ingrid[i][0])));
                m.put("value", "1 " + context.getText(R.string.kylinar_gramm) + " = " + kylinar_ingrid[i][1] + " " + context.getText(R.string.kylinar_mlitr));
                data.add(m);
            }
        }

        String[] from = {"names", "value"};
        // Binds the "names" key to spinner_text and the "value" key to spinner_subtext in the
        // two-line row layout.
        SimpleAdapter sAdapter = new SimpleAdapter(context, data, R.layout.adapter_twoline, from, new int[]{R.id.spinner_text,R.id.spinner_subtext});
        spinner1.setAdapter(sAdapter);
        spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stored before updateAdapter runs, so the refresh already converts with the new
                // ingredient's factor.
                ingrid = position;
                im.updateAdapter();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        // The header is not selectable, and no data object is attached to it. Each call to
        // initkylinarArr adds one more spinner header to the list.
        lv.addHeaderView(spinner1,null,false);
    }

    /**
     * Returns the input divided by the factor (millilitres per gram), so water (factor 1) maps 250
     * to 250 and 100 ml of honey (factor 0.69444444) give 144 g. Spaces are stripped first. An
     * empty or non-numeric input throws NumberFormatException.
     */
    public String mililitr_to_gramm(String mililitr){
        /**Перевод мл в гр**/
        mililitr = mililitr.replaceAll(" ", "");
        // The quotient goes to Utils.roundFormat with 30 as its second argument, and that call
        // produces the returned text.
        return Utils.roundFormat(Double.parseDouble(mililitr)/Double.parseDouble(kylinar_ingrid[ingrid][kylinar_1grVmillilitr]),30);
    }

    public String gramm_to_mililitr(String gramm){
        /**Перевод гр в мл**/
        gramm = gramm.replaceAll(" ", "");
        // Multiplies by the factor, "1 gram = factor millilitres": with factor 0.69444444 (honey)
        // an input of 100 gives about 69.4.
        return Utils.roundFormat(Double.parseDouble(gramm)*Double.parseDouble(kylinar_ingrid[ingrid][kylinar_1grVmillilitr]),30);
    }
}
