/*
 * Turns XML reply strings into task data objects through a lazily created shared instance. Each
 * list method loads the text with BXmlDriver, finds the itemlist element and maps the named
 * children of each of its child elements onto a fresh model object. explainMemberEXInfoData reads
 * one item element instead, and explainResultInfoData reads its fields straight off the root.
 * Apart from the stored application context, no state is shared between calls, so the methods can
 * be called in any order. Every method returns a new object or list even when parsing throws an
 * exception, logging the error instead of rethrowing it.
 */
package com.ixsara.weekend.task.datamanager;

import android.content.Context;

import com.ixsara.util.IKALog;
import com.ixsara.util.bxml.BXmlDriver;
import com.ixsara.util.bxml.BXmlElement;
import com.ixsara.weekend.task.datamodel.ChashiInfo;
import com.ixsara.weekend.task.datamodel.MainTaskInfo;
import com.ixsara.weekend.task.datamodel.MemberEXInfo;
import com.ixsara.weekend.task.datamodel.ResultInfo;
import com.ixsara.weekend.task.datamodel.SubTaskDoingInfo;
import com.ixsara.weekend.task.datamodel.SubTaskInfo;

import java.util.Vector;

public class TaskDataManager {
	public final static String TAG = "TaskDataManager";
	private static TaskDataManager instance = null;
	Context context = null;
	/**
	 * Creates the instance on the first call only; later calls return that same object and ignore
	 * the context they pass in.
	 */
	public static TaskDataManager getInstance(Context mcontext) {
		if (instance == null) {
			instance = new TaskDataManager(mcontext);
		}
		return instance;
	}

	/**
	 * Keeps the application context rather than the one passed in, so the long-lived shared
	 * instance holds no reference to the caller's own context; mcontext must not be null.
	 */
	public TaskDataManager(final Context mcontext) {
		this.context = mcontext.getApplicationContext();
	}

	/**
	 * Example: if an itemlist has three children and reading a field of the second one throws, the
	 * result is a two-element list holding the first and third, in document order.
	 */
	public Vector<MainTaskInfo> explainMainTaskListData(final String data) {
		Vector<MainTaskInfo> mveclist = new Vector<MainTaskInfo>();
		try {
			IKALog.v(TAG, "explainMainTaskListData=" + data);
			// An exception while loading or while locating itemlist goes to the outer catch, so
			// the empty list is returned.
			BXmlElement root_BXmlFile = BXmlDriver.loadXML(data);
			BXmlElement bxml_itemlist = root_BXmlFile
					.getElement("itemlist");
			// Each child is taken by index as one task item, whatever its tag name.
			for (int i = 0; i < bxml_itemlist.getChildren().size(); i++) {
				BXmlElement bxmlitem = bxml_itemlist
						.getChildrenElement(i);
				MainTaskInfo cfi = new MainTaskInfo();
				// The inner try confines a bad field to its own item, so the loop carries on with
				// the next child.
				try {
					cfi.id = bxmlitem.getElementChildContentsClearNull("id");
					cfi.title = bxmlitem
							.getElementChildContentsClearNull("title");
					cfi.picurl = bxmlitem
							.getElementChildContentsClearNull("picurl");
					cfi.price = bxmlitem.getElementChildContentsInt("price");
					cfi.score = bxmlitem.getElementChildContentsInt("score");
					cfi.starttime = bxmlitem.getElementChildContentsClearNull("starttime");
					cfi.endtime = bxmlitem.getElementChildContentsClearNull("endtime");
					cfi.childcount = bxmlitem.getElementChildContentsInt("childcount");
					cfi.online = bxmlitem.getElementChildContentsClearNull("online");
					// Added only after every field is set, so a half-filled object never reaches
					// the list.
					mveclist.add(cfi);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		} catch (Exception ex) {
			IKALog.v(TAG, "" + ex.getMessage());
			ex.printStackTrace();
		}
		return mveclist;
	}
	
	/**
	 * Same itemlist walk and per-item skipping as explainMainTaskListData, mapping nineteen fields
	 * onto SubTaskInfo; loclat and loclot are read as ints.
	 */
	public Vector<SubTaskInfo> explainSubTaskListData(final String data) {
		Vector<SubTaskInfo> mveclist = new Vector<SubTaskInfo>();
		try {
			IKALog.v(TAG, "explainSubTaskListData=" + data);
			BXmlElement root_BXmlFile = BXmlDriver.loadXML(data);
			BXmlElement bxml_itemlist = root_BXmlFile
					.getElement("itemlist");
			for (int i = 0; i < bxml_itemlist.getChildren().size(); i++) {
				BXmlElement bxmlitem = bxml_itemlist
						.getChildrenElement(i);
				SubTaskInfo cfi = new SubTaskInfo();
				try {
					cfi.id = bxmlitem.getElementChildContentsClearNull("id");
					cfi.title = bxmlitem
							.getElementChildContentsClearNull("title");
					cfi.price = bxmlitem.getElementChildContentsInt("price");
					cfi.score = bxmlitem.getElementChildContentsInt("score");
					cfi.starttime = bxmlitem.getElementChildContentsClearNull("starttime");
					cfi.endtime = bxmlitem.getElementChildContentsClearNull("endtime");
					cfi.mainid = bxmlitem.getElementChildContentsClearNull("mainid");
					cfi.sortid = bxmlitem.getElementChildContentsClearNull("sortid");
					cfi.intro = bxmlitem.getElementChildContentsClearNull("intro");
					cfi.isneedother = bxmlitem.getElementChildContentsInt("isneedother");
					cfi.othersubid = bxmlitem.getElementChildContentsInt("othersubid");
					cfi.introhtml = bxmlitem.getElementChildContentsClearNull("introhtml");
					cfi.displaystarttime = bxmlitem.getElementChildContentsClearNull("displaystarttime");
					cfi.displayendtime = bxmlitem.getElementChildContentsClearNull("displayendtime");
					cfi.limitcount = bxmlitem.getElementChildContentsInt("limitcount");
					cfi.loclat = bxmlitem.getElementChildContentsInt("loclat");
					cfi.loclot = bxmlitem.getElementChildContentsInt("loclot");
					cfi.finishtime = bxmlitem.getElementChildContentsInt("finishtime");
					cfi.redotime = bxmlitem.getElementChildContentsInt("redotime");
					mveclist.add(cfi);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		} catch (Exception ex) {
			IKALog.v(TAG, "" + ex.getMessage());
			ex.printStackTrace();
		}
		return mveclist;
	}

	/**
	 * Same per-item skipping as the other list parsers; each result carries memberstate as an int
	 * and memberstarttime as text.
	 */
	public Vector<SubTaskDoingInfo> explainSubTaskDoingListData(final String data) {
		Vector<SubTaskDoingInfo> mveclist = new Vector<SubTaskDoingInfo>();
		try {
			IKALog.v(TAG, "explainSubTaskListData=" + data);
			BXmlElement root_BXmlFile = BXmlDriver.loadXML(data);
			BXmlElement bxml_itemlist = root_BXmlFile
					.getElement("itemlist");
			for (int i = 0; i < bxml_itemlist.getChildren().size(); i++) {
				BXmlElement bxmlitem = bxml_itemlist
						.getChildrenElement(i);
				SubTaskDoingInfo cfi = new SubTaskDoingInfo();
				try {
					cfi.id = bxmlitem.getElementChildContentsClearNull("id");
					cfi.title = bxmlitem
							.getElementChildContentsClearNull("title");
					cfi.price = bxmlitem.getElementChildContentsInt("price");
					cfi.score = bxmlitem.getElementChildContentsInt("score");
					cfi.mainid = bxmlitem.getElementChildContentsClearNull("mainid");
					cfi.sortid = bxmlitem.getElementChildContentsClearNull("sortid");
					cfi.intro = bxmlitem.getElementChildContentsClearNull("intro");
					cfi.memberstate = bxmlitem.getElementChildContentsInt("memberstate");
					cfi.memberstarttime = bxmlitem.getElementChildContentsClearNull("memberstarttime");
					mveclist.add(cfi);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		} catch (Exception ex) {
			IKALog.v(TAG, "" + ex.getMessage());
			ex.printStackTrace();
		}
		return mveclist;
	}
	
	
	/**
	 * Fills each ChashiInfo from the child's id, subid, type, introhtml and typexml; resultxml is
	 * left null.
	 */
	public Vector<ChashiInfo> explainChashiListData(final String data) {
		Vector<ChashiInfo> mveclist = new Vector<ChashiInfo>();
		try {
			IKALog.v(TAG, "explainChashiListData=" + data);
			BXmlElement root_BXmlFile = BXmlDriver.loadXML(data);
			BXmlElement bxml_itemlist = root_BXmlFile
					.getElement("itemlist");
			for (int i = 0; i < bxml_itemlist.getChildren().size(); i++) {
				BXmlElement bxmlitem = bxml_itemlist
						.getChildrenElement(i);
				ChashiInfo cfi = new ChashiInfo();
				try {
					cfi.id = bxmlitem.getElementChildContentsClearNull("id");
					cfi.subid = bxmlitem
							.getElementChildContentsClearNull("subid");
					cfi.type = bxmlitem.getElementChildContentsInt("type");
					cfi.introhtml = bxmlitem
							.getElementChildContentsClearNull("introhtml");
					cfi.typexml = bxmlitem.getElementChildContentsClearNull("typexml");
					mveclist.add(cfi);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		} catch (Exception ex) {
			IKALog.v(TAG, "" + ex.getMessage());
			ex.printStackTrace();
		}
		return mveclist;
	}

	/**
	 * Unlike the list parsers, returns one object read from the item element; on failure that
	 * object is still returned, keeping defaults for every field not reached.
	 */
	public MemberEXInfo explainMemberEXInfoData(final String data) {
		MemberEXInfo mMemberEXInfo = new MemberEXInfo();
		try {
			IKALog.v(TAG, "explainMemberEXInfoData=" + data);
			BXmlElement root_BXmlFile = BXmlDriver.loadXML(data);
			BXmlElement bxmlitem = root_BXmlFile
					.getElement("item");
			// There is no per-field skipping here: a field that throws stops the remaining
			// assignments, so earlier fields keep their parsed values and later ones their
			// defaults.
			try {
				mMemberEXInfo.memberid = bxmlitem
						.getElementChildContentsClearNull("memberid");
				mMemberEXInfo.phone = bxmlitem
						.getElementChildContentsClearNull("phone");
				mMemberEXInfo.paytype = bxmlitem
						.getElementChildContentsInt("paytype");
				mMemberEXInfo.payid = bxmlitem
						.getElementChildContentsClearNull("payid");
				mMemberEXInfo.realname = bxmlitem
						.getElementChildContentsClearNull("realname");
				mMemberEXInfo.reallocation = bxmlitem
						.getElementChildContentsClearNull("reallocation");
				mMemberEXInfo.money = bxmlitem
						.getElementChildContentsClearNull("money");
				mMemberEXInfo.socre = bxmlitem
						.getElementChildContentsClearNull("socre");
				mMemberEXInfo.moneystate = bxmlitem
						.getElementChildContentsInt("moneystate");
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} catch (Exception ex) {
			IKALog.v(TAG, "" + ex.getMessage());
			ex.printStackTrace();
		}
		return mMemberEXInfo;
	}
	
	/**
	 * Reads retuncode and msg directly from the root element, with no item wrapper; if loading or
	 * reading retuncode fails, retuncode stays at its default of -1 and msg stays null.
	 */
	public ResultInfo explainResultInfoData(final String data) {
		ResultInfo mResultInfo = new ResultInfo();
		try {
			IKALog.v(TAG, "explainResultInfoData=" + data);
			BXmlElement rootbxml = BXmlDriver.loadXML(data);
			try {
				mResultInfo.retuncode = rootbxml
						.getElementChildContentsInt("retuncode");
				mResultInfo.msg = rootbxml
						.getElementChildContentsClearNull("msg");
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} catch (Exception ex) {
			IKALog.v(TAG, "" + ex.getMessage());
			ex.printStackTrace();
		}
		return mResultInfo;
	}

}
