/*
 * Holds one named config entry with three value slots, all strings defaulting to empty.
 */
package com.ixsara.weekend.datamodel;

public class ConfigInfo {
    public String _name ="";
    public String _path ="";
    public String _value ="";
    public String _value2 ="";
    public String _value3 ="";
    public String _used ="";
}
