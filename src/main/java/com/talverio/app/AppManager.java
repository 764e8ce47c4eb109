package com.talverio.app;

import android.app.Application;

/**
 * Keeps the running Application, handed over by AppApplication at start.
 */
public class AppManager {
    private static AppManager instance;
    private Application application;

    public static synchronized AppManager getInstance() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    public void init(Application application) {
        this.application = application;
    }
}
