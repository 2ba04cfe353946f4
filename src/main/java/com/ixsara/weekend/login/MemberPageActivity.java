/*
 * Shows the profile page of the person named by the "memberid" intent extra, and lets a signed-in
 * user follow or unfollow them. Startup builds the title bar and the views with placeholder
 * values, then requests the profile. The shared parser tbp sorts each network reply by its tag,
 * stores the result in the activity's fields and posts a message to mHandler, which fills the
 * views. The profile reply sets the display mode, and the mode decides whether the author's
 * articles or the member's comments are requested next and appended to recentthings. Follow
 * requests pass through doGuanzhu, tbp_guanzhu and mHandler_favo, which flip mode_guanzhu and
 * rebuild the title bar.
 */
package com.ixsara.weekend.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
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
import com.ixsara.weekend.AticleListbyAuthorActivity;
import com.ixsara.weekend.datamanager.AticleDataService;
import com.ixsara.weekend.datamanager.DataProviderManager;
import com.ixsara.weekend.datamanager.Def;
import com.ixsara.weekend.datamanager.MakeHttpHead;
import com.ixsara.weekend.datamodel.AticleItemInfo;
import com.ixsara.weekend.datamodel.CommentInfo;
import com.ixsara.weekend.datamodel.MemberInfo;
import com.prilerex.weekend_entertainmentHDzz.R;

import java.util.Vector;

public class MemberPageActivity extends Activity{
	public static final String TAG = "MemberPageActivity";
	
	/**
	 * Created once in initBar and reused, so later initBar calls after a profile load or a follow
	 * change work on the same manager instead of making another.
	 */
	StyleBarManager sbmanager = null;
	/**
	 * Set to this in onCreate; the listeners and parsers use it as the Context and to start
	 * activities and transitions.
	 */
	Activity mContext = null; 
	
	LinearLayout memberinfo = null;
	LinearLayout authorinfo = null;
	
	LinearLayout llbox_1 = null;
	LinearLayout llbox_2 = null;
	LinearLayout llbox_3 = null;
	LinearLayout llbox_4 = null;
	
	ImageView imageView_memberface = null;
	TextView textView_membername = null;
	
	ImageView imageView_authorface = null;
	TextView textView_authorname = null;
	TextView textView_authorcount1 = null;
	TextView textView_authorcount2 = null;
	TextView textView_authorintro = null;
	
	
	TextView textView_guanzhu = null;
	TextView textView_shoucang = null;
	TextView textView_dashang = null;
	
	ImageView imageView_tag_guanzhu = null;
	TextView textView_count_guanzhu = null;
	TextView textView_count_fans = null;
	TextView textView_count_dashang = null;
	TextView textView_count_score = null;
	
	LinearLayout recentthings = null;
	
	/**
	 * Built in onCreate as ""+extra, so an absent extra gives the text "null", not a null
	 * reference. It is URL-encoded into every data request and passed to the fans page.
	 */
	public String memberid = null;
	/**
	 * Starts from the "mode" extra but updateLayout overwrites it from the profile's isacher
	 * field. It chooses the bar, the labels, which list is loaded and what the count boxes open.
	 */
	public int mode = 0;	//0,author;1,member;
	/**
	 * 1 when the signed-in user already follows this person, 0 otherwise. It comes first from the
	 * "guanzhu" extra, then from the profile's ismygz, and mHandler_favo flips it after a
	 * successful request. It picks the right bar icon and whether the right button sends "do" or
	 * "undo".
	 */
	public int mode_guanzhu = 0;
	
	
	/**
	 * Written by tbp in the reply callback and read by mHandler and buttons_listener; each profile
	 * reply replaces it as a whole.
	 */
	MemberInfo mMemberInfo = new MemberInfo();
	/**
	 * Cleared and refilled by the "commentlist" branch of tbp before mHandler renders it.
	 */
	Vector<CommentInfo> mCommentList = new Vector<CommentInfo>();
	/**
	 * Replaced by the "articlelist" branch. articlelist_listener indexes into it by row position,
	 * so it must stay the list that was rendered.
	 */
	Vector<AticleItemInfo> mAticleList = new Vector<AticleItemInfo>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mContext = this;
		
	    // The no-title feature has to be requested before setContentView; Android throws if it is
	    // requested after the content is set.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.acti_memberpage);

        Def.initAppData(mContext);
        
        memberid = ""+this.getIntent().getStringExtra("memberid");
        
        mode = this.getIntent().getIntExtra("mode", 0);
        
        mode_guanzhu = this.getIntent().getIntExtra("guanzhu", 0);
        
        // The order matters. initBar reads mode and mode_guanzhu from the extras, initLayout needs
        // the inflated content view, and initData's reply writes into the views initLayout found.
        initBar();
        
        initLayout();
        
        initData();
	}
	
	
	/**
	 * Rebuilds the title bar from mode and mode_guanzhu. It runs at start, after each profile load
	 * and after each follow change. In author mode the right button shows an add icon when not
	 * followed and an undo icon when followed. In member mode that button is hidden, so following
	 * can only start from an author page.
	 */
	public void initBar() {
		if (sbmanager == null) {
			sbmanager = new StyleBarManager(this);
		}
		
		if (mode == 0) {
			sbmanager.setTitleBarText(" 作 者 ");
			sbmanager.setTitleBarLeftButton(R.drawable.buttonicon_back, View.VISIBLE, barlistener);
			
			if (mode_guanzhu == 0) {
				sbmanager.setTitleBarRightButton(R.drawable.buttonicon_add, View.VISIBLE, barlistener);
			} else {
				sbmanager.setTitleBarRightButton(R.drawable.buttonicon_undo, View.VISIBLE, barlistener);
			}
			
		} else {
			sbmanager.setTitleBarText(" 会 员 ");
			sbmanager.setTitleBarLeftButton(R.drawable.buttonicon_back, View.VISIBLE, barlistener);
			sbmanager.setTitleBarRightButton(R.drawable.buttonicon_add, View.GONE, barlistener);
		}

	}

	/**
	 * Finds every view, wires the four boxes to buttons_listener and shows placeholders: zero
	 * counts, empty names, and the author panel labelled articles, following and fans. These stay
	 * until the profile reply reaches updateLayout.
	 */
	public void initLayout() {
		memberinfo = (LinearLayout)findViewById(R.id.memberinfo);
		authorinfo = (LinearLayout)findViewById(R.id.authorinfo);
		
		imageView_tag_guanzhu = (ImageView)findViewById(R.id.imageView_tag_guanzhu);
		
		imageView_memberface = (ImageView)findViewById(R.id.imageView_memberface);
		textView_membername = (TextView)findViewById(R.id.textView_membername);
		
		imageView_authorface = (ImageView)findViewById(R.id.imageView_authorface);
		textView_authorname = (TextView)findViewById(R.id.textView_authorname);
		textView_authorcount1 = (TextView)findViewById(R.id.textView_authorcount1);
		textView_authorcount2 = (TextView)findViewById(R.id.textView_authorcount2);
		textView_authorintro = (TextView)findViewById(R.id.textView_authorintro);
		
		textView_guanzhu = (TextView)findViewById(R.id.textView_guanzhu);
		textView_shoucang = (TextView)findViewById(R.id.textView_shoucang);
		textView_dashang = (TextView)findViewById(R.id.textView_dashang);
		
		textView_count_guanzhu = (TextView)findViewById(R.id.textView_count_guanzhu);
		textView_count_fans = (TextView)findViewById(R.id.textView_count_fans);
		textView_count_dashang = (TextView)findViewById(R.id.textView_count_dashang);
		textView_count_score = (TextView)findViewById(R.id.textView_count_score);
		
		recentthings = (LinearLayout)findViewById(R.id.recentthings);
		
		llbox_1 = (LinearLayout)findViewById(R.id.llbox_1);
		llbox_2 = (LinearLayout)findViewById(R.id.llbox_2);
		llbox_3 = (LinearLayout)findViewById(R.id.llbox_3);
		llbox_4 = (LinearLayout)findViewById(R.id.llbox_4);
		
		// llbox_4 also gets the listener, but buttons_listener has no branch for it, so tapping it
		// does nothing.
		llbox_1.setOnClickListener(buttons_listener);
		llbox_2.setOnClickListener(buttons_listener);
		llbox_3.setOnClickListener(buttons_listener);
		llbox_4.setOnClickListener(buttons_listener);
		
		
		textView_count_guanzhu.setText("0");
		textView_count_fans.setText("0");
		textView_count_dashang.setText("0");
		textView_count_score.setText("0");
		
		textView_membername.setText("");
		
		textView_authorcount1.setText("0");
		textView_authorcount2.setText("0");
		textView_authorname.setText("");
		textView_authorintro.setText("");
		
		authorinfo.setVisibility(View.VISIBLE);
		memberinfo.setVisibility(View.GONE);
		
		textView_guanzhu.setText("文章");
		textView_shoucang.setText("关注");
		textView_dashang.setText("粉丝");
		
		if (mode_guanzhu == 1) {
			imageView_tag_guanzhu.setVisibility(View.VISIBLE);
		} else {
			imageView_tag_guanzhu.setVisibility(View.GONE);
		}
		
	}
	
	/**
	 * Applies a parsed profile on the handler's thread and ignores null. isacher equal to "1"
	 * selects author mode 0; any other value, null included, selects member mode 1. It then sets
	 * the follow marker, rebuilds the bar, fills the panel for that mode and starts the second
	 * request. That request is keyed by memberid from the intent, not by the profile's own id.
	 */
	public void updateLayout(MemberInfo minfo) {
		if (minfo != null) {
			if (minfo.isacher != null && minfo.isacher.equals("1")) {
				mode = 0;
			} else {
				mode = 1;
			}
			
			mode_guanzhu = minfo.ismygz;
			
			if (mode_guanzhu == 1) {
				imageView_tag_guanzhu.setVisibility(View.VISIBLE);
			} else {
				imageView_tag_guanzhu.setVisibility(View.GONE);
			}
			
			initBar();
			
			// The four count boxes mean different things per mode, and the labels above them are
			// rewritten to match. In author mode they show articles, following, fans and score. In
			// member mode they show following, favourites, tips and score.
			switch (mode) {
			case 0:
				authorinfo.setVisibility(View.VISIBLE);
				memberinfo.setVisibility(View.GONE);
				
				textView_authorintro.setVisibility(View.VISIBLE);
				
				textView_guanzhu.setText("文章");
				textView_shoucang.setText("关注");
				textView_dashang.setText("粉丝");
				
				if (minfo != null) {
					
					textView_authorname.setText(""+minfo.nickname);
					textView_authorcount1.setText(""+minfo.zhuanfacount);		//转发
					textView_authorcount2.setText(""+minfo.pingluncount);		//评论
					textView_authorintro.setText(""+minfo.intro);
					
					textView_count_guanzhu.setText(""+minfo.aticlecount);
					textView_count_fans.setText(""+minfo.guanzhu);
					textView_count_dashang.setText(""+minfo.fans);
					textView_count_score.setText(""+minfo.score);
					
					// The face image is requested only when faceurl is longer than three
					// characters; null, empty or shorter values keep the layout's default image.
					// The path is appended to Def.mBaseUrl.
					if (minfo.faceurl != null && minfo.faceurl.length() > 3) {
						OptionsImageViewBaseParser ivbp = new OptionsImageViewBaseParser(imageView_authorface);
						NetLoader.getDefault(mContext).loadUrl(Def.mBaseUrl + minfo.faceurl, null, null, ivbp, "iconpic", true);
					}
					loadNetMemberArticleList(memberid);
					
					
					// The count texts get listeners only after a profile arrives, so until then
					// only the llbox containers react to taps.
					textView_count_guanzhu.setOnClickListener(buttons_listener);
					textView_count_fans.setOnClickListener(buttons_listener);
					textView_count_dashang.setOnClickListener(buttons_listener);
				}

				break;
			case 1:
				authorinfo.setVisibility(View.GONE);
				memberinfo.setVisibility(View.VISIBLE);
				
				textView_authorintro.setVisibility(View.GONE);
				
				textView_guanzhu.setText("关注");
				textView_shoucang.setText("收藏");
				textView_dashang.setText("打赏");
				
				if (minfo != null) {
					
					textView_membername.setText(""+minfo.nickname);
					
					textView_count_guanzhu.setText(""+minfo.guanzhu);
					textView_count_fans.setText(""+minfo.favocount);
					textView_count_dashang.setText(""+minfo.dashang);
					textView_count_score.setText(""+minfo.score);
					
					
					if (minfo.faceurl != null && minfo.faceurl.length() > 3) {
						OptionsImageViewBaseParser ivbp = new OptionsImageViewBaseParser(imageView_memberface);
						NetLoader.getDefault(mContext).loadUrl(Def.mBaseUrl + minfo.faceurl, null, null, ivbp, "iconpic",true);
					}
					loadNetMemberCommentList(memberid);

					// In member mode textView_count_dashang gets no listener. textView_count_fans
					// has one, but buttons_listener acts on it only in author mode.
					textView_count_guanzhu.setOnClickListener(buttons_listener);
					textView_count_fans.setOnClickListener(buttons_listener);
				}
				
				break;

			default:
				break;
			}
			
		}
		
	}
	
	/**
	 * Puts the raw id in the member name view until the profile reply replaces it, then starts the
	 * chain of requests.
	 */
	public void initData() {
		textView_membername.setText(""+memberid);
		loadNetMemberInfo(memberid);
	}
	
	/**
	 * All three loaders share tbp and differ only in URL and tag. tbp tells the replies apart by
	 * tag, so a new request needs its own tag and its own branch there.
	 */
	public void loadNetMemberInfo(String memberid) {
		String url = Def.mURLMemberGetinfo + "?memberid=" + Def.encode(memberid);
		Log.v(TAG, "loadNetData=" + url);
		
        NetLoader.getDefault(this).loadUrl(url, null, new MakeHttpHead(mContext), tbp, "memberinfo",false);
	}
	
	//会员评论列表
	public void loadNetMemberCommentList(String memberid) {
		String url = Def.mURLMemberGetcommentlist + "?page=0&memberid="+Def.encode(memberid);
		Log.v(TAG, "loadNetData=" + url);
        NetLoader.getDefault(this).loadUrl(url, null, new MakeHttpHead(mContext), tbp, "commentlist",false);
	}
	
	//作者作品列表
	public void loadNetMemberArticleList(String memberid) {
		String url = Def.mURLGetArticlelistAuthorList + "?author="+Def.encode(memberid)+"&page=0";
		Log.v(TAG, "loadNetData=" + url);
		NetLoader.getDefault(this).loadUrl(url,null, new MakeHttpHead(mContext), tbp,"articlelist", false);
	}
	
	/**
	 * Receives the reply to every data request on this page. It parses into the activity's fields
	 * and posts a message instead of touching views, leaving view work to mHandler. A parse
	 * exception is only printed, and that reply then changes nothing on screen.
	 */
	TextBaseParser tbp = new TextBaseParser() {
		@Override
		public void parsetTextData(String url, String data, String tag, boolean hasImage) {
			if (tag.equals("memberinfo")) {
				try {
					// The result replaces mMemberInfo even when it is null. updateLayout then
					// skips it, and buttons_listener acts on nothing.
					mMemberInfo = DataProviderManager.getInstance(mContext).explainMemberInfo(data);
					Message msg = new Message();
					msg.what = 0;
					mHandler.sendMessage(msg);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				
			}
			
			if (tag.equals("commentlist")) {
				try {
					// Cleared first so the list holds only this reply's entries. Each entry needs
					// all nine child elements; a missing one throws, which skips the message, so
					// no rows are drawn.
					mCommentList.removeAllElements();
					
					BXmlElement root = BXmlDriver.loadXML(data);
					BXmlElement commentlistbxml = root.getElement("commentlist");
					
					if(commentlistbxml != null)
					{
						for (int i = 0; i < commentlistbxml.getChildren().size(); i++) {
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
						
						// Sent only when the reply has a commentlist element; mHandler also skips
						// an empty list.
						Message msg = new Message();
						msg.what = 1;
						mHandler.sendMessage(msg);
					}
					
					
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			
			if (tag.equals("articlelist")) {
				try {
					mAticleList.removeAllElements();
					
					// The raw feed goes through DataProviderManager.explainRSSData first. The rows
					// are then read back by author through AticleDataService with arguments 0 and
					// 10, so the list shown comes from that service and not straight from the
					// reply.
					DataProviderManager.getInstance(MemberPageActivity.this).explainRSSData(data, "-1", true);
					
					// This assigns a new list object to the field, so the removeAllElements above
					// only matters if an earlier call throws.
					mAticleList = AticleDataService.getInstance(MemberPageActivity.this).loadRSSItemListByAuthor(memberid, 0,10);
					
					// An empty result sends no message, so the recent-things area stays empty.
					if (mAticleList.size() > 0) {
						Message msg = new Message();
						msg.what = 2;
						mHandler.sendMessage(msg);
					}
					
					
					
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			
			
		}
	};
	
	
	/**
	 * Created as an activity field, so it is bound to the thread that builds the activity,
	 * normally the main thread, where views may be changed. what 0, 1 and 2 match tbp's profile,
	 * comment and article branches.
	 */
	Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
				case 0:
					updateLayout(mMemberInfo);
					break;
				case 1:
					if (mCommentList.size() > 0) setCommentlistData(mCommentList);
					break;
				case 2:
					if (mAticleList.size() > 0) setArticlelistData(mAticleList);
					break;
				default:
					break;
			}
			super.handleMessage(msg);
		}
	};
	
	
	/**
	 * Inflates one row per comment and appends it to recentthings without removing rows already
	 * there, so a second call adds to what is shown. The row tag is the comment's link, which
	 * ocl_comments opens as an article id.
	 */
	public void setCommentlistData(Vector<CommentInfo> mList) {
		LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		for (int i = 0; i < mList.size(); i++) {
			CommentInfo cinfo = mList.elementAt(i);
			
			View convertView = layoutInflater.inflate(R.layout.member_child_comment, null);
			
			convertView.setTag("" + cinfo.link);
			convertView.setOnClickListener(ocl_comments);

			
			ImageView view = (ImageView)convertView.findViewById(R.id.ImageView_faceimg);
			
			TextView TextView_intros = (TextView)convertView.findViewById(R.id.TextView_intros);
			TextView TextView_time = (TextView)convertView.findViewById(R.id.TextView_time);
			
			TextView textView_aticletitle = (TextView)convertView.findViewById(R.id.textView_aticletitle);
			
			TextView item_count11 = (TextView)convertView.findViewById(R.id.item_count11);
			TextView item_count22 = (TextView)convertView.findViewById(R.id.item_count22);
			
			TextView_intros.setText(cinfo.info);
			
			
			// Appending "000" makes the numeric text 1000 times larger before Def.Stringlong2time
			// formats it; for example, "1234" becomes "1234000".
			String time = Def.Stringlong2time(cinfo.time+"000");
			TextView_time.setText(time);
			textView_aticletitle.setText(cinfo.title);
			
			item_count11.setText(cinfo.commentcount);
			item_count22.setText(cinfo.goodcount);
			
			
			recentthings.addView(convertView);
		}
		
	}
	
	/**
	 * Builds one row per article and appends it the same way as the comment rows. Each row's tag
	 * is its position as text: the third row gets "2", which articlelist_listener parses back into
	 * an index of mAticleList.
	 */
	public void setArticlelistData(Vector<AticleItemInfo> mList) {
		LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		for (int i = 0; i < mList.size(); i++) {
			AticleItemInfo cinfo = mList.elementAt(i);
			
			View convertView = layoutInflater.inflate(R.layout.member_child_article, null);
		
			TextView textView_time = (TextView)convertView.findViewById(R.id.textView_time);
			TextView textView_title = (TextView)convertView.findViewById(R.id.textView_title);
			TextView item_count111 = (TextView)convertView.findViewById(R.id.item_count111);
			TextView item_count222 = (TextView)convertView.findViewById(R.id.item_count222);
			
			textView_title.setText(""+cinfo._title);
			textView_time.setText("" +cinfo._pubdate);
			
			item_count111.setText("" +cinfo._commentcount);
			item_count222.setText("" +cinfo._goodcount);
			
			convertView.setTag("" +i);
			convertView.setOnClickListener(articlelist_listener);
			
			recentthings.addView(convertView);
		}
		
	}
	
	
	/**
	 * Opens the article page for a comment row, passing the link stored as the row tag in the
	 * "_id" extra; a missing or empty tag does nothing.
	 */
	OnClickListener ocl_comments = new OnClickListener() {
		@Override
		public void onClick(View v) {
			String tag = (String)v.getTag();
			
			if(tag != null && tag . length() > 0)
			{

				Intent intent = new Intent();
				intent.setClass(mContext, AticleItemActivity.class);
				
				intent.putExtra("_id", "" + tag);
				startActivity(intent);
				overridePendingTransition(R.anim.left_in, R.anim.left_out);
			}
		}
	};
	
	OnClickListener articlelist_listener = new OnClickListener() {
		public void onClick(View v) {
			String tagint = (String)v.getTag();
			
			// If the tag cannot be parsed, index stays 0 and the first article opens.
			int index = 0;
			
			try {
				index = Integer.parseInt(tagint);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			
			AticleItemInfo ainfo = mAticleList.elementAt(index);
			
			Intent intent = new Intent();
			intent.setClass(mContext, AticleItemActivity.class);
			intent.putExtra("_id", "" + ainfo._id);
			startActivity(intent);
			overridePendingTransition(R.anim.left_in, R.anim.left_out);
		}
	};
	
	
	/**
	 * Tells the title bar buttons apart by their tag text. With a stored member id, the right
	 * button sends "do" or "undo" according to mode_guanzhu. Without one it opens the login page,
	 * and the follow state stays as it was.
	 */
	OnClickListener barlistener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			String viewtag = (String) v.getTag();
			if (viewtag.equals("titlebar_button_left")) {
				exitPage();
			}
			
			if (viewtag.equals("titlebar_button_right")) {
				String selfmemberid = Def.getMemberID(mContext);
				
				if(selfmemberid != null && selfmemberid.length() > 0)
				{
					if (mode_guanzhu == 0) {
						doGuanzhu("do", selfmemberid, memberid);
					} else {
						doGuanzhu("undo", selfmemberid, memberid);
					}
					
				} else {
					Intent intent = new Intent();
					intent.setClass(mContext, MemberLoginActivity.class);
					mContext.startActivity(intent);
					mContext.overridePendingTransition(R.anim.left_in, R.anim.left_out);
				}
				
			}
		}
	};
	

	/**
	 * Dispatches by view identity; each count text shares a branch with its llbox container. In
	 * mode 0, box 1 opens the author's article list, box 2 the following list (type "0") and box 3
	 * the fans list (type "1"). In mode 1 only box 1 acts, opening the following list.
	 */
	OnClickListener buttons_listener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			if (v == textView_count_guanzhu || v == llbox_1) {
				if (mMemberInfo != null && mode == 0) {
					Intent intent = new Intent();
					intent.setClass(mContext, AticleListbyAuthorActivity.class);
					intent.putExtra("_memberid", "" + mMemberInfo.memberid);
					intent.putExtra("_membername", "" + mMemberInfo.nickname);
					
					startActivity(intent);
					overridePendingTransition(R.anim.left_in, R.anim.left_out);
				}
				
				if (mMemberInfo != null && mode == 1) {
					Intent intent = new Intent();
					intent.setClass(mContext, MemberFansActivity.class);
					intent.putExtra("memberid", "" + memberid);
					intent.putExtra("type", "0");	//0 关注
					mContext.startActivity(intent);
					mContext.overridePendingTransition(R.anim.left_in, R.anim.left_out);
				}
			}
			
			
			if (v == textView_count_fans || v == llbox_2) {
				if (mMemberInfo != null && mode == 0) {
					Intent intent = new Intent();
					intent.setClass(mContext, MemberFansActivity.class);
					intent.putExtra("memberid", "" + memberid);
					intent.putExtra("type", "0");	//0 关注
					mContext.startActivity(intent);
					mContext.overridePendingTransition(R.anim.left_in, R.anim.left_out);
				}
			}
			
			if (v == textView_count_dashang || v == llbox_3) {
				if (mMemberInfo != null && mode == 0) {
					Intent intent = new Intent();
					intent.setClass(mContext, MemberFansActivity.class);
					intent.putExtra("memberid", "" + memberid);
					intent.putExtra("type", "1");	//1 粉丝
					mContext.startActivity(intent);
					mContext.overridePendingTransition(R.anim.left_in, R.anim.left_out);
				}
			}
		}
	};
	
	
	public void exitPage() {
		MemberPageActivity.this.finish();
		overridePendingTransition(R.anim.right_in, R.anim.right_out);
	}
	
	/**
	 * A back press without key repeat goes through exitPage so the exit animation plays. A held
	 * back key, with repeat count above 0, and every other key go to the default handling.
	 */
	@Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
        boolean result = false;  
  
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {  
        	exitPage();
            result = true;  
        } else {  
            result = super.onKeyDown(keyCode, event);  
        }  
  
        return result;  
    }

	
	
	/**
	 * The memberid parameter is the signed-in user and hides the field of the same name;
	 * formemberid is the person on this page. dowhat is both the type parameter and the reply tag,
	 * which tbp_guanzhu uses to tell follow from unfollow.
	 */
	public void doGuanzhu(String dowhat, String memberid, String formemberid) {
		String url = Def.mURLDofan + "?type="+dowhat+"&memberid=" + Def.encode(memberid)+ "&formember=" + Def.encode(formemberid);
	    Log.v(TAG,"LoginNet=" + url);
		NetLoader.getDefault(this).loadUrl(url, null, new MakeHttpHead(mContext), tbp_guanzhu, ""+dowhat, false);
	}
	
    /**
     * Reads retuncode. "0" means success, reported as what 0 for a "do" tag and what 1 for "undo".
     * Any other code sends what 2 with the server's msg text. A reply without retuncode sends
     * nothing. A new Message has what 0, so a tag other than these two would count as a follow.
     */
    TextBaseParser tbp_guanzhu = new TextBaseParser() {
        @Override
        public void parsetTextData(String url, String data, String tag, boolean hasImage) {
            try {
            	BXmlElement root = BXmlDriver.loadXML(data);
				
				BXmlElement codebxml = root.getElement("retuncode");
            	
				if (codebxml != null) {
					// ""+ turns null contents into "null", which is not "0", so that case goes to
					// the failure branch.
					String mt_code = "" + codebxml.getChildContents();
					
					if (mt_code.equals("0")) {	//操作成功
						
						Message msg = new Message();
						
						if(tag.equals("do"))
						{
							msg.what = 0;
						}
						else if(tag.equals("undo"))
						{
							msg.what = 1;	
						}
						
						mHandler_favo.sendMessage(msg);
						
					} else {
						BXmlElement msgbxml = root.getElement("msg");
						String msginfo = "" + msgbxml.getChildContents();
						
						Message msg = new Message();
						msg.what = 2;
						msg.obj = msginfo;
						mHandler_favo.sendMessage(msg);
					}
					
				}

	    		
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };
    
    /**
     * Applies a follow result on the handler's thread. Success flips mode_guanzhu, rebuilds the
     * bar so the right icon and the next action swap, and shows or hides the follow marker.
     * Failure only shows a toast with the server's text, leaving the state unchanged.
     */
    Handler mHandler_favo = new Handler() {
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
				case 0:
					Toast.makeText(MemberPageActivity.this, "关注成功", Toast.LENGTH_SHORT).show();
					
					mode_guanzhu = 1;
					initBar();
					
					imageView_tag_guanzhu.setVisibility(View.VISIBLE);
					break;
					
					
				case 1:
					Toast.makeText(MemberPageActivity.this, "取消关注成功", Toast.LENGTH_SHORT).show();
					
					mode_guanzhu = 0;
					initBar();
					
					imageView_tag_guanzhu.setVisibility(View.GONE);
					break;
					
				case 2:
					Toast.makeText(MemberPageActivity.this, "关注失败:"+ msg.obj, Toast.LENGTH_SHORT).show();
					
					break;

				default:
					break;
			}
			super.handleMessage(msg);
		}
	};
	
}
