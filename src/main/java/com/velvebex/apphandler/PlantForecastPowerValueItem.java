/*
 * Holds one power forecast point: a timestamp string, standard deviation, skewness and the
 * forecast value. PlantForecast.getPowerValue finds it by exact timestamp equality, and
 * getMaxPowerValue compares the values returned by getValue, so setValue changes that maximum.
 */
package com.velvebex.apphandler;

public class PlantForecastPowerValueItem
{
	private String timestamp;
	private double standardDeviation;
	private float skewness;
	private float value;

	public PlantForecastPowerValueItem (String strTimestamp, double standardDeviation, float skewness, float value)
	{
		this.timestamp = strTimestamp;
		this.standardDeviation = standardDeviation;
		this.skewness = skewness;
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

	public void setSkewness (float skewness)
	{
		this.skewness = skewness;
	}

	public float getSkewness ()
	{
		return this.skewness;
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
