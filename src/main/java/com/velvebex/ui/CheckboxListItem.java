package com.velvebex.ui;

/**
 * To add the checkbox items in the list.
 * 
 */
public class CheckboxListItem  {
	/**
	 * One checkbox row: the label is fixed at construction, and only the checked state can change
	 * afterwards.
	 */
	private String itemText = null;
	private boolean status = false;

	/**
	 * Constructor of CheckboxListItem
	 * @param itemText
	 * @param status
	 */
	public CheckboxListItem(final String itemText, final boolean status) {
		super();
		this.itemText = itemText;
		this.status = status;
	}

	/**
	 * To get String value of itemText from the List
	 * @return this item String value.
	 */
	public String getItemText() {
		return itemText;
	}

	/**
	 * To get the status from the List
	 * @return true or false
	 */
	public boolean isStatus() {
		return status;
	}

	/**
	 * To set the status in the List
	 * @param status (true or false)
	 */
	public void setStatus(final boolean status) {
		this.status = status;
	}
}
