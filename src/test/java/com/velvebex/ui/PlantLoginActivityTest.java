/*
 * Checks the plant password screen for the home-manager account. A blank password must show the
 * invalid-login popup and go nowhere. A filled-in password must be stored under the plant, user
 * and portal password, and then the screen must open the overview and finish.
 */
package com.velvebex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import com.velvebex.TestSupport;
import com.velvebex.utilities.CommonSettings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PlantLoginActivityTest {

	@After
	public void tearDown() throws Exception {
		TestSupport.reset();
	}

	@Test
	public void blankPasswordPopsUpAndPasswordIsStoredBeforeOverview() throws Exception {
		TestSupport.startPortal();
		PlantLoginActivity activity = Robolectric.buildActivity(PlantLoginActivity.class, TestSupport.login("eva@example.org", "h0me42")).setup().get();
		// The password field is still empty at this point.
		activity.findViewById(R.id.btnPlantPassword_Ok).performClick();
		assertEquals(activity.getString(R.string.text_popup_invalid_login),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvPopupDlgMessage)).getText().toString());
		assertNull(shadowOf(activity).getNextStartedActivity());
		((EditText) activity.findViewById(R.id.etLoginPassword)).setText("1234");
		activity.findViewById(R.id.btnPlantPassword_Ok).performClick();
		// The stored password is looked up with the plant id together with the portal user and
		// password.
		assertEquals("1234", CommonSettings.getInstance().getPlantPassword("plant-kassel", "eva@example.org", "h0me42"));
		assertEquals(PlantOverviewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}
}
