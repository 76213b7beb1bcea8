/*
 * Builds and shows an alert dialog with day, month and year number pickers so the user can choose
 * a date for the yield graph. The chosen values are reported through a callback. The graph type
 * decides which pickers stay visible, and month names come from the default locale. The day range
 * follows the picked month and year. showDialog is static and builds the dialog directly with
 * AlertDialog.Builder.
 */
package com.velvebex.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import androidx.fragment.app.FragmentActivity;

import com.velvebex.utilities.AppConstants;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

public class YieldDatePicker extends DialogFragment {
	
	/**
	 * Setting the date to day 1 keeps a current day such as the 31st from rolling a shorter month
	 * into the next one; %tb yields the locale's abbreviated month name.
	 */
	private static String getMonthName(final int month, final Locale locale) {
		final Calendar cal = Calendar.getInstance(locale);
		cal.set(Calendar.MONTH, month);
		cal.set(Calendar.DATE, 1);
		return String.format(locale, "%tb", cal);
	}
	
	public interface CallBack {
		void onDateSet(int year, int month, int date);
	}
	
	public static void showDialog(final FragmentActivity activity,
			AppConstants.GraphType graphType,
			Calendar currentDate,
			Calendar minDate,
			Calendar maxDate,
			final CallBack callbackSelector) {
		LayoutInflater inflater = activity.getLayoutInflater();
		@SuppressLint("InflateParams") View yieldDateView = inflater.inflate(R.layout.custom_datepicker_dialog, null);
		final NumberPicker dayPicker = yieldDateView.findViewById(R.id.pickerDay);
		final NumberPicker monthPicker = yieldDateView.findViewById(R.id.pickerMonth);
		final NumberPicker yearPicker = yieldDateView.findViewById(R.id.pickerYear);
		// Cases fall through with no break: YEAR hides both month and day, MONTH hides only day,
		// and any other type keeps all three pickers.
		switch (graphType) {
		case YEAR:
			monthPicker.setVisibility(View.GONE);
		case MONTH:
			dayPicker.setVisibility(View.GONE);
		default:
			break;
		}
		// Only the year fields of minDate and maxDate bound the choice; months and days are not
		// limited by them.
		yearPicker.setMinValue(minDate.get(Calendar.YEAR));
		yearPicker.setMaxValue(maxDate.get(Calendar.YEAR));
		yearPicker.setValue(currentDate.get(Calendar.YEAR));
		
		// Values are Calendar's 0-based months, 0 for January to 11 for December, shown as the
		// names built below.
		monthPicker.setMaxValue(11);
		monthPicker.setMinValue(0);
		monthPicker.setValue(currentDate.get(Calendar.MONTH));
		String[] monthsDisplay = new String[12];
		for (int i=0; i<12; i++) {
			monthsDisplay[i] = getMonthName(i, Locale.getDefault());
		}
		monthPicker.setDisplayedValues(monthsDisplay);
		
		dayPicker.setMinValue(1);
		// The first range fits currentDate's month, e.g. 30 for April.
		dayPicker.setMaxValue(currentDate.getActualMaximum(Calendar.DAY_OF_MONTH));
		dayPicker.setValue(currentDate.get(Calendar.DAY_OF_MONTH));
		// The day range follows the chosen month and year; a day past the new end is pulled back
		// to it, e.g. 31 to 28 for February 2023.
		NumberPicker.OnValueChangeListener dayRange = (picker, oldValue, newValue) -> dayPicker.setMaxValue(
				new GregorianCalendar(yearPicker.getValue(), monthPicker.getValue(), 1).getActualMaximum(Calendar.DAY_OF_MONTH));
		monthPicker.setOnValueChangedListener(dayRange);
		yearPicker.setOnValueChangedListener(dayRange);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("");
		builder.setView(yieldDateView);
		builder.setCancelable(true);
		// The callback runs only on OK and gets the month 0-based; hidden pickers still report
		// their values, e.g. the day from currentDate for a MONTH graph.
		builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
			int month = monthPicker.getValue();
			int year = yearPicker.getValue();
			int day = dayPicker.getValue();
			callbackSelector.onDateSet(year, month, day);
		});
		// Cancel uses the neutral slot and closes without calling back.
		builder.setNeutralButton(android.R.string.cancel, (dialog, which) -> {});
		
		builder.create().show();
	}
	
}
