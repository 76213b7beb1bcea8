/*
 * Holds summary strings for one plant: an object ID, a total yield unit, and a timestamp and a
 * difference for the latest exact day and exact hour data. Values are stored as given, with no
 * parsing or checks.
 */
package com.velvebex.apphandler;

public class PlantOverview {

    /**
     * Not set in the constructor, so it starts as null until setObjectID is called.
     */
    private String objectID;
    private String lastDataExactTotalYieldUnit;
    /**
     * Day and hour each keep a timestamp and a difference as separate strings; nothing keeps a
     * pair consistent, so callers should set both together.
     */
    private String lastDataExactDayTimeStamp;
    private String lastDataExactDayDiff;
    private String lastDataExactHourTimeStamp;
    private String lastDataExactHourDiff;
    
    /**
     * Assigning null here only restates the field defaults; every getter returns null until its
     * setter runs.
     */
    public PlantOverview()
    {
        lastDataExactTotalYieldUnit = null;
        lastDataExactDayTimeStamp   = null;
        lastDataExactDayDiff        = null;
        lastDataExactHourTimeStamp  = null;
        lastDataExactHourDiff       = null;
    }
    public String getObjectID() {
        return objectID;
    }
    public void setObjectID(String objectID) {
        this.objectID = objectID;
    }
    public String getLastDataExactTotalYieldUnit() {
        return lastDataExactTotalYieldUnit;
    }
    public void setLastDataExactTotalYieldUnit(String lastDataExactTotalYieldUnit) {
        this.lastDataExactTotalYieldUnit = lastDataExactTotalYieldUnit;
    }
    public String getLastDataExactDayTimeStamp() {
        return lastDataExactDayTimeStamp;
    }
    public void setLastDataExactDayTimeStamp(String lastDataExactDayTimeStamp) {
        this.lastDataExactDayTimeStamp = lastDataExactDayTimeStamp;
    }
    public String getLastDataExactDayDiff() {
        return lastDataExactDayDiff;
    }
    public void setLastDataExactDayDiff(String lastDataExactDayDiff) {
        this.lastDataExactDayDiff = lastDataExactDayDiff;
    }
    public String getLastDataExactHourTimeStamp() {
        return lastDataExactHourTimeStamp;
    }
    public void setLastDataExactHourTimeStamp(String lastDataExactHourTimeStamp) {
        this.lastDataExactHourTimeStamp = lastDataExactHourTimeStamp;
    }
    public String getLastDataExactHourDiff() {
        return lastDataExactHourDiff;
    }
    public void setLastDataExactHourDiff(String lastDataExactHourDiff) {
        this.lastDataExactHourDiff = lastDataExactHourDiff;
    }
}
