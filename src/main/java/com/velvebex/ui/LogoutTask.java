/*
 * Calls ApplicationHandler.logout in the background, then on completion wipes all stored
 * preferences, finishes a PlantLoginActivity in the foreground, clears plant and graph data,
 * reports true to endHandler and opens the login screen. An AppException from logout is dropped,
 * so this cleanup runs whether the call succeeded or not.
 */
package com.velvebex.ui;

import android.content.Context;
import android.content.Intent;

import com.velvebex.apphandler.ApplicationHandler;
import com.velvebex.apphandler.Consumer;
import com.velvebex.utilities.AppException;
import com.velvebex.utilities.CommonSettings;

public class LogoutTask extends BaseAsyncTask {

    private ApplicationHandler appHandler;
    private Consumer<Boolean> endHandler = null;
    private static boolean fetching = false;

    public LogoutTask(ApplicationHandler appHandler, Consumer<Boolean> endHandler) {
        super(appHandler);
        LogoutTask.setFetching(true);
        this.appHandler = appHandler;
        this.endHandler = endHandler;
    }

    public static boolean isFetching() {
        return fetching;
    }

    public static void setFetching(boolean status) {
        fetching = status;
    }

    @Override
    protected Long doInBackground(String... params) {
        super.doInBackground(params);
        try {
            // Skipped when the base step already recorded an error.
            if (appException == null) {
                appHandler.logout();
            }
        } catch (AppException e) {
        }
        return 0L;
    }

    @Override
    protected void onPostExecute(Long result) {
        super.onPostExecute(result);

        // Captured before any cleanup, as the foreground activity may be finished below.
        Context foregroundContext = appHandler.getForegroundActivityContext();

        CommonSettings.getInstance().removeAllPreferences();

        if (foregroundContext instanceof PlantLoginActivity)
            ((PlantLoginActivity) foregroundContext).finish();

        appHandler.clearPlantData();
        appHandler.clearGraphData();

        if (endHandler != null) {
            // endHandler is told true even when logout failed.
            endHandler.accept(true);
        }
        foregroundContext.startActivity(new Intent(appHandler.getForegroundActivityContext(), LoginActivity.class));
        setFetching(false);
    }
}
