package com.velvebex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.velvebex.TestSupport;
import com.velvebex.utilities.CommonSettings;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

	@After
	public void tearDown() throws Exception {
		TestSupport.reset();
	}

	/**
	 * Builds the screen with the launcher intent, then idles the main looper so queued work such
	 * as dialogs has run before the test looks.
	 */
	private StartActivity start() {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		StartActivity activity = Robolectric.buildActivity(StartActivity.class, launch).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	@Test
	public void firstTimeUserGetsWelcomePopupThenLogin() {
		StartActivity activity = start();
		assertEquals("Solar Monitor 1.0", ((TextView) activity.findViewById(R.id.tvStartAppVersion)).getText().toString());
		assertEquals("\u00a9 2021 Solar Monitor Team", ((TextView) activity.findViewById(R.id.tvStartCopyrights)).getText().toString());
		Dialog welcome = ShadowDialog.getLatestDialog();
		assertTrue(welcome instanceof CustomDialog);
		// Dismissal alone, with no button click, leads on; the next activity is read only after
		// the looper has run the queued work.
		welcome.dismiss();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void explicitIntentWithoutActionOrViewWithoutDataStarts() {
		// One intent with no action and one VIEW intent with no data; each must still create the
		// screen and show its version text.
		for (Intent intent : new Intent[] { new Intent(), new Intent(Intent.ACTION_VIEW) }) {
			StartActivity activity = Robolectric.buildActivity(StartActivity.class, intent).setup().get();
			assertEquals("Solar Monitor 1.0", ((TextView) activity.findViewById(R.id.tvStartAppVersion)).getText().toString());
		}
	}

	@Test
	public void returningUserGetsEndOfLifeDialogWithStoreButtonOnly() {
		CommonSettings settings = CommonSettings.getInstance();
		settings.setFirstTimeUser(false);
		settings.setUsername("jane@example.org");
		settings.setPassword("secret");
		StartActivity activity = start();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertTrue(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isShown());
		assertFalse(dialog.getButton(AlertDialog.BUTTON_NEUTRAL).isShown());
		// While the dialog is open, no activity has been started.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
