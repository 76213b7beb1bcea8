/*
 * Bean for one logbook row. Date, type, status, description and device name are kept as plain
 * strings, with no parsing or checks, and a flag marks the row as the trailing load-next entry of
 * the list instead of an event.
 */
package com.velvebex.apphandler;

/**
 * One event of the plant's logbook, or the "load next" row at the end of the list.
 */
public class LogbookEvent {

	private String date;
	private String type;
	private String status;
	private String description;
	private String deviceName;
	/**
	 * False by default, so a new instance is an ordinary event row until setLoadNextItem(true) is
	 * called.
	 */
	private boolean loadNextItem;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public boolean isLoadNextItem() {
		return loadNextItem;
	}

	public void setLoadNextItem(boolean loadNextItem) {
		this.loadNextItem = loadNextItem;
	}
}
