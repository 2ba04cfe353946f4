/*
 * Holder for a tag: an id and its text, both null until set.
 */
package com.ixsara.weekend.eshop.datamodel;

public class TagInfo {
	public String id = null;
	public String info = null;
}
