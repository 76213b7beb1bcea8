package com.velvebex;

import org.robolectric.util.ReflectionHelpers;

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
	};
	private static final String[] FETCHING = { "LoginTask", "LogoutTask", "LogbookTask", "PlantListTask",
			"PlantListDownloadImagesTask", "PlantProfileDownloadImagesTask", "PlantPropertiesTask" };

	private TestSupport() {
	}

	/** Forgets the app's singletons and resets its busy flags. */
	public static void reset() throws Exception {
		for (String[] field : STATICS) {
			ReflectionHelpers.setStaticField(Class.forName(field[0]), field[1], null);
		}
		for (String task : FETCHING) {
			ReflectionHelpers.setStaticField(Class.forName("com.velvebex.ui." + task), "fetching", false);
		}
		ReflectionHelpers.setStaticField(Class.forName("com.velvebex.apphandler.ApplicationHandler"), "oneHourInactive", false);
	}
}
