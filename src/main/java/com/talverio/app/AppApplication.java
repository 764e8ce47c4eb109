/*
 * Records the running Application in a static field on creation, then hands it to NetInit and
 * AppManager initialization, in order.
 */
package com.talverio.app;

import android.app.Application;

import com.talverio.net.NetInit;

/**
 * application初始化
 */
public class AppApplication extends Application {

    private static AppApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        NetInit.init(this);
        AppManager.getInstance().init(this);
    }
}
