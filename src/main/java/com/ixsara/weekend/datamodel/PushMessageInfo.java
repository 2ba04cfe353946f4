/*
 * Holds one push message as public fields; strings default to empty, and _isread and _type to 0.
 */
package com.ixsara.weekend.datamodel;

public class PushMessageInfo {
    public String _id = "";
    public String _title = "";
    public String _shortdesc = "";
    public String _desc = "";
    public String _link = "";
    public String _daytime = "";
    public String _startdate = "";
    public String _enddate = "";
    public int _isread = 0;
    public int _type = 0;
}
