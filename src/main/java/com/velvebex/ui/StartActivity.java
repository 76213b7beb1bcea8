package com.velvebex.ui;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velvebex.apphandler.ApplicationHandler;
import com.velvebex.apphandler.ConnectionHandler;
import com.velvebex.apphandler.User;
import com.velvebex.branding.AppearanceManager;
import com.velvebex.utilities.CommonHelper;
import com.velvebex.utilities.CommonSettings;

import de.telnevio.ui.AppEOLHelper;

public class StartActivity extends Activity
{
	private ApplicationHandler appHandler;
	private User user = User.getInstance();

	private ProgressBar prgbarRotate = null;
	private ProgressBar prgbarHorizontal = null;
	private TextView tvAuthe = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The base context is set first so processNewDesignFileIfNeeded and the apm lookups below
		// can use it.
		printUsedDensity();

		AppearanceManager apm = AppearanceManager.shared();
		apm.setBaseContext(getBaseContext());
		processNewDesignFileIfNeeded();

		appHandler = ((VelveBexApplication) this.getApplicationContext()).getAppHandler();
		// Registered before anything else asks for the current activity. updateProgressBar relies
		// on it.
		appHandler.setForegroundActivityContext(this);
		appHandler.setCurrentActivity(this);

		// hide the title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.startactivity);

		prgbarRotate = (ProgressBar) findViewById(R.id.progressBarStartRotate);
		// Progress views stay hidden until continueLogin.
		prgbarRotate.setVisibility(View.INVISIBLE);

		prgbarHorizontal = (ProgressBar) findViewById(R.id.progressBarStartHorizontal);
		prgbarHorizontal.setVisibility(View.INVISIBLE);

		tvAuthe = (TextView) findViewById(R.id.tvStartAuthentication);
		tvAuthe.setVisibility(View.INVISIBLE);

		TextView tvAppVersion = (TextView) findViewById(R.id.tvStartAppVersion);

		// display application name and version
		try
		{
			String customisedAppName = apm.getString(R.string.app_name);
			String version = getPackageManager().getPackageInfo(getPackageName(), 0)
					.versionName;
			String appVersionText = customisedAppName + " " + version;
			tvAppVersion.setText(appVersionText);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			// No need to display the version number
		}

		activateAppearance();		
	}
	
	/**
	 * Analyses if the activity was called via a VIEW intent with a file to apply to the app.
	 * If so, the file is handed to processDesignFile.
	 */
	private void processNewDesignFileIfNeeded() 
	{
		Intent receivedIntent = getIntent();
		String intentAction = receivedIntent.getAction();
		// Only a VIEW intent with a file: scheme is handed on. Other schemes such as content: are
		// ignored, and so is an intent without an action or scheme.
		int result = intentAction == null ? -1 : intentAction.compareTo(Intent.ACTION_VIEW);
		if (result==0)
		{
			boolean isFileScheme = false;
			String intentScheme = receivedIntent.getScheme();
			ContentResolver cr = getContentResolver();
			result = intentScheme == null ? -1 : intentScheme.compareTo(ContentResolver.SCHEME_FILE);
			if (result==0)
			{
				isFileScheme = true;
			}
			if (isFileScheme)
			{
				AppearanceManager apm = AppearanceManager.shared();
				Uri dataReceived = receivedIntent.getData();
				apm.processDesignFile(dataReceived);
			}
		}
	}
	
	private void activateAppearance()
	{
		AppearanceManager apm = AppearanceManager.shared();
		apm.assignImageToImageView(this, R.id.imgStartAppImgBig);
		apm.assignImageToImageView(this, R.id.companyLogoImageView);
		apm.assignImageToImageView(this, R.id.appNameImageView);
		TextView copyrightText = (TextView) findViewById(R.id.tvStartCopyrights);
		
		// copyright year
		int copyrightYear = 2021;
		
		// get company name marked for use in the copyright
		String copyrightOwner = apm.getString(R.string.text_company_name);
				
		String customizedCopyright = String.format("\u00a9 %1$d %2$s", copyrightYear, copyrightOwner);
		copyrightText.setText(customizedCopyright);
	}

	/**
	 * Shows a message box that explains how to handle the app to new customers
	 */
	private void showWelcomePopup()
	{
		// retrieve the name of the target application
		AppearanceManager apm = AppearanceManager.shared();
		String appName = apm.getString(R.string.app_name);
	
		// create the string as a combination
		String companyName = apm.getString(R.string.text_company_name);
		// The format string takes the app name first and the company name second.
		String welcomeMessage = String.format(getString(R.string.text_start_welcome_message), 
				appName, companyName);
		
		CustomDialog dialog = new CustomDialog(this, appName, welcomeMessage);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface dialog)
			{
				// prepare the user data and continue with the login
				user.prepareUser();
				continueLogin();
			}
		});
		dialog.show();
	}
	
	private void showInternetRequiredPopup()
	{
		CustomDialog dialog 
			= new CustomDialog(this, R.string.no_connection_title, R.string.no_connection_message);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface dialog)
			{
				// continue with the login once the dialog is closed
				continueLogin();
			}
		});
		dialog.show();
	}

	/**
	 * Either start the login activity or start a login task to get the installationId and the plantList
	 */
	protected void continueLogin()
	{
		prgbarHorizontal.setVisibility(View.VISIBLE);
		tvAuthe.setVisibility(View.VISIBLE);

		// A blank or null username or password always leads to LoginActivity. finish() returns, so
		// startActivity still runs.
		if (CommonHelper.isBlankOrNull(user.getUsername()) || CommonHelper.isBlankOrNull(user.getPassword()))
		{
			// no user/password set => call login activity
			finish();

			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
		}
		else
		{
			// This account always goes through the login screen, even with stored credentials.
			if (user.getUsername().equals("mobile@monitoring.example"))
			{
				// this account always goes through the login screen
				finish();

				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);

				return;
			}

			prgbarRotate.setVisibility(View.VISIBLE);

			// get plant list for user
			new LoginTask(appHandler, false).execute();
		}
	}

	public void hideProgressBar()
	{
		prgbarRotate.setVisibility(View.INVISIBLE);
	}

	public void updateProgressBar(int percent)
	{
		tvAuthe.setText(appHandler.getCurrentActivity().getString(R.string.text_start_fetchingplant));

		prgbarHorizontal.setProgress(percent);
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();

		// The UI thread is recorded again on every start.
		ApplicationHandler.getInstance().setUIThread(Thread.currentThread());
		if (!ConnectionHandler.isInternetAvailable(appHandler))
		{
			showInternetRequiredPopup();
		}
		else
		{
			if (CommonSettings.getInstance().isFirstTimeUser())
			{
				showWelcomePopup();
			}
			else
			{
				// check EOL
				AppEOLHelper.showEnergyAppPromotionDialog(this, this::continueLogin, false);
				
				user.prepareUser();
			}
		}
	}

	@Override
	public void onBackPressed()
	{
		// Back is ignored while a LoginTask is fetching.
		if (!LoginTask.isFetching()) super.onBackPressed();
	}

	private void printUsedDensity()
	{
	}
}
