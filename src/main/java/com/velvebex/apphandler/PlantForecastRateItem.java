/*
 * Holds one tariff interval for a weekday: from and to times as strings and the rate value.
 * PlantForecast.getRateForHour splits both times on ':' and parses hour and minute, so they must
 * be in "HH:mm" form.
 */
package com.velvebex.apphandler;

public class PlantForecastRateItem
{
	private String timestampFrom;
	private String timestampTo;
	private double value;

	public PlantForecastRateItem (String strTimestampFrom, String strTimestampTo, double value)
	{
		this.timestampFrom = strTimestampFrom;
		this.timestampTo = strTimestampTo;
		this.value = value;
	}

	public void setTimestampFrom (String strTimestampFrom)
	{
		this.timestampFrom = strTimestampFrom;
	}

	public String getTimestampFrom ()
	{
		return this.timestampFrom;
	}

	public void setTimestampTo (String strTimestampTo)
	{
		this.timestampTo = strTimestampTo;
	}

	public String getTimestampTo ()
	{
		return this.timestampTo;
	}

	public void setValue (double value)
	{
		this.value = value;
	}

	public double getValue ()
	{
		return this.value;
	}
}
