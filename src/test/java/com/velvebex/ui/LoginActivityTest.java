/*
 * Drives the login screen under Robolectric against the portal that TestSupport starts before each
 * test and resets after it. One group of tests reads the Intent that TestSupport.login or a button
 * click produces to check where each account lands. The other group fills in the form through
 * submit and reads popups through message. The last two tests replace the AsyncTask executor, so
 * they can either hold the login task back or run each queued task by hand and step the main
 * looper between them.
 */
package com.velvebex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velvebex.TestSupport;
import com.velvebex.apphandler.User;
import com.velvebex.utilities.CommonSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import portal.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startPortal();
	}

	@After
	public void tearDown() throws Exception {
		TestSupport.reset();
	}

	@Test
	public void userWithSeveralPlantsLandsOnPlantList() throws Exception {
		// The account with more than one plant goes to the list rather than straight to a plant.
		Intent next = TestSupport.login("jane@example.org", "s3cret");
		assertEquals(PlantListActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void userWithOnePlantLandsOnOverviewOrPlantLoginForHomeManager() throws Exception {
		// The one-plant account goes straight to the overview, while the home-manager account is
		// first asked for the plant password.
		assertEquals(PlantOverviewActivity.class.getName(), TestSupport.login("max@example.org", "solar42").getComponent().getClassName());
		assertEquals(PlantLoginActivity.class.getName(), TestSupport.login("eva@example.org", "h0me42").getComponent().getClassName());
	}

	@Test
	public void demoButtonLogsInDemoAccountWithoutStoringIt() throws Exception {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		activity.findViewById(R.id.btnLoginDemoAccount).performClick();
		Intent[] next = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so the first non-null one is kept
		// in the array; a lambda cannot assign a local variable directly.
		TestSupport.waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		assertEquals(PlantOverviewActivity.class.getName(), next[0].getComponent().getClassName());
		assertTrue(User.getInstance().isUserIsDemoAccount());
		// The demo login must leave the stored username empty, so the demo account is never
		// remembered.
		assertEquals("", CommonSettings.getInstance().getUsername());
	}

	@Test
	public void formChecksShowInvalidLoginPopupAndSendNothing() {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// This holds whatever dialog is latest after setup, which may be null. It lets the next
		// assertion prove that submitting two blank fields opens no new dialog at all.
		Dialog eol = ShadowDialog.getLatestDialog();
		submit(activity, "", "");
		assertSame(eol, ShadowDialog.getLatestDialog());
		// An empty name, a name without '@' and one whose domain has no dot each get the
		// invalid-login popup, even with a password filled in.
		for (String name : new String[] { "", "jane", "jane@example" }) {
			submit(activity, name, "s3cret");
			assertEquals(activity.getString(R.string.text_popup_invalid_login), message(ShadowDialog.getLatestDialog()));
			// The popup is closed before the next attempt, so each attempt is judged on its own
			// popup.
			ShadowDialog.getLatestDialog().dismiss();
		}
		submit(activity, "jane@example.org", "");
		assertEquals(activity.getString(R.string.text_popup_invalid_login), message(ShadowDialog.getLatestDialog()));
		// A null username shows that the form checks stopped the request before anything was
		// stored.
		assertNull(User.getInstance().getUsername());
	}

	@Test
	public void wrongPasswordShowsAuthenticationErrorAndFormIsUsableAgain() throws Exception {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		submit(activity, "jane@example.org", "wrong");
		// The portal answer arrives from a background task, so the test polls until the error
		// CustomDialog is the latest dialog.
		TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog);
		Dialog error = ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.authentication_error), message(error));
		// While the error is open, the login button stays disabled.
		assertFalse(activity.findViewById(R.id.btnPortalLogin).isEnabled());
		error.findViewById(R.id.btnPopUpDlgOk).performClick();
		// Work posted by the OK handler runs only when the main looper is drained.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.findViewById(R.id.btnPortalLogin).isEnabled());
		assertTrue(activity.findViewById(R.id.etLoginUserName).isEnabled());
		assertFalse(LoginTask.isFetching());
		assertNull(User.getInstance().getUsername());
		// After the failed login, no screen was started.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void recreatedScreenStaysLockedWhileLoginRuns() {
		// A no-op executor means the login task never runs, so the login stays in flight across
		// the recreate.
		ShadowPausedAsyncTask.overrideExecutor(task -> { });
		ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
		submit(controller.get(), "jane@example.org", "s3cret");
		// The recreated activity is a new instance that must rebuild the locked form from the
		// pending login, not from its own fields.
		LoginActivity activity = controller.recreate().get();
		assertFalse(activity.findViewById(R.id.etLoginUserName).isEnabled());
		assertFalse(activity.findViewById(R.id.btnLoginDemoAccount).isEnabled());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.progressBarLoginRotate).getVisibility());
	}

	@Test
	public void failedPlantListAfterLoginUnlocksTheFormWhenItsErrorIsClosed() throws Exception {
		List<Runnable> tasks = new ArrayList<>();
		// Queued tasks are collected here and run one at a time, so the test can stop the portal
		// between the login and the task that follows it.
		ShadowPausedAsyncTask.overrideExecutor(tasks::add);
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		submit(activity, "jane@example.org", "s3cret");
		// The first queued task is the login; idling delivers its result on the main thread, and
		// that result queues the next task.
		tasks.remove(0).run();
		shadowOf(Looper.getMainLooper()).idle();
		// Stopping the portal through TestSupport's private static field makes the second task
		// fail.
		ReflectionHelpers.<PortalServer>getStaticField(TestSupport.class, "portal").stop();
		tasks.remove(0).run();
		shadowOf(Looper.getMainLooper()).idle();
		// The form may only unlock after the user closes the error dialog this failure shows.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnPopUpDlgOk).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.findViewById(R.id.btnPortalLogin).isEnabled());
		assertTrue(activity.findViewById(R.id.etLoginUserName).isEnabled());
	}

	/**
	 * Fills both fields and presses the portal login button, the same path a user takes.
	 */
	private static void submit(LoginActivity activity, String name, String password) {
		((EditText) activity.findViewById(R.id.etLoginUserName)).setText(name);
		((EditText) activity.findViewById(R.id.etLoginPassword)).setText(password);
		activity.findViewById(R.id.btnPortalLogin).performClick();
	}

	private static String message(Dialog dialog) {
		// Reads the message text of the app's popup layout; this throws if the dialog has no such
		// view.
		return ((TextView) dialog.findViewById(R.id.tvPopupDlgMessage)).getText().toString();
	}
}
