package com.velvebex.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.velvebex.apphandler.ApplicationHandler;
import com.velvebex.utilities.AppException;

/**
 * Base class for AsycnTask which includes a set of main methods together
 * 
 */
public class BaseAsyncTask extends AsyncTask<String, Integer, Long> {

    private ApplicationHandler appHandler = null;
    private ProgressDialog popUpDlg = null;
	protected AppException appException = null;

	/**
	 * Constructor of BaseAsyncTask.
	 * @param appHandler
	 */
	BaseAsyncTask(ApplicationHandler appHandler) {
        this.appHandler = appHandler;
    }

	/**
	 * Does the one hour inactive used re-Login operation.
	 */
	@Override
	protected Long doInBackground(String... params) {
		// Re-login runs only when the inactive flag is set. Otherwise appException stays null, so
		// onPostExecute still clears the flag and restarts the timer.
		if(appHandler.isOneHourInactive()) {
			try {
				appHandler.login();
			}
			catch (AppException exp) {
				// The failure is kept rather than thrown, because this runs off the UI thread;
				// onPostExecute reports it on the UI thread.
				appException = exp;
			}
		}
		return null;
	}

	/**
	 * Shows the progress dialog.
	 */
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if(popUpDlg == null) {
			// The returned dialog may be null; the dismiss in onPostExecute is guarded for that.
			popUpDlg = appHandler.checkReLoginOnOneHourInactive();
		}
	}

	/**
	 * Dismiss the progress dialog.
	 */
	@Override
	protected void onPostExecute(Long result) {
		super.onPostExecute(result);

		if(popUpDlg != null) {
			popUpDlg.dismiss(); popUpDlg = null;
		}

		if(appException != null) {
			appHandler.handleException(appException).setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {}
			});
		} else {			
			ApplicationHandler.setOneHourInactive(false);
			// Logged in successfully. Start the one hour periodic timer again.
			appHandler.startOneHourInactiveTimer();
		}
	}
}
