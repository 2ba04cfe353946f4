/*
 * Holds one advertisement entry as public fields; the Bitmap and every string start null until
 * assigned.
 */
package com.ixsara.weekend.datamodel;

import android.graphics.Bitmap;

public class AdvInfo {
    public Bitmap mIcon = null;
    public String mIconPath = null;
    public String url = null;
    public String title = null;
    public String intro = null;
    public String shopID = null;
}
