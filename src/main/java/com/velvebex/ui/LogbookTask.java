/*
 * Fetches logbook details through ApplicationHandler in the background, then hands control back
 * through a callback. A static fetching flag, raised in the constructor and lowered in
 * onPostExecute, lets the activity refuse a second load while one runs. A failure of the fetch is
 * kept in exception and may be shown as a dialog before the callback runs.
 */
package com.velvebex.ui;

import android.app.Dialog;
import android.content.DialogInterface;

import com.velvebex.apphandler.ApplicationHandler;
import com.velvebex.apphandler.Plant;
import com.velvebex.utilities.AppConstants;
import com.velvebex.utilities.AppException;

import java.util.List;

public class LogbookTask extends BaseAsyncTask {

    private ApplicationHandler appHandler;
    private final Runnable finishedHandler;
    private AppException exception = null;
    private static boolean fetching = false;

    LogbookTask(ApplicationHandler appHandler, Runnable finishedHandler) {
        super(appHandler);
        LogbookTask.setFetching(true);
        this.appHandler = appHandler;
        this.finishedHandler = finishedHandler;
    }

    @Override
    protected Long doInBackground(String... params) {
        super.doInBackground(params);
        try {
            // Skips the fetch when the base step already recorded an error in appException.
            if (appException == null) {
                appHandler.getLogbookDetails();
            }
        } catch (AppException e) {
            exception = e;
        }

        return null;
    }

    @Override
    protected void onPostExecute(Long result) {
        super.onPostExecute(result);

        List<Plant> plantList = appHandler.getList();
        // A dialog appears only when the fetch failed, the base step did not, and the plant list
        // is non-empty with PlantListActivity alive or holds exactly one plant; one plant with
        // that activity destroyed still shows it, no plants never does.
        if (((plantList != null && !plantList.isEmpty() && !PlantListActivity.isActivityDestroyed()) || (plantList != null && plantList.size() == 1)) && appException == null && exception != null) {
            if (appHandler.getCurrentActivity() != null) {
                Dialog dialogException = appHandler.handleException(exception);
                dialogException.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        LogbookTask.setFetching(false);
                        // An authentication failure sets the one-hour inactivity state on
                        // ApplicationHandler once the dialog is dismissed.
                        if (exception.getErrorCode().equals(AppConstants.SP_REQRES_ERR_CODE_AUTHENTICATION_ERROR)) {
                            ApplicationHandler.setOneHourInactive(true);
                        }
                    }
                });
            }
        }

        // Cleared before the callback whether or not a dialog is shown, so the callback sees no
        // fetch running.
        LogbookTask.setFetching(false);
        if (finishedHandler != null) {
            finishedHandler.run();
        }
    }

    public static boolean isFetching() {
        return fetching;
    }

    public static void setFetching(boolean status) {
        fetching = status;
    }
}
