/*
 * Plain holder for an address record; every field starts as null.
 */
package com.ixsara.weekend.eshop.datamodel;

public class AddressInfo {
	public String id =null;
	public String username = null;
	public String location =null;
	public String phone = null;
}
