/*
 * Shows and edits the signed-in member's profile: on creation it reads the member id from Def and
 * asks the server for nickname, face picture and author flag. Network replies come back through
 * NetLoader to a parser, chosen by the method tag passed with each request, which posts a Message
 * whose what code (0 to 3) tells mHandler how to update the screen. The parser writes the
 * nickname, faceurl and isacher fields, and handler case 0 reads them. Picking a face image scales
 * it, saves it, and uploads it on a worker thread. The update reply then goes through tbp2 to
 * handler case 1, which reloads the picture.
 */
package com.ixsara.weekend.login;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixsara.framework.view.StyleBarManager;
import com.ixsara.util.BitmapUtils;
import com.ixsara.util.IKALog;
import com.ixsara.util.UploadUtil;
import com.ixsara.util.bxml.BXmlDriver;
import com.ixsara.util.bxml.BXmlElement;
import com.ixsara.util.loader.NetLoader;
import com.ixsara.util.loader.OptionsImageViewBaseParser;
import com.ixsara.util.loader.TextBaseParser;
import com.ixsara.weekend.datamanager.DataProviderManager;
import com.ixsara.weekend.datamanager.Def;
import com.ixsara.weekend.datamanager.MakeHttpHead;
import com.prilerex.weekend_entertainmentHDzz.R;

import java.io.File;

public class MemberSettingActivity extends Activity
{
	public static final String TAG = "MemberSettingActivity";
	StyleBarManager sbmanager = null;
	Activity mContext = null;
	/**
	 * Read from Def in initData and used as the memberid query parameter of every request this
	 * screen sends.
	 */
	public String memberid = null;
	/**
	 * Written by tbp when a "memberinfo" reply parses and read by handler case 0; they stay null
	 * until that reply arrives.
	 */
	public String nickname = null;
	public String faceurl = null;
	public String isacher = null;

	EditText editText_set_memberid = null;
	EditText editText_set_nickname = null;
	EditText editText_set_pw = null;
	
	TextView textView_addface = null;
	ImageView ImageView_faceimg = null;
	
	Button button_becomeauthor = null;
	Button button_exitmember = null;
	Button button_advsetting = null;


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mContext = this;
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.acti_membersetting);

    	// initLayout runs before initData so every view field is assigned before the member-info
    	// request can lead to a handler message that writes to those views.
    	Def.initAppData(mContext);

        initBar();
        initLayout();
        initData();
    }
    public void initBar()
    {
    	sbmanager = new StyleBarManager(this);
    	sbmanager.setTitleBarText(" 会 员 ");
    	// Both title buttons share barlistener, which tells them apart by their view tag strings
    	// rather than by identity.
    	sbmanager.setTitleBarLeftButton(R.drawable.buttonicon_back, View.VISIBLE, barlistener);
    	sbmanager.setTitleBarRightButton(R.drawable.member_icon_set, View.VISIBLE, barlistener);
    }
	public void initLayout()
	{
	    editText_set_memberid = (EditText)findViewById(R.id.editText_set_memberid);
	    editText_set_nickname = (EditText)findViewById(R.id.editText_set_nickname);
	    editText_set_pw = (EditText)findViewById(R.id.editText_set_pw);
	    
	    textView_addface = (TextView)findViewById(R.id.textView_addface);
	    ImageView_faceimg = (ImageView)findViewById(R.id.ImageView_faceimg);
	    
	    button_becomeauthor = (Button)findViewById(R.id.button_becomeauthor);
	    button_exitmember = (Button)findViewById(R.id.button_exitmember);
	    button_advsetting = (Button)findViewById(R.id.button_advsetting);
	    
	    // One listener serves all four views and picks the action by comparing the clicked view
	    // with each field.
	    textView_addface.setOnClickListener(buttons_listener);
	    button_becomeauthor.setOnClickListener(buttons_listener);
	    button_exitmember.setOnClickListener(buttons_listener);
	    button_advsetting.setOnClickListener(buttons_listener);
	    	    
	}
	public void initData()
	{
		memberid = Def.getMemberID(mContext);
		// Asynchronous; the editors stay empty until the reply reaches handler case 0.
		loadNetMemberInfo(memberid);
	}
	View.OnClickListener barlistener = new View.OnClickListener()
	{
		public void onClick(View _view)
		{
			String viewtag = (String)_view.getTag();
			if (viewtag.equals("titlebar_button_left"))
			{
				exitPage();
			}
			if (viewtag.equals("titlebar_button_right"))
			{
				String nickname = ""+editText_set_nickname.getText().toString().trim();
				String password = ""+editText_set_pw.getText().toString().trim();
				// A nickname of 3 characters is rejected. "abcdef" with an empty password passes,
				// and only the nickname is sent. A password of 5 characters is rejected. An empty
				// password means the password is left unchanged.
				if (nickname.length() < 6)
				{
					Toast.makeText(mContext, "昵称请不小于6个字符.", Toast.LENGTH_SHORT).show();
				}
				else if (password.length() > 0 && password.length() < 6)
				{
					Toast.makeText(mContext, "密码请不小于6个字符.", Toast.LENGTH_SHORT).show();
				}
				else
				{
					changeSetting(memberid,nickname,password);
					// The toast appears at once; the outcome arrives later through handler case 3.
					Toast.makeText(mContext, "资料修改中,请稍候....", Toast.LENGTH_SHORT).show();
				}
			}
		}
	};	
	View.OnClickListener buttons_listener = new View.OnClickListener()
	{
		public void onClick(View _view)
		{
			if (_view == textView_addface)
			{
				Intent gallery = new Intent();
				gallery.setType("image/*");
				gallery.setAction(Intent.ACTION_GET_CONTENT);	
				// Request code 1 is not checked in onActivityResult, which reacts only to
				// resultCode.
				startActivityForResult(gallery, 1);
			}
			if (_view == button_becomeauthor)
			{
				sendBecomeAuthor(memberid);
				Toast.makeText(mContext, "提交申请中,请稍候...", Toast.LENGTH_SHORT).show();
			}
			if (_view == button_exitmember)
			{
				// The stored member id is removed before the page closes.
				Def.removeMemberID(mContext);
				exitPage();
			}
			if (_view == button_advsetting)
			{
				Intent intent = new Intent();
				intent.setClass(MemberSettingActivity.this, MemberSettingEXActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.left_in,R.anim.left_out);
			}
			
		}
	};

	/**
	 * Dispatches on the method tag given to loadUrl. If the expected element is missing or any
	 * step throws, no message is posted and the screen does not change.
	 */
	TextBaseParser tbp = new TextBaseParser()
	{
		public void parsetTextData(String _url, String _data, String _method,boolean _cache)
		{
			if (_method.equals("memberinfo"))
			{
				try 
				{
					IKALog.v("TextBaseParser", ""+_data);
		            BXmlDriver bxmldriver = BXmlDriver.loadXML(_data);
		            BXmlElement memberbxml = bxmldriver.getElement("member");
		            if (memberbxml != null)
		            {
		            	// These three reads share one try block. If a later one throws, the fields
		            	// assigned before it keep their new values, but no message is sent.
		            	nickname = memberbxml.getElement("nickname").getChildContents();
		            	faceurl = memberbxml.getElement("faceurl").getChildContents();
		            	isacher = memberbxml.getElement("isacher").getChildContents();
		            	Message msg = new Message();
	    				msg.what = 0;
	    				mHandler.sendMessage(msg);
		            }
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}
			
			if (_method.equals("becomeauthor"))
			{
				try 
				{
					IKALog.v("TextBaseParser", ""+_data);
		            BXmlDriver bxmldriver = BXmlDriver.loadXML(_data);
		            // The code string is forwarded as msg.obj; handler case 2 compares it with
		            // "0".
		            BXmlElement codebxml = bxmldriver.getElement("retuncode");
		            if (codebxml != null)
		            {
		            	String code = codebxml.getChildContents();
		            	Message msg = new Message();
	    				msg.what = 2;
	    				msg.obj = ""+code;
	    				mHandler.sendMessage(msg);
		            }
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}

			if (_method.equals("changesetting"))
			{
				try 
				{
					IKALog.v("TextBaseParser", ""+_data);
		            BXmlDriver bxmldriver = BXmlDriver.loadXML(_data);
		            BXmlElement codebxml = bxmldriver.getElement("retuncode");
		            if (codebxml != null)
		            {
		            	String code = codebxml.getChildContents();
		            	Message msg = new Message();
	    				msg.what = 3;
	    				msg.obj = ""+code;
	    				mHandler.sendMessage(msg);
		            }
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}
		}
	};	

	/**
	 * Created in a field initializer on the main thread, so handleMessage runs on the UI thread
	 * even when the parsers post from elsewhere.
	 */
	Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg) 
		{
			switch (msg.what)
			{
				case 0:
				{
					editText_set_nickname.setText(""+nickname);
					editText_set_memberid.setText(""+memberid);
					// Only the exact value "1" hides the button; null or any other value shows it.
					if (isacher !=null && isacher.equals("1"))
					{
						button_becomeauthor.setVisibility(View.GONE);
					}
					else
					{
						button_becomeauthor.setVisibility(View.VISIBLE);
					}
					
					
					// A face URL of 3 characters or fewer, or null, skips the image load and
					// leaves the ImageView unchanged.
					if (faceurl != null && faceurl.length() > 3)
					{
						OptionsImageViewBaseParser ivbp = new OptionsImageViewBaseParser(ImageView_faceimg);
						// The relative face path is appended to Def.mBaseUrl and loaded into
						// ImageView_faceimg by the image parser.
						NetLoader.getDefault(mContext).loadUrl(Def.mBaseUrl + faceurl, null, null, ivbp, "iconpic", true);
					}
					
				}
				break;
				
				case 1:
				{
					OptionsImageViewBaseParser ivbp = new OptionsImageViewBaseParser(ImageView_faceimg);
					NetLoader.getDefault(mContext).loadUrl(Def.mBaseUrl + msg.obj, null, null, ivbp, "iconpic", true);
				}
				break;
				
				case 2:
				{
					// "0" means the request was filed; any other code is reported as already being
					// an author.
					if ((""+msg.obj).equals("0"))
					{
						Toast.makeText(mContext, "您已经提交申请成为作者,请等待管理员审批.感谢您的支持", Toast.LENGTH_SHORT).show();
					}
					else
					{
						Toast.makeText(mContext, "您已是作者,无需重复申请", Toast.LENGTH_SHORT).show();
					}
				}
				break;
				
					
				case 3:
				{
					// On "0" the page closes; on any other code it stays open so the user can
					// correct the input.
					if ((""+msg.obj).equals("0"))
					{
						Toast.makeText(mContext, "修改成功", Toast.LENGTH_SHORT).show();
						exitPage();
					}
					else
					{
						Toast.makeText(mContext, "修改失败,可能您输入的内容有不符合后台规定的数据.", Toast.LENGTH_SHORT).show();
					}
				}
				break;
					
			}
			super.handleMessage(msg);
		}
	};
	
	
	public void sendBecomeAuthor(String memberid)
	{
		// The member id is passed through Def.encode before being appended as the only query
		// parameter.
		String url = Def.mURLDoauther + "?memberid=" + Def.encode(memberid);
		Log.v(TAG, "sendBecomeAuthor=" + url);
		NetLoader.getDefault(MemberSettingActivity.this).loadUrl(url, null, new MakeHttpHead(mContext), tbp, "becomeauthor", false);
	}
	public void loadNetMemberInfo(String memberid)
	{
		String url = Def.mURLMemberGetinfo + "?memberid=" + Def.encode(memberid);
		Log.v(TAG, "loadNetData=" + url);
		NetLoader.getDefault(MemberSettingActivity.this).loadUrl(url, null, new MakeHttpHead(mContext), tbp, "memberinfo", false);
	}
	public void changeSetting(String memberid,String nickname,String password)
	{
		String url = null;
		// With input that has passed barlistener (nickname at least 6 characters, password empty
		// or at least 6), exactly one of these three branches matches. For example, a 7-character
		// nickname and an 8-character password take the third branch and send both parameters.
		if (nickname.length() > 5 && password.length() == 0)
		{
			url = Def.mURLDomembersetting + "?memberid=" + Def.encode(memberid) + "&nickname=" + Def.encode(nickname);
		}
		if (nickname.length() == 0 && password.length() > 5)
		{
			url = Def.mURLDomembersetting + "?memberid=" + Def.encode(memberid) + "&password=" + Def.encode(password);
		}
		if (nickname.length() > 5 && password.length() > 5)
		{
			url = Def.mURLDomembersetting + "?memberid=" + Def.encode(memberid) + "&nickname=" + Def.encode(nickname) + "&password=" + Def.encode(password);
		}
		// the full url may carry the password, so only the base part is logged
		Log.v(TAG, "loadNetData=" + Def.mURLDomembersetting + "?memberid=" + memberid);
		// The "changesetting" tag routes the reply to tbp's third branch and then to handler case
		// 3.
		NetLoader.getDefault(MemberSettingActivity.this).loadUrl(url, null, new MakeHttpHead(mContext), tbp, "changesetting", false);
	}
	public void exitPage()
	{
		finish();
		// The right_in/right_out pair is applied after finish() so the closing transition runs
		// instead of the default.
		overridePendingTransition(R.anim.right_in,R.anim.right_out);
	}
    public boolean onKeyDown(int _KeyCode, KeyEvent _KeyEvent)
    {
        // Only the first back event is handled, so holding the key does not call exitPage
        // repeatedly; returning true consumes it.
        if ((_KeyCode == KeyEvent.KEYCODE_BACK) && (_KeyEvent.getRepeatCount() == 0))
        {
        	exitPage();
            return true;
        }
        return super.onKeyDown(_KeyCode, _KeyEvent);
    }
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Any result other than RESULT_OK, such as a cancelled picker, skips straight to the super
		// call.
		if (resultCode == RESULT_OK)
		{
			Uri uri = data.getData();
			Log.e(TAG, "uri = " + uri);
			try
			{
				String[] pojo = {MediaStore.Images.Media.DATA};
				// The picked URI is queried for its file path in the DATA column. If that path is
				// null, toLowerCase throws and the outer catch shows the not-found toast.
				Cursor cursor = managedQuery(uri, pojo, null, null, null);
				if (cursor != null)
				{
					ContentResolver cr = this.getContentResolver();
					int colunm_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					String path = cursor.getString(colunm_index);
					// The suffix check is case-insensitive, so "IMG.JPG" passes and "a.gif" is
					// rejected.
					if (path.toLowerCase().endsWith("jpg") || path.toLowerCase().endsWith("jpeg") || path.toLowerCase().endsWith("png"))
					{
						try
						{
							Bitmap bitmap = BitmapFactory.decodeFile(path);
							IKALog.v(TAG, bitmap.getWidth()+","+bitmap.getHeight());
							// The image is forced to 180 by 180 whatever its aspect ratio, so a
							// 1200 by 800 photo is stretched.
							Bitmap newbitmap = small(bitmap);
							IKALog.v(TAG, newbitmap.getWidth()+","+newbitmap.getHeight());
							// Adding the current millisecond time gives each save its own file
							// name on external storage.
							final String filename = Environment.getExternalStorageDirectory() + "/tmpface_" + System.currentTimeMillis() + ".jpg";
							BitmapUtils.saveBitmapFileType(newbitmap, filename, true);
							
							// The upload runs off the main thread. This thread touches no views;
							// the result reaches the screen through tbp2 and mHandler.
							new Thread()
							{
								public void run()
								{
									String result = UploadUtil.uploadFile("facepic", new File(filename), Def.mURLUploadpic);
									String picurl = DataProviderManager.getInstance(mContext).explainFacepicUrl(result);
									Log.v(TAG, "picurl = " + picurl);
									// The server update is sent only when the extracted picture
									// name is longer than 5 characters.
									if (picurl.length() > 5)
									{
										String updateurl = Def.mURLUpdatepicinfo + "?memberid=" + Def.encode(memberid) + "&facepicname=" + picurl;
										// tbp2 ignores the method tag, so "loadNetData" has no
										// effect on how this reply is parsed.
										NetLoader.getDefault(MemberSettingActivity.this).loadUrl(updateurl, null, new MakeHttpHead(mContext), tbp2, "loadNetData", false);
									}
								}
							}.start();

						}
						catch (Exception ex)
						{
							ex.printStackTrace();
							Toast.makeText(mContext, "头像未正常读取..请稍后更新", Toast.LENGTH_SHORT).show();
						}
					}
					else
					{
						Toast.makeText(mContext, "本软件支持jpg和png头像格式,其它格式暂不支持", Toast.LENGTH_SHORT).show();
					}
				}
				else
				{
					Toast.makeText(mContext, "无法找到图片资源", Toast.LENGTH_SHORT).show();
				}
			}
			catch (Exception ex)
			{
				Toast.makeText(mContext, "无法找到图片资源", Toast.LENGTH_SHORT).show();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Extracts the picture name from the update reply and posts what 1. Handler case 1 then loads
	 * Def.mBaseUrl plus that name into the face view.
	 */
	TextBaseParser tbp2 = new TextBaseParser()
	{
		public void parsetTextData(String _url, String _data, String _method,boolean _cache)
		{
			try
			{
				String picurl = DataProviderManager.getInstance(mContext).explainFacepicUrl(_data);
				Message msg = new Message();
				msg.what = 1;
				msg.obj = picurl;
				mHandler.sendMessage(msg);
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
	};
	/**
	 * Fixed 180 by 180 output with filtering enabled for smoother downscaling.
	 */
	private static Bitmap small(Bitmap bitmap) 
	{
		return Bitmap.createScaledBitmap(bitmap, 180, 180, true);
	}
}
