/*
 * Holder for one price option: the int id starts at 0, and the text fields start null.
 */
package com.ixsara.weekend.eshop.datamodel;

public class GoodsPriceInfo {
	public int id = 0;
	public String pricenew = null;
	public String priceold = null;
	public String intro = null;
}
