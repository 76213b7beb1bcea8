package com.velvebex.ui;

import android.app.Application;

import com.velvebex.apphandler.ApplicationHandler;
import com.velvebex.apphandler.User;
import com.velvebex.utilities.CommonSettings;

/**
 * Application.onCreate runs before any activity, so these singletons are set up before UI code
 * reads them through getAppHandler and getAppUser.
 */
public class VelveBexApplication extends Application {

    private ApplicationHandler appHandler;
    private User user;

    @Override
    public void onCreate() {
        super.onCreate();

        // initialize singleton common settings class with Context object.
        CommonSettings.getInstance().initialize(this);

        // application holds the ApplicationHandler singleton
        appHandler = ApplicationHandler.getInstance();

        // set current application context
        appHandler.setAppContext(this);

        user = User.getInstance();
    }

    public ApplicationHandler getAppHandler() {
        return appHandler;
    }

    public User getAppUser() {
        return user;
    }
}
