/*
 * Fragment that downloads the main task list and shows it in a list, under a title bar whose back
 * button closes the host activity and whose menu button toggles its sliding menu. onCreateView
 * inflates the layout, then initBar, initLayout and initData run in that order, and initData
 * starts the request. The parser stores the result in the static TaskDef.maintaskllist and signals
 * mHandler, which binds an adapter over that list. A row tap reads the same static list by
 * position and picks the next screen from the task's fields. TaskSubListActivity later searches
 * this same static list by id.
 */
package com.ixsara.weekend.task;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.ixsara.weekend.task.adapter.MainTaskListAdaper;
import com.ixsara.weekend.task.datamanager.TaskDataManager;
import com.ixsara.weekend.task.datamanager.TaskDef;
import com.ixsara.weekend.task.datamodel.MainTaskInfo;
import com.slidingmenu.lib.app.SlidingFragmentActivity;
import com.prilerex.weekend_entertainmentHDzz.R;

public class TaskMainListView extends Fragment
{
	public static final String TAG = "TaskMainListView";
	StyleBarManager sbmanager = null; 	
	LayoutInflater mLayoutInflater = null;
	View mainView= null; 
	Activity context = null;
	ListView zhoubian_listview = null;
	 
	@Override
    public void onCreate(final Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Kept as an Activity rather than a plain Context because gotoSubActivity calls
		// overridePendingTransition on it.
		context = getActivity();
		// The fragment object and its fields survive configuration changes of the host, but the
		// view is still rebuilt through onCreateView.
		setRetainInstance(true);
	}
	
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) 
	{ 		
		mLayoutInflater = inflater; 
		// mainView must exist before initView runs, since both the bar manager and the list lookup
		// search inside it.
		mainView = mLayoutInflater.inflate(R.layout.acti_zhoubian, null);
		initView();
		return mainView;
	} 	 
	public void initView( )
	{
		initBar();
		initLayout();
		initData();
	}
	public void initBar( )
	{
		sbmanager = new StyleBarManager(context, mainView); 
		sbmanager.setTitleBarText(" 任 务 ");
		sbmanager.setTitleBarLeftButton(R.drawable.buttonicon_back, View.VISIBLE, barlistener);
		sbmanager.setTitleBarRightButton(R.drawable.buttonicon_menu, View.VISIBLE, barlistener);
	}
	public void initLayout( )
	{
		zhoubian_listview = (ListView) mainView.findViewById(R.id.zhoubian_listview);		
	}
	public void initData( )
	{
		loadNetData();
	}
	public void loadNetData( )
	{
		IKALog.v(TAG,"loadNetData="+Def.mTaskGetmainlist);
		// Without a connection no request is made, and the list stays empty until the view is
		// created again.
		if ( NetworkUtil.isNetworkAvailable(context) )
		{  
			NetLoader loader = NetLoader.getDefault(context);
			loader.loadUrl(Def.mTaskGetmainlist, null, new MakeHttpHead(context), tbp, "taskmainlist", false);
		}
		else 
		{
			Toast.makeText(context, "您的网络暂无连接,无法获得实时数据.", Toast.LENGTH_SHORT).show();
		}
	}
	TextBaseParser tbp=new TextBaseParser() 
	{
        @Override
        public void parsetTextData(String url, String data, String tag,boolean isNetData) 
        {    
        	TaskDef.maintaskllist = TaskDataManager.getInstance(context).explainMainTaskListData( data  );
        	// Binding goes through a handler message, so the adapter is set on the thread that
        	// created mHandler rather than inside the loader callback.
        	mHandler.sendEmptyMessage(0);
        }
	};
	
	Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            	
            	// Any message code triggers the refresh. The null checks skip binding when parsing
            	// gave no list or the list view has not been found.
            	if(TaskDef.maintaskllist!=null&&(zhoubian_listview!=null))
            	{
            		MainTaskListAdaper mtla = new MainTaskListAdaper(context, TaskDef.maintaskllist);
            		zhoubian_listview.setAdapter(mtla);
            		zhoubian_listview.setOnItemClickListener(oicl); 
            	}
            	
            super.handleMessage(msg);
            
        }
	};
	AdapterView.OnItemClickListener oicl = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id)
		{
			// The row position indexes the static list directly, so the adapter must show items in
			// the order it was given them.
			MainTaskInfo mti =  TaskDef.maintaskllist.get(position);
			gotoSubActivity(mti);			
		}
	};	
	public void gotoSubActivity(MainTaskInfo mti)
	{
		boolean islogin = false;
		if(mti!=null)
		{
			// tasks carrying an online questionnaire id open the questionnaire page for logged-in members
			if(mti.online != null && mti.online.length()>10)
			{
				// Example: a 12-character online value leads here; if the member is not logged in,
				// the tap does nothing at all.
				islogin = Def.isMemberLogined(context);
				if(islogin)
				{
					Intent intentTask = new Intent();
					intentTask.setClass(context, WenjuanItemActivity.class);
					intentTask.putExtra("_wenjuanid", ""+mti.online);
					// The ""+ concatenation turns a null title or id into the text "null" rather
					// than a null extra.
					intentTask.putExtra("_title", ""+mti.title);
					context.startActivity(intentTask);
					context.overridePendingTransition(R.anim.left_in,R.anim.left_out);
				}
			}
			else
			{
					Intent intentTask = new Intent();
					// Example: childcount 0 shows a toast, 1 opens that sub-task's intro, and 3
					// opens the sub-task list. A negative count matches no branch, so nothing
					// happens.
					if(mti.childcount == 0)
					{
						Toast.makeText(getActivity(), "此任务暂无活动,请稍后尝试", Toast.LENGTH_SHORT).show();
					}
					else if(mti.childcount == 1)
					{
						intentTask.setClass(context, TasksubIntroActivity.class);
						intentTask.putExtra("mainid", ""+mti.id);					
						context.startActivity(intentTask);			
						context.overridePendingTransition(R.anim.left_in,R.anim.left_out);
					}
					else if(mti.childcount > 1)
					{
						intentTask.setClass(context, TaskSubListActivity.class);
						intentTask.putExtra("mainid", ""+mti.id);					
						context.startActivity(intentTask);	
						context.overridePendingTransition(R.anim.left_in,R.anim.left_out);
					}
			}	
		}	
	}
	View.OnClickListener barlistener =new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			// The buttons are told apart by their string tags. Each branch casts the host to
			// SlidingFragmentActivity, so this fragment must be hosted by one.
			if( v.getTag().equals("titlebar_button_left")  )
			{
				SlidingFragmentActivity  sfactivity =  (SlidingFragmentActivity) getActivity();
				sfactivity.finish();
				sfactivity.overridePendingTransition(R.anim.right_in,R.anim.right_out);	
			}
			if( v.getTag().equals("titlebar_button_right")  )
			{
				SlidingFragmentActivity  sfactivity =  (SlidingFragmentActivity) getActivity();
				sfactivity.toggle();
			}
		}
	};
	public void checkDowork()
	{
		Def.isMemberLogined(context);
	}
}
