/*
 * Holds a weather icon entry made of a timestamp string, an integer identifier and an image URL,
 * all replaceable through setters. PlantForecast.addWeatherIcon builds one per call and appends
 * it, storing the URL as given.
 */
package com.velvebex.apphandler;

import java.net.URL;

/**
 * Weather icon for one timestamp, matched by exact string equality in
 * PlantForecast.getWeatherIcon.
 */
public class PlantForecastWeatherIconItem
{
	private String timestamp;
	private int    identifier;
	private URL    imageUrl;

	public PlantForecastWeatherIconItem (String strTimestamp, int identifier, URL imageUrl)
	{
		this.timestamp = strTimestamp;
		this.identifier = identifier;
		this.imageUrl = imageUrl;
	}

	/**
	 * Changing the timestamp changes which getWeatherIcon lookups return this entry.
	 */
	public void setTimeStamp (String strTimestamp)
	{
		this.timestamp = strTimestamp;
	}

	public String getTimeStamp ()
	{
		return this.timestamp;
	}

	public void setIdentifier (int identifier)
	{
		this.identifier = identifier;
	}

	public int getIdentifier ()
	{
		return this.identifier;
	}

	public void setImageUrl (URL imageUrl)
	{
		this.imageUrl = imageUrl;
	}

	public URL getImageUrl ()
	{
		return this.imageUrl;
	}
}
