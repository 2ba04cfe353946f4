/*
 * Activity that lists the sub-tasks of one main task. It reads the "mainid" extra and finds the
 * matching entry in the static TaskDef.maintaskllist that the main task list filled. It uses that
 * entry's title for the bar and requests its sub-tasks by id. The parser stores them in the static
 * TaskDef.subtaskllist and signals mHandler with 0 to bind the adapter, or 1 to show a toast when
 * there are none. A row tap opens that sub-task's intro screen, and both the bar's back button and
 * the back key close the page with a slide animation.
 */
package com.ixsara.weekend.task;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.ixsara.framework.view.StyleBarManager;
import com.ixsara.util.IKALog;
import com.ixsara.util.NetworkUtil;
import com.ixsara.util.loader.NetLoader;
import com.ixsara.util.loader.TextBaseParser;
import com.ixsara.weekend.datamanager.Def;
import com.ixsara.weekend.datamanager.MakeHttpHead;
import com.ixsara.weekend.task.adapter.SubTaskListAdaper;
import com.ixsara.weekend.task.datamanager.TaskDataManager;
import com.ixsara.weekend.task.datamanager.TaskDef;
import com.ixsara.weekend.task.datamodel.MainTaskInfo;
import com.ixsara.weekend.task.datamodel.SubTaskInfo;
import com.prilerex.weekend_entertainmentHDzz.R;

public class TaskSubListActivity extends Activity
{
	public static final String TAG = "TaskSubListActivity";
	StyleBarManager sbmanager = null; 
	Activity mContext = null;
	ListView zhoubian_listview = null;
	MainTaskInfo mMainTaskInfo = null;
	String mainid = null;  
	@Override
	public void onCreate(final Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		mContext = this; 
		// Window features must be requested before setContentView; requesting afterwards throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.acti_zhoubian);
	    Def.initAppData(mContext);
	    // initData runs before initBar because the bar title comes from the mMainTaskInfo that
	    // initData finds. The list view is looked up only after the request starts. Results still
	    // arrive safely because they come as queued messages on this thread, which are handled
	    // only after onCreate returns.
	    initData();
		initBar();
		initLayout();
	}
	
	public void initBar( )
	{
		sbmanager = new StyleBarManager(this); 
		sbmanager.setTitleBarLeftButton(R.drawable.buttonicon_back, View.VISIBLE, barlistener);
		if(mMainTaskInfo!=null)
		{
			sbmanager.setTitleBarText(""+mMainTaskInfo.title);
		}	
	}
	 
	public void initData( )
	{
		mainid =  getIntent().getStringExtra("mainid");
		
		// The try block also covers a null static list or a null item id. In that case
		// mMainTaskInfo stays null and the toast below is shown instead of a request.
		try {
			for(int i=0;i<TaskDef.maintaskllist.size();i++)
			{
				MainTaskInfo item = TaskDef.maintaskllist.elementAt(i);	
				// Matching is by string equality with the extra, which the main list built as
				// ""+id.
				if(item.id.equals(mainid))
				{
					mMainTaskInfo = item;
					break;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		if(mMainTaskInfo != null)
		{
			loadNetData(""+mMainTaskInfo.id);
		}
		else
		{
			Toast.makeText(TaskSubListActivity.this, "暂无此数据", Toast.LENGTH_SHORT).show();
		}		
	}
	
	public void initLayout( )
	{
		zhoubian_listview = (ListView)findViewById(R.id.zhoubian_listview);  
		zhoubian_listview.setOnItemClickListener(oicl);
	}
	public void loadNetData( String mainid )
	{
		if ( NetworkUtil.isNetworkAvailable(mContext) )
		{  
			String loadurl = Def.mTaskGetsublist+"?"+"mainid="+mainid;
			IKALog.v(TAG,"loadNetData_mTaskGetsublist="+loadurl);
			NetLoader loader = NetLoader.getDefault(this);
			loader.loadUrl(loadurl, null, new MakeHttpHead(mContext), tbp, "TaskGetsublist", false);
		}
		else 
		{
			Toast.makeText(this, "您的网络暂无连接,无法获得实时数据.", Toast.LENGTH_SHORT).show();
		}
	}
	TextBaseParser tbp=new TextBaseParser() 
	{
        @Override
        public void parsetTextData(String url, String data, String tag,boolean isNetData) 
        {    
        	TaskDef.subtaskllist = TaskDataManager.getInstance(mContext).explainSubTaskListData( data  );
        	// An empty or null result sends code 1 instead of 0, so the user sees a toast rather
        	// than a silently empty list.
        	if(TaskDef.subtaskllist!=null && TaskDef.subtaskllist.size()>0){
        		mHandler.sendEmptyMessage(0);
        	}else{
        		mHandler.sendEmptyMessage(1);
        	}
        }
	};
	
	Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                	SubTaskListAdaper sadaper = new SubTaskListAdaper(mContext, TaskDef.subtaskllist);
            		zhoubian_listview.setAdapter(sadaper);
            		zhoubian_listview.setOnItemClickListener(oicl); 
                    break;
                case 1:
                		Toast.makeText(mContext, "此任务目前没有可执行的差事", Toast.LENGTH_SHORT).show();
                	break;
            }
            super.handleMessage(msg);
        }
	};
	
	AdapterView.OnItemClickListener oicl = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id)
		{
			if(parent==zhoubian_listview)
			{
				try {
					// Row positions index TaskDef.subtaskllist directly. An out-of-range position
					// or a null entry ends in the catch, and the tap does nothing.
					SubTaskInfo sif = TaskDef.subtaskllist.elementAt(position);   
					Intent intent = new Intent(); 
					intent.setClass(mContext, TasksubIntroActivity.class); 
					intent.putExtra("subid",""+sif.id);
					startActivity(intent);
					overridePendingTransition(R.anim.left_in,R.anim.left_out);
				} catch (Exception ex) {
					ex.printStackTrace();
				}  
			}
		}
	};
	
	View.OnClickListener barlistener =new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			// The tag is cast to String, so the bar buttons must carry String tags or this throws.
			if( ((String)v.getTag()).equals("titlebar_button_left")  )
			{
				exitPage();
			}
		}
	};
	public void exitPage()
	{
		finish();
		// overridePendingTransition must follow finish() so the right-slide animation applies to
		// this exit.
		overridePendingTransition(R.anim.right_in,R.anim.right_out);
	}
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
				boolean Successful = false;
				switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
					// Only the first back event closes the page. Example: holding the key sends
					// repeats with counts 1, 2 and so on, and those fall through to the default
					// handling.
					if (event.getRepeatCount() == 0) {
						Successful = true;  
						exitPage();				
					} else {
						Successful = super.onKeyDown(keyCode, event);
					}
					break;				 
				default:
					Successful = super.onKeyDown(keyCode, event);
					break;
				} 
				return Successful;
			}	 
}
