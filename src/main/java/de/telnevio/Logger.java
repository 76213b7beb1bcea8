package de.telnevio;

import android.util.Log;

/**
 * Simple Logging methods which filter the output by comma separated sections.
 * <br>
 * <b>Example:</b><br>
 * Pass the parameter "debugsections" followed by the sections: debugsections DTG,CMD,AIR,UPD<br>
 * By default every section is disabled. <br>
 * To enable all sections at once use this setting: debugsections all <br>
 *
 */
public class Logger {

	private static boolean enabledAllSections = false;
	private static boolean enabledSection = false;
	private static String[] sections;
	
	/**
	 * Only the first "debugsections" token counts, and its value is the next token. If it is the
	 * last token, nothing changes. Only the first listed section is checked for "all", so
	 * "all,CMD" enables everything but "CMD,all" does not.
	 */
	public final static void parseParams(String[] para) {
		int i;
		for (i = 0; i < para.length; i++) {
			if (para[i].equalsIgnoreCase("debugsections")) {
				if (i + 1 >= para.length) {
					return;
				}
				sections = para[i + 1].split("[,]");
				enabledSection = true;
				if (sections != null) {
					if (sections[0].equalsIgnoreCase("all")) {
						enabledAllSections = true;
					}
				}
				break;
			}
		}
	}
	
	/**
	 * "all" overrides everything. Otherwise a section matches only when enabledSection is true and
	 * the name equals a listed one exactly, case included.
	 */
	private static boolean isSectionEnabled(String section) {
		if (enabledAllSections) {
			return true;
		}
		if (enabledSection && sections != null) {
			for (String s : sections) {
				if (s.equals(section)) {
					return true;
				}
			}
			return false;
		}
		return false;
	}
	
	
	/**
	 * The section doubles as the Android log tag; null messages are dropped.
	 */
	public static final void e(String section, String msg) {
		if (isSectionEnabled(section)) {
			if (msg != null) {
				Log.e(section , msg);
			}
		}
	}
	
	public static final void d(String section, String msg) {
		if (isSectionEnabled(section)) {
			if (msg != null) {
				Log.d(section , msg);
			}
		}
	}
	
	public static final void w(String section, String msg) {
		if (isSectionEnabled(section)) {
			if (msg != null) {
				Log.w(section , msg);
			}
		}
	}
	
	
	public static final void i(String section, String msg) {
		if (isSectionEnabled(section)) {
			if (msg != null) {
				Log.i(section , msg);
			}
		}
	}
	
	
}
