/*
 * Polls a server for push messages in an endless background loop. It polls every 30 minutes from
 * 07:00 to 21:59 and hourly at other times. Each pass asks for messages newer than the newest
 * stored one. Type-1 entries start a cover image download. Other entries are counted when today's
 * date falls within their start and end dates. The whole list is then saved to the database, and a
 * positive count is sent as a PushNotiReceiver OK broadcast. A failing pass is only printed, and
 * the loop keeps going while isRunning is true.
 */
package com.ixsara.weekend.service;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;

import com.ixsara.util.IKALog;
import com.ixsara.util.NetworkUtil;
import com.ixsara.util.loader.BitmapBaseParser;
import com.ixsara.util.loader.IBaseParser;
import com.ixsara.util.loader.IMakeHttpHead;
import com.ixsara.util.loader.NetLoader;
import com.ixsara.util.loader.TextBaseParser;
import com.ixsara.weekend.datamanager.DataProviderManager;
import com.ixsara.weekend.datamanager.Def;
import com.ixsara.weekend.datamanager.MakeHttpHead;
import com.ixsara.weekend.datamanager.PushDataService;
import com.ixsara.weekend.datamodel.PushMessageInfo;

import java.util.Calendar;
import java.util.Vector;

public class PushNotiThread extends Thread
{
	private static final String TAG = "PushNotiThread";
	private Context mContext;
	/**
	 * One hour in milliseconds; the busy interval is half of it, 30 minutes.
	 */
	public static final int LISTENER_TIME=3600*1000;//push info timer;
	public static final int LISTENER_TIME_BUZY=LISTENER_TIME/2;
	public PushNotiThread(Context context)
	{
		mContext=context;
	}
	
	  /**
	   * Hours 7 through 21 inclusive count as busy. For example, 21:45 gives hour 21, which is
	   * busy, and 22:00 gives hour 22, which is not.
	   */
	  public boolean isBuzyTime()
	  {
		  int hour=Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		  if(hour>=7&&hour<=21)
		  {
			  return true;
		  }
		  return false;
	  }
	boolean isRunning=true;
	@Override
	public void run()
	{
		  while(isRunning)
		  {
			  // Any exception from one pass is caught here, so the loop still sleeps and polls
			  // again.
			  try
			  {
				  
				  regAlarm();
				  getNetInfo();
			  }catch(Exception ex){ex.printStackTrace();}
			  
			  try{
				  if(isBuzyTime())
				  {
					  Thread.sleep(LISTENER_TIME_BUZY);
				  }else
				  {
					  Thread.sleep(LISTENER_TIME);
				  }
				  
			  }catch (InterruptedException e) {
				e.printStackTrace();
			}
		  }
	}
	  public void regAlarm()
	  {
	  }
	  public void getNetInfo()
	  {
		  // The id is refreshed from NetworkUtil only when it is shorter than two characters.
		  if(Def.mAppuserid.length()<2)
		  {
				 Def.mAppuserid=NetworkUtil.getAppId(mContext);
		 }
		  MakeHttpHead mhh=new MakeHttpHead(mContext);
          TextBaseParser tp=new TextBaseParser()
          {
        	  public void parsetTextData(String url,String strResult,String tag,boolean isNetdata)
        	  {
        		  try
        		  {
        			  // A null result does nothing: nothing is saved and no broadcast is sent.
        			  if(strResult!= null)
        			  {
        				  
        					Vector<PushMessageInfo> mDatas=DataProviderManager.getInstance(mContext).explainPushMessageData(strResult);
        					int number=0;
        					 if(mDatas!=null&&mDatas.size()>0)
        					 {
        						 for(int i=0;i<mDatas.size();i++)
        						 {
        							 PushMessageInfo pminfo=mDatas.elementAt(i);
        							 // Type-1 entries only trigger a cover download and are never
        							 // counted toward the notification.
        							 if(pminfo._type==1)
        							 {
        								 updateCover(pminfo._link);
        							 }else
        							 {
	        							 // A missing start date becomes 0 and a missing end date
	        							 // becomes 20990101, so an entry with no dates counts
	        							 // every day.
	        							 int starttime=getIntDayTime(pminfo._startdate,0);
	        							 int endtime=getIntDayTime(pminfo._enddate,20990101);
	        						       Calendar cal = Calendar.getInstance();
		        						   // Today is encoded as year*10000 + month*100 + day, the
		        						   // same yyyymmdd shape as the parsed dates, so plain
		        						   // integer comparison follows calendar order.
		        						   int myday=cal.get(Calendar.YEAR)*10000 +   
	        							            (cal.get(Calendar.MONTH)+1)*100+   
	        							             cal.get(Calendar.DAY_OF_MONTH); 
		        						   Log.v("TextBaseParser", "pushid="+pminfo._id+",myday="+myday+",starttime="+starttime+",endtime="+endtime);
	        							 if(myday>=starttime&&myday<=endtime)
	        							 {
	        								 number++;
	        							 }
        							 }
        						 }
        					}else
        					{
        						// A null or empty list returns before saving or broadcasting.
        						return ;
        					}
        					 // Every entry is saved, including type-1 entries and entries outside
        					 // their date range.
        					 DataProviderManager.getInstance(mContext).savePushMessageInfoItemList2DB(mDatas);
                             if(number>0)
                             {
                            	// Only a PushNotiReceiver registered with its filter receives this
                            	// broadcast.
                            	Intent notiintent=new Intent(PushNotiReceiver.PUSHNOTI_ACTION_OK);
                 				notiintent.putExtra("num", number);
                 				mContext.sendBroadcast(notiintent);
                             }
        			  }
        		  }catch(Exception ex)
        		  {ex.printStackTrace();}
        	  }
          };
          // "0" is sent when no push message is stored yet.
          String pushid="0";
          PushMessageInfo pmif=PushDataService.getInstance(mContext).getNewestPushMessageInfo();
          if(pmif!=null)
          {
              pushid=pmif._id;          
          }
      
          String loadurl=Def.mUrlGetpushmessage+"?pushid="+pushid;
          Log.v(TAG, "loadurl="+loadurl);
          // The response is delivered to tp.parsetTextData above.
          NetLoader.getDefault(mContext).loadUrl(loadurl, null, mhh, tp, "pushurl", false) ;
             
             
	  }
	  /**
	   * Strips hyphens and parses the rest, so a yyyy-mm-dd value becomes the integer yyyymmdd.
	   * Null, empty or non-numeric input returns defaulttime.
	   */
	  public int getIntDayTime(String datatime,int defaulttime)
	  {
		  int shtime=defaulttime;
		   try{
      		 if(datatime!=null&&datatime.length()>0)
      		{
      			shtime=Integer.parseInt(datatime.replace("-", ""));
      			
  			}
   		 }catch(Exception ex)
   		 {
   			 ex.printStackTrace();
    	 }
           return shtime;
		  
	  }
	  /**
	   * The url is treated as relative to Def.mSystemUrl. The callback only logs that the download
	   * finished.
	   */
	  public void updateCover(String url)
	  {
        BitmapBaseParser tp=new BitmapBaseParser()
         {
       	  @Override
       	  public void onBitmapLoad(String url, Bitmap bitmap,String tag,boolean isNetData)
       	  {
       		  IKALog.v(TAG, "download Cover over="+url+","+isNetData);
       		  
       		  
       	  }
         };
         String fullurl=Def.mSystemUrl+url;
         IKALog.v(TAG, "updateCover="+fullurl);
   		 NetLoader.getDefault(mContext).loadUrl(fullurl, null, null ,tp , "updateCover", true) ;
	  }
}
