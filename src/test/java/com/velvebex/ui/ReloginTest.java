/*
 * Robolectric checks of the re-login that runs once the app is flagged an hour inactive. After a
 * login, the flag is set and the plant list's properties update is called directly. On success a
 * progress dialog shows the authentication text until the task ends, the user gets a new
 * identifier, the flag is cleared and properties for the first plant exist. With a changed
 * password the task ends with a CustomDialog.
 */
package com.velvebex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;

import com.velvebex.TestSupport;
import com.velvebex.apphandler.ApplicationHandler;
import com.velvebex.apphandler.User;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ReloginTest {

	@After
	public void tearDown() throws Exception {
		TestSupport.reset();
	}

	@Test
	public void nextTaskAfterInactivityShowsAuthenticatingAndLogsInAgain() throws Exception {
		TestSupport.startPortal();
		PlantListActivity activity = Robolectric.buildActivity(PlantListActivity.class, TestSupport.login("jane@example.org", "s3cret")).setup().get();
		ApplicationHandler appHandler = ApplicationHandler.getInstance();
		// Kept from the first login so the new session can be told apart afterwards.
		String identifier = User.getInstance().getIdentifier();
		ApplicationHandler.setOneHourInactive(true);
		// the plant list's first task: loading the plant properties (end-of-life continue listener)
		ReflectionHelpers.callInstanceMethod(activity, "updatePlantPropertiesIfNeeded");
		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(activity.getString(R.string.text_start_authentication), shadowOf(dialog).getMessage().toString());
		// The dialog stays up while the task runs, so its dismissal can only be checked after
		// polling for the task's end.
		TestSupport.waitUntil(() -> !PlantPropertiesTask.isFetching());
		assertFalse(dialog.isShowing());
		assertNotEquals(identifier, User.getInstance().getIdentifier());
		assertFalse(appHandler.isOneHourInactive());
		assertNotNull(appHandler.getPlantPropertiesOfPlant(appHandler.getPlantItem(0)));
	}

	@Test
	public void failedReloginShowsErrorAndEndsTheTask() throws Exception {
		TestSupport.startPortal();
		PlantListActivity activity = Robolectric.buildActivity(PlantListActivity.class, TestSupport.login("jane@example.org", "s3cret")).setup().get();
		// the password was changed on the portal meanwhile
		User.getInstance().setPassword("changed");
		ApplicationHandler.setOneHourInactive(true);
		ReflectionHelpers.callInstanceMethod(activity, "updatePlantPropertiesIfNeeded");
		TestSupport.waitUntil(() -> !PlantPropertiesTask.isFetching());
		// Only the type of the newest dialog is checked, not its text.
		assertTrue(ShadowDialog.getLatestDialog() instanceof CustomDialog);
	}
}
