/*
 * Holds one member's profile; every field but ismygz is a string starting null, so counts such as
 * fans or score are text and need null checks before use.
 */
package com.ixsara.weekend.datamodel;

public class MemberInfo {
    public String memberid = null;
    public String nickname = null;
    public String faceurl = null;
    public String dashang = null;
    public String guanzhu = null;
    public String fans = null;
    public String aticlecount = null;
    public String score = null;
    public String mailaddress = null;
    public String isacher = null;
    public String favocount = null;
    public String intro = null;
    public String tags = null;
    public String zhuanfacount = null;
    public String pingluncount = null;
    /**
     * The only int field, defaulting to 0.
     */
    public int ismygz = 0;
}
