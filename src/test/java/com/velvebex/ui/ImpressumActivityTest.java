/*
 * Checks ImpressumActivity, which shows an HTML page in a WebView under a title taken from its
 * intent. open picks an item from the overview's toolbar menu, builds the activity that item
 * started and checks the title. It then polls until the WebView has received page data through
 * loadDataWithBaseURL, because that load does not finish within the activity's setup. The second
 * test feeds a local file through the url extra to check exactly what reaches the WebView.
 */
package com.velvebex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.velvebex.TestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ImpressumActivityTest {

	@After
	public void tearDown() throws Exception {
		TestSupport.reset();
	}

	/** Picks the menu item on the overview's toolbar and returns the page the opened screen shows. */
	private String open(PlantOverviewActivity overview, int menuItem, String title) throws Exception {
		((Toolbar) overview.findViewById(R.id.plantOverviewToolBar)).getMenu().performIdentifierAction(menuItem, 0);
		ImpressumActivity activity = Robolectric.buildActivity(ImpressumActivity.class,
				shadowOf(overview).getNextStartedActivity()).setup().get();
		assertEquals(title, ((TextView) activity.findViewById(R.id.tvImpressumTitle)).getText().toString());
		WebView page = activity.findViewById(R.id.wv_impressumDetails);
		TestSupport.waitUntil(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
		return shadowOf(page).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void menuShowsImprintAndPrivacyPagesAtBrandingAddresses() throws Exception {
		TestSupport.startPortal();
		Intent overviewIntent = TestSupport.login("max@example.org", "solar42");
		PlantOverviewActivity overview = Robolectric.buildActivity(PlantOverviewActivity.class, overviewIntent).setup().get();
		String imprint = open(overview, R.id.optionShowImprint, "Imprint");
		// The page comes back with a small-font style element inserted right after the opening
		// html tag.
		assertTrue(imprint, imprint.startsWith("<html lang=\"en-en\"><style> body {font-size: 0.75em;} </style><head><title>Imprint</title>"));
		String privacy = open(overview, R.id.optionShowProvacyPolicy, "Privacy policy");
		assertTrue(privacy, privacy.contains("<h1>Privacy policy</h1>"));
	}

	@Test
	public void pageKeepsItsLinesAndHashAndPercentSigns() throws Exception {
		// A local file containing newlines, a hash and a percent sign, passed as a file URI in the
		// url extra.
		File file = File.createTempFile("imprint", ".html");
		file.deleteOnExit();
		Files.writeString(file.toPath(), "<html><head><title>Imprint</title></head><body>\n<p style=\"color:#336699\">100% solar</p>\n</body></html>\n");
		Intent intent = new Intent().putExtra("url", file.toURI().toString()).putExtra("title", "Imprint");
		WebView page = Robolectric.buildActivity(ImpressumActivity.class, intent).setup().get().findViewById(R.id.wv_impressumDetails);
		TestSupport.waitUntil(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
		// Only the style element is added. Newlines, # and % reach loadDataWithBaseURL unchanged,
		// so the data is not URL-encoded on the way.
		assertEquals("<html><style> body {font-size: 0.75em;} </style><head><title>Imprint</title></head><body>\n<p style=\"color:#336699\">100% solar</p>\n</body></html>\n",
				shadowOf(page).getLastLoadDataWithBaseURL().data);
	}
}
