/*
 * Drives a plant overview through a rejected plant login. The connection is brought up with plant
 * password 0000, and the login-error dialog's positive button opens ConfigurationActivity. Saving
 * a new password there must update the plant, log the device in again and switch polling back on.
 * The test shares the ApplicationHandler singleton and the ShadowComStack journal with the other
 * live tests, so setUp resets the stack before the portal starts and tearDown resets everything
 * afterwards.
 */
package com.velvebex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.velvebex.TestSupport;
import com.velvebex.apphandler.Plant;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import device.ShadowComStack;

/** A wrong plant password: the login-error dialog, the password screen and its save. */
@RunWith(RobolectricTestRunner.class)
public class ConfigurationActivityTest {

	@Before
	public void setUp() throws Exception {
		ShadowComStack.reset();
		ShadowComStack.setPeriodScale(0);
		TestSupport.startPortal();
	}

	@After
	public void tearDown() throws Exception {
		TestSupport.reset();
	}

	@Test
	public void loginErrorLeadsToPasswordScreenWhoseSaveLogsDevicesInAgain() throws Exception {
		PlantOverviewActivity overview = TestSupport.openOverview("jane@example.org", "s3cret", "plant-kassel", "0000");
		Plant plant = LiveOverviewTest.connect(overview, 9);
		// Each tick is followed by idling the main looper, so the work the tick posts to the UI
		// thread runs before the next tick. Four such rounds are given for the login error to
		// appear.
		for (int i = 0; i < 4; i++) {
			ShadowComStack.tick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(plant.isLoginError());
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(overview.getString(R.string.energyBalanceLoginError), LiveOverviewTest.message(dialog));
		dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
		Intent next = shadowOf(overview).getNextStartedActivity();
		ConfigurationActivity config = Robolectric.buildActivity(ConfigurationActivity.class, next).setup().get();
		EditText password = config.findViewById(R.id.etPlantPassword);
		// The screen opens prefilled with the password the plant currently uses.
		assertEquals("0000", password.getText().toString());
		password.setText("1234");
		config.findViewById(R.id.btnSaveChanges).performClick();
		assertEquals("1234", plant.getPlantLoginPassword());
		List<String> journal = ShadowComStack.journal();
		// Polling must be switched back on as the very last journal entry, after the new login.
		assertEquals("setActivePolling(true)", journal.get(journal.size() - 1));
		assertTrue(journal.contains("loginOnDevice(1900123456, 170, 10, 1234)"));
		// One more tick must now deliver values again, here a feed-in of 1450 W.
		ShadowComStack.tick();
		assertEquals(1450f, plant.getGridFeedIn(), 0);
		assertTrue(config.isFinishing());
	}
}
