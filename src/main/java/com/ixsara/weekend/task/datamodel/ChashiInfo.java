/*
 * Holds one chashi list item; explainChashiListData never fills resultxml.
 */
package com.ixsara.weekend.task.datamodel;

public class ChashiInfo {
	public String id = null;
	public String subid = null;
	public int type = 0;
	public String introhtml = null;
	public String typexml = null;
	public String resultxml = null;
}
