/*
 * Stores the running Application in a static field when it is created, so code without a Context
 * can reach it through getInstance.
 */
package com.garratra.onseimemo;

import android.app.Application;

/**
 * Keeps the running Application, so the activities' static context fields can reach it.
 */
public class MyApplication extends Application {
    private static MyApplication instance;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
