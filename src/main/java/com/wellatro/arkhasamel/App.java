/*
 * Keeps the application context and one PrefManger in static fields, both set in onCreate, so
 * other code can reach them without holding a Context of its own.
 */
package com.wellatro.arkhasamel;

import android.app.Application;
import android.content.Context;

import com.wellatro.arkhasamel.locadDb.PrefManger;

public class App extends Application {

    private static Context mContext;
    private static PrefManger prefManger;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        // The context is set on the line above first because the PrefManger is built from it.
        // Before onCreate runs, getPrefManger returns null.
        prefManger = new PrefManger(App.getContext());
    }

    // get app context
    public static Context getContext() {
        return mContext;
    }

    public static PrefManger getPrefManger() { return prefManger; }

    public static String getLanguage() { return prefManger.getSettingLanguage(); }

}
