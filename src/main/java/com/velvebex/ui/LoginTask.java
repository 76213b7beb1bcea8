/*
 * Runs ApplicationHandler.login on a background thread and keeps any AppException for
 * onPostExecute, which runs on the main thread. A relogin task does nothing afterward. Otherwise
 * an error shows a dialog whose dismissal unlocks LoginActivity or, from StartActivity, opens the
 * login screen, then clears user data and the static fetching flag; a success with a user
 * identifier starts the inactivity timer and a PlantListTask, and a success without one sends the
 * user to the login screen.
 */
package com.velvebex.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;

import com.velvebex.apphandler.ApplicationHandler;
import com.velvebex.apphandler.User;
import com.velvebex.utilities.AppConstants;
import com.velvebex.utilities.AppException;
import com.velvebex.utilities.CommonHelper;
import com.velvebex.utilities.CommonSettings;

public class LoginTask extends AsyncTask<String, Integer, Long> {
    private ApplicationHandler appHandler;
    private AppException appException;
    private boolean isRelogin = false;
    private User user = User.getInstance();
    private static boolean fetching = false;

    public LoginTask(ApplicationHandler appHandler, boolean isRelogin) {
        // Raised at construction, so isFetching is already true before execute runs.
        setFetching(true);
        this.isRelogin = isRelogin;
        this.appHandler = appHandler;
    }

    public static boolean isFetching() {
        return fetching;
    }

    public static void setFetching(boolean status) {
        fetching = status;
    }

    @Override
    protected Long doInBackground(String... params) {
        try {
            appHandler.login();
        } catch (AppException e) {
            appException = e;
        }
        return 0L;
    }

    @Override
    protected void onPostExecute(Long result) {
        super.onPostExecute(result);

        if (!isRelogin) {
            // The activity type is decided by whether the current activity's full class name
            // contains the simple name of LoginActivity or StartActivity.
            String currentActivityName = appHandler.getCurrentActivity().getClass().getName();

            if (appException != null) {
                // contains, not equals, so any error code that includes the authentication code
                // counts; only those hide the spinner before the dialog.
                if (appException.getErrorCode().contains(AppConstants.SP_REQRES_ERR_CODE_AUTHENTICATION_ERROR)) {
                    if (currentActivityName.contains(LoginActivity.class.getSimpleName()))
                        ((LoginActivity) appHandler.getCurrentActivity()).hideProgressBar();
                    else if (currentActivityName.contains(StartActivity.class.getSimpleName()))
                        ((StartActivity) appHandler.getCurrentActivity()).hideProgressBar();
                }

                Dialog exceptionDialog = appHandler.handleException(appException);
                exceptionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (currentActivityName.contains(LoginActivity.class.getSimpleName()))
                            LoginActivity.getInstance().setLoginProgress(false);
                        else if (currentActivityName.contains(StartActivity.class.getSimpleName())) {
                            Intent intLogin = new Intent(appHandler.getForegroundActivityContext(), LoginActivity.class);
                            appHandler.getCurrentActivity().startActivity(intLogin);
                            ((StartActivity) appHandler.getCurrentActivity()).finish();
                        }

                        // User data and the fetching flag are cleared only on dismissal, so a
                        // login still counts as running while the dialog is open.
                        user.clearUserData();
                        setFetching(false);
                    }
                });
            } else {
                // A non-blank identifier is taken as a successful login.
                if (!CommonHelper.isBlankOrNull(user.getIdentifier())) {
                    appHandler.startOneHourInactiveTimer();

                    // Preferences are saved and the first-time flag cleared only for non-demo
                    // accounts.
                    if (!user.isUserIsDemoAccount()) {
                        user.updateUserPreferences();
                        CommonSettings.getInstance().setFirstTimeUser(false);
                    }

                    new PlantListTask(appHandler, false).execute();
                } else {
                    // Without an identifier the user is sent to the login screen unless already on
                    // it.
                    if (!currentActivityName.contains(LoginActivity.class.getSimpleName())) {
                        Intent intLogin = new Intent(appHandler.getForegroundActivityContext(), LoginActivity.class);
                        appHandler.getForegroundActivityContext().startActivity(intLogin);
                    }
                    setFetching(false);
                }
            }
        }
    }
}
