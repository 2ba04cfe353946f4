/*
 * Keeps static state shared across the app: four parsed task lists and a temporary bitmap file,
 * each null until assigned, plus seven member task state labels at indexes 0 to 6.
 */
package com.ixsara.weekend.task.datamanager;

import com.ixsara.weekend.task.datamodel.ChashiInfo;
import com.ixsara.weekend.task.datamodel.MainTaskInfo;
import com.ixsara.weekend.task.datamodel.SubTaskDoingInfo;
import com.ixsara.weekend.task.datamodel.SubTaskInfo;

import java.io.File;
import java.util.Vector;

public class TaskDef {
	public static Vector<MainTaskInfo> maintaskllist = null; 
	public static Vector<SubTaskInfo> subtaskllist = null; 
	public static Vector<ChashiInfo> chashillist = null; 
	public static Vector<SubTaskDoingInfo> subtaskdoinglist = null;
	public static String[] membertaskstate = new String[]{"未开始","开始", "已提交", "审核中", "审核通过", "过期", "审核不通过"};  
	public static File tmpbitmapFile = null;
}
