/*
 * Tests ApplicationHandler's yield and energy-balance calls against the local portal. For each
 * answer, the "Total" entry must match the sum of its period's points. Error documents and bad
 * arguments must reach the caller as AppException codes. There is no @Before: each test calls
 * login() as the user who owns the plant it reads, and tearDown resets afterwards.
 */
package com.velvebex.xmlparser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.velvebex.TestSupport;
import com.velvebex.apphandler.ApplicationHandler;
import com.velvebex.apphandler.Plant;
import com.velvebex.ui.GraphViewData;
import com.velvebex.utilities.AppConstants.GraphType;
import com.velvebex.utilities.AppException;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class YieldParsersTest {

	/**
	 * An error document with code "parameter-error", parsed directly in the last test. The
	 * assertion there expects "parameter_error".
	 */
	private static final String ERROR = "<?xml version=\"1.0\"?><service name=\"data\"><error><code>parameter-error</code>"
			+ "<message>Bad date</message></error></service>";

	@After
	public void tearDown() throws Exception {
		TestSupport.reset();
	}

	private static ApplicationHandler login(String user, String password) throws Exception {
		TestSupport.startPortal();
		TestSupport.login(user, password);
		return ApplicationHandler.getInstance();
	}

	/** The sum of a period's points without its "Total" entry. */
	private static double points(Map<String, Float> values) {
		// Every key other than "Total" is a time or date label, and the sum is taken in double.
		return values.entrySet().stream().filter(e -> !e.getKey().equals("Total")).mapToDouble(Map.Entry::getValue).sum();
	}

	@Test
	public void yieldAnswersHoldThePeriodsPointsAndTheirSum() throws Exception {
		ApplicationHandler app = login("max@example.org", "solar42");
		Plant plant = app.getPlantByOId("plant-graz");
		// Dates come from today because the expected keys below are also built from today.
		LocalDate today = LocalDate.now();
		Map<String, Float> day = app.getYieldData(plant, today.toString(), GraphType.DAY);
		assertTrue(day.containsKey("12:15"));
		// The day's points are quarter-hour mean powers in W, so their sum divided by 4 gives Wh.
		// For example, four 400 W quarters make 1600 / 4 = 400 Wh. The tolerance of 1 absorbs
		// rounding.
		assertEquals(points(day) / 4, day.get("Total"), 1);
		Map<String, Float> hours = app.getYieldData(plant, today.minusDays(1).toString(), GraphType.DAY);
		// Yesterday's points are compared without dividing by 4, so each point must already equal
		// that period's Wh.
		assertEquals(points(hours), hours.get("Total"), 1);
		Map<String, Float> month = app.getYieldData(plant, today.toString(), GraphType.MONTH);
		// Month answers are keyed dd.MM.yyyy per day, and year answers MM.yyyy per month.
		assertTrue(month.containsKey(today.format(DateTimeFormatter.ofPattern("dd.MM.yyyy"))));
		assertEquals(points(month), month.get("Total"), 1);
		Map<String, Float> year = app.getYieldData(plant, today.toString(), GraphType.YEAR);
		assertTrue(year.containsKey(today.format(DateTimeFormatter.ofPattern("MM.yyyy"))));
		assertEquals(points(year), year.get("Total"), 1);
		Map<String, Float> total = app.getYieldData(plant, today.toString(), GraphType.TOTAL);
		assertEquals(points(total), total.get("Total"), 1);
		// The year's total must equal the TOTAL view's entry keyed by the current year number.
		assertEquals(year.get("Total"), total.get(String.valueOf(today.getYear())), 1);
	}

	@Test
	public void energyBalanceTotalsAreTheSumsOfTheDetail() throws Exception {
		ApplicationHandler app = login("jane@example.org", "s3cret");
		String date = LocalDate.now().toString();
		// The same month is asked for twice: as daily detail, and as a total with the last flag
		// true. The total's entries are keyed MM.yyyy.
		GraphViewData days = app.getPlantEnergyBalanceData("plant-kassel", date, GraphType.MONTH, "day", false);
		GraphViewData month = app.getPlantEnergyBalanceData("plant-kassel", date, GraphType.MONTH, "month", true);
		String key = LocalDate.now().format(DateTimeFormatter.ofPattern("MM.yyyy"));
		// This guards against the sums below matching trivially at zero.
		assertFalse(days.get_externalSupplyMap().isEmpty());
		assertEquals(points(days.get_pvGenerationMap()), month.get_pvGenerationData(key), 1);
		assertEquals(points(days.get_externalSupplyMap()), month.get_externalSupplyData(key), 1);
		float autarky = month.get_autarkyRateData(key);
		// The autarky rate is a fraction in (0, 1], not a percentage.
		assertTrue(autarky > 0 && autarky <= 1);
		GraphViewData years = app.getPlantEnergyBalanceData("plant-kassel", date, GraphType.TOTAL, "year", false);
		GraphViewData total = app.getPlantEnergyBalanceData("plant-kassel", date, GraphType.TOTAL, "year", true);
		assertEquals(points(years.get_feedInMap()), total.get_feedInData("Total"), 1);
	}

	@Test
	public void errorDocumentsThrowTheirCode() throws Exception {
		ApplicationHandler app = login("max@example.org", "solar42");
		try {
			// A date given as dd.MM.yyyy instead of ISO yyyy-MM-dd is refused with
			// parameter_error.
			app.getYieldData(app.getPlantByOId("plant-graz"), "17.05.2024", GraphType.MONTH);
			fail();
		} catch (AppException e) {
			assertEquals("parameter_error", e.getErrorCode());
		}
		try {
			app.getPlantEnergyBalanceData("plant-x", LocalDate.now().toString(), GraphType.MONTH, "day", false);
			fail();
		} catch (AppException e) {
			assertEquals("parameter_error", e.getErrorCode());
		}
		try {
			// An unknown plant also fails the device channel call before any data is read.
			app.getPlantDeviceChannelData("plant-x", "dev-1", LocalDate.now().toString(), "Metering.TotWhOut", GraphType.DAY);
			fail();
		} catch (AppException e) {
			assertEquals("parameter_error", e.getErrorCode());
		}
		try {
			// No request is made here: the parser alone must turn ERROR's error element into the
			// AppException.
			new PlantEnergyBalanceDataParserImpl(RuntimeEnvironment.getApplication())
					.parseEnergyBalanceData(new ByteArrayInputStream(ERROR.getBytes()), GraphType.DAY);
			fail();
		} catch (AppException e) {
			assertEquals("parameter_error", e.getErrorCode());
		}
	}
}
