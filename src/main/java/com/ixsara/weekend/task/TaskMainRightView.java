/*
 * Side-panel fragment that lists the tasks the logged-in member is currently doing, plus a button
 * into member settings. Building the view sets the title and wires the list and button. Only if a
 * member id is stored does it then request the doing list, passing that id as a query parameter.
 * The parser stores the result in the static TaskDef.subtaskdoinglist and signals mHandler only
 * when the result has items. The handler binds an adapter over that list, and row taps read it by
 * position to open a sub-task intro screen.
 */
package com.ixsara.weekend.task;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.ixsara.framework.view.StyleBarManager;
import com.ixsara.util.IKALog;
import com.ixsara.util.NetworkUtil;
import com.ixsara.util.loader.NetLoader;
import com.ixsara.util.loader.TextBaseParser;
import com.ixsara.weekend.datamanager.Def;
import com.ixsara.weekend.datamanager.MakeHttpHead;
import com.ixsara.weekend.login.MemberSettingEXActivity;
import com.ixsara.weekend.task.adapter.SubTaskDoingListAdaper;
import com.ixsara.weekend.task.datamanager.TaskDataManager;
import com.ixsara.weekend.task.datamanager.TaskDef;
import com.ixsara.weekend.task.datamodel.SubTaskDoingInfo;
import com.prilerex.weekend_entertainmentHDzz.R;

public class TaskMainRightView extends Fragment
{
	public static final String TAG = "TaskMainRightView";
	StyleBarManager sbmanager = null; 	
	LayoutInflater mLayoutInflater = null;
	View mainView= null; 
	Context context = null;
	ListView zhoubian_listview = null;
	Button button_dowork = null;
	
	@Override
    public void onCreate(final Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// The application context outlives the host activity. This matters because
		// setRetainInstance(true) keeps this fragment across re-creation of the activity.
		context = getActivity().getApplicationContext();
		setRetainInstance(true);
	}
	
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) 
	{ 		
		mLayoutInflater = inflater; 
		mainView = mLayoutInflater.inflate(R.layout.acti_taskrightbar, null);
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
		sbmanager = new StyleBarManager(getActivity(), mainView); 
    	sbmanager.setTitleBarText(" 任务信息 ");
	}		
	public void initData()
	{
		String memberid = Def.getMemberID(context);
		// With no stored member id nothing is requested, so the list stays empty.
		if( memberid != null && memberid.length()>0 )
		{
			loadNetData(memberid);
		}
	}
	public void initLayout( )
	{
		zhoubian_listview = (ListView) mainView.findViewById(R.id.zhoubian_listview);
		zhoubian_listview.setOnItemClickListener(oicl);
		button_dowork = (Button) mainView.findViewById(R.id.button_dowork);
		button_dowork.setOnClickListener(ocl);
	}
	 
	public void loadNetData( String memberid )
	{
		if ( NetworkUtil.isNetworkAvailable(context) )
		{  
			// Example: member id "42" gives the doing-list address followed by "?memberid=42".
			String loadurl = Def.mTaskGetdoinglist+"?"+"memberid="+memberid;
			IKALog.v(TAG,"loadNetData_mTaskGetsublist="+loadurl);
			NetLoader loader = NetLoader.getDefault(context);
			loader.loadUrl(loadurl, null, new MakeHttpHead(context), tbp, "getdoinglist", false);
		}
		else 
		{
			Toast.makeText(context, "您的网络暂无连接,无法获得实时数据.", Toast.LENGTH_SHORT).show();
		}
	}
	View.OnClickListener ocl =new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			// The member id is read again at tap time, so a login that happened after the view was
			// built still lets the user through.
			if( v == button_dowork )
			{
				String memberid = Def.getMemberID(context);
				if(memberid != null && memberid.length()>0)
				{		
					Intent intent = new Intent();
					intent.setClass(context, MemberSettingEXActivity.class); 
					startActivity(intent); 
					getActivity().overridePendingTransition(R.anim.left_in,R.anim.left_out);
				}
				else
				{
					Toast.makeText(context, "您尚未登录,请登陆后再使用此功能.", Toast.LENGTH_SHORT).show();
				}	

			}
		}
	};
	
	TextBaseParser tbp=new TextBaseParser() 
	{
        @Override
        public void parsetTextData(String url, String data, String tag,boolean isNetData) 
        {    
        	TaskDef.subtaskdoinglist = TaskDataManager.getInstance(context).explainSubTaskDoingListData( data  );
        	// An empty or null result sends no message, so the list keeps whatever adapter it
        	// already had.
        	if(TaskDef.subtaskdoinglist!=null && TaskDef.subtaskdoinglist.size()>0){
        		mHandler.sendEmptyMessage(0);
        	}
        }
	};
	
	Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                	// Case 0 is the only code sent by the parser, and the parser sends it only
                	// after checking that the list is non-empty.
                	SubTaskDoingListAdaper sadaper = new SubTaskDoingListAdaper(context, TaskDef.subtaskdoinglist);
            		zhoubian_listview.setAdapter(sadaper);
            		zhoubian_listview.setOnItemClickListener(oicl); 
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
					// elementAt throws when the position is past the end of the current list or
					// the list is null. The catch below swallows that and the tap does nothing.
					SubTaskDoingInfo sif = TaskDef.subtaskdoinglist.elementAt(position);   
					Intent intent = new Intent(); 
					intent.setClass(context, TasksubIntroActivity.class); 
					// The intro screen gets a "subid" extra here, while the main list passes
					// "mainid" for tasks with a single child.
					intent.putExtra("subid",""+sif.id);
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.left_in,R.anim.left_out);
				} catch (Exception ex) {
					ex.printStackTrace();
				}  
			}
		}
	};
	 
}
