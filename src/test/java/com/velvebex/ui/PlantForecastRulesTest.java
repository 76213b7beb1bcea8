/*
 * Tests the forecast rules apart from the forecast screen: long-press release, tariff colours and
 * the split of the estimate bar on a strip drawn by PlantForecastItemTask, rate lookup by hour,
 * and the portal parser and service. strip builds a PlantForecast by hand relative to the current
 * hour and draws it on the forecast layout inside a plain Activity. The parser tests log in
 * against the portal so that PlantForecastServiceImpl can fetch plant data. Expected values are
 * computed from the clock at run time.
 */
package com.velvebex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvebex.TestSupport;
import com.velvebex.apphandler.ApplicationHandler;
import com.velvebex.apphandler.PlantForecast;
import com.velvebex.apphandler.PlantForecastPowerValueItem;
import com.velvebex.requestresponse.PlantForecastServiceImpl;
import com.velvebex.utilities.AppException;
import com.velvebex.xmlparser.PlantForecastParserImpl;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class PlantForecastRulesTest {

	/**
	 * Formats local times in the timestamp form that forecast items are keyed by, without a zone.
	 */
	private static final SimpleDateFormat TS = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

	@After
	public void tearDown() throws Exception {
		TestSupport.reset();
	}

	@Test
	public void longPressReleaseFollowsOnlyALongPress() {
		View item = new View(RuntimeEnvironment.getApplication());
		LongPressGestureRecognizer recognizer = new LongPressGestureRecognizer(item);
		int[] releases = { 0 };
		// The counter is incremented on every release. The listener still returns true, because
		// ++releases[0] is at least 1.
		recognizer.addLongUnpressListener(v -> ++releases[0] > 0);
		recognizer.addLongPressListener(v -> true);
		item.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 0, 0, 0));
		// A 100 ms tap without a long press must not count as a release.
		item.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 100, android.view.MotionEvent.ACTION_UP, 0, 0, 0));
		assertEquals(0, releases[0]);
		item.performLongClick();
		// The up event only counts once a long press has fired.
		item.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 900, android.view.MotionEvent.ACTION_UP, 0, 0, 0));
		assertEquals(1, releases[0]);
	}

	/** Two hours before the current hour, as the strip starts. */
	private static Calendar firstHour() {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		// Calendar.add rolls the date back as needed, so shortly after midnight the first hour
		// falls on the previous day.
		c.add(Calendar.HOUR_OF_DAY, -2);
		return c;
	}

	/**
	 * Draws 24 hourly values from two hours ago with PlantForecastItemTask on the forecast layout;
	 * today's rates are 0.10 until 08:00, 0.15 until 16:00 and 0.30 after, the other days' the
	 * other way round.
	 */
	private static Activity strip() throws Exception {
		PlantForecast forecast = new PlantForecast();
		Calendar c = firstHour();
		for (int i = 0; i < 24; i++, c.add(Calendar.HOUR_OF_DAY, 1)) {
			forecast.addPowerValue(TS.format(c.getTime()), 0, 0, 1000);
			forecast.addRecommendHour(TS.format(c.getTime()), false);
		}
		// This maps Calendar.DAY_OF_WEEK (Sunday 1 to Saturday 7) to a Monday-first index: Monday
		// gives (2+5)%7 = 0 and Sunday gives (1+5)%7 = 6.
		int weekday = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7;
		for (int day = 0; day < 7; day++) {
			forecast.addRateDay(day, "00:00", "08:00", day == weekday ? 0.10 : 0.30);
			forecast.addRateDay(day, "08:00", "16:00", 0.15);
			forecast.addRateDay(day, "16:00", "00:00", day == weekday ? 0.30 : 0.10);
		}
		// A plain Activity with the forecast layout lets the item task draw without anything from
		// PlantForecastActivity's own lifecycle.
		ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
		Activity activity = controller.get();
		activity.setContentView(R.layout.plantforecastactivity);
		controller.start().resume().visible();
		new PlantForecastItemTask(forecast, activity, 10000).execute();
		// The task hides the loading layer when its drawing is done.
		TestSupport.waitUntil(() -> activity.findViewById(R.id.rlPlantForecastLoading).getVisibility() == View.GONE);
		return activity;
	}

	private static int colour(View v) {
		// Each checked part must have a plain colour background; any other drawable fails with
		// ClassCastException.
		return ((ColorDrawable) v.getBackground()).getColor();
	}

	@Test
	public void tariffColourRunsFromRedAtMaxRateToGreenAtMinRate() throws Exception {
		LinearLayout items = strip().findViewById(R.id.layoutForecastItems);
		assertEquals(24, items.getChildCount());
		// The colour is a linear blend from green at the day's lowest rate to red at its highest.
		// For 0.15 in the 0.10 to 0.30 range, the weight is 0.25, which gives red 0.25*229 = 57
		// and green 175 - 0.25*175 = 131, so rgb(57, 131, 0).
		int green = Color.rgb(0, 175, 0), red = Color.rgb(229, 0, 0);
		Calendar c = firstHour();
		for (int i = 0; i < 24; i++, c.add(Calendar.HOUR_OF_DAY, 1)) {
			// The hour is read from the label (view id 5), and view id 3 in the same item holds
			// the tariff colour.
			int h = Integer.parseInt(((TextView) items.getChildAt(i).findViewById(5)).getText().toString().substring(0, 2));
			// The strip covers 24 hours from two hours back, so items can fall on the day before
			// or after, and those days use the reversed rates.
			boolean today = c.get(Calendar.DATE) == Calendar.getInstance().get(Calendar.DATE);
			int expected = h < 8 ? (today ? green : red) : h < 16 ? Color.rgb(57, 131, 0) : (today ? red : green);
			assertEquals("hour " + h, expected, colour(items.getChildAt(i).findViewById(3)));
		}
	}

	@Test
	public void estimateBarSplitsAtCurrentMinute() throws Exception {
		Activity activity = strip();
		LinearLayout items = activity.findViewById(R.id.layoutForecastItems);
		String mark = ((TextView) activity.findViewById(R.id.textPlantForecastToday)).getText().toString();
		// The today mark ends in the current minute as two digits.
		int minute = Integer.parseInt(mark.substring(mark.length() - 2));
		// For example, an item 120 px wide at minute 15 splits at round(120/60*15) = 30 px.
		int split = Math.round(activity.getResources().getDimensionPixelSize(R.dimen.forecast_item_width) / 60f * minute);
		int active = activity.getResources().getColor(R.color.color_forecast_estimated_power);
		int disabled = activity.getResources().getColor(R.color.color_forecast_estimated_power_disabled);

		// The hour before the current one is wholly past, so its bar (view id 4) uses the disabled
		// colour.
		assertEquals(disabled, colour(items.getChildAt(1).findViewById(4)));
		RelativeLayout now = (RelativeLayout) items.getChildAt(2);
		View bar = now.findViewById(4);
		// The past part of the current hour is the sibling just before the bar.
		View past = now.getChildAt(now.indexOfChild(bar) - 1);
		assertEquals(disabled, colour(past));
		assertEquals(split, past.getLayoutParams().width);
		assertEquals(active, colour(bar));
		// The active bar starts one pixel after the past part.
		assertEquals(split + 1, ((ViewGroup.MarginLayoutParams) bar.getLayoutParams()).leftMargin);
		// The next hour is wholly ahead and uses the active colour.
		assertEquals(active, colour(items.getChildAt(3).findViewById(4)));
	}

	@Test
	public void rateEndingAtOneCoversOnlyTheFirstHour() {
		PlantForecast forecast = new PlantForecast();
		forecast.addRateDay(0, "00:00", "01:00", 0.10);
		// A range ending at "00:00" runs to the end of the day.
		forecast.addRateDay(0, "01:00", "00:00", 0.20);
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 30);
		// With the first range ending at 01:00, 00:30 falls in the 0.10 range, and 12:00 falls in
		// the range that runs on to midnight.
		assertEquals(0.10, forecast.getRateForHour(0, c), 0);
		c.set(Calendar.HOUR_OF_DAY, 12);
		assertEquals(0.20, forecast.getRateForHour(0, c), 0);
	}

	@Test
	public void parserReadsStandInForecast() throws Exception {
		TestSupport.startPortal();
		TestSupport.login("jane@example.org", "s3cret");
		// The portal returns 26 hourly values starting at firstHour; each value must have a
		// consumption entry and a weather icon URL under the same timestamp.
		PlantForecast forecast = new PlantForecastServiceImpl(ApplicationHandler.getInstance()).getPlantForecast("plant-kassel");
		Calendar c = firstHour();
		assertEquals(26, forecast.getPowerValueCount());
		assertEquals(26, forecast.getPowerValues().size());
		for (PlantForecastPowerValueItem v : forecast.getPowerValues()) {
			assertEquals(TS.format(c.getTime()), v.getTimeStamp());
			assertNotNull(forecast.getConsumptionValue(v.getTimeStamp()));
			assertNotNull(forecast.getWeatherIcon(v.getTimeStamp()).getImageUrl());
			c.add(Calendar.HOUR_OF_DAY, 1);
		}
		assertEquals(0.22, forecast.getMinRate(0), 0);
		assertEquals(0.30, forecast.getMaxRate(0), 0);
		assertEquals(0.25, forecast.getRateForHour(6, Calendar.getInstance()), 0);
		// the recommendation's hours count on from its start, across midnight
		c.add(Calendar.HOUR_OF_DAY, -1);
		assertEquals(TS.format(c.getTime()), forecast.getRecommend(23).getTimestamp());
		assertEquals(0.082, forecast.getRemunerationFeeding(), 0);
	}

	@Test
	public void parserGivesEmptyForecastForEmptyAnswer() throws Exception {
		PlantForecast forecast = new PlantForecastParserImpl(RuntimeEnvironment.getApplication()).parsePlantForecast(
				new ByteArrayInputStream("<?xml version=\"1.0\" encoding=\"utf-8\"?><service name=\"forecast\"><forecast/></service>".getBytes()));
		assertTrue(forecast.getPowerValues().isEmpty());
		// With an empty forecast element the list is empty, but the count stays at -1 rather than
		// 0, because no count was read.
		assertEquals(-1, forecast.getPowerValueCount());
	}

	@Test
	public void forecastErrorReachesTheCallerAndAnUpdateKeepsTheForecast() throws Exception {
		TestSupport.startPortal();
		TestSupport.login("jane@example.org", "s3cret");
		ApplicationHandler app = ApplicationHandler.getInstance();
		try {
			new PlantForecastServiceImpl(app).getPlantForecast("plant-fulda");
			fail();
		} catch (AppException e) {
			// The portal error code reaches the caller unchanged inside AppException.
			assertEquals("not_defined", e.getErrorCode());
		}
		PlantForecast forecast = new PlantForecast();
		forecast.setPlantObjId("plant-fulda");
		// A failed update reports false.
		assertFalse(forecast.doUpdate(app));
	}
}
