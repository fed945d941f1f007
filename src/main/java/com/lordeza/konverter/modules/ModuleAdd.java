package com.lordeza.konverter.modules;

import android.content.Context;

public class ModuleAdd {

    /**
     * Holds the Context passed to the constructor; public and not final, so callers can replace
     * it.
     */
    public Context cnt;

    public ModuleAdd(Context context) {
        cnt = context;
    }
}
