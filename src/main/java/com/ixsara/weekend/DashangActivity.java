/*
 * Lets the signed-in member tip an article with points. On creation it requests the member's info
 * from the server. The shared parser tbp turns that reply into a what-0 message whose arg1 is the
 * score, and mHandler stores it in totalscore and shows it. The button handler checks the typed
 * amount against totalscore and calls doDashang. That reply comes back through the same parser
 * under the tag dodashang and ends as message 1 (failure) or message 2 (success: a result is set
 * and the page closes).
 */
package com.ixsara.weekend;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixsara.framework.view.StyleBarManager;
import com.ixsara.util.IKALog;
import com.ixsara.util.bxml.BXmlDriver;
import com.ixsara.util.bxml.BXmlElement;
import com.ixsara.util.loader.NetLoader;
import com.ixsara.util.loader.TextBaseParser;
import com.ixsara.weekend.datamanager.DataProviderManager;
import com.ixsara.weekend.datamanager.Def;
import com.ixsara.weekend.datamanager.MakeHttpHead;
import com.ixsara.weekend.datamodel.MemberInfo;
import com.prilerex.weekend_entertainmentHDzz.R;

public class DashangActivity extends Activity {
	public static String TAG = "PushMessageActivity";
	StyleBarManager sbmanager = null;
	Activity mContext = null;
	
	TextView textView_memberscore = null;
	
	EditText editText_memberdashang = null;
	Button button_memberdashang = null;
	
	/**
	 * Score shown to the user and the upper bound for a tip. It stays 0 until the member-info
	 * reply arrives, so until then any positive amount is rejected as too large.
	 */
	int totalscore = 0;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.acti_dashang);
		Def.initAppData(mContext);
		
		this.initBar();
		this.initLayout();
		this.initData();
	}
	
	public void initBar(){
		//标题栏
		sbmanager = new StyleBarManager(this);
		sbmanager.setTitleBarText(" 打 赏 ");
		sbmanager.setTitleBarLeftButton(R.drawable.buttonicon_back, View.VISIBLE, barlistener);
	}

	View.OnClickListener barlistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String viewtag = (String) v.getTag();
			if (viewtag.equals("titlebar_button_left")) {
				exitPage();
			}
		}
	};
	
	public void initLayout(){
		textView_memberscore = (TextView)findViewById(R.id.textView_memberscore);
		editText_memberdashang = (EditText)findViewById(R.id.editText_memberdashang);
		button_memberdashang = (Button)findViewById(R.id.button_memberdashang);
		button_memberdashang.setOnClickListener(ocl);
		textView_memberscore.setText(totalscore+"");
	}
	
	View.OnClickListener ocl = new View.OnClickListener(){

		@Override
		public void onClick(View arg0) {
			String memberid = Def.getMemberID(mContext);
			// Appending an empty string means a missing extra is sent as the text null instead of
			// throwing.
			String articleid = getIntent().getStringExtra("articleid")+"";
			String dashangcount = editText_memberdashang.getText().toString().trim();
			// Blank or non-numeric input leaves count at 0, so it falls into the zero check below;
			// for example, typing abc shows the cannot-be-0 toast.
			int count = 0;
			try{
				count = Integer.parseInt(dashangcount);
			}catch(Exception ex){
				ex.printStackTrace();
			}
			if(count == 0){
				Toast.makeText(mContext, "打赏数字不能为0", Toast.LENGTH_SHORT).show();
				return;
			}else if(count > totalscore){
				Toast.makeText(mContext, "打赏数字不能超过乐币数目", Toast.LENGTH_SHORT).show();
				return;
			}
			
			Toast.makeText(mContext, "打赏中.请稍候....", Toast.LENGTH_SHORT).show();
			doDashang(memberid,articleid,count);
		}
		
	};
	
	public void initData(){
		String memberid = Def.getMemberID(mContext);
		
		loadNetMemberInfo(memberid);
	}
	
	/**
	 * One callback serves both requests, and the tag passed to loadUrl picks the branch. Results
	 * are posted to mHandler as messages rather than touching views here.
	 */
	TextBaseParser tbp = new TextBaseParser(){

		@Override
		public void parsetTextData(String stmUrl, String textdata, String tag,
				boolean isAddHeaderTag) {
			IKALog.v("TextBaseParser", "url="+stmUrl+",tag="+tag+",data="+textdata);
			if(tag.equals("memberinfo")){
				try{
					MemberInfo mMemberInfo = DataProviderManager.getInstance(mContext)
							.explainMemberInfo(textdata);
					
					Message msg = new Message();
					msg.what = 0;
					try{
						// If the score is missing or not a number, arg1 stays 0, so the page shows
						// 0 and blocks every tip.
						msg.arg1 = Integer.parseInt(mMemberInfo.score);
					}catch(Exception ex){
						ex.printStackTrace();
					}
					mHandler.sendMessage(msg);
				}catch(Exception ex){
					ex.printStackTrace();
				}
			}
			if("dodashang".equals(tag)){
				try{
					BXmlElement rootxml = BXmlDriver.loadXML(textdata);
					// Expects a reply with a count element holding an integer. A missing element
					// or non-numeric content throws, and the catch turns it into message 1.
					BXmlElement count_xml = rootxml.getElement("count");
					String dashang_str = count_xml.getChildContents();
					int dashangcount = Integer.parseInt(dashang_str);
					Message msg = new Message();
					msg.what = 2;
					msg.arg1 = dashangcount;
					
					mHandler.sendMessage(msg);
				}catch(Exception ex){
					ex.printStackTrace();
					mHandler.sendEmptyMessage(1);
				}
			}
		}
		
	};
	
	/**
	 * Created as a field while the activity is constructed, so it is bound to the main thread's
	 * looper and its cases may update views. what 0 means score loaded, 1 means tip failed, 2
	 * means tip succeeded.
	 */
	Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 0:
				totalscore = msg.arg1;
				textView_memberscore.setText(totalscore+"");
				
				break;
			case 1:
				Toast.makeText(mContext, "打赏失败", Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Intent intent = new Intent();
				intent.putExtra("totalscore", msg.arg1);
				// The caller receives result code 234 with the server's count in the totalscore
				// extra. This must be set before exitPage finishes the activity.
				setResult(234, intent);
				Toast.makeText(mContext, "打赏成功", Toast.LENGTH_SHORT).show();
				
				//退出
				exitPage();
				break;
			}
			super.handleMessage(msg);
		}
		
	};
	
	public void loadNetMemberInfo(String memberid){
		String url = Def.mURLMemberGetinfo+"?memberid="+memberid;
		Log.v(TAG, "loadNetMemberInfo="+url);
		NetLoader.getDefault(this).loadUrl(url, null, new MakeHttpHead(mContext), tbp,"memberinfo", false);
	}
	
	public void doDashang(String memberid,String articleid,int count){
		String url = Def.mURLMemberDodashang+"?type=do&memberid="+memberid+"&articleid="
				+articleid+"&count="+count;
		Log.v(TAG, "doDashang="+url);
		NetLoader.getDefault(this).loadUrl(url, null, new MakeHttpHead(mContext), tbp,"dodashang", false);
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down of a back press closes the page, so the slide-out animation
        // plays once.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            exitPage();
            return  true;
        }
        return super.onKeyDown(keyCode, event);
    }
	
	/**
	 * 退出页面
	 */
	public void exitPage(){
		this.finish();
		//添加动画
		overridePendingTransition(R.anim.right_in, R.anim.right_out);
	}
}
