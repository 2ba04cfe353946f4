/*
 * Holds one entry from explainSubTaskDoingListData: sub task fields plus memberstate and
 * memberstarttime, with numbers defaulting to 0 and text to null.
 */
package com.ixsara.weekend.task.datamodel;

public class SubTaskDoingInfo {
	public String  id = null; 			    
	public String  mainid = null; 			    
	public String  sortid = null; 			    
	public String  title = null; 			 
	public String  intro = null; 			 
	public int     price = 0; 			  
	public int     score = 0; 	
	public int	   memberstate = 0;
	public String  memberstarttime = null;	    	
}
