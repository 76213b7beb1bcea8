/*
 * Login screen: checks the typed username and password, or takes the fixed demo credentials,
 * stores them on the User singleton and starts a LoginTask. While a login runs, the static
 * loginProgressRunning flag and setLoginProgress lock both buttons and both fields and make back
 * presses do nothing. LoginTask reaches the screen through the static getInstance to unlock it
 * after an error dialog, and onStart reconciles the lock with LoginTask.isFetching when the screen
 * returns.
 */
package com.velvebex.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velvebex.apphandler.ApplicationHandler;
import com.velvebex.apphandler.User;
import com.velvebex.branding.AppearanceManager;
import com.velvebex.utilities.AppConstants;
import com.velvebex.utilities.CommonHelper;
import com.velvebex.utilities.CommonSettings;

import de.telnevio.ui.AppEOLHelper;

import java.util.regex.Pattern;

public class LoginActivity extends Activity {

    private Button btnLogin = null;
    private Button btnDemoAccount = null;
    private ProgressBar progressbarLogin = null;
    private EditText editUsername = null;
    private EditText editPassword = null;
    private User user = User.getInstance();

    private ApplicationHandler appHandler;

    /**
     * Static, so a recreated screen sees a login that an earlier instance started.
     */
    private static boolean loginProgressRunning = false;

    private boolean isLoginProgress() {
        return loginProgressRunning;
    }

    /**
     * Sets the shared flag and enables or disables every input together; it touches the views, so
     * it may only run after onCreate has looked them up.
     */
    public synchronized void setLoginProgress(boolean loginProgress) {
        loginProgressRunning = loginProgress;
        btnDemoAccount.setClickable(!loginProgress);
        btnDemoAccount.setEnabled(!loginProgress);
        btnLogin.setClickable(!loginProgress);
        btnLogin.setEnabled(!loginProgress);
        editPassword.setClickable(!loginProgress);
        editPassword.setEnabled(!loginProgress);
        editUsername.setClickable(!loginProgress);
        editUsername.setEnabled(!loginProgress);
    }

    /**
     * Points at the most recently created instance; LoginTask uses it to unlock the form.
     */
    private static LoginActivity loginInstance;

    public static LoginActivity getInstance() {
        return loginInstance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loginInstance = this;
        appHandler = ApplicationHandler.getInstance();
        setContentView(R.layout.loginactivity);
        editUsername = (EditText) findViewById(R.id.etLoginUserName);
        editPassword = (EditText) findViewById(R.id.etLoginPassword);
        progressbarLogin = (ProgressBar) findViewById(R.id.progressBarLoginRotate);
        btnLogin = (Button) findViewById(R.id.btnPortalLogin);
        btnDemoAccount = (Button) findViewById(R.id.btnLoginDemoAccount);
        TextView appVersion = (TextView) findViewById(R.id.tvLoginAppVersion);

        // If the package lookup throws, the version label stays unset and setPortalUsageVisibility
        // is skipped here, though onResume runs it again.
        try {
            appVersion.setText(AppearanceManager.shared().getString(R.string.app_name) + " "
                    + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
            setPortalUsageVisibility();
        } catch (PackageManager.NameNotFoundException e) { }

        installButtonHandler();
        TextWatcher textWatcher = new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        };
        editPassword.addTextChangedListener(textWatcher);
        // A recreated screen takes over the lock of a login still running; onStart clears a
        // leftover one.
        setLoginProgress(isLoginProgress());

        adjustAppearance();
    }

    /**
     * INVALID_COLOR means there is no brand button color, so the layout's defaults stay; the
     * header text is built by inserting the brand app name into the description string.
     */
    void adjustAppearance() {
        AppearanceManager am = AppearanceManager.shared();

        am.applyButtonColor(this, R.id.btnLoginDemoAccount);
        int buttonColor = am.getButtonColor();
        if (buttonColor != AppearanceManager.INVALID_COLOR) {
            btnLogin.setBackgroundColor(buttonColor);
            btnDemoAccount.setBackgroundColor(buttonColor);
        }

        // Application name
        TextView loginHeaderText = findViewById(R.id.tvLoginTopTextView);
        String appName = am.getString(R.string.app_name);
        loginHeaderText.setText(String.format(getString(R.string.text_login_top_description), appName));

        // Toolbar color
        am.applyToolbarColor(this, R.id.topPanelLogin);
    }

    /**
     * Installing the event Handlers -
     */
    private void installButtonHandler() {
        this.btnLogin.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The guard stops a second LoginTask while one is running.
                if (!isLoginProgress()) {
                    String username = editUsername.getText().toString();
                    String password = editPassword.getText().toString();
                    if (validateUserNamePasswordAndShowAlert(username, password))
                        startLoginProcessWith(username, password);
                }
            }
        });
        btnDemoAccount.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!isLoginProgress())
                    startLoginProcessWith(AppConstants.DEMO_USERNAME, AppConstants.DEMO_PASSWORD);

            }
        });
    }

    /**
     * Credentials go onto User before the task starts because the task's login call takes no
     * arguments; the form is locked and the keyboard hidden before the task runs.
     */
    private void startLoginProcessWith(String userName, String pwd) {
        user.setUsername(userName);
        user.setPassword(pwd);
        showBusySpinner();
        setLoginProgress(true);
        CommonHelper.hideKeyboard(LoginActivity.this);
        processLogin();
    }

    private void processLogin() {
        new LoginTask(appHandler, false).execute();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Releasing Enter submits like the login button; the event still reaches the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_ENTER && !isLoginProgress()) {
            String username = editUsername.getText().toString();
            String password = editPassword.getText().toString();
            if (validateUserNamePasswordAndShowAlert(username, password)) {
                startLoginProcessWith(username, password);
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    private void showBusySpinner() {
        progressbarLogin.setVisibility(View.VISIBLE);
    }

    public void hideProgressBar() {
        progressbarLogin.setVisibility(View.INVISIBLE);
    }

    /**
     * Returns true only for a username matching the email pattern plus a non-blank password. Both
     * blank returns false with no dialog; every other failure shows the invalid-login dialog, such
     * as a blank username with a password, or a valid address with a blank password.
     */
    private boolean validateUserNamePasswordAndShowAlert(String userName, String password) {

        if (CommonHelper.isBlankOrNull(userName) && CommonHelper.isBlankOrNull(password)) {
            return false;
        }

        if (CommonHelper.isBlankOrNull(userName) && !CommonHelper.isBlankOrNull(password)) {
            Dialog invalidLoginDialog = new CustomDialog(this, R.string.app_name, R.string.text_popup_invalid_login);
            invalidLoginDialog.show();
            return false;
        }

        Pattern emailPattern = Pattern.compile(".+@.+\\.[a-z]+");
        boolean isEmail = emailPattern.matcher(userName).matches();

        if (isEmail && !CommonHelper.isBlankOrNull(password)) {
            return true;
        } else {
            AppearanceManager.shared().getString(R.string.app_name);
            Dialog invalidLoginDialog = new CustomDialog(this, R.string.app_name, R.string.text_popup_invalid_login);
            invalidLoginDialog.show();
        }

        return false;
    }

    protected void onStart() {
        super.onStart();
        appHandler.setForegroundActivityContext(this);
        appHandler.setCurrentActivity(this);
        // setLoginProgress below may disable it again.
        btnLogin.setEnabled(true);
        AppEOLHelper.showEnergyAppPromotionDialog(this, null, false);

        // With no login task running, any lock is a leftover and is cleared; with a task running
        // and the lock set, the spinner is shown again.
        if (!LoginTask.isFetching()) {
            setLoginProgress(false);
            hideProgressBar();
        } else if (isLoginProgress()) {
            showBusySpinner();
        }
    }

    @Override
    public void onBackPressed() {
        // Back presses are ignored while a login is in progress.
        if (!isLoginProgress())
            super.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
        setPortalUsageVisibility();
    }

    public void setPortalUsageVisibility() {
        TextView tv = findViewById(R.id.tvPortalUsage);

        // INVISIBLE keeps the note's space in the layout when the portal is not used.
        if (CommonSettings.getInstance().useVerificationPortal())
            tv.setVisibility(View.VISIBLE);
        else
            tv.setVisibility(View.INVISIBLE);
    }
}
