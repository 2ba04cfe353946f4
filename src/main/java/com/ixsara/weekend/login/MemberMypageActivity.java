/*
 * Shows the signed-in member's profile page. At creation it reads the stored member id and
 * requests the member's info; when the reply arrives it fills in the name, counters and avatar,
 * then requests the member's recent comments. Both network replies come back through one
 * TextBaseParser keyed by tag ("memberinfo" or "commentlist"). The parser stores its result in a
 * field and posts a Message to mHandler, which updates the views. Taps open the follow and
 * favorite lists, a rules web page, the settings page or an article, and the page closes itself on
 * resume if no member id is stored.
 */
package com.ixsara.weekend.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixsara.framework.view.StyleBarManager;
import com.ixsara.util.bxml.BXmlDriver;
import com.ixsara.util.bxml.BXmlElement;
import com.ixsara.util.loader.NetLoader;
import com.ixsara.util.loader.OptionsImageViewBaseParser;
import com.ixsara.util.loader.TextBaseParser;
import com.ixsara.weekend.AticleItemActivity;
import com.ixsara.weekend.WebViewActivity;
import com.ixsara.weekend.datamanager.DataProviderManager;
import com.ixsara.weekend.datamanager.Def;
import com.ixsara.weekend.datamanager.MakeHttpHead;
import com.ixsara.weekend.datamodel.CommentInfo;
import com.ixsara.weekend.datamodel.MemberInfo;
import com.prilerex.weekend_entertainmentHDzz.R;

import java.util.Vector;

public class MemberMypageActivity extends Activity
{
	public static final String TAG = "MemberMypageActivity";
	StyleBarManager sbmanager = null;
	Activity mContext = null;

	LinearLayout llbox_1 = null;
	LinearLayout llbox_2 = null;
	LinearLayout llbox_3 = null;
	LinearLayout llbox_4 = null;
	ImageView imageView_memberface = null;
	TextView textView_membername = null;

	Button button_misson1 = null;
	Button button_misson2 = null;

	TextView textView_count_guanzhu = null;
	TextView textView_count_fans = null;
	TextView textView_count_dashang = null;
	TextView textView_count_score = null;
	LinearLayout recentthings = null;

	/**
	 * Starts as an empty MemberInfo so the first initBar call can read isacher before any reply.
	 * The "memberinfo" parse branch replaces it with the parsed result.
	 */
	MemberInfo mMemberInfo = new MemberInfo();

	/**
	 * Set in initData from the stored id and reused for both requests and the list intents; "" +
	 * memberid turns a null id into the text "null".
	 */
	public String memberid = null;
	/**
	 * Filled by the "commentlist" parse branch and read by mHandler case 1 to build the comment
	 * rows.
	 */
	Vector<CommentInfo> mCommentList = new Vector<CommentInfo>();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mContext = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.acti_membermypage);
		Def.initAppData(mContext);

		initBar();
		initLayout();
		initData();
	}

	/**
	 * Runs twice: from onCreate with the empty MemberInfo, and again from mHandler case 0 after
	 * the member info is parsed. The second call reuses the same StyleBarManager and switches the
	 * title when isacher equals "1".
	 */
	public void initBar()
	{
		if (sbmanager == null)
			sbmanager = new StyleBarManager(this);
		if (mMemberInfo != null && mMemberInfo.isacher != null && mMemberInfo.isacher.equals("1"))
		{
			sbmanager.setTitleBarText(" 作 者 ");
		} else
		{
			sbmanager.setTitleBarText(" 会 员 ");
		}
		sbmanager.setTitleBarLeftButton(R.drawable.buttonicon_back, View.VISIBLE, barlistener);
		sbmanager.setTitleBarRightButton(R.drawable.buttonicon_setting, View.VISIBLE, barlistener);
	}

	View.OnClickListener barlistener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// The cast and equals assume every title bar button carries a String tag; a button
			// without a tag would throw NullPointerException here.
			String viewtag = (String) v.getTag();
			if (viewtag.equals("titlebar_button_left"))
			{
				exitPage();
			}

			if (viewtag.equals("titlebar_button_right"))
			{
				Intent intent = new Intent();
				intent.setClass(MemberMypageActivity.this, MemberSettingActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.left_in, R.anim.left_out);
			}
		}
	};

	public void initLayout()
	{
		imageView_memberface = (ImageView) findViewById(R.id.imageView_memberface);
		textView_membername = (TextView) findViewById(R.id.textView_membername);

		button_misson1 = (Button) findViewById(R.id.button_misson1);
		button_misson2 = (Button) findViewById(R.id.button_misson2);

		textView_count_guanzhu = (TextView) findViewById(R.id.textView_count_guanzhu);
		textView_count_fans = (TextView) findViewById(R.id.textView_count_fans);

		textView_count_dashang = (TextView) findViewById(R.id.textView_count_dashang);
		textView_count_score = (TextView) findViewById(R.id.textView_count_score);
		recentthings = (LinearLayout) findViewById(R.id.recentthings);

		llbox_1 = (LinearLayout) findViewById(R.id.llbox_1);
		llbox_2 = (LinearLayout) findViewById(R.id.llbox_2);
		llbox_3 = (LinearLayout) findViewById(R.id.llbox_3);
		llbox_4 = (LinearLayout) findViewById(R.id.llbox_4);

		llbox_1.setOnClickListener(buttons_listener);
		llbox_2.setOnClickListener(buttons_listener);
		llbox_3.setOnClickListener(buttons_listener);
		llbox_4.setOnClickListener(buttons_listener);

		button_misson1.setOnClickListener(buttons_listener);
		button_misson2.setOnClickListener(buttons_listener);

		// The name and counters stay blank until mHandler case 0 fills them from the member info
		// reply.
		textView_count_guanzhu.setText("");
		textView_count_fans.setText("");
		textView_count_dashang.setText("");
		textView_count_score.setText("");
		textView_membername.setText("");

		textView_count_guanzhu.setOnClickListener(buttons_listener);
		textView_count_fans.setOnClickListener(buttons_listener);

	}

	/**
	 * One listener is shared by the buttons, boxes and counters, and the view that was tapped is
	 * found by reference comparison. The checks are separate ifs, but no view appears in two of
	 * them, so at most one branch runs per tap.
	 */
	View.OnClickListener buttons_listener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if (v == button_misson1)
			{
				Toast.makeText(mContext, "乐活商城装修中...", Toast.LENGTH_SHORT).show();
			}

			if (v == button_misson2)
			{
				try
				{
					Intent intent = new Intent();
					intent.setClass(mContext, WebViewActivity.class);
					// The page address is built from Def.mSystemUrl; "" + makes a null base read
					// as "null" rather than throw.
					intent.putExtra("_url", "" + Def.mSystemUrl + "/scorerules.php");
					intent.putExtra("_title", "乐币规则");
					mContext.startActivity(intent);
					mContext.overridePendingTransition(R.anim.left_in, R.anim.left_out);
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}

			// The follow counter and box 1 open MemberFansActivity with type "0"; the favorite
			// counter and box 2 open MemberFavoriteActivity with type "1". Both pass the current
			// memberid.
			if (v == textView_count_guanzhu || v == llbox_1)
			{
				Intent intent = new Intent();
				intent.setClass(MemberMypageActivity.this, MemberFansActivity.class);
				intent.putExtra("memberid", "" + memberid);
				intent.putExtra("type", "" + "0");
				startActivity(intent);
				overridePendingTransition(R.anim.left_in, R.anim.left_out);
			}

			if (v == textView_count_fans || v == llbox_2)
			{
				Intent intent = new Intent();
				intent.setClass(MemberMypageActivity.this, MemberFavoriteActivity.class);
				intent.putExtra("memberid", "" + memberid);
				intent.putExtra("type", "" + "1");
				startActivity(intent);
				overridePendingTransition(R.anim.left_in, R.anim.left_out);
			}
		}
	};

	public void initData()
	{
		memberid = Def.getMemberID(mContext);
		// The raw id is shown as the name until the reply supplies the nickname.
		textView_membername.setText("" + memberid);

		loadNetMemberInfo(memberid);
	}

	public void loadNetMemberInfo(String memberid)
	{
		// The id goes through Def.encode before it is appended as the memberid query parameter.
		String url = Def.mURLMemberGetinfo + "?memberid=" + Def.encode(memberid);

		Log.v(TAG, "loadNetData=" + url);

		// The "memberinfo" tag is what routes this reply to the matching branch of tbp.
		NetLoader.getDefault(this).loadUrl(url, null, new MakeHttpHead(mContext), tbp, "memberinfo", false);
	}

	TextBaseParser tbp = new TextBaseParser()
	{
		@Override
		public void parsetTextData(String url, String data, String tag, boolean islocal)
		{
			// The tag alone selects the branch; any other tag is ignored.
			if (tag.equals("memberinfo"))
			{
				try
				{
					// A parse failure is caught and printed, no message is sent, and the views
					// stay blank.
					mMemberInfo = DataProviderManager.getInstance(mContext).explainMemberInfo(data);

					Message msg = new Message();
					msg.what = 0;
					mHandler.sendMessage(msg);
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}

			if (tag.equals("commentlist"))
			{
				try
				{
					// The list is cleared before it is refilled so that a repeated reply does not
					// duplicate entries. An exception on any child abandons the rest of the list,
					// sends no message, and can leave the list partly filled.
					mCommentList.removeAllElements();
					BXmlElement commentlistbxml = BXmlDriver.loadXML(data).getElement("commentlist");
					// If the reply has no commentlist element, nothing is posted and no rows are
					// added.
					if (commentlistbxml != null)
					{
						for (int i = 0; i < commentlistbxml.getChildren().size(); i++)
						{
							BXmlElement commentbxml = commentlistbxml.getChildrenElement(i);
							CommentInfo cinfo = new CommentInfo();
							cinfo.link = commentbxml.getElement("link").getChildContents();
							cinfo.info = commentbxml.getElement("info").getChildContents();
							cinfo.time = commentbxml.getElement("time").getChildContents();
							cinfo.nick = commentbxml.getElement("nick").getChildContents();
							cinfo.faceurl = commentbxml.getElement("faceurl").getChildContents();
							cinfo.title = commentbxml.getElement("title").getChildContents();
							cinfo.introimgurl = commentbxml.getElement("introimgurl").getChildContents();
							cinfo.commentcount = commentbxml.getElement("commentcount").getChildContents();
							cinfo.goodcount = commentbxml.getElement("goodcount").getChildContents();

							mCommentList.add(cinfo);
						}
						// Posted even when the list is empty; case 1 then skips building rows.
						Message msg = new Message();
						msg.what = 1;
						mHandler.sendMessage(msg);
					}
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * Created during activity construction, so messages are handled on the main thread, where
	 * touching the views is allowed.
	 */
	Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 0:

					textView_membername.setText("" + mMemberInfo.nickname);
					textView_count_guanzhu.setText("" + mMemberInfo.guanzhu);
					textView_count_fans.setText("" + mMemberInfo.favocount);
					textView_count_dashang.setText("" + mMemberInfo.dashang);
					textView_count_score.setText("" + mMemberInfo.score);

					// A faceurl shorter than four characters counts as no avatar. Otherwise the
					// value is appended to Def.mBaseUrl and the image is loaded straight into
					// imageView_memberface.
					if (mMemberInfo.faceurl != null && mMemberInfo.faceurl.length() > 3)
					{
						OptionsImageViewBaseParser ivbp = new OptionsImageViewBaseParser(imageView_memberface);
						NetLoader.getDefault(mContext).loadUrl(Def.mBaseUrl + mMemberInfo.faceurl, null, null, ivbp,
								"iconpic", true);
					}
					// The comment list is requested only after the member info has been handled,
					// so the two loads run one after the other.
					loadNetMemberCommentList(memberid);

					initBar();

					break;
				case 1:

					// setCommentlistData appends rows without clearing recentthings, so each case
					// 1 message adds another set of rows.
					if (mCommentList.size() > 0)
					{
						setCommentlistData(mCommentList);
					}

					break;
			}
			super.handleMessage(msg);
		}
	};

	public void loadNetMemberCommentList(String memberid)
	{
		String url = Def.mURLMemberGetcommentlist + "?page=0&memberid=" + Def.encode(memberid);

		Log.v(TAG, "loadNetData=" + url);

		NetLoader.getDefault(this).loadUrl(url, null, new MakeHttpHead(mContext), tbp, "commentlist", false);
	}

	public void setCommentlistData(Vector<CommentInfo> mList)
	{

		LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		for (int i = 0; i < mList.size(); i++)
		{
			CommentInfo cinfo = mList.elementAt(i);

			View convertView = layoutInflater.inflate(R.layout.member_child_comment, null);
			// The article link is stored as the row's tag for ocl to read; a null link becomes the
			// text "null", which passes ocl's non-empty check.
			convertView.setTag("" + cinfo.link);
			convertView.setOnClickListener(ocl);

			ImageView view = (ImageView) convertView.findViewById(R.id.ImageView_faceimg);

			TextView TextView_intros = (TextView) convertView.findViewById(R.id.TextView_intros);
			TextView TextView_time = (TextView) convertView.findViewById(R.id.TextView_time);
			TextView textView_aticletitle = (TextView) convertView.findViewById(R.id.textView_aticletitle);

			TextView item_count11 = (TextView) convertView.findViewById(R.id.item_count11);
			TextView item_count22 = (TextView) convertView.findViewById(R.id.item_count22);

			TextView_intros.setText(cinfo.info);
			// Appending "000" multiplies the number in the string by 1000 (for example "1500"
			// becomes "1500000") before Def.Stringlong2time formats it.
			String time = Def.Stringlong2time(cinfo.time + "000");
			TextView_time.setText(time);
			textView_aticletitle.setText(cinfo.title);
			item_count11.setText(cinfo.commentcount);
			item_count22.setText(cinfo.goodcount);

			recentthings.addView(convertView);
		}
	}

	View.OnClickListener ocl = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			String tag = (String) view.getTag();

			// Rows whose tag is null or empty do nothing when tapped.
			if (tag != null && tag.length() > 0)
			{
				Intent intent = new Intent();
				intent.setClass(MemberMypageActivity.this.mContext, AticleItemActivity.class);
				intent.putExtra("_id", "" + tag);
				startActivity(intent);
				overridePendingTransition(R.anim.left_in, R.anim.left_out);
			}

		}
	};

	/**
	 * The reverse slide animation matches the left_in/left_out slide used when other pages are
	 * opened from here.
	 */
	public void exitPage()
	{
		this.finish();
		overridePendingTransition(R.anim.right_in, R.anim.right_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Only the first back press is handled here; auto-repeat events go to the default
		// handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0)
		{
			exitPage();
			return true;
		} else
		{
			return super.onKeyDown(keyCode, event);
		}

	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// onResume also runs right after onCreate and on return from any page opened here. If the
		// stored member id has become empty, the page closes.
		String testmemberid = Def.getMemberID(mContext);
		if (TextUtils.isEmpty(testmemberid))
		{
			exitPage();
		}
	}

}
