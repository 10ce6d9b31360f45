/*
 * Holds the running Application in a static field for getInstance, set when Android calls
 * onCreate; trackScreenView only writes a line to the Android log.
 */
package com.garvofen.shela;

import android.app.Application;
import android.util.Log;

/**
 * The application; screen views are recorded in the log.
 */
public class MyApplication extends Application {

    private static MyApplication mInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    public static synchronized MyApplication getInstance() {
        return mInstance;
    }

    public void trackScreenView(String screenName) {
        Log.i("MyApplication", "screen view:" + screenName);
    }
}
