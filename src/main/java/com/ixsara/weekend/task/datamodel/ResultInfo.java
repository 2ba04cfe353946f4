package com.ixsara.weekend.task.datamodel;

public class ResultInfo {
	public int retuncode = 0;
	public String msg = null;
	public String orderid = null;
}
