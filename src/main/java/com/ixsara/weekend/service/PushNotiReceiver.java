/*
 * Listens for two custom broadcast actions and, on the OK action, posts a status-bar notification
 * that reports how many push messages arrived and opens PushMessageActivity when tapped. The
 * Context given to the constructor is used for every system-service and resource lookup.
 * getIntentFilter supplies the filter the receiver must be registered with. The CANCEL action is
 * accepted by that filter but has no effect in onReceive.
 */
package com.ixsara.weekend.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ixsara.util.IKALog;
import com.ixsara.weekend.PushMessageActivity;
import com.prilerex.weekend_entertainmentHDzz.R;

public class PushNotiReceiver extends BroadcastReceiver
{
	private static final String TAG = "PushNotiReceiver";
	private NotificationManager notificationManager;
	private Context mContext;
	public static final String PUSHNOTI_ACTION_OK="action.weekend3.pushnoti.ok";
	public static final String PUSHNOTI_ACTION_CANCEL="action.weekend3.pushnoti.cancel";
	/**
	 * The stored context, not the one passed to onReceive, is used to build and post the
	 * notification.
	 */
	public PushNotiReceiver(Context context)
	{
		mContext=context;
	}
   /**
    * Covers both actions, so the receiver must be registered with this filter before any broadcast
    * can reach onReceive.
    */
   public IntentFilter getIntentFilter()
   {
	    IntentFilter intentFilter=new IntentFilter();
	    intentFilter.addAction(PUSHNOTI_ACTION_OK);
	    intentFilter.addAction(PUSHNOTI_ACTION_CANCEL);
        return intentFilter;
   }
	@Override
	public void onReceive(Context context, Intent intent)
	{
	   String action=intent.getAction();
		IKALog.v(TAG, "onReceive_action="+action);
	   // Only OK is handled; CANCEL and any other action leave onReceive without doing anything.
	   if(action.equals(PUSHNOTI_ACTION_OK))
	   {
			 notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
             // A missing "num" extra defaults to 0, which returns without posting anything.
             int num=intent.getIntExtra("num", 0);
             if(num==0)
            	 return ;
			// 图标
			int icon = R.drawable.ic_lancher;
			// 提示信息
			String tickerText = "来自"+mContext.getString(R.string.app_name)+"的推送信息";
			long when = System.currentTimeMillis();
	
			// 用上面的属性初始化Nofification
			Notification notification = new Notification(icon, tickerText, when);
	
			// 添加声音提示
			notification.defaults = Notification.DEFAULT_SOUND;
			// The assignment replaces any flags, so only auto-cancel is set. The notification is
			// posted under the fixed id 1, so a later broadcast replaces the earlier notification
			// instead of adding a second one.
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			// 用户点击【通知】后自动清除
	
			Intent intent2 = new Intent(mContext, PushMessageActivity.class);
			// 点击【通知】后启动此Activity
			PendingIntent pendingIntent = PendingIntent.getActivity(mContext,
					0, intent2, 0);
			// 更新通知栏信息
			notification.setLatestEventInfo(mContext, "您有"+num+"条推送信息", "来自" + mContext.getString(R.string.app_name) + "的推送信息",
					pendingIntent);
			// 发出通知
			notificationManager.notify(1, notification);
	   }
		
	}
	

	
	

}
