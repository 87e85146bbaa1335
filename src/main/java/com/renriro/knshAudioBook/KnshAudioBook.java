package com.renriro.knshAudioBook;

import android.app.Application;
import android.content.Context;

import com.kongzue.dialogx.DialogX;

/**
 * The application: keeps the application context for the classes that have no other, and sets up
 * DialogX once for the input dialogs.
 */
public class KnshAudioBook extends Application {
    private static Context context;

    /**
     * Null until onCreate runs; afterwards always the application context, which outlives every
     * activity.
     */
    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        DialogX.init(this);
    }
}
