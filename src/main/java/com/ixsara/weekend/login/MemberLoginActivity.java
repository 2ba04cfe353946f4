/*
 * Runs the member login screen, where a member signs in with an id and password, opens
 * registration, or signs in through one of two third-party authorization flows mapped onto a
 * member account. Manual and automatic sign-in send credentials to the same login URL through
 * NetLoader. Their reply parsers, tbp and tbp_auto, post numbered messages to mHandler, which
 * shows toasts and moves on to my page or registration. The third-party path runs start3rdLogin,
 * then onActivityResult, explainTokenData, autoLogin and autoLoginNet, and the mAuto fields carry
 * the derived values across these steps.
 */
package com.ixsara.weekend.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixsara.framework.view.StyleBarManager;
import com.ixsara.share.Auth2LoginActivity;
import com.ixsara.util.IKALog;
import com.ixsara.util.bxml.BXmlDriver;
import com.ixsara.util.bxml.BXmlElement;
import com.ixsara.util.loader.NetLoader;
import com.ixsara.util.loader.TextBaseParser;
import com.ixsara.weekend.datamanager.Def;
import com.ixsara.weekend.datamanager.MakeHttpHead;
import com.prilerex.weekend_entertainmentHDzz.R;

import org.json.JSONObject;

/**
 *	会员登陆界面，可注册会员，或者由第三方权限登陆，绑定到会员账户
 */
public class MemberLoginActivity extends Activity{
	public static final String TAG = "MemberLoginActivity";
	
	StyleBarManager sbmanager = null;
	Activity mContext = null;
	
	Button button_sinalogin = null;
	Button button_tencentlogin = null;
	
	EditText editText_memberid_login = null;
	EditText editText_memberpw_login = null;
	Button button_login = null;
	TextView textView_newreg = null;
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mContext = this;
		// The no-title feature is requested before setContentView because Android needs window
		// features set before content is added, and initLayout comes after it because findViewById
		// needs the inflated layout.
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.acti_memberlogin);
		Def.initAppData(mContext);
		
		initData();
		initBar();
		initLayout();
	}
	
	public void initBar()
	{
		sbmanager = new StyleBarManager(this);
		sbmanager.setTitleBarText(" 会 员 ");
		sbmanager.setTitleBarLeftButton(R.drawable.buttonicon_back, View.VISIBLE, barlistener);
	}
	
	public void initLayout()
	{
		button_sinalogin = (Button)this.findViewById(R.id.button_sinalogin);
		button_tencentlogin = (Button)this.findViewById(R.id.button_tencentlogin);
		editText_memberid_login = (EditText)this.findViewById(R.id.editText_memberid_login);
		editText_memberpw_login = (EditText)this.findViewById(R.id.editText_memberpw_login);
		button_login = (Button)this.findViewById(R.id.button_login);
		textView_newreg = (TextView)this.findViewById(R.id.textView_newreg);
		
		// All four clickable views share buttons_listener, which tells them apart by object
		// identity.
		button_sinalogin.setOnClickListener(buttons_listener);
		button_tencentlogin.setOnClickListener(buttons_listener);
		button_login.setOnClickListener(buttons_listener);
		textView_newreg.setOnClickListener(buttons_listener);
		
	}
	
	public void logining(){
		String memberid = editText_memberid_login.getText().toString().trim();
		String memberpw = editText_memberpw_login.getText().toString().trim();
		// After trimming, an empty id or a password outside 3 to 16 characters is refused: "ab"
		// and a 17-character password stop here, while "abc" is sent.
		if(memberid.length()<=0||memberpw.length()<3||memberpw.length()>16){
			Toast.makeText(this, "账号不能为空,并且密码长度必须为3~16个字符范围内", Toast.LENGTH_SHORT).show();
			return;
		}
		
		Toast.makeText(mContext, "登陆中...", Toast.LENGTH_SHORT).show();
		loginNet(memberid, memberpw);
	}
	
	public void initData()
	{
		
	}
	
	public void loginNet(String memberid,String pw){
		// The id and password go as query parameters, each passed through Def.encode, and the
		// reply is handled by tbp.
		String urllocal = Def.mURLMemberLogin+"?memberid="+Def.encode(memberid)+"&pw="+Def.encode(pw);
		Log.v(TAG, "LoginNet="+Def.mURLMemberLogin+"?memberid="+memberid);
		NetLoader.getDefault(this).loadUrl(urllocal, null, new MakeHttpHead(mContext), tbp, "loadNetData",  false);
	}
	
	public void startMemberMyPage(){
		Intent intent = new Intent();
		intent.setClass(this, MemberMypageActivity.class);
		this.startActivity(intent);
		// The slide animation is set right after startActivity, and this screen is then finished
		// so it leaves the back stack.
		this.overridePendingTransition(R.anim.left_in, R.anim.left_out);
		this.finish();
	}
	
	public void exitPage(){
		this.finish();
	    this.overridePendingTransition(R.anim.right_in, R.anim.right_out);
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    boolean back_ret = false;
	    // Only the first back event is consumed, closing with the reverse slide; repeats from a
	    // held key and all other keys get the default handling.
	    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
	    	exitPage();
	        back_ret = true;
	    } else {
	    	back_ret = super.onKeyDown(keyCode, event);
	    }
	    return back_ret;
	}
	
	View.OnClickListener barlistener = new View.OnClickListener() {
		public void onClick(View v) {
			// Title bar buttons are told apart by their String tag, and only the left one is acted
			// on.
			String tag = (String) v.getTag();
			if (tag.equals("titlebar_button_left")) {
				exitPage();
			}
		}
	};
	
	View.OnClickListener buttons_listener = new View.OnClickListener() {
		public void onClick(View v) {
			if(v==button_sinalogin){
				start3rdLogin(1);
			}
			if(v==button_tencentlogin){
				start3rdLogin(2);
			}
			if(v==button_login){
				logining();
			}
			// Registration replaces this screen, which is finished once the new one starts.
			if(v==textView_newreg){
				Intent intent = new Intent();
				intent.setClass(MemberLoginActivity.this, MemberRegActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.left_in, R.anim.left_out);
				finish();
			}
		}
	};
	
	//在网络获取解析后的数据后的回调函数
	TextBaseParser tbp = new TextBaseParser(){
		// A retuncode of "0" posts message 0, any other code posts 1 with the msg element's text,
		// and a reply that fails to parse posts 1 with a fixed text. With no retuncode element
		// nothing is posted and the screen stays as it is.
		public void parsetTextData(String url, String data,String act,boolean iscache) {
			try{
				BXmlElement root = BXmlDriver.loadXML(data);
				BXmlElement codebxml = root.getElement("retuncode");
				if(codebxml!=null){
					String retcode = codebxml.getChildContents()+"";
					if(retcode.equals("0")){
						Message msg = new Message();
						msg.what = 0;
						mHandler.sendMessage(msg);
					}else{
						BXmlElement msgbxml = root.getElement("msg");
						String msginfo = msgbxml.getChildContents()+"";
						Message msg = new Message();
						msg.what = 1;
						msg.obj = msginfo;
						mHandler.sendMessage(msg);
					}
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
				Message msg = new Message();
				msg.what = 1;
				msg.obj = "登录返回数据异常";
				mHandler.sendMessage(msg);
			
			}
		}
	};
	
	/**
	 * Created as a field, this Handler is bound to the thread that builds the activity, so toasts
	 * and screen changes happen there. Codes 0 and 1 come from the manual path, 2 and 3 from the
	 * automatic one, and 99 carries a plain status text.
	 */
	Handler mHandler=new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
				case 2:{
					Toast.makeText(MemberLoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
					startMemberMyPage();
					break;
				}
				case 3:{
					// On the automatic path any non-zero code leads here, so the third-party
					// values kept in the mAuto fields are handed to registration.
					Toast.makeText(MemberLoginActivity.this, "首次登陆,请稍候....", Toast.LENGTH_SHORT).show();
					//注册
					goto3rdReg(mAutomemberid,mAutomemberpw,mAutomembernick,mAutomemberfaceurl);
					break;
				}
				case 0:
				{
					//记录新登陆的账号密码,并且启动我的页面
					String memberid = editText_memberid_login.getText().toString().trim();
					String memberpw = editText_memberpw_login.getText().toString().trim();
					Def.saveMemberID(MemberLoginActivity.this, memberid, memberpw);
					
					Toast.makeText(MemberLoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
					startMemberMyPage();
					
					break;
				}
				case 1:
				{
					Toast.makeText(MemberLoginActivity.this, "登录失败:"+msg.obj, Toast.LENGTH_SHORT).show();
					
					break;
				}
				case 99:
				{
					Toast.makeText(MemberLoginActivity.this, ""+msg.obj, Toast.LENGTH_SHORT).show();
					break;
				}
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * 	启动第三方授权登陆Activity
	 * @param from  1:新浪微博OAUTH登陆
					2:腾讯微博OAUTH登陆
	 */
	public void start3rdLogin(int from)
	{
		Intent intent = new Intent();
		intent.setClass(mContext, Auth2LoginActivity.class);
		intent.putExtra("from", from);
		intent.putExtra("Weibo_Extra", "BaseItemLayoutActivity");
		// Request code 233 is not checked in onActivityResult, so any returned result carrying
		// data is processed there.
		mContext.startActivityForResult(intent, 233);
		mContext.overridePendingTransition(R.anim.left_in, R.anim.left_out);
	}
	
	/**
	 * These hold the last third-party credentials: autoLogin sets them before validating, and
	 * tbp_auto and the case-3 registration hand-off read them after the reply.
	 */
	String mAutomemberid = null;
	String mAutomemberpw = null;
	String mAutomembernick = null;
	String mAutomemberfaceurl = null;
	
	
	/**
	 * 	根据接口登陆返回数据,自动登陆到自己WEEKEND服务器端
	 * @param username		第三方返回唯一帐号
	 * @param pw			由第三方返回数据生成的密码
	 * @param nickname		用户昵称
	 * @param userIcon		用户头像地址
	 */
	public void autoLogin(String username,String pw,String nickname,String userIcon){
		mAutomemberid = username;
		mAutomemberpw = pw;
		mAutomembernick = nickname;
		mAutomemberfaceurl = userIcon;
		
		// A null or empty username or password ends here with a 99 toast instead of a request.
		if(username==null||username.length()<=0||pw==null||pw.length()<=0){
			Message msg = new Message();
			msg.what = 99;
			msg.obj = "第三方认证失败.请尝试注册使用本客户端";
			mHandler.sendMessage(msg);
			return;
		}
		
		//转入会员登陆
		autoLoginNet(username,pw);
	}
	/**
	 *	第三方登陆后需要注册时,跳转到注册页面,并且对注册页面进行初始化数据
	 * @param username		第三方返回唯一帐号
	 * @param pw			由第三方返回数据生成的密码
	 * @param nickname		用户昵称
	 * @param userIcon		用户头像地址
	 */
	public void goto3rdReg(String username,String pw,String nickname,String userIcon){
		Intent intent = new Intent();
		intent.setClass(MemberLoginActivity.this, MemberRegActivity.class);
		// The empty-string prefix turns a null value into the text "null" instead of a null extra.
		intent.putExtra("userName", ""+username);
		intent.putExtra("nickName", ""+nickname);
		intent.putExtra("userIcon", ""+userIcon);
		intent.putExtra("pw", ""+pw);
		startActivity(intent);
		overridePendingTransition(R.anim.left_in, R.anim.left_out);
		finish();
	}
	
	
	TextBaseParser tbp_auto = new TextBaseParser(){
		// Works like tbp, except that a "0" code first saves the mAuto credentials through
		// Def.saveMemberID and posts 2, while any other code posts 3, sending the user to
		// registration without showing the attached text.
		public void parsetTextData(String url, String data,String act,boolean iscache) {
			try{
				BXmlElement root = BXmlDriver.loadXML(data);
				BXmlElement codebxml = root.getElement("retuncode");
				if(codebxml!=null){
					String retcode = codebxml.getChildContents()+"";
					if(retcode.equals("0")){
						String memberid = mAutomemberid;
						String memberpw = mAutomemberpw;
						Def.saveMemberID(MemberLoginActivity.this, memberid, memberpw);
						Message msg = new Message();
						msg.what = 2;
						mHandler.sendMessage(msg);
					}else{
						BXmlElement msgbxml = root.getElement("msg");
						String msginfo = msgbxml.getChildContents()+"";
						Message msg = new Message();
						msg.what = 3;
						msg.obj = msginfo;
						mHandler.sendMessage(msg);
					}
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
				Message msg = new Message();
				msg.what = 1;
				msg.obj = "登录返回数据异常";
				mHandler.sendMessage(msg);
			}
		}
	};
	
	public void autoLoginNet(String memberid,String pw){
		
		// Status 99 is posted before the request so a waiting toast appears, and the reply is
		// handled by tbp_auto.
		Message msg = new Message();
		msg.what = 99;
		msg.obj = "登陆中请稍候....";
		mHandler.sendMessage(msg);

		String urllocal = Def.mURLMemberLogin+"?memberid="+Def.encode(memberid)+"&pw="+Def.encode(pw);
		Log.v(TAG, "LoginNet="+Def.mURLMemberLogin+"?memberid="+memberid);
		NetLoader.getDefault(this).loadUrl(urllocal, null, new MakeHttpHead(mContext), tbp_auto, "loadNetData",  false);
	}
	
	
	/**
	 * 	由第三方登陆页面Auth2LoginActivity返回后的数据
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Neither requestCode nor resultCode is checked. A missing sendweibo extra gives 0, which
		// explainTokenData ignores, and a missing resultinfo becomes the text "null", which fails
		// to parse as an object.
		if(data!=null)
		{
			int myflag = data.getIntExtra("sendweibo", 0);
			String resultinfo = "" + data.getStringExtra("resultinfo");
			IKALog.v(TAG, "onActivityResult="+requestCode+","+resultCode+","+myflag+","+resultinfo);
			
			explainTokenData(myflag,resultinfo);
		}
		else
		{
			IKALog.v(TAG, "onActivityResult=no data");
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Any exception here (a missing field, a non-object reply such as "null", or too short an
	 * encoding) is caught and shows a failure toast, and autoLogin is not called.
	 */
	public void explainTokenData(int flag,String data){
		try
		{
			JSONObject json = new JSONObject(data);
			if(flag==1){//sina
				/*
				 	创作时间 "created_at"
					用户昵称  "name"
	    			整体昵称  "screen_name"
	    			头像地址  "profile_image_url"
				 */
				String userName = json.getString("name");
				String nickName = json.getString("screen_name");
				String userIcon = json.getString("profile_image_url");
				String createdAt = ""+json.getString("created_at");
				
				// Base64 of n bytes gives 4 times ceil(n/3) characters, so created_at needs at
				// least 7 bytes for the 12 kept. For example, 6 bytes give 8 characters plus the
				// trailing newline, and substring throws into the catch.
				byte[] createdAtBytes = createdAt.getBytes("UTF-8");//标准utf-8编码获取字节数组
				//密码:创建时间的Base64编码,取前12位并转小写
				String pw = Base64.encodeToString(createdAtBytes, Base64.DEFAULT).substring(0, 12).toLowerCase();
				
				autoLogin(userName,pw,nickName,userIcon);
			}
			if(flag==2){//tencent
				// The name, nick and head fields sit in the nested data object, while regtime is
				// read from the top level, and the avatar URL gets "/100" appended.
				JSONObject jsonobj = (JSONObject)json.get("data");
				String userName = jsonobj.getString("name");
				String nickName = jsonobj.getString("nick");
				String userIcon = jsonobj.getString("head")+"/100";
				int regt =  json.getInt("regtime");
				
				// The password is regtime in decimal, so a regtime of 12345 gives "12345".
				String pw = ""+regt;
				
				autoLogin(userName,pw,nickName,userIcon);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Toast.makeText(mContext, "第三方认证失败.请尝试注册使用本客户端", Toast.LENGTH_SHORT).show();
		}
	}
	
}
