/*
 * Logs in through TestSupport and opens the first screen for the account, a plant list for an
 * account with several plants and an overview for an account with one. It then drives that
 * screen's Logout menu item and confirmation dialog through logOut. The portal is started before
 * each test and reset after it.
 */
package com.velvebex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;

import com.velvebex.TestSupport;
import com.velvebex.apphandler.User;
import com.velvebex.utilities.CommonSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startPortal();
	}

	@After
	public void tearDown() throws Exception {
		TestSupport.reset();
	}

	@Test
	public void logoutFromPlantListMenu() throws Exception {
		Activity activity = Robolectric.buildActivity(PlantListActivity.class, TestSupport.login("jane@example.org", "s3cret")).setup().get();
		logOut(activity, "jane@example.org");
	}

	@Test
	public void logoutFromOverviewMenuWithOnePlant() throws Exception {
		Activity activity = Robolectric.buildActivity(PlantOverviewActivity.class, TestSupport.login("max@example.org", "solar42")).setup().get();
		logOut(activity, "max@example.org");
	}

	/** Picks Logout in the screen's menu, confirms, and checks the login screen opens with the stored credentials gone. */
	private static void logOut(Activity activity, String user) throws Exception {
		// The credentials must be stored before logout, so the later empty values prove logout
		// cleared them.
		assertEquals(user, CommonSettings.getInstance().getUsername());
		// A MenuBuilder lets the activity's own menu callbacks fill and prepare a menu without an
		// action bar; create must run before prepare.
		MenuBuilder menu = new MenuBuilder(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);
		assertTrue(menu.findItem(R.id.menuLogout).isVisible());
		menu.performIdentifierAction(R.id.menuLogout, 0);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent[] next = new Intent[1];
		// Logout finishes in the background, so the test polls for the started LoginActivity
		// intent and keeps it, because reading it also removes it.
		TestSupport.waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		assertEquals(LoginActivity.class.getName(), next[0].getComponent().getClassName());
		assertTrue(activity.isFinishing());
		assertEquals("", CommonSettings.getInstance().getUsername());
		assertEquals("", CommonSettings.getInstance().getPassword());
		assertNull(User.getInstance().getIdentifier());
		// A false isFetching shows that the logout task has ended and released its flag.
		assertFalse(LogoutTask.isFetching());
	}
}
