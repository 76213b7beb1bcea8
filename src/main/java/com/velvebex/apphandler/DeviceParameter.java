/*
 * Holds one named parameter of a device as four strings (last change, meta value, name and value),
 * assigned only in the constructor and read through getters; PlantDevice.getParameter finds an
 * entry by comparing names.
 */
package com.velvebex.apphandler;

public class DeviceParameter
{
    private String lastChange;
    private String metaValue;
    private String name;
    private String value;

    public DeviceParameter(final String lastChange, final String metaValue, final String name, final String value)
    {
        this.lastChange = lastChange;
        this.metaValue = metaValue;
        this.name = name;
        this.value = value;
    }

    public String getlastChange()
    {
        return this.lastChange;
    }

    public String getMetaValue()
    {
        return this.metaValue;
    }

    public String getName()
    {
        return this.name;
    }

    public String getValue()
    {
        return this.value;
    }
}
