/*
 * Robolectric check of the portal configuration screen on a 360 x 640 dp xhdpi device. The test
 * stores a serial number in the app's preferences, starts the screen with an explicit intent, and
 * compares the display, Android version and serial fields.
 */
package com.velvebex.ui;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.TextView;

import com.velvebex.TestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class PortalConfigActivityTest {

	@After
	public void tearDown() throws Exception {
		TestSupport.reset();
	}

	private static String text(PortalConfigActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-xhdpi")
	public void intentShowsDisplayAndroidVersionAndSerialNumber() {
		Context app = RuntimeEnvironment.getApplication();
		// 3000000001 exceeds Integer.MAX_VALUE (2147483647), so it is stored with putLong; commit
		// writes synchronously, before the activity reads it.
		app.getSharedPreferences("velvebex_preferences", Context.MODE_PRIVATE).edit().putLong("velvebex_device_sn", 3000000001L).commit();
		PortalConfigActivity activity = Robolectric.buildActivity(PortalConfigActivity.class,
				new Intent(app, PortalConfigActivity.class)).setup().get();
		// xhdpi means density 2.0, so 360 dp wide gives 720 px and 640 dp high gives 1280 px.
		assertEquals("2.0", text(activity, R.id.valueDisplayDensity));
		assertEquals("1280", text(activity, R.id.valueDisplayHeight));
		assertEquals("720", text(activity, R.id.valueDisplayWidth));
		assertEquals(Build.VERSION.RELEASE, text(activity, R.id.valueAndroidVersion));
		// The serial is shown in decimal and as upper-case hex, 0xB2D05E01 being 3000000001.
		assertEquals("3000000001 / 0xB2D05E01", text(activity, R.id.valueDevSerNum));
	}
}
