/*
 * Holds one consumption forecast point: a timestamp string, its standard deviation and the
 * forecast value. PlantForecast.getConsumptionValue finds it by exact timestamp equality, so
 * setTimeStamp changes which lookups match it.
 */
package com.velvebex.apphandler;

public class PlantForecastConsumptionValueItem
{
	private String timestamp;
	private double standardDeviation;
	private float value;

	public PlantForecastConsumptionValueItem (String strTimestamp, double standardDeviation, float value)
	{
		this.timestamp = strTimestamp;
		this.standardDeviation = standardDeviation;
		this.value = value;
	}

	public void setTimeStamp (String strTimestamp)
	{
		this.timestamp = strTimestamp;
	}

	public String getTimeStamp ()
	{
		return this.timestamp;
	}

	public void setStandardDeviation (double deviation)
	{
		this.standardDeviation = deviation;
	}

	public double getStandardDeviation ()
	{
		return this.standardDeviation;
	}

	public void setValue (float value)
	{
		this.value = value;
	}

	public float getValue ()
	{
		return this.value;
	}
}
