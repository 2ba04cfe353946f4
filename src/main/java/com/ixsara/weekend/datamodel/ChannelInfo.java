/*
 * Holds one channel record as public fields, defaulting to zero and the empty string.
 */
package com.ixsara.weekend.datamodel;

public class ChannelInfo
{
    public int _id = 0;
    public String _name = "";
    public String _introimgurl = "";
    public String _url = "";
    public String _introtext = "";
    public int _cityid = 0;
    public int _inside = 0;
    public String _selfintro = "";
    public int _class = 0;
    public int _isdisplay = 0;
    public int _type = 0;
    /**
     * _operid is the only identifier kept as a String; _id and the sort and flag values are ints.
     */
    public String _operid = "";
    public int _sort1 = 0;
    public int _sort2 = 0;
    public int _titlecolor = 0;
}
