/*
 * Holds a reply's return code and message; explainResultInfoData leaves orderid null.
 */
package com.ixsara.weekend.task.datamodel;

public class ResultInfo {
	public int retuncode = -1;// 没有应答时不算成功
	public String msg = null;
	public String orderid = null;
}
