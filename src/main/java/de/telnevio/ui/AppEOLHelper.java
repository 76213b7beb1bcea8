/*
 * Shows a non-cancellable promotion dialog and then lets the caller continue through
 * ContinueListener. Before the cutoff date the dialog appears at most once per calendar day, and
 * always from the cutoff on or when mockEol is set. A separate helper checks a device firmware
 * version string.
 */
package de.telnevio.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import com.velvebex.apphandler.DeviceParameter;
import com.velvebex.apphandler.PlantDevice;
import com.velvebex.ui.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/***
 * Shows the end-of-life dialog that promotes the SMA Energy app.
 *
 */
public class AppEOLHelper {

	/**
	 * Preference file and key that store the last day the dialog was dismissed, as dd-MM-yyyy.
	 */
	private static final String PREF_NAME = "PROMOTE_ENERGY";
	private static final String KEY_DAY = "KEY_DAY";
	private static final String EOL_DATE = "31-10-2021";

	/**
	 * The listener runs right away when no dialog is needed, or after OK. After the cutoff the
	 * dialog has no OK button, so the listener is never called.
	 */
	public static void showEnergyAppPromotionDialog(Activity activity, ContinueListener listener, boolean mockEol) {
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
		SharedPreferences prefs = activity.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		// The default never equals a formatted current date, so the first call ever always shows
		// the dialog.
		String lastDateStr = prefs.getString(KEY_DAY, "00-00-0000");
		Date currentDate = new Date();
		String currentDateStr = sdf.format(currentDate);
		Date eolDate;
		try {
			eolDate = sdf.parse(EOL_DATE);
		} catch (Exception ignored) {
			// If parsing fails, eolDate is created after currentDate, so after() returns false and
			// the cutoff counts as not reached.
			eolDate = new Date();
		}
		boolean isAfterEol = currentDate.after(eolDate);
		if (!lastDateStr.equals(currentDateStr) || isAfterEol || mockEol) {
			final AlertDialog dialog = new AlertDialog.Builder(activity).create();
			dialog.setCancelable(false);
			dialog.setTitle(activity.getString(R.string.text_title_dialog_energy_promo));
			dialog.setMessage(activity.getString(R.string.text_dialog_energy_promo));

			// Remember the day the dialog was shown so it appears only once a day before the EOL date
			dialog.setOnDismissListener(dialog1 -> prefs.edit().putString(KEY_DAY, currentDateStr).apply());
			dialog.setButton(AlertDialog.BUTTON_POSITIVE, activity.getString(R.string.text_button_dialog_energy_to_sma), (dialog12, which) -> {
				activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=de.telnevio.energy")));
				dialog12.dismiss();

			});
			// Without this button after the cutoff, the only way out of the non-cancellable dialog
			// is the store button.
			if (!isAfterEol) {
				dialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", (dialog13, which) -> {
					dialog13.dismiss();
					if (listener != null) {
						listener.onContinue();
					}
				});
			}
			dialog.show();

		} else {
			if (listener != null) {
				listener.onContinue();
			}
		}
	}

	public interface ContinueListener {
		void onContinue();
	}

	/**
	 * Both the first and second dot-separated parts must pass. "2.7.1" gives 2 > 1 and 7 > 6, so
	 * true; "1.9" gives false. A missing parameter gives false.
	 */
	public static boolean checkSHMFirmware(PlantDevice shmDevice) {

		DeviceParameter readFirmwareParameter;
		boolean checkResult = false;
		readFirmwareParameter = shmDevice.getParameter("Nameplate.CmpMain.SwRev");
		if (readFirmwareParameter != null) {
			String fw = readFirmwareParameter.getValue();
			String[] fwElements = fw.split("\\.");
			if (Integer.parseInt(fwElements[0]) > 1 && Integer.parseInt(fwElements[1]) > 6) {
				checkResult = true;
			}
		}
		return checkResult;
	}

}
