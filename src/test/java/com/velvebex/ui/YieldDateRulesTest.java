/*
 * Robolectric checks of the yield screen's date rules. The picker's year range and onDateChanged
 * keep the selected day between the plant's commissioning date and today, and a swipe before
 * commissioning is undone. YieldDatePicker shortens the day when a shorter month is chosen, and a
 * GraphView with one day value places its first column by time. GraphType formats the period keys.
 */
package com.velvebex.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.NumberPicker;

import androidx.fragment.app.FragmentActivity;

import com.velvebex.TestSupport;
import com.velvebex.apphandler.ApplicationHandler;
import com.velvebex.apphandler.Plant;
import com.velvebex.utilities.AppConstants.ChartView;
import com.velvebex.utilities.AppConstants.GraphType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class YieldDateRulesTest {

	@After
	public void tearDown() throws Exception {
		YieldActivity._valuesAllMap.clear();
		YieldActivity.chartType = ChartView.GENERATION;
		YieldActivity.selectedCalendar = Calendar.getInstance();
		TestSupport.reset();
	}

	/**
	 * Formats only the calendar day, e.g. "2024-05-07", so comparisons ignore the time of day.
	 */
	private static String day(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd").format(date);
	}

	@Test
	public void datesStayBetweenCommissioningAndNewestData() throws Exception {
		YieldActivity activity = YieldActivityTest.open("max@example.org", "solar42", "plant-graz");
		YieldActivityTest.graph(activity);
		Date start = ApplicationHandler.getInstance().getSelectedPlant().getPlantCommissioningDate();
		Calendar first = Calendar.getInstance();
		first.setTime(start);
		Date today = new Date();

		activity.findViewById(R.id.btn_Yield_Screen_date_Time).performClick();
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(first.get(Calendar.YEAR), ((NumberPicker) picker.findViewById(R.id.pickerYear)).getMinValue());
		// Date.getYear counts from 1900, so 124 plus 1900 gives 2024.
		assertEquals(today.getYear() + 1900, ((NumberPicker) picker.findViewById(R.id.pickerYear)).getMaxValue());
		picker.dismiss();

		// getYear() + 1901 with month 0 and day 1 is 1 January of next year, so the selection is
		// pulled back to today.
		activity.onDateChanged(null, today.getYear() + 1901, 0, 1);
		assertEquals(day(today), day(YieldActivity.selectedCalendar.getTime()));
		// The first of the commissioning month is before commissioning unless commissioning fell
		// on the first; either way the result is the commissioning day.
		activity.onDateChanged(null, first.get(Calendar.YEAR), first.get(Calendar.MONTH), 1);
		assertEquals(day(start), day(YieldActivity.selectedCalendar.getTime()));
		activity.onDateChanged(null, first.get(Calendar.YEAR) - 1, 11, 31);
		assertEquals(day(start), day(YieldActivity.selectedCalendar.getTime()));

		// a swipe to the day before commissioning is undone
		YieldActivityTest.swipe(activity, 200, 300, 300, 0);
		// Runs queued work before the date is read; the selection was already the commissioning
		// day.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(day(start), day(YieldActivity.selectedCalendar.getTime()));
	}

	@Test
	public void pickerDayFollowsTheChosenMonth() {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		int[] chosen = new int[3];
		// The dialog opens on 31 January 2023 within 1 January 2020 to 31 December 2024; the
		// callback stores what the positive button delivers.
		YieldDatePicker.showDialog(activity, GraphType.DAY, new GregorianCalendar(2023, Calendar.JANUARY, 31),
				new GregorianCalendar(2020, Calendar.JANUARY, 1), new GregorianCalendar(2024, Calendar.DECEMBER, 31),
				(year, month, date) -> {
					chosen[0] = year;
					chosen[1] = month;
					chosen[2] = date;
				});
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		NumberPicker month = picker.findViewById(R.id.pickerMonth);
		month.setValue(Calendar.FEBRUARY);
		// NumberPicker.setValue does not call the value-change listener, so the listener is
		// invoked by hand with the old and new month.
		shadowOf(month).getOnValueChangeListener().onValueChange(month, Calendar.JANUARY, Calendar.FEBRUARY);
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// February 2023 has 28 days, so day 31 becomes 28; months are zero-based, FEBRUARY being
		// 1.
		assertArrayEquals(new int[] { 2023, Calendar.FEBRUARY, 28 }, chosen);
	}

	@Test
	public void singleDayValueSitsAtItsTimeOnTheAxis() {
		ApplicationHandler app = ApplicationHandler.getInstance();
		// No portal is involved: the plant, graph type and a time gap of 60 are set on the
		// handler, and the view is built from a one-entry day map at 12:00.
		app.setSelectedPlant(new Plant("p", "P", "Plant", "ok"));
		app.setGraphType(GraphType.DAY);
		app.setYieldTimeGap(60);
		LinkedHashMap<GraphType, GraphViewData> values = new LinkedHashMap<>();
		values.put(GraphType.DAY, new GraphViewData(new LinkedHashMap<>(Map.of("12:00", 800f))));
		GraphView view = new GraphView(RuntimeEnvironment.getApplication(), values, false, ChartView.GENERATION);
		// 06:00 to 12:00 is six hourly columns
		assertEquals(6f, ReflectionHelpers.<Float>getField(view, "firstColumnDiff"), 0.001f);
	}

	@Test
	public void periodKeysMatchTheChartAndLegendKeys() {
		Calendar date = new GregorianCalendar(2024, Calendar.MAY, 7);
		// The total-date forms match the axis labels checked in YieldActivityTest, and TOTAL gives
		// "Total" in both forms.
		assertEquals("2024-05-07", GraphType.DAY.getSelectedFormattedDate(date));
		assertEquals("Total", GraphType.TOTAL.getSelectedFormattedDate(date));
		assertEquals("07.05.2024", GraphType.DAY.getSelectedTotalDate(date));
		assertEquals("05.2024", GraphType.MONTH.getSelectedTotalDate(date));
		assertEquals("2024", GraphType.YEAR.getSelectedTotalDate(date));
		assertEquals("Total", GraphType.TOTAL.getSelectedTotalDate(date));
	}
}
