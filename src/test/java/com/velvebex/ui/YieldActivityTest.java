/*
 * Robolectric checks of the yield screen against the local portal. The helpers log in and select a
 * plant, build YieldActivity, wait for the chart on the ViewFlipper's current page and draw it at
 * a fixed size; swipe feeds three touch events straight to the activity. The tests browse the
 * charts of a plant with energy-balance data and check a failed fetch. They also check a plant
 * whose day chart falls back to hours. YieldActivity keeps chart data, chart type and selected
 * date in static fields, which tearDown resets.
 */
package com.velvebex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.velvebex.TestSupport;
import com.velvebex.apphandler.ApplicationHandler;
import com.velvebex.utilities.AppConstants.ChartView;
import com.velvebex.utilities.AppConstants.GraphType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;

import portal.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class YieldActivityTest {

	@After
	public void tearDown() throws Exception {
		// The cache is cleared, and the chart type and date are set back to generation and now, so
		// each test starts from the same point.
		YieldActivity._valuesAllMap.clear();
		YieldActivity.chartType = ChartView.GENERATION;
		YieldActivity.selectedCalendar = Calendar.getInstance();
		TestSupport.reset();
	}

	/** Logs in, selects the plant as the plant list does and opens the yield screen as the overview's graph does. */
	static YieldActivity open(String user, String password, String plantOid) throws Exception {
		TestSupport.startPortal();
		TestSupport.login(user, password);
		ApplicationHandler app = ApplicationHandler.getInstance();
		app.setSelectedPlant(app.getPlantByOId(plantOid));
		// initDate runs on an instance made with new that is never attached; the real activity is
		// built afterwards, without an intent.
		new YieldActivity().initDate();
		return Robolectric.buildActivity(YieldActivity.class).setup().get();
	}

	/** Waits for the chart on screen and draws it. */
	static GraphView graph(YieldActivity activity) throws InterruptedException {
		ViewFlipper flipper = activity.findViewById(R.id.vf);
		// Charts are built asynchronously, so this polls until the current page's first child is a
		// GraphView.
		TestSupport.waitUntil(() -> ((ViewGroup) flipper.getCurrentView()).getChildAt(0) instanceof GraphView);
		GraphView view = (GraphView) ((ViewGroup) flipper.getCurrentView()).getChildAt(0);
		draw(view);
		return view;
	}

	/** Lays the view out on a phone-sized area and draws it, as the screen would. */
	static void draw(View view) {
		// Exact specs force a 1080 x 900 px size whatever the layout asks for, so layout and
		// onDraw run with real sizes on a bitmap-backed canvas.
		view.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(900, MeasureSpec.EXACTLY));
		view.layout(0, 0, 1080, 900);
		view.draw(new Canvas(Bitmap.createBitmap(1080, 900, Bitmap.Config.ARGB_8888)));
	}

	/** A one-finger swipe from (x, y) by (dx, dy) on the lower part of the screen. */
	static void swipe(YieldActivity activity, float x, float y, float dx, float dy) {
		// All three events share down time t, with the move 50 ms and the up 100 ms after it. For
		// example, swipe(activity, 500, 300, 0, 150) runs from (500, 300) to (500, 450), a
		// downward swipe.
		long t = SystemClock.uptimeMillis();
		activity.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		activity.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
		activity.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
	}

	private static String date(YieldActivity activity) {
		return ((TextView) activity.findViewById(R.id.btn_Yield_Screen_date_Time)).getText().toString();
	}

	@Test
	public void homeManagerPlantBrowsesEnergyBalanceCharts() throws Exception {
		YieldActivity activity = open("jane@example.org", "s3cret", "plant-kassel");
		Calendar today = Calendar.getInstance(), yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DATE, -1);
		String todayText = DateFormat.getLongDateFormat(activity).format(today.getTime());
		assertEquals(todayText, date(activity));
		assertTrue(graph(activity).getHorValues().contains("12:00"));
		// The static cache is keyed first by plant OID, then by graph type; a non-empty external
		// supply map marks energy-balance data.
		GraphViewData day = YieldActivity._valuesAllMap.get("plant-kassel").get(GraphType.DAY);
		assertFalse(day.get_externalSupplyMap().isEmpty());

		// legend with the day's sums
		activity.findViewById(R.id.btnLegendInfo).performClick();
		Dialog legend = ShadowDialog.getLatestDialog();
		assertTrue(legend.isShowing());
		// Accepts values such as "12.5 kWh", "1,234 kWh" or "800 Wh"; the quota must be a whole
		// number, e.g. "42 %".
		assertTrue(((TextView) legend.findViewById(R.id.valueLegendPvYield)).getText().toString().matches("[0-9.,]+ k?Wh"));
		assertTrue(((TextView) legend.findViewById(R.id.valueLegendSelfSufficiencyQuota)).getText().toString().matches("[0-9]+ %"));
		legend.dismiss();

		// swipe down: consumption chart; swipe up: generation chart again
		swipe(activity, 500, 300, 0, 150);
		// Each swipe loads a new chart, so graph waits for it before the chart type is read.
		graph(activity);
		assertEquals(ChartView.CONSUMPTION, YieldActivity.chartType);
		swipe(activity, 500, 450, 0, -150);
		graph(activity);
		assertEquals(ChartView.GENERATION, YieldActivity.chartType);

		// long press: data cursor
		long t = SystemClock.uptimeMillis();
		// A down event with no up yet; idling the main looper for one second lets the long-press
		// delay run out.
		activity.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 300, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(YieldActivity.isInLongPressedMode());
		draw(graph(activity));
		// The up event, 1100 ms after the down, ends the data cursor mode.
		activity.onTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, 400, 300, 0));
		assertFalse(YieldActivity.isInLongPressedMode());

		// swipe right: the day before; left twice: today, then a step past the newest data is undone
		swipe(activity, 200, 300, 300, 0);
		graph(activity);
		assertEquals(DateFormat.getLongDateFormat(activity).format(yesterday.getTime()), date(activity));
		swipe(activity, 800, 300, -300, 0);
		graph(activity);
		swipe(activity, 800, 300, -300, 0);
		assertEquals(todayText, date(activity));

		// month, year and total
		activity.findViewById(R.id.btnMonthYield).performClick();
		// Month charts label days as dd.MM.yyyy, year charts label months as MM.yyyy and the total
		// chart labels years as yyyy; for 7 May 2024 these are 07.05.2024, 05.2024 and 2024.
		assertTrue(graph(activity).getHorValues().contains(DateFormat.format("dd.MM.yyyy", today).toString()));
		activity.findViewById(R.id.btnYearYield).performClick();
		assertTrue(graph(activity).getHorValues().contains(DateFormat.format("MM.yyyy", today).toString()));
		activity.findViewById(R.id.btnTotalYield).performClick();
		assertTrue(graph(activity).getHorValues().contains(DateFormat.format("yyyy", today).toString()));
		View dateButton = activity.findViewById(R.id.btn_Yield_Screen_date_Time);
		// In the total view the date button is gone, and a click on it opens no alert dialog.
		assertEquals(View.GONE, dateButton.getVisibility());
		dateButton.performClick();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// date picker: the day before reloads the day chart
		activity.findViewById(R.id.btnDayYield).performClick();
		graph(activity);
		dateButton.performClick();
		// The month picker takes Calendar's zero-based month, so yesterday.get(Calendar.MONTH) is
		// passed unchanged.
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		((NumberPicker) picker.findViewById(R.id.pickerYear)).setValue(yesterday.get(Calendar.YEAR));
		((NumberPicker) picker.findViewById(R.id.pickerMonth)).setValue(yesterday.get(Calendar.MONTH));
		((NumberPicker) picker.findViewById(R.id.pickerDay)).setValue(yesterday.get(Calendar.DATE));
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		graph(activity);
		assertEquals(DateFormat.getLongDateFormat(activity).format(yesterday.getTime()), date(activity));
	}

	@Test
	public void failedChartFetchEndsTheSpinnerWithAMessage() throws Exception {
		YieldActivity activity = open("max@example.org", "solar42", "plant-graz");
		graph(activity);
		((PortalServer) ReflectionHelpers.getStaticField(TestSupport.class, "portal")).stop();
		ReflectionHelpers.setStaticField(TestSupport.class, "portal", null);
		// With the portal stopped, this fetch fails; the test waits for the error dialog and then
		// finds no chart left on the current page.
		activity.findViewById(R.id.btnMonthYield).performClick();
		TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog);
		ViewFlipper flipper = activity.findViewById(R.id.vf);
		assertEquals(0, ((ViewGroup) flipper.getCurrentView()).getChildCount());
	}

	@Test
	public void plantWithoutHomeManagerDrawsYieldChartsWithoutLegend() throws Exception {
		YieldActivity activity = open("max@example.org", "solar42", "plant-graz");
		// A 12:15 label shows quarter-hour steps for today.
		assertTrue(graph(activity).getHorValues().contains("12:15"));
		assertEquals(View.GONE, activity.findViewById(R.id.btnLegendInfo).getVisibility());
		// the day before has hourly values only: the fifteen-minute request falls back to hours
		swipe(activity, 200, 300, 300, 0);
		// The first labels are 06:00, 07:00 and 08:00, one per hour.
		assertEquals(List.of("06:00", "07:00", "08:00"), graph(activity).getHorValues().subList(0, 3));
		Calendar today = Calendar.getInstance();
		activity.findViewById(R.id.btnMonthYield).performClick();
		assertTrue(graph(activity).getHorValues().contains(DateFormat.format("dd.MM.yyyy", today).toString()));
		activity.findViewById(R.id.btnYearYield).performClick();
		assertTrue(graph(activity).getHorValues().contains(DateFormat.format("MM.yyyy", today).toString()));
		activity.findViewById(R.id.btnTotalYield).performClick();
		assertTrue(graph(activity).getHorValues().contains(DateFormat.format("yyyy", today).toString()));
	}
}
