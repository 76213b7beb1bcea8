/*
 * Opens the forecast screen from a logged-in overview and checks the hourly strip, the long-press
 * info panel and the error shown when a plant has no forecast. No @Before is used, because the
 * portal is started inside the overview helper. The portal is reset after each test.
 */
package com.velvebex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvebex.TestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PlantForecastActivityTest {

	@After
	public void tearDown() throws Exception {
		TestSupport.reset();
	}

	/** Logs jane in and opens the plant's overview. */
	private static PlantOverviewActivity overview(String plantOid) throws Exception {
		// The portal is started here, so every test that calls this helper gets a running portal
		// first.
		TestSupport.startPortal();
		return TestSupport.openOverview("jane@example.org", "s3cret", plantOid, "1234");
	}

	@Test
	public void forecastButtonShowsStripAndLongPressShowsInfo() throws Exception {
		PlantOverviewActivity overview = overview("plant-kassel");
		// 203 is the forecast button in the overview's button row.
		overview.findViewById(203).performClick();
		PlantForecastActivity forecast = Robolectric.buildActivity(PlantForecastActivity.class, shadowOf(overview).getNextStartedActivity()).setup().get();

		LinearLayout strip = forecast.findViewById(R.id.layoutForecastItems);
		// Items are drawn by a background task; the loading layer is hidden when it finishes.
		TestSupport.waitUntil(() -> forecast.findViewById(R.id.rlPlantForecastLoading).getVisibility() == View.GONE);
		// 26 items matches the 26 hourly values that PlantForecastRulesTest reads for this plant.
		assertEquals(26, strip.getChildCount());
		// The strip starts two hours before the current hour, so child 2 is the current hour.
		RelativeLayout now = (RelativeLayout) strip.getChildAt(2);
		// Inside each item, view id 5 holds the hour label and id 1 the weather icon.
		assertTrue(((TextView) now.findViewById(5)).getText().toString().matches("\\d\\d:00"));
		assertNotNull(((BitmapDrawable) ((ImageView) now.findViewById(1)).getDrawable()).getBitmap());
		assertEquals(View.VISIBLE, forecast.findViewById(R.id.textPlantForecastToday).getVisibility());

		now.performLongClick();
		View info = forecast.findViewById(R.id.llPlantItemInfo);
		assertEquals(View.VISIBLE, info.getVisibility());
		assertTrue(((TextView) forecast.findViewById(R.id.tvPlantForecastItemInfoTimestamp)).getText().toString()
				.matches("\\d\\d:00 - \\d\\d:00 \\(\\d\\d\\.\\d\\d\\.\\d{4}\\)"));
		// Releasing the finger after a long press hides the info panel. 300 ms of looper time lets
		// its fade end at alpha 0.
		now.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals(0f, info.getAlpha(), 0f);
		// The activity is finished so it does not stay open after the test.
		forecast.finish();
	}

	@Test
	public void noForecastDataShowsErrorAndCloses() throws Exception {
		PlantOverviewActivity overview = overview("plant-fulda");
		// Here the screen is opened with a direct intent rather than through the overview button.
		PlantForecastActivity forecast = Robolectric.buildActivity(PlantForecastActivity.class, new Intent(overview, PlantForecastActivity.class)).setup().get();
		// Other dialogs may also be shown, so the first CustomDialog is taken as the error.
		Dialog error = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof CustomDialog).findFirst().get();
		assertTrue(error.isShowing());
		assertEquals(overview.getString(R.string.no_forecast_data), ((TextView) error.findViewById(R.id.tvPopupDlgMessage)).getText().toString());
		// The forecast screen closes itself once the error is shown.
		assertTrue(forecast.isFinishing());
	}
}
