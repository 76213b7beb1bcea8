/*
 * Fills a diagnostics screen: onCreate inflates the portal configuration layout, writes the
 * default display's density and pixel height and width, the Android release and the device serial
 * number into text views, and ticks the verification-portal checkbox from the shared settings. It
 * then hides the portal configuration group and the save button, and attaches no click handlers.
 */
package com.velvebex.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.velvebex.utilities.CommonSettings;

public class PortalConfigActivity extends Activity
{

	private CheckBox cb_useVerificationPortal;
	private Button btn_saveChanges;
	private Button btn_back;
	private TextView tvAndroidVersion;
	private TextView tvDispDensity;
	private TextView tvDispHeight;
	private TextView tvDispWidth;
	private TextView tvDevSerNum;
	
	/**
	 * Filled in place by getMetrics during onCreate; the three display values are read from it
	 * afterwards.
	 */
	DisplayMetrics metrics = new DisplayMetrics();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.portalconfig);

		cb_useVerificationPortal = (CheckBox) findViewById(R.id.cbUseVerifPortal);
		btn_saveChanges = (Button) findViewById(R.id.btnSaveChanges);
		btn_back = (Button) findViewById(R.id.btnBack);
		tvAndroidVersion = (TextView) findViewById(R.id.valueAndroidVersion);
		tvDispDensity = (TextView) findViewById(R.id.valueDisplayDensity);
		tvDispHeight = (TextView) findViewById(R.id.valueDisplayHeight);
		tvDispWidth = (TextView) findViewById(R.id.valueDisplayWidth);
		tvDevSerNum = (TextView) findViewById(R.id.valueDevSerNum);
		
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		display.getMetrics(metrics);
		tvDispDensity.setText(Float.toString(metrics.density));
		tvDispHeight.setText(Integer.toString(metrics.heightPixels));
		tvDispWidth.setText(Integer.toString(metrics.widthPixels));
		
		cb_useVerificationPortal.setChecked(CommonSettings.getInstance().useVerificationPortal());
		
		// Below Gingerbread the version view keeps whatever text the layout gives it.
		if (!(Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD))
		{
			tvAndroidVersion.setText(Build.VERSION.RELEASE);
		}
		
		// Shown in decimal and uppercase hex, so 255 becomes "255 / 0xFF".
		long nDevSerNum = CommonSettings.getInstance().getDeviceSerNum();
		StringBuilder sb = new StringBuilder();
		sb.append(Long.toString(nDevSerNum));
		sb.append(" / 0x");
		sb.append(Long.toHexString(nDevSerNum).toUpperCase());
		tvDevSerNum.setText(sb.toString());

		findViewById(R.id.rl_portalConfig).setVisibility(View.GONE);

		if (true)
		{
			btn_saveChanges.setVisibility(View.GONE);
		}

	}

}
