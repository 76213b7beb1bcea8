/*
 * Static helpers for an Android app: locale and date-format lookup, scaling power and energy
 * values between W and kW, MW, GW and TW, number formatting, hiding the soft keyboard, dumping a
 * view tree and turning drawables into bitmaps. getLocaleDateFormat builds on getLocale. The
 * calculateUnit overloads all funnel into the three-argument form, which rounds through
 * roundValue, and calculateValueToWh multiplies a scaled value back by the factor its unit names.
 * The public getViewHierarchy starts a recursion through two private helpers that share one
 * StringBuilder. No field holds state, so the methods may be called in any order.
 */
package com.velvebex.utilities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;

import java.util.Locale;

/**
 * Final Class with helping utility methods
 */
public final class CommonHelper {

	/**
	 * Private constructor. <code>CommonHelper</code> should have only static methods
	 */
	private CommonHelper() {
		// no instances
	}
	
	/**
	 * Helper method to check if provided string is blank or null
	 * @param string to check
	 * @return true if provided string is blank or null else false
	 */
	public static boolean isBlankOrNull(final String string) {
		// trim drops leading and trailing characters up to U+0020, so spaces, tabs or newlines
		// alone count as blank.
		return (string == null) ||
			   (string.trim().length() == 0);
	}

	/**
	 * Returns the default locale as lower-case language-country when it starts with a listed
	 * entry. Otherwise it returns the first entry with the same language, and otherwise en-us. For
	 * example, de-at matches nothing in the first loop, so the second returns de-de; en-au gives
	 * en-us because en-us comes before en-gb; a locale without a country, such as fr-, falls to
	 * fr-fr.
	 */
	public static String getLocale() {
		String out = "en-us";

		//The parameter of START_WITH must be at least 5 chars long
		String []START_WITH = new String[]{"cs-cz","de-de","el-gr","en-us","en-gb","es-es","fr-fr","it-it","ko-kr","pt-pt","zh-cn","zh-tw","ja-jp"};

		Locale defaultLocale = Locale.getDefault();

		final String localeSDK = (defaultLocale.getLanguage() + "-" + defaultLocale.getCountry()).toLowerCase();

		// check to see if the current appLocale starts with the START_WITH defined values
		for (int i = 0; i < START_WITH.length; i++) {
			if (localeSDK.startsWith(START_WITH[i])) {
				out = localeSDK;
				return out;
			}
		}

		// Check the first 2 chars of the START_WITH against the locale on first 2 chars
		for (int i = 0; i < START_WITH.length; i++) {
			// Only the first two characters are compared, so the order of START_WITH decides which
			// regional entry wins for a shared language.
			if (START_WITH[i].substring(0,2).equals(localeSDK.substring(0,2))) {
				out = START_WITH[i];
				break;
			}
		}

		return out;
	}

	/**
	 * Maps the code from getLocale to a date pattern; any code not listed falls to the month-first
	 * default.
	 */
	public static String getLocaleDateFormat() {
		String dateFormat = "MM/dd/yyyy";
		String appLocale = getLocale();

		if (appLocale.equalsIgnoreCase("de-de") )  {
			dateFormat = "dd.MM.yyyy";
		}else if (appLocale.equalsIgnoreCase("cs-cz")) {
			dateFormat = "dd.MM.yyyy";
		}else if (appLocale.equalsIgnoreCase("el-gr")) {
			dateFormat = "dd/MM/yyyy";
		}else if (appLocale.equalsIgnoreCase("en-gb")) {
			dateFormat = "dd/MM/yyyy";
		}else if (appLocale.equalsIgnoreCase("es-es")) {
			dateFormat = "dd/MM/yyyy";
		}else if (appLocale.equalsIgnoreCase("fr-fr")) {
			dateFormat = "dd/MM/yyyy";
		}else if (appLocale.equalsIgnoreCase("it-it")) {
			dateFormat = "dd/MM/yyyy";
		}else if (appLocale.equalsIgnoreCase("ko-kr")) {
			dateFormat = "yyyy-MM-dd";
		}else if (appLocale.equalsIgnoreCase("pt-pt")) {
			dateFormat = "dd-MM-yyyy";
		}else if (appLocale.equalsIgnoreCase("zh-cn")) {
			dateFormat = "yyyy/MM/dd";
		}else if (appLocale.equalsIgnoreCase("zh-tw")) {
			dateFormat = "yyyy/MM/dd";
		}else if (appLocale.equalsIgnoreCase("ja-jp")) {
			dateFormat = "yyyy/MM/dd";
		} else {
			dateFormat = "MM/dd/yyyy";
		}

		return dateFormat;
	}

	public static String getSDKRelease() {
		return "VERSION.RELEASE {"+android.os.Build.VERSION.RELEASE + "}"
		+ "\\nVERSION.SDK {"	+ android.os.Build.VERSION.SDK_INT + "}";
	}

	/**
	 * applyDimension multiplies by the display density and the cast truncates: 10 dp at density
	 * 1.5 gives 15 px, and 3 dp at 1.33 gives 3.99, then 3.
	 */
	public static int calculate_dp_to_px(int valueDP, Resources r) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				valueDP, r.getDisplayMetrics());

	}

	/**
	 * Rounds half up to roundDigit decimals by scaling with 10^roundDigit: 3.14159 with 2 becomes
	 * 314.159, rounds to 314 and divides back to 3.14. A negative roundDigit rounds to tens or
	 * more, so 1234 with -1 gives 1230.
	 */
	public static float roundValue(float inValue, int roundDigit) {
		float out = inValue;
		// NaN is returned as is, because Math.round of NaN would give 0.
		if (Float.isNaN(inValue)) {
			return out;
		}
		float d = (float) Math.pow(10, roundDigit);

		// Math.round(float) returns an int, so a scaled value beyond int range is clamped to
		// Integer.MIN_VALUE or MAX_VALUE before dividing.
		out = Math.round(inValue * d) / d;
		return out;
	}

	public static CalculateItem calculateUnit(float inValue) {
		return calculateUnit(inValue, null, 2);
	}

	public static CalculateItem calculateUnit(float inValue, String defaultUnit) {
		return calculateUnit(inValue, defaultUnit, 2);
	}

	/**
	 * With no defaultUnit, the magnitude chooses the branch, and a larger unit is used only once
	 * the scaled number reaches 10: 25000 W becomes 25.0 kW while 9999 W stays 9999.0 W, and
	 * negatives scale the same way. With a defaultUnit, the name alone picks the divisor, so
	 * 2500000 with kWh gives 2500.0 kWh. Any name not listed, W and Wh included, keeps the rounded
	 * raw value under that name. NaN stays NaN with the given unit or W.
	 */
	public static CalculateItem calculateUnit(float inValue, String defaultUnit, int roundDigit) {
		CalculateItem out = new CalculateItem();

		if (Float.isNaN(inValue)) {
			out.setValue(Float.NaN);
			if (defaultUnit == null) {
				out.setUnit("W");
			} else {
				out.setUnit(defaultUnit);
			}
		} else if ((defaultUnit == null && (inValue >= 1E13f || inValue <= -1E13f)) || (defaultUnit != null && (defaultUnit.equals("TW") || defaultUnit.equals("TWh")))) {
			out.setValue( roundValue(inValue/1E12f, roundDigit) );
			if (defaultUnit == null) {
				out.setUnit("TW");
			} else {
				out.setUnit(defaultUnit);
			}
		} else if ((defaultUnit == null && (inValue >= 1E10f || inValue <= -1E10f)) || (defaultUnit != null && (defaultUnit.equals("GW") || defaultUnit.equals("GWh")))) {
			out.setValue( roundValue(inValue/1E9f, roundDigit) );
			if (defaultUnit == null) {
				out.setUnit("GW");
			} else {
				out.setUnit(defaultUnit);
			}
		} else if ((defaultUnit == null && (inValue >= 1E7f || inValue <= -1E7f)) || (defaultUnit != null && (defaultUnit.equals("MW") || defaultUnit.equals("MWh")))) {
			out.setValue( roundValue(inValue/1E6f, roundDigit) );
			if (defaultUnit == null) {
				out.setUnit("MW");
			} else {
				out.setUnit(defaultUnit);
			}
		} else if ((defaultUnit == null && (inValue >= 1E4f || inValue <= -1E4f)) || (defaultUnit != null && (defaultUnit.equals("kW") || defaultUnit.equals("kWh")))) {
			out.setValue( roundValue(inValue/1E3f, roundDigit) );
			if (defaultUnit == null) {
				out.setUnit("kW");
			} else {
				out.setUnit(defaultUnit);
			}
		} else {
			out.setValue(roundValue(inValue, roundDigit));
			if (defaultUnit == null) {
				out.setUnit("W");
			} else {
				out.setUnit(defaultUnit);
			}
		}

		return out;
	}

	/**
	 * Multiplies by the factor the unit names, so 2.5 with MWh gives 2500000. Any other unit
	 * returns the value unchanged, and a null unit throws NullPointerException at the first
	 * equals.
	 */
	public static float calculateValueToWh(float inValue, String defaultUnit)
	{
		float raw = inValue;

		if(defaultUnit.equals("kW") || defaultUnit.equals("kWh"))
			raw *= 1E3f;
		else if(defaultUnit.equals("MW") || defaultUnit.equals("MWh"))
			raw *= 1E6f;
		else if(defaultUnit.equals("GW") || defaultUnit.equals("GWh"))
			raw *= 1E9f;
		else if(defaultUnit.equals("TW") || defaultUnit.equals("TWh"))
			raw *= 1E12f;

		return raw;
	}

	/**
	 * Holder for a scaled value and its unit label, filled by calculateUnit; a new item holds 0.0
	 * and a null unit until set.
	 */
	public static class CalculateItem
	{
		private float value = 0.0f;
		private String unit = null;

		public float getValue() {
			return value;
		}

		public void setValue(float value) {
			this.value = value;
		}

		public String getUnit() {
			return unit;
		}

		public void setUnit(String unit) {
			this.unit = unit;
		}
	}

	/**
	 * Formats and Scales a double value from Watt to Tera,Giga,Mega,Kilo Watt
	 * @param inputValue
	 * @return String of value formatted and scaled in proper form
	 */
	public static String formattedAndScaledStringFromWattValue(double inputValue){

		float divider = 1;	// full value, no scaling
		double newValue = inputValue;
		String unitString = "Wh";
		// Only greater-or-equal tests are made, so zero and negative inputs stay unscaled in Wh:
		// -5000.0 gives -5000.000 Wh, and 12345.0 gives 12.345 kWh.
		if (inputValue >= 9.999999827968E12){
			divider = 1E12f;
			unitString = "TWh";
		}
		else if (inputValue >= 1.0E10){
			divider = 1E9f;
			unitString = "GWh";
		}
		else if (inputValue >= 1.0E7){
			divider = 1E6f;
			unitString = "MWh";
		}
		else if (inputValue >= 1.0E3){
			divider = 1E3f;
			unitString = "kWh";
		}
		newValue = (inputValue / divider);
		// Without a Locale argument, the default locale sets the decimal separator.
		return String.format("%.3f %s", newValue, unitString);
	}

	/**
	 * Creates a number formatted String with a value and specific unit
	 * @param value
	 * @param unit
	 * @return formatted String
	 */
	public static String formatNumberValueForUnit(Locale locale, float value, String unit){
		// NaN yields ---. W and Wh get no decimals and every other unit gets two, so 1234.567
		// gives 1235 for W and 1234.57 for kW. A null unit throws NullPointerException in the
		// switch.
		String valueString = "---";
		if (!Float.isNaN(value)){
			switch (unit){
				case "W":
				case "Wh":
					valueString = String.format(locale, "%.0f", value);
					break;
				default:
					valueString = String.format(locale, "%.2f", value);
			}
		}
		return valueString;
	}

	/**
	 * Hide the keyboard. You retrieve this instance of InputMethodManager by calling
	 * <i>getSystemService</i> with <i>INPUT_METHOD_SERVICE</i>
	 * @param activity that currently is in focus
	 */
	public static void hideKeyboard(Activity activity){
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		View view = activity.getCurrentFocus();
		// With no focused view, an unattached View stands in so getWindowToken can still be
		// called.
		if (view == null) {
			view = new View(activity);
		}
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * Get the view hierarchy of the activity as a string
	 *
	 * @param view The root view
	 * @return string representation of the view hierarchy
	 */
	public static String getViewHierarchy(View view) {
		StringBuilder sb = new StringBuilder();
		CommonHelper.getViewHierarchy(view, sb, 0);
		return sb.toString();
	}

	private static void getViewHierarchy(View v, StringBuilder sb, int iNumTabs ) {
		sb.append(CommonHelper.getViewMessage(v, iNumTabs));
		// Each level of ViewGroup nesting adds one to the depth, which getViewMessage turns into
		// two spaces of indent.
		if ( v instanceof ViewGroup) {
			iNumTabs++;
			for (int i=0;i<((ViewGroup)v).getChildCount();i++) {
				CommonHelper.getViewHierarchy(((ViewGroup)v).getChildAt(i), sb, iNumTabs);
			}
		}
	}

	private static String getViewMessage(View v, int iNumTabs) {
		// new char[n] holds n NUL characters, each replaced by two spaces, so depth 3 gives six
		// spaces.
		String sMargin = new String(new char[iNumTabs]).replace("\0", "  ");
		String sViewName = "name_not_found";
		try {
			// Only positive ids are looked up. A NotFoundException is swallowed, so the line keeps
			// name_not_found.
			sViewName = v.getResources() != null ? (v.getId() > 0 ? v.getResources().getResourceName(v.getId()) : "no_id") : "no_resources";
		} catch (Resources.NotFoundException nfe) {
		}
		// Anything not GONE, INVISIBLE included, is printed as VISIBLE.
		return sMargin + "[" + v.getClass().getSimpleName() + "] " + sViewName + " vis=" +
				(v.getVisibility()==View.GONE ? "GONE" : "VISIBLE") + '\n';
	}

	/**
	 * A null drawable or any type other than BitmapDrawable or VectorDrawable throws
	 * IllegalArgumentException, since instanceof is false for null.
	 */
	public static Bitmap getBitmap(final Context context, @DrawableRes final int drawableResId) {
		final Drawable drawable = ContextCompat.getDrawable(context, drawableResId);
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		else if (drawable instanceof VectorDrawable) {
			return getBitmap((VectorDrawable) drawable);
		}
		else {
			throw new IllegalArgumentException("unsupported drawable type");
		}
	}

	/**
	 * Renders at the intrinsic size. setBounds must precede draw so the vector fills the canvas,
	 * and createBitmap throws if either intrinsic dimension is not positive.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public static Bitmap getBitmap(VectorDrawable vectorDrawable) {
		Bitmap bitmap = Bitmap.createBitmap(
				vectorDrawable.getIntrinsicWidth(),
				vectorDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		vectorDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		vectorDrawable.draw(canvas);
		return bitmap;
	}

	/**
	 * There is no zero check, so factor 0 yields Infinity, or NaN when inValue is also 0.
	 */
	public static double scaledValue(double inValue, float factor) {
		return inValue / factor;
	}

	public static float scaledValue(float inValue, float factor) {
		return inValue / factor;
	}
}
