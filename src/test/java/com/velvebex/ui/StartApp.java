package com.velvebex.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velvebex.utilities.CommonSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

/**
 * Starts the app in its host: Robolectric creates VelveBexApplication and launches StartActivity
 * with the launcher intent, as Android does, and this prints what the start screen shows.
 * <pre>mvn -B test -Dtest=StartApp [-Dportal.url=http://127.0.0.1:8080/services/] [-Duser=NAME -Dpassword=PW]</pre>
 * portal.url is written to design.xml's url_rest_api, as a design zip would; user and password
 * are stored as a returning user's credentials, without them the user is a first-time user.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		String portalUrl = System.getProperty("portal.url");
		if (portalUrl != null) {
			File design = new File(RuntimeEnvironment.getApplication().getFilesDir(), "design");
			design.mkdirs();
			Files.writeString(new File(design, "design.xml").toPath(),
					"<design><url_rest_api>" + portalUrl + "</url_rest_api></design>");
		}
		if (System.getProperty("user") != null) {
			CommonSettings.getInstance().setUsername(System.getProperty("user"));
			CommonSettings.getInstance().setPassword(System.getProperty("password"));
			CommonSettings.getInstance().setFirstTimeUser(false);
		}
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		StartActivity activity = Robolectric.buildActivity(StartActivity.class, launch).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("== start screen ==");
		print(activity.getWindow().getDecorView());
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("== dialog ==");
			print(dialog.getWindow().getDecorView());
		}
		Intent next = shadowOf(activity).getNextStartedActivity();
		System.out.println("== next activity: " + (next == null ? "none" : next.getComponent().getClassName()));
	}

	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
