package com.velvebex.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.velvebex.apphandler.ApplicationHandler;
import com.velvebex.apphandler.Plant;
import com.velvebex.apphandler.User;
import com.velvebex.utilities.CommonHelper;
import com.velvebex.utilities.CommonSettings;

import de.telnevio.ui.AppEOLHelper;

/**
 * Asks for the selected plant's password, stores it, and opens the plant overview.
 */
public class PlantLoginActivity extends Activity
{
    /**
     * This flag is static, so it is shared across instances. It blocks repeated submissions and
     * can be reset from other classes through the static setter.
     */
    private static boolean loginProgress = false;
    private ApplicationHandler appHandler;
    private Button btnPlantPwdOk = null;
    private Button btnPlantPwdCancel = null;
    private ProgressBar progressbarLogin = null;
    private EditText editPassword = null;
    private Plant selectedPlant = null;
    
    private boolean isLoginProgress() {
		return loginProgress;
	}

	public static void setLoginProgress(boolean loginProgress) {
		PlantLoginActivity.loginProgress = loginProgress;
	}

	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
	super.onCreate(savedInstanceState);
    appHandler = ApplicationHandler.getInstance();
	requestWindowFeature(Window.FEATURE_NO_TITLE);
	setContentView(R.layout.plantloginactivity);
	
	selectedPlant = appHandler.getSelectedPlant();
	
	//if Plant password is present, skip the plant login page.
	if(!selectedPlant.getPlantLoginPassword().equals(""))
	{
	    processLogin(selectedPlant.getPlantLoginPassword(), false);
	}
	
	editPassword = (EditText)findViewById(R.id.etLoginPassword); //edit text for plant password
	progressbarLogin = (ProgressBar)findViewById(R.id.progressBarLoginRotate); //progress indicator for login
	btnPlantPwdOk = (Button) findViewById(R.id.btnPlantPassword_Ok); //Ok button on the page
	btnPlantPwdCancel = (Button) findViewById(R.id.btnPlantPassword_Cancel); //Cancel button on the page
 
	handleButtonActions();
    }

    /**
     * Add and Handles Click event for the Ok and Cancel button on the plant login page
     */
    private void handleButtonActions()
    {
	btnPlantPwdOk.setOnClickListener(new View.OnClickListener()
	{
	    @Override
	    public void onClick(View v)
	    {
	        // The flag is raised before validation so that repeated taps are ignored. It is
	        // lowered again when validation fails.
	        if (isLoginProgress() == false)
	        {
	            setLoginProgress(true);
		    String pwd = editPassword.getText().toString();
		    if (!validateUserNamePassword(pwd))
		    {
		        clearInputFields();
		        setLoginProgress(false);
		    }
		    else
		    {
		        showProgresssBar();
		        processLogin(editPassword.getText().toString(), true);
		    }
	        }
	    }
	});

	btnPlantPwdCancel.setOnClickListener(new View.OnClickListener()
	{
	    @Override
	    public void onClick(View v)
	    {
		// selected plant connection state is set as disconnected for the plant which was not able to do login
		selectedPlant.setConnectionState(Plant.ConState.DISCONNECTED);
		finish();
	    }
	});
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        // Enter follows the same flow as the OK button.
        if ((keyCode == KeyEvent.KEYCODE_ENTER) && (this.isLoginProgress() == false))
	{
	    String pwd = editPassword.getText().toString();
	    setLoginProgress(true);
	    if (!validateUserNamePassword(pwd))
		{
		    clearInputFields();
		    setLoginProgress(false);
		    return super.onKeyUp(keyCode, event);
		}
	    showProgresssBar();
	    processLogin(editPassword.getText().toString(), true);
	}
	return super.onKeyUp(keyCode, event);
    }

    /**
     * Performs the Login process, as the event handler for "OK click" button or "Enter"
     * key code: stores the plant password and opens the plant overview page
     */

    private void processLogin(final String plantLoginPassword, boolean showPasswordSaveDialog)
    {
    // The password is stored under the plant object ID together with the current user's
    // credentials, before the overview is opened.
    CommonSettings.getInstance().storePlantPassword(selectedPlant.getObjectID(), User.getInstance().getUsername(), User.getInstance().getPassword(), plantLoginPassword);

    Intent showPlantPage = new Intent(getApplicationContext(), PlantOverviewActivity.class);
    startActivity(showPlantPage);
    finish();
    }
	    

    /**
     * This function makes the login progress rotate visible
     */
    private void showProgresssBar()
    {
	progressbarLogin.setVisibility(View.VISIBLE);
    }

    /**
     * This function hides the login progress rotate
     */
    public void hideProgressBar()
    {
	progressbarLogin.setVisibility(View.INVISIBLE);
    }

    /**
     * This function clears the password edit control and sets the focus on it
     */
    public void clearInputFields()
    {
    	editPassword.setText("");
    	editPassword.requestFocus();
    	// Clearing the fields also resets the login flag, so any caller of this method re-enables
    	// submission.
    	setLoginProgress(false);
    }

    /**
     * Shows a message popup and returns false if the password is blank or null
     */
    private boolean validateUserNamePassword(String pwd)
    {
        if (CommonHelper.isBlankOrNull(pwd))
	    {
	        new CustomDialog(this, R.string.app_name, R.string.text_popup_invalid_login).show();
		return false;
	    }
	return true;
    }

    @Override
    protected void onStart()
    {
    	super.onStart();
        
        // Registering as foreground and current activity lets the background tasks reach this
        // screen.
        appHandler.setForegroundActivityContext(this);
        appHandler.setCurrentActivity(PlantLoginActivity.this);
    
	// When no LoginTask is fetching, the screen is fully reset on every start. Otherwise the
	// spinner is restored only if this screen's login is in progress.
	if (LoginTask.isFetching() == false)
	{
	    setLoginProgress(false);
	    hideProgressBar();
	    clearInputFields();
	}
	else
	{
	    if (this.isLoginProgress())
	    {
		showProgresssBar();
	    }
	}
    }

    @Override
    protected void onResume()
    {
	super.onResume();
	// Show the energy app promotion dialog if applicable.
	AppEOLHelper.showEnergyAppPromotionDialog(this, null, false);
    }
	    
	    @Override
	    	    public void onBackPressed() {
	    	    	// Back is ignored while a login is in progress. Otherwise the plant is marked
	    	    	// disconnected, as with Cancel.
	    	    	if (isLoginProgress() == false) {
	    	    		appHandler.getSelectedPlant().setConnectionState(Plant.ConState.DISCONNECTED);
	    	    		super.onBackPressed();
	    	    	}
	    	    }

}
