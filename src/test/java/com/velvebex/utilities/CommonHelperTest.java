/*
 * Checks CommonHelper's unit conversions. calculateValueToWh turns a value with a unit prefix into
 * plain watt-hours. calculateUnit picks a display unit from the value alone, or keeps a given unit
 * when one is passed with a third argument. formattedAndScaledStringFromWattValue prints a Wh
 * value with three decimals and the matching prefix.
 */
package com.velvebex.utilities;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommonHelperTest {

	@Test
	public void valuesAreScaledToWhByTheirUnit() {
		assertEquals(1.5f, CommonHelper.calculateValueToWh(1.5f, "Wh"), 0);
		// "W" scales like "Wh" and "kW" like "kWh", so the trailing h does not change the factor.
		assertEquals(2.5f, CommonHelper.calculateValueToWh(2.5f, "W"), 0);
		assertEquals(1500f, CommonHelper.calculateValueToWh(1.5f, "kWh"), 0);
		assertEquals(1500f, CommonHelper.calculateValueToWh(1.5f, "kW"), 0);
		// Larger factors lose float precision, so the allowed error grows with the magnitude: 1
		// for mega, 1e3 for giga and 1e6 for tera.
		assertEquals(1.5e6f, CommonHelper.calculateValueToWh(1.5f, "MWh"), 1);
		assertEquals(1.5e9f, CommonHelper.calculateValueToWh(1.5f, "GW"), 1e3);
		assertEquals(1.5e12f, CommonHelper.calculateValueToWh(1.5f, "TWh"), 1e6);
	}

	@Test
	public void wattValuesAreScaledForDisplay() {
		CommonHelper.CalculateItem item = CommonHelper.calculateUnit(9999f);
		assertEquals("W", item.getUnit());
		assertEquals(9999f, item.getValue(), 0);
		item = CommonHelper.calculateUnit(12345f);
		assertEquals("kW", item.getUnit());
		// 12345 W is 12.345 kW. The expected 12.35, with tolerance 1e-4, means the result is
		// rounded to two decimals.
		assertEquals(12.35f, item.getValue(), 1e-4);
		item = CommonHelper.calculateUnit(2.5e7f);
		assertEquals("MW", item.getUnit());
		assertEquals(25f, item.getValue(), 0);
		item = CommonHelper.calculateUnit(1500f, "kWh", 3);
		assertEquals("kWh", item.getUnit());
		assertEquals(1.5f, item.getValue(), 0);
		// A given unit is kept whatever the size, so 2.5e7 becomes 25000 kWh and not a MWh value.
		item = CommonHelper.calculateUnit(2.5e7f, "kWh", 1);
		assertEquals("kWh", item.getUnit());
		assertEquals(25000f, item.getValue(), 0);
		item = CommonHelper.calculateUnit(12345f, "Wh", 0);
		assertEquals("Wh", item.getUnit());
		assertEquals(12345f, item.getValue(), 0);
		// Below 1000 the value stays in Wh, and each factor of 1000 moves one prefix up. For
		// example, 45416200 / 1e6 = 45.4162, shown as "45.416 MWh".
		assertEquals("999.000 Wh", CommonHelper.formattedAndScaledStringFromWattValue(999));
		assertEquals("1.500 kWh", CommonHelper.formattedAndScaledStringFromWattValue(1500));
		assertEquals("45.416 MWh", CommonHelper.formattedAndScaledStringFromWattValue(45416200));
		assertEquals("12.000 GWh", CommonHelper.formattedAndScaledStringFromWattValue(1.2e10));
	}
}
