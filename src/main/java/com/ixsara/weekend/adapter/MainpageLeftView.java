/*
 * A fragment that shows a grid of nearby shop categories taken from Def.mZhoubianTypeNames, a
 * search button, and a title bar with settings and message buttons. Tapping a cell stores its
 * index in selectClassIndex and opens ShopListActivity. Index 1 sends the current coordinates when
 * Def.mLocData is set and shows a toast when it is not. Every other index sends the category
 * index. The fragment is retained, and its context is reset on each onCreateView.
 */
package com.ixsara.weekend.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixsara.framework.view.StyleBarManager;
import com.ixsara.weekend.PushMessageActivity;
import com.ixsara.weekend.SearchAticleListActivity;
import com.ixsara.weekend.SettingActivity;
import com.ixsara.weekend.ShopListActivity;
import com.ixsara.weekend.datamanager.Def;
import com.prilerex.weekend_entertainmentHDzz.R;

/**
 * 主页
 *
 */
public class MainpageLeftView extends Fragment{
	
	StyleBarManager sbmanager=null;
	
	 View mainView=null;
	GridView listView=null;
	Button button_search=null;
	Context context=null;
	
	/**
	 * This holds the index of the last tapped grid cell, and startZhoubianActivity reads it.
	 */
	public int selectClassIndex=0;//用户选择的附近的类型
	
	
	AdapterView.OnItemClickListener oicl=new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Clicks from any adapter view other than the category grid are ignored.
			if(listView==parent){
				selectClassIndex=position;
				if(selectClassIndex==1){
					//如果是附近
					if(Def.mLocData!=null){
						Intent intent=new Intent();
						intent.setClass(context, ShopListActivity.class);
						// This launch sends from 2 with longitude and latitude, while
						// startZhoubianActivity sends from 1 with the class index.
						intent.putExtra("from", 2);//怎么开启此页
						intent.putExtra("location_lon", Def.mLocData.longitude);
						intent.putExtra("location_lat", Def.mLocData.latitude);
						((Activity)context).startActivity(intent);
						((Activity)context).overridePendingTransition(R.anim.left_in, R.anim.left_out);
					}else{
						Toast.makeText(context, "尚未获取到当前的坐标,请稍候......", Toast.LENGTH_SHORT).show();
					}
				}else{
					startZhoubianActivity();
				}
			}
		}
		
	};
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		context=getActivity();
		// Retaining keeps this instance and its fields, such as selectClassIndex, when the
		// activity is re-created.
		setRetainInstance(true);	
	}
	
	
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState)
	{
		context=getActivity();//a retained fragment gets a new activity on rotation
		mainView = inflater.inflate(R.layout.mainpage_left,null);
		initView();
		return mainView;
	}



	View.OnClickListener searchlistener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent=new Intent();
			intent.setClass(context, SearchAticleListActivity.class);
			context.startActivity(intent);
			((Activity)context).overridePendingTransition(R.anim.left_in, R.anim.left_out);
		}
	};
	public void initView() {
		// initBar passes mainView to StyleBarManager, so this assignment has to happen before
		// initBar runs.
		mainView=LayoutInflater.from(context).inflate(R.layout.mainpage_left, null);
		
		initBar();
		listView=(GridView)mainView.findViewById(R.id.gridView_zhoubian);
		button_search=(Button)mainView.findViewById(R.id.button_search);

		//开始加载自定义控件
		
		listView.setAdapter(new ItemAdapter());	
		listView.setOnItemClickListener(oicl);
		button_search.setOnClickListener(searchlistener);

	}
	public class ItemAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// The number of cells comes from the names array, and the icons wrap around by modulo.
			return Def.mZhoubianTypeNames.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.grid_zhoubianchild, null);
			}
			ImageView itemicon = (ImageView) convertView
					.findViewById(R.id.ImageView_itemicon);
			TextView itemtext = (TextView) convertView
					.findViewById(R.id.TextView_itemtext);
			// With 8 names and 6 icons, position 7 uses icon 7 % 6 = 1.
			itemicon.setImageResource(Def.mZhoubianTypeIcons[position
					% Def.mZhoubianTypeIcons.length]);
			itemtext.setText(Def.mZhoubianTypeNames[position]);
			return convertView;
		}
	}
	View.OnClickListener barlistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag is cast and compared without a null check, and the left and right tags are
			// tested separately.
			String viewtag = (String) v.getTag();
			if (viewtag.equals("titlebar_button_left")) {
				Intent intent = new Intent();
				intent.setClass(context, SettingActivity.class);
				context.startActivity(intent);
				((Activity)context).overridePendingTransition(R.anim.left_in, R.anim.left_out);
				

			}
			if (viewtag.equals("titlebar_button_right")) {
				Intent intent = new Intent();
				intent.setClass(context, PushMessageActivity.class);
				((Activity)context).startActivityForResult(intent, 109);
				((Activity)context).overridePendingTransition(R.anim.left_in, R.anim.left_out);
			}
		}
	};
	
	public void initBar() {
		sbmanager = new StyleBarManager(getActivity(),mainView);
		sbmanager.setTitleBarText("店铺检索");
		sbmanager.setTitleBarLeftButton(R.drawable.buttonicon_setting, View.VISIBLE,
				barlistener);
		sbmanager.setTitleBarRightButton(R.drawable.buttonicon_message,View.VISIBLE,
				barlistener);
	}
	/**
	 * The launch uses selectClassIndex, so the click listener sets the index before calling this
	 * method.
	 */
	public void startZhoubianActivity(){
		Intent intent = new Intent();
		intent.setClass(context, ShopListActivity.class);
		intent.putExtra("from", 1);//怎么开启此页
		intent.putExtra("class", selectClassIndex);
		context.startActivity(intent);
		((Activity)context).overridePendingTransition(R.anim.left_in, R.anim.left_out);
	}
}
