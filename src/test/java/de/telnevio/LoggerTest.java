/*
 * Checks Logger's section filter. After parseParams with "debugsections" and a comma list,
 * Logger.d writes only for the listed tags, which ShadowLog shows. tearDown clears Logger's static
 * fields by reflection, so the filter does not carry over into other tests.
 */
package de.telnevio;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {

	@After
	public void tearDown() {
		ReflectionHelpers.setStaticField(Logger.class, "enabledSection", false);
		ReflectionHelpers.setStaticField(Logger.class, "sections", null);
	}

	@Test
	public void listedSectionsAreLoggedOthersNot() {
		Logger.parseParams(new String[] { "debugsections", "DTG,CMD" });
		Logger.d("CMD", "sent");
		Logger.d("AIR", "quiet");
		assertEquals(1, ShadowLog.getLogsForTag("CMD").size());
		assertEquals(0, ShadowLog.getLogsForTag("AIR").size());
	}
}
