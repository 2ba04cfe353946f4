/*
 * Holds the host fragments and file endings that route links to the system browser; both checks
 * return false for null, and a host fragment found at index 0 does not count.
 */
package com.ixsara.framework.web;

public class WebConfig {
	public static String[] spUrl={"taobao.com","weibo.cn","weibo.com","url.cn"};
	public static String[] spEnd={".apk",".zip",".rar"};
	public static boolean isInsideSpUrl(String url){
		boolean is=false;
		if(url!=null){
			for(int i=0;i<spUrl.length;i++){
				if(url.indexOf(spUrl[i])>0){
					is=true;
					break;
				}
			}
		}
		return is;
	}
	
	public static boolean isEndWithSpEnd(String url){
		boolean is=false;
		if(url!=null){
			for(int i=0;i<spEnd.length;i++){
				if(url.endsWith(spEnd[i])){
					is=true;
					break;
				}
			}
		}
		return is;
	}
}
