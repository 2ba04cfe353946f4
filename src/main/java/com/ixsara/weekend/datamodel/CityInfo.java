package com.ixsara.weekend.datamodel;

/**
 * Holds one city's id, name and _iscurrent int, defaulting to 0 and empty.
 */
public class CityInfo 
{
    public int _id = 0;
    public int _iscurrent = 0;
    public String _name = "";
}
