/*
 * Pairs a timestamp string with a yes or no recommendation flag; PlantForecast keeps these in
 * insertion order and finds one by list index or by exact timestamp.
 */
package com.velvebex.apphandler;

public class PlantForecastRecommendationItem
{
	private String  strTimestamp;
	private boolean recommend;

	public PlantForecastRecommendationItem (String strTimestamp, boolean recommend)
	{
		this.strTimestamp = strTimestamp;
		this.recommend = recommend;
	}

	public void setTimestamp (String strTimestamp)
	{
		this.strTimestamp = strTimestamp;
	}

	public String getTimestamp ()
	{
		return this.strTimestamp;
	}

	public void setRecommend (boolean recommend)
	{
		this.recommend = recommend;
	}

	public boolean getRecommend ()
	{
		return this.recommend;
	}
}
