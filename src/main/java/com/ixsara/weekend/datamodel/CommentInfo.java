/*
 * Holds one comment record as public string fields, all empty by default.
 */
package com.ixsara.weekend.datamodel;

public class CommentInfo {
    public String link = "";
    public String info = "";
    public String memberid = "";
    public String time = "";
    public String nick = "";
    public String faceurl = "";

    /**
     * commentcount and goodcount are strings here, unlike the int counts in AticleItemInfo.
     */
    public String title="";
    public String introimgurl="";
    public String commentcount="";
    public String goodcount="";


}
