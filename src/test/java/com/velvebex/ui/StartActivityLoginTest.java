/*
 * Robolectric checks of the start screen's two ways onward. With no active network, a
 * no-connection popup appears and its OK button leads to LoginActivity. With a returning user's
 * stored credentials, continueLogin, called directly, logs in against the local portal, starts
 * PlantListActivity and finishes the start screen.
 */
package com.velvebex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import com.velvebex.TestSupport;
import com.velvebex.utilities.CommonSettings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartActivityLoginTest {

	/**
	 * The launcher intent as Android sends it on app start; the one instance serves both tests.
	 */
	private static final Intent LAUNCH = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);

	@After
	public void tearDown() throws Exception {
		TestSupport.reset();
	}

	@Test
	public void noNetworkShowsNoConnectionPopupThenLogin() {
		ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class, LAUNCH).create();
		StartActivity activity = controller.get();
		// Set between create() and start(), so the lifecycle steps that follow see no active
		// network.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		controller.start().resume().visible();
		Dialog popup = ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.no_connection_title), ((TextView) popup.findViewById(R.id.tvPopUpDlgTitle)).getText().toString());
		popup.findViewById(R.id.btnPopUpDlgOk).performClick();
		// Runs the work the click left on the main looper before the started activity is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void storedCredentialsLogInBehindEndOfLifeCheck() throws Exception {
		TestSupport.startPortal();
		CommonSettings settings = CommonSettings.getInstance();
		settings.setFirstTimeUser(false);
		settings.setUsername("jane@example.org");
		settings.setPassword("s3cret");
		StartActivity activity = Robolectric.buildActivity(StartActivity.class, LAUNCH).setup().get();
		activity.continueLogin();
		Intent[] next = new Intent[1];
		// A lambda cannot assign a local variable, so a one-element array holds the intent;
		// polling is needed because the login completes asynchronously.
		TestSupport.waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		assertEquals(PlantListActivity.class.getName(), next[0].getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}
}
