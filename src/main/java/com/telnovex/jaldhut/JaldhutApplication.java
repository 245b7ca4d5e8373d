package com.telnovex.jaldhut;

import android.app.Application;

import com.tumblr.remember.Remember;

/**
 * Sets up Remember, which every screen reads its preferences from, before any of them starts.
 */
public class JaldhutApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Remember.init(getApplicationContext(), "com.telnovex.jaldhut");
    }
}
