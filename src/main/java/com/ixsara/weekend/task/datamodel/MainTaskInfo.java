/*
 * Holds one main task parsed from an itemlist entry; online starts as an empty string rather than
 * null, though the parser overwrites it.
 */
package com.ixsara.weekend.task.datamodel;

public class MainTaskInfo {
	public String  id = null; 			    
	public String  title = null; 			 
	public String  picurl = null; 		   
	public int     price = 0; 			  
	public int     score = 0; 			  
	public String  starttime  = null; 		
	public String  endtime = null; 			
	public int     childcount = 0; 	    	
	public String  online = ""; 	    	
}
