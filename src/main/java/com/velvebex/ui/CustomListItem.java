package com.velvebex.ui;

import android.graphics.Bitmap;

/**
 * To add the customized list items in list
 * 
 */
public class CustomListItem {
    /**
     * Each constructor fills a different subset of fields. The rest keep these defaults: 0, null
     * and false.
     */
    private int imgResID = 0;
    private String itemText = null;
    private String item1Text = null;
    private String imgResUrl = null;
    /**
     * Set only through setBmp, so this is null until then; callers must handle null.
     */
    private Bitmap bmp = null;
    private boolean status = false;

    /**
     * Constructor of CustomListItem
     * @param imgResID
     * @param itemText
     * @param flag
     */
    public CustomListItem(final int imgResID, final String itemText, final boolean flag) {
        // item1Text, imgResUrl and bmp stay null.
        super();
        this.imgResID = imgResID;
        this.itemText = itemText;
        this.status = flag;
    }

    /**
     * Constructor of CustomListItem
     * @param itemText
     * @param item1Text
     */
    public CustomListItem(String itemText, String item1Text) {
        // imgResID stays 0 and status stays false, so there is no image resource.
        super();
        this.itemText = itemText;
        this.item1Text = item1Text;
    }
    /**
     * Constructor of CustomListItem
     * @param itemText
     * @param imgResUrl
     * @param item1Text
     */
    public CustomListItem(String itemText, String imgResUrl, String item1Text) {
        // Argument order is text, URL, second text; swapping the two strings compiles without
        // error.
        super();
        this.itemText = itemText;
        this.imgResUrl = imgResUrl;
        this.item1Text = item1Text;
    }

    /**
     * To get the value of image resource id.
     * @return imgResId
     */
    public int getImgResID() {
        return imgResID;
    }

    /**
     * To get the String value of the list
     * @return itemText value
     */
    public String getItemText() {
        return itemText;
    }
    /**
     * To get the second String value of the list
     * @return item1Text value
     */
    public String getItem1Text() {
        return item1Text;
    }
    /**
     * To get the image resource url
     * @return imgResUrl value
     */
    public String getImgResUrl() {
    	return imgResUrl;
    }

    /**
     * To get the bitmap value.
     * @return bmp
     */
    public Bitmap getBmp() {
        return bmp;
    }
    /**
     * To set the bitmap value
     * @param bmp
     */
    public void setBmp(Bitmap bmp) {
        this.bmp = bmp;
    }

    /**
     * To get the status
     * @return status 
     */
    public boolean isStatus() {
        return status;
    }
    /**
     * To set the status value
     * @param status
     */
    public void setStatus(boolean status) {
        this.status = status;
    }
}
