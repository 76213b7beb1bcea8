/*
 * Robolectric tests of how a design package brands the app. A zip opened through a VIEW intent on
 * StartActivity, or a design.xml written into files/design, sets the names, image, colours, REST
 * URL and link templates, and these are read back through AppearanceManager. The helpers build a
 * zip in memory, write it to the cache folder and start the activity on its file URI.
 * AppearanceManager is a singleton that reads design.xml when it is given a base context, so
 * tearDown resets the shared statics, and the colour test drops the instance itself before it
 * loads a second file.
 */
package com.velvebex.branding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvebex.TestSupport;
import com.velvebex.ui.R;
import com.velvebex.ui.StartActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class DesignFileTest {

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * The folder where a processed design package is unpacked; the tests check which files appear
	 * in it.
	 */
	private final File design = new File(context.getFilesDir(), "design");

	@After
	public void tearDown() throws Exception {
		TestSupport.reset();
	}

	/** A zip of name/content pairs (String or byte[]). */
	private static byte[] zip(Object... entries) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Closing the stream writes the zip's central directory, so the bytes form a complete zip
		// only after the try block ends.
		try (ZipOutputStream out = new ZipOutputStream(bytes)) {
			for (int i = 0; i < entries.length; i += 2) {
				out.putNextEntry(new ZipEntry((String) entries[i]));
				out.write(entries[i + 1] instanceof String ? ((String) entries[i + 1]).getBytes("UTF-8") : (byte[]) entries[i + 1]);
			}
		}
		return bytes.toByteArray();
	}

	private Uri file(byte[] zip) throws Exception {
		// Every call writes the same cache file and overwrites what was there.
		File file = new File(context.getCacheDir(), "design.zip");
		Files.write(file.toPath(), zip);
		return Uri.fromFile(file);
	}

	private StartActivity start(Uri data) {
		// setup() runs create, start and resume, so the intent data has been handled before the
		// views are read.
		return Robolectric.buildActivity(StartActivity.class, new Intent(Intent.ACTION_VIEW, data)).setup().get();
	}

	private static String version(StartActivity activity) {
		return ((TextView) activity.findViewById(R.id.tvStartAppVersion)).getText().toString();
	}

	@Test
	public void viewIntentOnDesignZipBrandsTheApp() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A 4 by 4 bitmap compressed to PNG gives real image bytes for the app_image entry.
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		StartActivity activity = start(file(zip("design.xml", "<design><app_name_text>Sun Brand</app_name_text>"
				+ "<company_text>Brand Ltd</company_text><app_image>big.png</app_image>"
				+ "<url_rest_api>http://127.0.0.1:9/services/</url_rest_api><toolbar_color>#FF112233</toolbar_color>"
				+ "<button_color>#445566</button_color><chart><color_feed_in>#0A0B0C</color_feed_in></chart>"
				+ "<imprint_url_pattern>http://127.0.0.1:9/info/%@-imprint.html</imprint_url_pattern>"
				+ "<privacy_policy_url_pattern>http://127.0.0.1:9/info/%@-privacy</privacy_policy_url_pattern></design>",
				"big.png", png.toByteArray())));
		// The version line is the branded app name followed by the version name.
		assertEquals("Sun Brand 1.0", version(activity));
		assertEquals("\u00a9 2021 Brand Ltd", ((TextView) activity.findViewById(R.id.tvStartCopyrights)).getText().toString());
		assertTrue(((ImageView) activity.findViewById(R.id.imgStartAppImgBig)).getDrawable() instanceof BitmapDrawable);
		AppearanceManager apm = AppearanceManager.shared();
		assertEquals("http://127.0.0.1:9/services/", apm.getRestApiUrl());
		// A colour given as #AARRGGBB keeps its alpha, while the six-digit button colour comes
		// back with full alpha 0xFF.
		assertEquals(0xFF112233, apm.getToolbarColor());
		assertEquals(0xFF445566, apm.getButtonColor());
		// Chart colours are looked up by the app's colour resource id.
		assertEquals(0xFF0A0B0C, (int) apm.getColor(R.color.color_graph_grid_feed_in));
		// The %@ placeholder of the design file becomes %s, so the pattern can be used with
		// String.format.
		assertEquals("http://127.0.0.1:9/info/%s-imprint.html", apm.getImpressumUrlTemplateWithDefault(null));
		assertEquals("http://127.0.0.1:9/info/%s-privacy", apm.getPrivacyUrlTemplateWithDefault(null));
	}

	@Test
	public void contentUriIsIgnored() throws Exception {
		Uri uri = Uri.parse("content://downloads/design.zip");
		shadowOf(context.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(
				zip("design.xml", "<design><app_name_text>Sun Brand</app_name_text></design>")));
		// A content URI is not read: the default app name stays and no design.xml is written.
		assertEquals("Solar Monitor 1.0", version(start(uri)));
		assertFalse(new File(design, "design.xml").exists());
	}

	@Test
	public void zipEntriesPointingOutsideTheDesignFolderAreNotWritten() throws Exception {
		// A sibling folder whose name begins with the same characters as design must still count
		// as outside the design folder.
		new File(context.getFilesDir(), "design_x").mkdirs();
		AppearanceManager.shared().setBaseContext(context);
		// Entries with .. segments are skipped, while the valid design.xml in the same zip is
		// still extracted.
		AppearanceManager.shared().processDesignFile(file(zip("../outside.txt", "x", "../design_x/sibling.txt", "x",
				"design.xml", "<design><app_name_text>Sun Brand</app_name_text></design>")));
		assertFalse(new File(context.getFilesDir(), "outside.txt").exists());
		assertFalse(new File(context.getFilesDir(), "design_x/sibling.txt").exists());
		assertTrue(new File(design, "design.xml").exists());
	}

	@Test
	public void designXmlColoursKeepLeftOutOnesAndForceOpaqueChartGradient() throws Exception {
		design.mkdirs();
		// Only the low tariff colour and one gradient colour are given, and the gradient colour
		// has alpha 0x80.
		Files.writeString(new File(design, "design.xml").toPath(), "<design><forecast><color_tarif_low>#102030</color_tarif_low></forecast>"
				+ "<chart><color_default_gradient_color1>#80102030</color_default_gradient_color1></chart>"
				+ "<imprint_url_pattern>%@/%@</imprint_url_pattern><privacy_policy_url_pattern>%@</privacy_policy_url_pattern><app_name_text>Sun Brand</app_name_text></design>");
		AppearanceManager apm = AppearanceManager.shared();
		apm.setBaseContext(context);
		assertEquals(0xFF102030, (int) apm.getColor(R.color.color_forecast_tariff_low));
		// getColor returns null for a colour the file leaves out.
		assertNull(apm.getColor(R.color.color_forecast_tariff_high));
		// The gradient colour also sets the PV generation colour, with alpha forced to 0xFF:
		// 0x80102030 becomes 0xFF102030.
		assertEquals(0xFF102030, (int) apm.getColor(R.color.color_graph_pv_generation));
		// Every %@ is replaced, not only the first.
		assertEquals("%s/%s", apm.getImpressumUrlTemplateWithDefault(null));
		assertEquals("Sun Brand", apm.getString(R.string.app_name));
		// a chart section without the gradient colour keeps the app's own PV colour
		ReflectionHelpers.setStaticField(AppearanceManager.class, "instance", null);
		Files.writeString(new File(design, "design.xml").toPath(), "<design><chart><color_feed_in>#102030</color_feed_in></chart></design>");
		AppearanceManager.shared().setBaseContext(context);
		assertNull(AppearanceManager.shared().getColor(R.color.color_graph_pv_generation));
	}
}
