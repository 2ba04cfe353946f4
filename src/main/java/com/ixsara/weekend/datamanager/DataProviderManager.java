/*
 * Turns XML response strings from the server into data-model objects and, for several kinds,
 * writes them to local storage through the ConfigDataService, CityDataService, ChannelDataService,
 * ShopDataService, PushDataService and AticleDataService singletons. Each parsing method loads the
 * text with BXmlDriver.loadXML, looks up one named list element and walks its children, copying
 * named child tags into a new model object field by field. Some methods only parse and return a
 * Vector, object or string that a caller can pass to the matching save...2DB method, while the
 * login, article-feed and seminar methods store entries as they parse them. Exceptions during
 * parsing are caught and printed inside the methods, so callers get an empty or partial result
 * instead of an error.
 */
package com.ixsara.weekend.datamanager;

import android.content.Context;
import android.util.Log;

import com.ixsara.util.IKALog;
import com.ixsara.util.bxml.BXmlDriver;
import com.ixsara.util.bxml.BXmlElement;
import com.ixsara.util.bxml.BxmlUtil;
import com.ixsara.weekend.datamodel.AticleItemInfo;
import com.ixsara.weekend.datamodel.AuthorInfo;
import com.ixsara.weekend.datamodel.ChannelInfo;
import com.ixsara.weekend.datamodel.CityInfo;
import com.ixsara.weekend.datamodel.CommentInfo;
import com.ixsara.weekend.datamodel.ConfigInfo;
import com.ixsara.weekend.datamodel.FanInfo;
import com.ixsara.weekend.datamodel.MemberInfo;
import com.ixsara.weekend.datamodel.PushMessageInfo;
import com.ixsara.weekend.datamodel.ShopInfo;

import java.util.Vector;

/**
 * Keeps no parsed data of its own; every storage step fetches the relevant service through
 * getInstance(context) at the point of use, so the only state is the context below.
 */
public class DataProviderManager {
	/**
	 * Set from getApplicationContext() in the constructor, so the stored context outlives any
	 * Activity passed in and is what every data service receives.
	 */
	Context context;
    /**
     * Tag for the IKALog calls; the shop, comment, fan, follow-list and author-list parsers log
     * through android.util.Log with their own method name as tag instead.
     */
    public static final String TAG = "DatabaseServiceManager";
    
	/**
	 * The constructor is public, so code can create separate instances besides the shared one from
	 * getInstance; each works the same since the only state is the application context.
	 */
	public DataProviderManager(Context mcontext){
		context = mcontext.getApplicationContext();
	}
	/**
	 * Shared instance, created lazily on the first getInstance call.
	 */
	private static DataProviderManager instance = null;
	/**
	 * Only the first call's context is used; later calls return the existing instance and ignore
	 * their argument.
	 */
	public static DataProviderManager getInstance(Context mcontext) {
		if (instance == null) {
			instance = new DataProviderManager(mcontext);
		}
		return instance;
	}
	

	/**
	 * Handles the login reply, which carries three sections in one document: configs, cities and
	 * channels. The outer catch only covers the log call and loadXML, because each section parser
	 * has its own catch; a failure in one section does not stop the next one from running.
	 */
	public void explainLoginResponse(String result)
	{
		try {
			IKALog.v(TAG,"explainLoginResponse="+result);
			BXmlElement rsselement = new BXmlElement();
	        rsselement = BXmlDriver.loadXML(result); 
	      
	       // Order is config, then cities, then channels; none of the three reads what another
	       // wrote, so the order only decides which section is stored first if something later
	       // fails.
	       explainConfigData(rsselement);
	       explainCityData(rsselement);
	       explainChannellistData(rsselement);
	       
		}
		catch(Exception ex)
		{
			IKALog.v(TAG,"Exception="+ex.getMessage());
			ex.printStackTrace();
		}
	     
	}
	/**
	 * Stores every child of the configs element as a ConfigInfo with name, path and three value
	 * slots. Nothing is removed first, so what saveConfig does with an existing name decides
	 * whether old entries are replaced or added to.
	 */
	private void explainConfigData(BXmlElement root)
	{
		try
		{
		BXmlElement bxml_configs = root.getElement("configs");
		for (int i = 0; i < bxml_configs.getChildren().size(); i++) 
		{
	    	 BXmlElement bxmlconfig = bxml_configs.getChildrenElement(i);
	    	 ConfigInfo cfi = new ConfigInfo();
	    	 // The per-entry try means a failing entry is skipped and the loop goes on; an
	    	 // exception while reading the configs element itself falls to the outer catch and
	    	 // ends the method.
	    	 try
	    	 {
	    		 cfi._name = bxmlconfig.getElementChildContentsClearNull("name");
	    		 cfi._path = bxmlconfig.getElementChildContentsClearNull("path");
	    		 cfi._value = bxmlconfig.getElementChildContentsClearNull("value");
	    		 cfi._value2 = bxmlconfig.getElementChildContentsClearNull("value2");
	    		 cfi._value3 = bxmlconfig.getElementChildContentsClearNull("value3");
	    		 ConfigDataService.getInstance(context).saveConfig(cfi);
	    	 }
	    	 catch(Exception ex)
	    	 {
	    		 ex.printStackTrace();
	    	 }
	    	
		}
		}
		catch(Exception ex)
		{
			IKALog.v(TAG,""+ex.getMessage());
			ex.printStackTrace();
		}
	}
	/**
	 * Replaces the stored city list with the one in the reply while keeping the user's
	 * current-city choice across the replacement.
	 */
	private void explainCityData(BXmlElement root)
	{
		try
		{
		BXmlElement bxml_citys = root.getElement("citys");
		// The current city must be read before removeAllCity runs, because after that call it
		// would no longer be in storage to look up.
		CityInfo CCI = CityDataService.getInstance(context).getCurrentCityInfo();
		// Stored cities are cleared only when the reply has at least one city, so an empty citys
		// element leaves the old list and current city untouched.
		if(bxml_citys.getChildren().size() > 0)
		{
			CityDataService.getInstance(context).removeAllCity();
		}
		// This loop has no per-city catch: one bad entry ends the method after removeAllCity has
		// already run, so the remaining cities are not saved and the current-city step below is
		// skipped.
		for (int i = 0; i < bxml_citys.getChildren().size(); i++) 
		{
	    	 BXmlElement bxmlcity = bxml_citys.getChildrenElement(i);
	    	 CityInfo ci = new CityInfo();
	    	 ci._id = bxmlcity.getElementChildContentsInt("id");
	    	 ci._name = bxmlcity.getElementChildContentsClearNull("name");
	    	 // Every new city starts as not current; the single current flag is set afterwards by
	    	 // updateCity.
	    	 ci._iscurrent = 0;
	    	 CityDataService.getInstance(context).saveCity(ci);
		}
		// Restores the flag by the id remembered before clearing, e.g. a current city with id 5
		// leads to updateCity(5,1) once the new list is saved.
		if(CCI != null)
		{
			CityDataService.getInstance(context).updateCity(CCI._id,1);
		}
		else
		{
			// no current city yet: select city 1
			CityDataService.getInstance(context).updateCity(1,1);
		}
		
		}
		catch(Exception ex)
		{
			IKALog.v(TAG,""+ex.getMessage());
			ex.printStackTrace();
		}
	}

	/**
	 * Replaces the stored channel list with the channels in the reply; as with cities, storage is
	 * cleared only when the reply holds at least one channel.
	 */
	private void explainChannellistData(BXmlElement root)
	{
		try
		{
		BXmlElement bxml_channels = root.getElement("channels");
		if(bxml_channels.getChildren().size() > 0)
		{
			ChannelDataService.getInstance(context).removeAllChannel();
		}
        for (int i = 0; i < bxml_channels.getChildren().size(); i++) 
        {
        	 BXmlElement bxml_channel = bxml_channels.getChildrenElement(i);
        	 // Each channel has its own try, so a channel whose fields fail is skipped while the
        	 // others are still saved.
        	 try
        	 {
        		 ChannelInfo ci = new ChannelInfo();
        		 ci._id = bxml_channel.getElementChildContentsInt("id");
        		 ci._name = bxml_channel.getElementChildContentsClearNull("name");
        		 ci._introimgurl = bxml_channel.getElementChildContentsClearNull("introimgurl");
        		 ci._url = bxml_channel.getElementChildContentsClearNull("url");
        		 if(ci._url.equals(""))
        		 {
        			 ci._url = "http://";
        		 }
        		 ci._introtext = bxml_channel.getElementChildContentsClearNull("introtext");
        		 ci._cityid = bxml_channel.getElementChildContentsInt("cityid");
        		 ci._type = bxml_channel.getElementChildContentsInt("type");
        		 ci._operid = bxml_channel.getElementChildContentsClearNull("operid");
        		 ci._sort1 = bxml_channel.getElementChildContentsInt("sort1");
        		 ci._sort2 = bxml_channel.getElementChildContentsInt("sort2");
        		 ci._titlecolor = bxml_channel.getElementChildContentsInt("titlecolor");
        		 ChannelDataService.getInstance(context).saveChannel(ci);
        	 }
        	 catch(Exception ex)
        	 {
        		 ex.printStackTrace();
        	 }

        }
		}
		catch(Exception ex)
		{
			IKALog.v(TAG,""+ex.getMessage());
			ex.printStackTrace();
		}
         	
        
	}
	/**
	 * Parses the shoplist element into ShopInfo objects without storing them; pass the result to
	 * saveShopInfoList2DB to persist it. Returns an empty Vector if loading or the lookup fails.
	 */
	public Vector<ShopInfo> getShopList(String data)
	{
		Vector<ShopInfo> mveclist = new Vector<ShopInfo>();
		try
		{
			Log.v("getShopList","data="+data);
			BXmlElement rsselement = BXmlDriver.loadXML(data); 
			BXmlElement Bisnisslist = rsselement.getElement("shoplist");
			// There is no per-shop catch, so an exception on one shop ends the loop; shops added
			// before it are still returned because the catch sits outside the loop.
			for (int i = 0; i < Bisnisslist.getChildren().size(); i++) 
			{
				BXmlElement bxmlitem = Bisnisslist.getChildren().elementAt(i);
				ShopInfo ci = new ShopInfo();
				ci.id = bxmlitem.getElementChildContentsClearNull("id");
				ci.shopname = bxmlitem.getElementChildContentsClearNull("shopname");
				ci.address = bxmlitem.getElementChildContentsClearNull("address");
				// Coordinates arrive as text and are converted with BxmlUtil.getDouble; the rest
				// are copied as strings or through getElementChildContentsInt.
				ci.lon = BxmlUtil.getDouble(bxmlitem.getElementChildContentsClearNull("lon"));
				ci.lat = BxmlUtil.getDouble(bxmlitem.getElementChildContentsClearNull("lat"));
				ci.phonenumber = bxmlitem.getElementChildContentsClearNull("phonenumber");
				ci.homepageurl = bxmlitem.getElementChildContentsClearNull("homepageurl");
				ci.maintype = bxmlitem.getElementChildContentsInt("maintype");
				ci.secondtype = bxmlitem.getElementChildContentsInt("secondtype");
				ci.islehuo = bxmlitem.getElementChildContentsInt("islehuo");
				ci.lehuotitle = bxmlitem.getElementChildContentsClearNull("lehuotitle");
				ci.lehuoid = bxmlitem.getElementChildContentsClearNull("lehuoid");
				ci.weight = bxmlitem.getElementChildContentsInt("weight");
				ci.score = bxmlitem.getElementChildContentsInt("score");
				ci.logosmall = bxmlitem.getElementChildContentsClearNull("logosmall");
				ci.logobig = bxmlitem.getElementChildContentsClearNull("logobig");
				ci.avgprice = bxmlitem.getElementChildContentsInt("avgprice");
				ci.shopintro = bxmlitem.getElementChildContentsClearNull("shopintro");
				ci.shopshortintro = bxmlitem.getElementChildContentsClearNull("shopshortintro");
				ci.shopfavo = bxmlitem.getElementChildContentsInt("shopfavo");
				ci.styletype = bxmlitem.getElementChildContentsClearNull("styletype");
				ci.lehuointro = bxmlitem.getElementChildContentsClearNull("lehuointro");
				
				// Second and third sets of the islehuo, title, id, intro and small-logo fields,
				// read from tags with the suffixes 2 and 3.
				ci.islehuo2 = bxmlitem.getElementChildContentsInt("islehuo2");
				ci.lehuotitle2 = bxmlitem.getElementChildContentsClearNull("lehuotitle2");
				ci.lehuoid2 = bxmlitem.getElementChildContentsClearNull("lehuoid2");
				ci.lehuointro2 = bxmlitem.getElementChildContentsClearNull("lehuointro2");
				ci.logosmall2 = bxmlitem.getElementChildContentsClearNull("logosmall2");
				ci.islehuo3 = bxmlitem.getElementChildContentsInt("islehuo3");
				ci.lehuotitle3 = bxmlitem.getElementChildContentsClearNull("lehuotitle3");
				ci.lehuoid3 = bxmlitem.getElementChildContentsClearNull("lehuoid3");
				ci.lehuointro3 = bxmlitem.getElementChildContentsClearNull("lehuointro3");
				ci.logosmall3 = bxmlitem.getElementChildContentsClearNull("logosmall3");
				
				ci.titlecolor = bxmlitem.getElementChildContentsInt("titlecolor");
				ci.tags = bxmlitem.getElementChildContentsClearNull("tags");
				mveclist.add(ci);
			}
			
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return mveclist;
	}
	
	/**
	 * Inserts or updates each shop by id; a null Vector does nothing. There is no catch here, so a
	 * storage exception reaches the caller and the remaining shops are not processed.
	 */
	public void saveShopInfoList2DB(Vector<ShopInfo> vec)
	{
		if(vec != null)
		{
			for(int i = 0 ; i < vec.size() ; i++)
			{
				ShopInfo item = vec.get(i);
				// The lookup by id decides insert versus update, e.g. a shop whose id already
				// exists in storage goes to updateShopItem instead of creating a second row.
				ShopInfo dataitem =  ShopDataService.getInstance(context).getSingleShopInfo(item.id);
				if(dataitem == null)
				{
					ShopDataService.getInstance(context).saveShopItem(item);
				}
				else
				{
					ShopDataService.getInstance(context).updateShopItem(item);
				}
			}
		}
	}
	
	
	/**
	 * Parses the pushmessagelist element into PushMessageInfo objects without storing them;
	 * savePushMessageInfoItemList2DB persists the result. Returns an empty list if the document
	 * cannot be loaded.
	 */
	public Vector<PushMessageInfo> explainPushMessageData(String result)
	{
		Vector<PushMessageInfo> list = new Vector<PushMessageInfo>();
		IKALog.v(TAG,"explainPushMessageData="+result);
		try
		{
			BXmlElement rsselement = new BXmlElement();
	        rsselement = BXmlDriver.loadXML(result); 
			BXmlElement bxml_rss = rsselement.getElement("pushmessagelist");
	        for (int i = 0; i < bxml_rss.getChildren().size(); i++) 
	        {
	        	 BXmlElement bxmlitem = bxml_rss.getChildrenElement(i);
	        	 PushMessageInfo item = new PushMessageInfo();
	        	 // list.add sits inside this try, so an entry whose fields throw is left out of
	        	 // the list entirely instead of being added half filled.
	        	 try
	        	 {
	        		 // Unlike the other parsers these fields use
	        		 // getElement(name).getChildContents() directly, so any exception while
	        		 // reading one of the eight tags drops the entry.
	        		 item._id = bxmlitem.getElement("id").getChildContents();
	        		 item._title = bxmlitem.getElement("title").getChildContents();
	        		 item._shortdesc = bxmlitem.getElement("shortdesc").getChildContents();
	        		 item._desc = bxmlitem.getElement("desc").getChildContents();
	        		 item._link = bxmlitem.getElement("link").getChildContents();
	        		 item._daytime = bxmlitem.getElement("daytime").getChildContents();
	        		 item._startdate = bxmlitem.getElement("startdate").getChildContents();
	        		 item._enddate = bxmlitem.getElement("enddate").getChildContents();
	        		 list.add(item);
	        	 }
	        	 catch(Exception ex)
	        	 {
	        		 ex.printStackTrace();
	        	 }
	        }
		}
		catch(Exception ex)
		{
			IKALog.v(TAG,""+ex.getMessage());
			ex.printStackTrace();
		}
		return list;    
	}
	
	/**
	 * Saves each message separately with its own catch, so one failing save does not stop the
	 * rest. There is no existence check here, unlike the shop and article save methods.
	 */
	public void savePushMessageInfoItemList2DB(Vector<PushMessageInfo> vec)
	{
		if(vec != null)
		{
			for(int i = 0 ; i < vec.size() ; i++)
			{
				try
				{
					PushDataService.getInstance(context).savePushMessageInfoItem(vec.get(i));
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
			}
		}
	}
	
	
	/**
	 * Stores the itemlist entries of one channel's feed and returns the id of the last entry whose
	 * id was read, or "" when there are none or loading failed. For ids 101, 102, 103 in document
	 * order the result is "103", which a caller can use as the paging position.
	 */
	public String explainRSSData(String result,String channelid,boolean cleantop)
	{
		IKALog.vLongLog(TAG,"explainRSSData="+result);
		String lastrss = "";
		try
		{
			BXmlElement rsselement = new BXmlElement();
	        rsselement = BXmlDriver.loadXML(result); 
			BXmlElement bxml_rss = rsselement.getElement("itemlist");
			// Top flags for the channel are reset only when the reply has items, cleantop is true
			// and the channelid is not "-1"; the reset happens before the new items are saved so
			// their own ontop values take effect.
			if((bxml_rss.getChildren().size() > 0)&&(cleantop)&&(!channelid.equals("-1")))
			{
				AticleDataService.getInstance(context).updateAllRSSItemTop(channelid);
			}
	        for (int i = 0; i < bxml_rss.getChildren().size(); i++) 
	        {
	        	 
	        	 BXmlElement bxmlitem = bxml_rss.getChildrenElement(i);
	        	 AticleItemInfo item = new AticleItemInfo();
	        	 try
	        	 {
	        		 item._id = bxmlitem.getElementChildContentsClearNull("id");
	        		 // lastrss is set right after the id is read, so even if a later field throws
	        		 // and the item is not saved, the returned id still points at it.
	        		 lastrss = item._id;
	        		 item._channelid = bxmlitem.getElementChildContentsInt("channelid");
	        		 item._title = bxmlitem.getElementChildContentsClearNull("title");
	        		 item._link = bxmlitem.getElementChildContentsClearNull("link");
	        		 item._description = bxmlitem.getElementChildContentsClearNull("description");
	        		 item._pubdate = bxmlitem.getElementChildContentsClearNull("pubdate");
	        		 item._from = bxmlitem.getElementChildContentsClearNull("from");
	        		 item._key = bxmlitem.getElementChildContentsClearNull("key");
	        		 item._introimgurl = bxmlitem.getElementChildContentsClearNull("introimgurl");
	        		 item._aticletype = bxmlitem.getElementChildContentsInt("aticletype");
	        		 item._seminar = bxmlitem.getElementChildContentsClearNull("seminar");
	        		 item._authorid = bxmlitem.getElementChildContentsClearNull("authorid");
	        		 item._authorname = bxmlitem.getElementChildContentsClearNull("authorname");
	        		 item._authorfaceurl = bxmlitem.getElementChildContentsClearNull("authorfaceurl");
	        		 item._commentcount = bxmlitem.getElementChildContentsInt("commentcount");
	        		 item._goodcount = bxmlitem.getElementChildContentsInt("goodcount");
	        		 item._authoridintro = bxmlitem.getElementChildContentsClearNull("authoridintro");
	        		 item._authortags = bxmlitem.getElementChildContentsClearNull("authortags");
	        		 item._titlecolor = bxmlitem.getElementChildContentsInt("titlecolor");
	        		 
	        		 item.ontop = bxmlitem.getElementChildContentsClearNull("ontop");
	        		 item.onrun = bxmlitem.getElementChildContentsClearNull("onrun");
	        		 // A missing or empty ontop tag is stored as "0", so every stored item has a
	        		 // non-empty ontop value.
	        		 if(item.ontop.length() == 0)
	        		 {
	        			 item.ontop = "0";
	        		 }
	        		 item._dashangcount = bxmlitem.getElementChildContentsInt("dashangcount");
	        		 // Upsert by id: a new id is inserted with saveRSSItem, a known one is
	        		 // overwritten with updateRSSItem.
	        		 if(AticleDataService.getInstance(context).getRSSItemInfo(item._id) == null)
	        		 {
	        			 AticleDataService.getInstance(context).saveRSSItem(item);
	        		 }
	        		 else
	        		 {	 
	        			 AticleDataService.getInstance(context).updateRSSItem(item);
	        		 }
	        	 }
	        	 catch(Exception ex)
	        	 {
	        		 ex.printStackTrace();
	        	 }
	        }
		}
		catch(Exception ex)
		{
			IKALog.v(TAG,""+ex.getMessage());
			ex.printStackTrace();
		}
		return lastrss;
	}
	//explainSearchRSSData
	public Vector<AticleItemInfo> explainSearchRSSData(String result)
	{
		 
		// Parses search results with the same field mapping as explainRSSData but stores nothing
		// and tracks no last id; the Vector can be saved with saveRSSItemList2DB.
		Vector<AticleItemInfo> list = new Vector<AticleItemInfo>();
		IKALog.v(TAG,"explainSearchRSSData="+result);
		try
		{
			BXmlElement rsselement = new BXmlElement();
	        rsselement = BXmlDriver.loadXML(result); 
			BXmlElement bxml_rss = rsselement.getElement("itemlist");
	        for (int i = 0; i < bxml_rss.getChildren().size(); i++) 
	        {	 
	        	 BXmlElement bxmlitem = bxml_rss.getChildrenElement(i);
	        	 AticleItemInfo item = new AticleItemInfo();
	        	 try
	        	 {
	        		 item._id = bxmlitem.getElementChildContentsClearNull("id");
	        		 item._channelid = bxmlitem.getElementChildContentsInt("channelid");
	        		 item._title = bxmlitem.getElementChildContentsClearNull("title");
	        		 item._link = bxmlitem.getElementChildContentsClearNull("link");
	        		 item._description = bxmlitem.getElementChildContentsClearNull("description");
	        		 item._pubdate = bxmlitem.getElementChildContentsClearNull("pubdate");
	        		 item._from = bxmlitem.getElementChildContentsClearNull("from");
	        		 item._key = bxmlitem.getElementChildContentsClearNull("key");
	        		 item._introimgurl = bxmlitem.getElementChildContentsClearNull("introimgurl");
	        		 item._aticletype = bxmlitem.getElementChildContentsInt("aticletype");
	        		 item._seminar = bxmlitem.getElementChildContentsClearNull("seminar");
	        		 item._authorid = bxmlitem.getElementChildContentsClearNull("authorid");
	        		 item._authorname = bxmlitem.getElementChildContentsClearNull("authorname");
	        		 item._authorfaceurl = bxmlitem.getElementChildContentsClearNull("authorfaceurl");
	        		 item._commentcount = bxmlitem.getElementChildContentsInt("commentcount");
	        		 item._goodcount = bxmlitem.getElementChildContentsInt("goodcount");
	        		 item._authoridintro = bxmlitem.getElementChildContentsClearNull("authoridintro");
	        		 item._authortags = bxmlitem.getElementChildContentsClearNull("authortags");
	        		 item._titlecolor = bxmlitem.getElementChildContentsInt("titlecolor");
	        		 
	        		 item.ontop = bxmlitem.getElementChildContentsClearNull("ontop");
	        		 item.onrun = bxmlitem.getElementChildContentsClearNull("onrun");
	        		 if(item.ontop.length() == 0)
	        		 {
	        			 item.ontop = "0";
	        		 }
	        		 item._dashangcount = bxmlitem.getElementChildContentsInt("dashangcount");
	        		 // The item is added inside the try, so an entry whose fields throw is left
	        		 // out.
	        		 list.add(item);
	        	 }
	        	 catch(Exception ex)
	        	 {
	        		 ex.printStackTrace();
	        	 }
	        }
		}
		catch(Exception ex)
		{
			IKALog.v(TAG,""+ex.getMessage());
			ex.printStackTrace();
		}
		return list;
	}
	
	/**
	 * Upserts each article by id, the same lookup as in explainRSSData; a null Vector does nothing
	 * and, with no catch, a storage exception reaches the caller.
	 */
	public void saveRSSItemList2DB(Vector<AticleItemInfo> vec)
	{
		if(vec != null)
		{
			for(int i = 0 ; i < vec.size() ; i++)
			{
				AticleItemInfo iteminfo = vec.get(i);
				if( AticleDataService.getInstance(context).getRSSItemInfo(iteminfo._id) == null)
				{
					AticleDataService.getInstance(context).saveRSSItem(iteminfo);
				}
				else
				{
					AticleDataService.getInstance(context).updateRSSItem(iteminfo);
				}
			}
		}
		
	}
	/**
	 * Stores itemlist entries with the same mapping and upsert as explainRSSData but without a
	 * channel id, and returns the last id read, or "" if none. It logs under the same
	 * "explainRSSData=" label as the channel version.
	 */
	public String explainRSSDataBySeminar(String result,boolean cleantop)
	{
		IKALog.vLongLog(TAG,"explainRSSData="+result);
		String lastrss = "";
		try
		{
			BXmlElement rsselement = new BXmlElement();
	        rsselement = BXmlDriver.loadXML(result); 
			BXmlElement bxml_rss = rsselement.getElement("itemlist");
			if((bxml_rss.getChildren().size() > 0)&&(cleantop)){
			}
	        for (int i = 0; i < bxml_rss.getChildren().size(); i++) 
	        {
	        	 BXmlElement bxmlitem = bxml_rss.getChildrenElement(i);
	        	 AticleItemInfo item = new AticleItemInfo();
	        	 try
	        	 {
	        		 item._id = bxmlitem.getElementChildContentsClearNull("id");
	        		 // As in explainRSSData, the id is recorded before the other fields, so a
	        		 // later failure on this entry does not stop it from becoming the returned id.
	        		 lastrss = item._id;
	        		 item._channelid = bxmlitem.getElementChildContentsInt("channelid");
	        		 item._title = bxmlitem.getElementChildContentsClearNull("title");
	        		 item._link = bxmlitem.getElementChildContentsClearNull("link");
	        		 item._description = bxmlitem.getElementChildContentsClearNull("description");
	        		 item._pubdate = bxmlitem.getElementChildContentsClearNull("pubdate");
	        		 item._from = bxmlitem.getElementChildContentsClearNull("from");
	        		 item._key = bxmlitem.getElementChildContentsClearNull("key");
	        		 item._introimgurl = bxmlitem.getElementChildContentsClearNull("introimgurl");
	        		 item._aticletype = bxmlitem.getElementChildContentsInt("aticletype");
	        		 item._seminar = bxmlitem.getElementChildContentsClearNull("seminar");
	        		 item._authorid = bxmlitem.getElementChildContentsClearNull("authorid");
	        		 item._authorname = bxmlitem.getElementChildContentsClearNull("authorname");
	        		 item._authorfaceurl = bxmlitem.getElementChildContentsClearNull("authorfaceurl");
	        		 item._commentcount = bxmlitem.getElementChildContentsInt("commentcount");
	        		 item._goodcount = bxmlitem.getElementChildContentsInt("goodcount");
	        		 item._authoridintro = bxmlitem.getElementChildContentsClearNull("authoridintro");
	        		 item._authortags = bxmlitem.getElementChildContentsClearNull("authortags");
	        		 item._titlecolor = bxmlitem.getElementChildContentsInt("titlecolor");
	        		 
	        		 item.ontop = bxmlitem.getElementChildContentsClearNull("ontop");
	        		 item.onrun = bxmlitem.getElementChildContentsClearNull("onrun");
	        		 if(item.ontop.length() == 0)
	        		 {
	        			 item.ontop = "0";
	        		 }
	        		 item._dashangcount = bxmlitem.getElementChildContentsInt("dashangcount");
	        		 // Upsert by id, the same rule as the channel feed uses.
	        		 if(AticleDataService.getInstance(context).getRSSItemInfo(item._id) == null)
	        			  AticleDataService.getInstance(context).saveRSSItem(item);
	        		 else
	        			  AticleDataService.getInstance(context).updateRSSItem(item);
	        	 }
	        	 catch(Exception ex)
	        	 {
	        		 ex.printStackTrace();
	        	 }
	        }
		}
		catch(Exception ex)
		{
			IKALog.v(TAG,""+ex.getMessage());
			ex.printStackTrace();
		}
		return lastrss;
	}
	
	//getCommentList
	public Vector<CommentInfo> getCommentList(String data)
	{
		// Parses the commentlist element into CommentInfo objects without storing them; each
		// comment has its own catch, so one failing entry is skipped and the rest are still
		// returned.
		Vector<CommentInfo> mveclist = new Vector<CommentInfo>();
		try
		{
			Log.v("getCommentList","data="+data);
			BXmlElement rsselement = BXmlDriver.loadXML(data); 
			BXmlElement Bisnisslist = rsselement.getElement("commentlist");
 
			for (int i = 0; i < Bisnisslist.getChildren().size(); i++) 
			{
				BXmlElement bxmlitem = Bisnisslist.getChildren().elementAt(i);
				try
				{
					CommentInfo ci = new CommentInfo();
					ci.link = bxmlitem.getElementChildContentsClearNull("link");
					ci.info = bxmlitem.getElementChildContentsClearNull("info");
					ci.memberid = bxmlitem.getElementChildContentsClearNull("memberid");
					ci.time = bxmlitem.getElementChildContentsClearNull("time");
					ci.nick = bxmlitem.getElementChildContentsClearNull("nick");
					ci.faceurl = bxmlitem.getElementChildContentsClearNull("faceurl");
					mveclist.add(ci);
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
				
			}
			
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return mveclist;
	}
	
	//getFansList
	public Vector<FanInfo> getFansList(String data)
	{
		// Parses the fanslist element into FanInfo objects; counts and flags stay as strings, and
		// a failing entry is skipped by its own catch.
		Vector<FanInfo> mveclist = new Vector<FanInfo>();
		try
		{
			Log.v("getFansList","data="+data);
			BXmlElement rsselement = BXmlDriver.loadXML(data); 
			BXmlElement Bisnisslist = rsselement.getElement("fanslist");
 
			for (int i = 0; i < Bisnisslist.getChildren().size(); i++) 
			{
				BXmlElement bxmlitem = Bisnisslist.getChildren().elementAt(i);
				try
				{
					FanInfo ci = new FanInfo();
					ci.fanid = bxmlitem.getElementChildContentsClearNull("fanid");
					ci.nick = bxmlitem.getElementChildContentsClearNull("nick");
					ci.faceurl = bxmlitem.getElementChildContentsClearNull("faceurl");
					ci.aticlecount = bxmlitem.getElementChildContentsClearNull("aticlecount");
					ci.favocount = bxmlitem.getElementChildContentsClearNull("favocount");
					ci.guanzhu = bxmlitem.getElementChildContentsClearNull("guanzhu");
					ci.fans = bxmlitem.getElementChildContentsClearNull("fans");
					ci.isacher = bxmlitem.getElementChildContentsClearNull("isacher");
					ci.intro = bxmlitem.getElementChildContentsClearNull("intro");
					ci.tags = bxmlitem.getElementChildContentsClearNull("tags");
					
					mveclist.add(ci);
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
				
			}
			
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return mveclist;
	}
	//getGuanzhuList
	public Vector<FanInfo> getGuanzhuList(String data)
	{
		// Parses the guanzhulist element into the same FanInfo type used by getFansList, so both
		// lists can be shown by the same code.
		Vector<FanInfo> mveclist = new Vector<FanInfo>();
		try
		{
			Log.v("getGuanzhuList","data="+data);
			BXmlElement rsselement = BXmlDriver.loadXML(data); 
			BXmlElement Bisnisslist = rsselement.getElement("guanzhulist");
 
			for (int i = 0; i < Bisnisslist.getChildren().size(); i++) 
			{
				BXmlElement bxmlitem = Bisnisslist.getChildren().elementAt(i);
				try
				{
					FanInfo ci = new FanInfo();
					// Entries in this list carry their id in a gzid tag, which is stored in the
					// fanid field so the two list kinds share one field.
					ci.fanid = bxmlitem.getElementChildContentsClearNull("gzid");
					ci.nick = bxmlitem.getElementChildContentsClearNull("nick");
					ci.faceurl = bxmlitem.getElementChildContentsClearNull("faceurl");
					ci.aticlecount = bxmlitem.getElementChildContentsClearNull("aticlecount");
					ci.favocount = bxmlitem.getElementChildContentsClearNull("favocount");
					ci.guanzhu = bxmlitem.getElementChildContentsClearNull("guanzhu");
					ci.fans = bxmlitem.getElementChildContentsClearNull("fans");
					ci.isacher = bxmlitem.getElementChildContentsClearNull("isacher");
					ci.intro = bxmlitem.getElementChildContentsClearNull("intro");
					ci.tags = bxmlitem.getElementChildContentsClearNull("tags");
					mveclist.add(ci);
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
				
			}
			
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return mveclist;
	}
	//explainMemberInfo
	public MemberInfo explainMemberInfo(String result)
	{
		// Returns a new MemberInfo in every case; when loading fails or no member element is
		// found, its fields keep whatever defaults MemberInfo sets.
		MemberInfo mMemberInfo = new MemberInfo();
		try
		{
			IKALog.v(TAG,"explainMemberInfo="+result);
			BXmlElement rsselement = BXmlDriver.loadXML(result); 
			BXmlElement memberbxml = rsselement.getElement("member");
			// Without this check a missing member element would throw on the first field read;
			// with it the method returns the empty object.
			if(memberbxml != null)
			{
				 mMemberInfo.nickname = memberbxml.getElementChildContentsClearNull("nickname");
				 mMemberInfo.faceurl = memberbxml.getElementChildContentsClearNull("faceurl");
				 mMemberInfo.dashang = memberbxml.getElementChildContentsClearNull("dashang");
				 mMemberInfo.guanzhu = memberbxml.getElementChildContentsClearNull("guanzhu");
				 mMemberInfo.fans = memberbxml.getElementChildContentsClearNull("fans");
				 mMemberInfo.aticlecount = memberbxml.getElementChildContentsClearNull("aticlecount");
				 mMemberInfo.score = memberbxml.getElementChildContentsClearNull("score");
				 mMemberInfo.mailaddress = memberbxml.getElementChildContentsClearNull("mailaddress");
				 mMemberInfo.isacher = memberbxml.getElementChildContentsClearNull("isacher");
				 mMemberInfo.favocount = memberbxml.getElementChildContentsClearNull("favocount");
				 mMemberInfo.memberid = memberbxml.getElementChildContentsClearNull("memberid");
				 mMemberInfo.intro = memberbxml.getElementChildContentsClearNull("intro");
				 mMemberInfo.tags = memberbxml.getElementChildContentsClearNull("tags");
				 mMemberInfo.zhuanfacount = memberbxml.getElementChildContentsClearNull("zhuanfacount");
				 mMemberInfo.pingluncount = memberbxml.getElementChildContentsClearNull("pingluncount");
				 // ismygz is the only member field converted to int; all the other counts and
				 // flags are kept as the strings from the reply.
				 mMemberInfo.ismygz = memberbxml.getElementChildContentsInt("ismygz");
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return mMemberInfo;
	}
	
	/**
	 * Parses the memberlist element into AuthorInfo objects without storing them; returns an empty
	 * Vector if loading fails.
	 */
	public Vector<AuthorInfo> explainAuthorInfoList(String result)
	{
		Vector<AuthorInfo> veclist = new Vector<AuthorInfo>();
		try
		{
			Log.v("explainAuthorInfoList","data="+result);
			BXmlElement rsselement = BXmlDriver.loadXML(result); 
			BXmlElement Bisnisslist = rsselement.getElement("memberlist");
			for (int i = 0; i < Bisnisslist.getChildren().size(); i++) 
			{
				BXmlElement bxmlitem = Bisnisslist.getChildren().elementAt(i);
				try
				{
					AuthorInfo ci = new AuthorInfo();
					// This inner catch lets an author whose fields throw still be added with the
					// fields read so far, unlike the comment and fan parsers, which drop such
					// entries.
					try
					{	
						ci.nickname = bxmlitem.getElementChildContentsClearNull("nickname");
						ci.authorid = bxmlitem.getElementChildContentsClearNull("authorid");
						ci.faceurl = bxmlitem.getElementChildContentsClearNull("faceurl");	
						ci.intro = bxmlitem.getElementChildContentsClearNull("intro");
						ci.tags = bxmlitem.getElementChildContentsClearNull("tags");
						ci.articlepicurl = bxmlitem.getElementChildContentsClearNull("articlepicurl");
						ci.articletitle = bxmlitem.getElementChildContentsClearNull("articletitle");
						// The tag is spelled aticlecount while the field is articlecount; the two
						// names differ and must both stay as written to match the reply.
						ci.articlecount = bxmlitem.getElementChildContentsClearNull("aticlecount");
						ci.fanscount = bxmlitem.getElementChildContentsClearNull("fanscount");
					}
					catch(Exception ex)
					{
						ex.printStackTrace();
					}
					
					veclist.add(ci);
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
				
			}
			
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return veclist;
	}
	
	/**
	 * Returns the picname value from the reply's root element, or "" when loading or reading
	 * fails.
	 */
	public String explainFacepicUrl(String result)
	{
		String picurl = "";
		try
		{
			IKALog.v(TAG,"explainFacepicUrl="+result);
			BXmlElement rsselement = BXmlDriver.loadXML(result); 
			picurl = rsselement.getElementChildContentsClearNull("picname");		 
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return picurl;
	}
	/**
	 * Saves one fixed channel with id 9001, type 4 and city 0, built field by field like a parsed
	 * channel, without any lookup or catch.
	 */
	private void addTaskChannel()
	{
		 ChannelInfo ci = new ChannelInfo();
		 ci._id = 9001;
		 ci._name = "微任务";
		 ci._introimgurl = "";
		 ci._url = "";
		 if(ci._url.equals(""))
		 {
			 ci._url = "http://";
		 }
		 ci._introtext = "完成任务,拿到奖金";
		 ci._cityid = 0;
		 ci._type = 4;
		 ci._operid = "0";
		 ci._sort1 = 0;
		 ci._sort2 = 0;
		 ci._titlecolor = 1;
		 ChannelDataService.getInstance(context).saveChannel(ci);
	}
	
	/**
	 * Saves one fixed channel with id 9002 and type 3, set up the same way as the one above; only
	 * the id, name, intro text and type differ.
	 */
	private void addEcomChannel()
	{
		 ChannelInfo ci = new ChannelInfo();
		 ci._id = 9002;
		 ci._name = "商场";
		 ci._introimgurl = "";
		 ci._url = "";
		 if(ci._url.equals(""))
		 {
			 ci._url = "http://";
		 }
		 ci._introtext = "购买新潮货";
		 ci._cityid = 0;
		 ci._type = 3;
		 ci._operid = "0";
		 ci._sort1 = 0;
		 ci._sort2 = 0;
		 ci._titlecolor = 1;
		 ChannelDataService.getInstance(context).saveChannel(ci);
	}
}
