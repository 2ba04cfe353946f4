/*
 * Holder for one order record, with buyer contact, shipping and payment fields but no logic. Text
 * fields start null, paystate and paycop start at 0, and isSimple starts true.
 */
package com.ixsara.weekend.eshop.datamodel;

public class OrderInfo {
	public boolean isSimple = true;
	public String id = null;
	public String userid = null;
	public String seletedtime = null;
	public String totalprice = null;
	public int paystate = 0;
	public String goodsid = null;
	public String des = null;
	public String location = null;
	public String phone = null;
	public String buyername = null;
	public String sendcompany = null;
	public String sendnumber = null;
	
	public String paynumber = null;
	public int paycop = 0;
	public String priceindex = null;
	public String buyermessage =null;
}
