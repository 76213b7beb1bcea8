package com.velvebex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.velvebex.apphandler.ApplicationHandler;
import com.velvebex.apphandler.Plant;
import com.velvebex.branding.AppearanceManager;
import com.velvebex.ui.LoginActivity;
import com.velvebex.ui.PlantListActivity;
import com.velvebex.ui.PlantLoginActivity;
import com.velvebex.ui.PlantOverviewActivity;
import com.velvebex.ui.PlantPropertiesTask;
import com.velvebex.ui.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

import portal.PortalServer;

/**
 * Shared test helpers. Robolectric keeps static fields between the tests of one JVM, so each test
 * forgets the app's singletons and busy flags afterwards; the next test's Application starts fresh.
 */
public final class TestSupport {

	private static final String[][] STATICS = {
			{ "com.velvebex.utilities.CommonSettings", "settings" },
			{ "com.velvebex.branding.AppearanceManager", "instance" },
			{ "com.velvebex.apphandler.User", "user" },
			{ "com.velvebex.apphandler.ApplicationHandler", "singletonObject" },
			{ "com.velvebex.apphandler.ApplicationHandler", "user" },
			{ "com.velvebex.apphandler.WebConnect", "instance" },
			{ "com.velvebex.jni.ComStack", "instanceComStack" },
			{ "com.velvebex.ui.PlantListTask", "plantList" },
			{ "com.velvebex.utilities.observer.DataObserver", "singletonObject" },
	};
	private static final String[] FETCHING = { "LoginTask", "LogoutTask", "LogbookTask", "PlantListTask",
			"PlantListDownloadImagesTask", "PlantProfileDownloadImagesTask", "PlantPropertiesTask" };

	private static PortalServer portal;

	private TestSupport() {
	}

	/**
	 * Starts the portal stand-in on a free port of 127.0.0.1 and points the app at it through
	 * design.xml in its files/design folder, as a design package would, and loads that design as
	 * StartActivity does at launch. Call before the first activity starts; reset() stops it.
	 * @return the base URL, ending in "/"
	 */
	public static String startPortal() throws Exception {
		portal = new PortalServer(0, "stubs/portal/portal-data.xml");
		portal.start();
		String base = "http://127.0.0.1:" + portal.getPort() + "/";
		Context context = RuntimeEnvironment.getApplication();
		File design = new File(context.getFilesDir(), "design");
		design.mkdirs();
		Files.writeString(new File(design, "design.xml").toPath(), "<design><url_rest_api>" + base + "services/</url_rest_api>"
				+ "<imprint_url_pattern>" + base + "info/%@-imprint.html</imprint_url_pattern>"
				+ "<privacy_policy_url_pattern>" + base + "info/%@-privacy-policy</privacy_policy_url_pattern></design>");
		AppearanceManager.shared().setBaseContext(context);
		return base;
	}

	/**
	 * Logs in on the login screen as a user does and waits for the screen the app opens next.
	 * @return the intent of the screen opened after the login
	 */
	public static Intent login(String username, String password) throws InterruptedException {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.etLoginUserName)).setText(username);
		((EditText) activity.findViewById(R.id.etLoginPassword)).setText(password);
		activity.findViewById(R.id.btnPortalLogin).performClick();
		ShadowApplication app = shadowOf(activity.getApplication());
		Intent[] next = new Intent[1];
		waitUntil(() -> (next[0] = app.getNextStartedActivity()) != null);
		return next[0];
	}

	/**
	 * Logs in, picks the plant on the plant list if the user has several (running the list's work
	 * behind the end-of-life check, as its continue listener would), enters the plant password
	 * where the app asks for it and opens the overview as the app does.
	 */
	public static PlantOverviewActivity openOverview(String username, String password, String plantOid, String plantPassword) throws Exception {
		Intent next = login(username, password);
		if (next.getComponent().getClassName().equals(PlantListActivity.class.getName())) {
			PlantListActivity list = Robolectric.buildActivity(PlantListActivity.class, next).setup().get();
			ReflectionHelpers.callInstanceMethod(list, "updatePlantPropertiesIfNeeded");
			ReflectionHelpers.callInstanceMethod(list, "displayPlantList");
			waitUntil(() -> !PlantPropertiesTask.isFetching());
			ListView view = list.findViewById(R.id.plantListListView);
			List<Plant> plants = ApplicationHandler.getInstance().getList();
			for (int i = 0; i < plants.size(); i++) {
				if (plants.get(i).getObjectID().equals(plantOid)) {
					view.performItemClick(null, i, i);
				}
			}
			next = shadowOf(list).getNextStartedActivity();
		}
		if (next.getComponent().getClassName().equals(PlantLoginActivity.class.getName())) {
			PlantLoginActivity login = Robolectric.buildActivity(PlantLoginActivity.class, next).setup().get();
			((EditText) login.findViewById(R.id.etLoginPassword)).setText(plantPassword);
			login.findViewById(R.id.btnPlantPassword_Ok).performClick();
			next = shadowOf(login).getNextStartedActivity();
		}
		return Robolectric.buildActivity(PlantOverviewActivity.class, next).setup().get();
	}

	/**
	 * Runs the main looper while background work (AsyncTasks, threads) goes on, until the
	 * condition holds; fails after ten seconds.
	 */
	public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		long end = System.nanoTime() + 10_000_000_000L;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.nanoTime() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** Disconnects a plant left connected, forgets the app's singletons and resets its busy flags. */
	public static void reset() throws Exception {
		ApplicationHandler handler = ReflectionHelpers.getStaticField(ApplicationHandler.class, "singletonObject");
		Plant plant = handler == null ? null : handler.getSelectedPlant();
		if (plant != null && plant.isWebConnectionEstablished()) {
			plant.stopWebConnect(null);
			waitUntil(() -> plant.getConnectionState() == Plant.ConState.DISCONNECTED);
		}
		if (portal != null) {
			portal.stop();
			portal = null;
		}
		for (String[] field : STATICS) {
			ReflectionHelpers.setStaticField(Class.forName(field[0]), field[1], null);
		}
		for (String task : FETCHING) {
			ReflectionHelpers.setStaticField(Class.forName("com.velvebex.ui." + task), "fetching", false);
		}
		ReflectionHelpers.setStaticField(Class.forName("com.velvebex.apphandler.ApplicationHandler"), "oneHourInactive", false);
	}
}
