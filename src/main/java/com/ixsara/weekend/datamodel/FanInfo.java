/*
 * Holds one fan's profile as public strings; counts and isacher are strings too, and every field
 * starts null.
 */
package com.ixsara.weekend.datamodel;

public class FanInfo {
    public String fanid = null;
    public String nick = null;
    public String faceurl = null;
    public String aticlecount = null;
    public String favocount = null;
    public String guanzhu = null;
    public String fans = null;
    public String isacher = null;
    public String intro = null;
    public String tags = null;
}
