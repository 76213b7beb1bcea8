package com.velvebex.ui;

import android.widget.RelativeLayout;

import java.util.Calendar;

/**
 * Property class for energy balance view
 * Attributes:
 * - relative layout of progress item
 * - current calendar date of special item
 */
class ProgressItem 
{
    /**
     * Fields are package-private and are set directly by classes in this package.
     */
    RelativeLayout itemLayout;
    Calendar calCurrentTime;
    int currentTimePosition;
    boolean isToday = false;
}
