package com.velvebex.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.velvebex.apphandler.ApplicationHandler;
import com.velvebex.apphandler.Plant;
import com.velvebex.jni.ComStack;

import de.telnevio.ui.AppEOLHelper;

/**
 * Class implements the configuration screen.
 * 
 */
public class ConfigurationActivity extends Activity {

    private ApplicationHandler appHandler = null;
	private String plantPassword = null;
    /**
     * Never set to false in this class, so the save button stays visible.
     */
    private boolean isPlantPasswordvisible = true;
	private boolean isPasswordChanged = false;

    private EditText etPlantPassword = null;
    private Button btnSaveChanges = null;
    private Button btnCancel = null;

    /**
     * Method called on creation of activity. Initialize the GUI components.
     * 
     * @param savedInstanceState saves GUI UI state.
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        appHandler = ApplicationHandler.getInstance();
        setContentView(R.layout.plantconfiguration);

        CheckBox cbShowPasswd = (CheckBox) findViewById(R.id.cbShowPassword);
        etPlantPassword = (EditText) findViewById(R.id.etPlantPassword);
        btnSaveChanges = (Button) findViewById(R.id.btnSaveChanges);
        btnCancel = (Button) findViewById(R.id.btnPlantPassword_Cancel);

        // This must run after the views are looked up, since it writes to etPlantPassword and
        // btnSaveChanges.
        checkConfigItemVisibility();

        // The field starts masked; the checkbox listener below switches between masked and plain
        // text.
        etPlantPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());

        cbShowPasswd.setOnCheckedChangeListener(
				(CompoundButton buttonView, boolean showPasswdChecked) -> {
					if (showPasswdChecked) {
						etPlantPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					} else {
						etPlantPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
					}
		});

        btnSaveChanges.setOnClickListener(v -> {
			// The text is stored exactly as typed, including an empty string; there is no check
			// before the devices are logged out.
			String plantPasswd = etPlantPassword.getText().toString();
			// Logout the user from all its devices (of login password change)
			ComStack.getInstance().logoutOnAllDevices();
			// Set plant login password
			appHandler.getSelectedPlant().setPlantLoginPassword(plantPasswd);
			// Start active polling again after the password change
			ComStack.getInstance().setActivePolling(true);
			// Save and cancel both close the screen; cancel leaves the plant's password untouched.
			finish();
		});

        btnCancel.setOnClickListener(v -> finish());

    }

    /**
     * onStart method of ConfigurationActivity
     */
    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * onResume method of ConfigurationActivity
     */
    @Override
    protected void onResume() {
        super.onResume();
        AppEOLHelper.showEnergyAppPromotionDialog(this, null, false);
    }

    /**
     * onStop method for the ConfigurationActivity.
     */
    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The default back handling already finishes the activity; this second call keeps the
        // screen closing even if that changes.
        this.finish();
    }

    /**
     * onBackPressed method for the ConfigurationActivity used to go back to previous
     * Activity.
     * @param view - View on the ConfigurationActivity.
     */
    public void onBackPressed(View view) {
        // The View parameter lets this be bound as a click handler; it takes the same path as the
        // back key.
        onBackPressed();
    }

    /**
     * Check the visibility of configuration items for different
     * devices.
     */
    private void checkConfigItemVisibility() {
        Plant pl = appHandler.getSelectedPlant();
        // Only a Sunny Home Manager plant has a stored login password to show
        if (pl.isSunnyHomeManagerAvailable()) {
            // For other plants the field keeps whatever text the layout gives it.
            etPlantPassword.setText(pl.getPlantLoginPassword());
        }

        if (!isPlantPasswordvisible) {
            btnSaveChanges.setVisibility(View.GONE);
        }
    }

}
