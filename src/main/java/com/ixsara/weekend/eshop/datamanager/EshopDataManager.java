/*
 * Turns XML response strings into eshop model objects: tag and goods lists, single goods, address
 * lists, mart goods lists, order lists, single orders, result codes and price entries. Each method
 * logs the raw input, loads it with BXmlDriver, finds a fixed element (taglist, goodslist,
 * itemlist, item, pricexml or the root) and copies named child texts into fresh model fields. No
 * method lets an Exception escape: failures are printed, and the method returns whatever it had
 * built, which may be empty, partial or null. The shared instance holds only an application
 * Context and keeps no state between parses.
 */
package com.ixsara.weekend.eshop.datamanager;

import android.content.Context;

import com.ixsara.util.IKALog;
import com.ixsara.util.bxml.BXmlDriver;
import com.ixsara.util.bxml.BXmlElement;
import com.ixsara.weekend.eshop.datamodel.AddressInfo;
import com.ixsara.weekend.eshop.datamodel.GoodsInfo;
import com.ixsara.weekend.eshop.datamodel.GoodsPriceInfo;
import com.ixsara.weekend.eshop.datamodel.MainListDataInfo;
import com.ixsara.weekend.eshop.datamodel.MartGoodsInfo;
import com.ixsara.weekend.eshop.datamodel.OrderInfo;
import com.ixsara.weekend.eshop.datamodel.TagInfo;
import com.ixsara.weekend.task.datamodel.ResultInfo;

import java.util.Vector;

public class EshopDataManager {

    public static final String TAG = "EshopDataManager";
    
    /**
     * Created lazily on the first getInstance call, then shared by every later caller.
     */
    private static EshopDataManager instance = null;
    Context context;

    /**
     * Only the first call's context is used. Later calls return the existing instance and ignore
     * the argument, so passing a different Context here never rebinds the manager.
     */
    public static EshopDataManager getInstance(Context mcontext) {
        if (instance == null) {
            instance = new EshopDataManager(mcontext);
        }
        return instance;
    }
    
    public EshopDataManager(Context mcontext) {
        // Keeping the application context instead of the caller's means the long-lived singleton
        // does not hold on to an Activity or other short-lived context.
        context = mcontext.getApplicationContext();
    }
    
    /**
     * Always returns a non-null MainListDataInfo. Tags come from the children of taglist and goods
     * from the children of goodslist, each appended in document order. There is no per-item try,
     * so one failing entry, or failing to find either list, stops the whole parse and leaves only
     * the entries added before it. A failure in the tag loop means no goods at all.
     */
    public MainListDataInfo explainGoodsInfoListData(String data) {
        
        MainListDataInfo mlistdata = new MainListDataInfo();
        
        try{
            
            IKALog.v(TAG,"explainGoodsInfoListData="+data);
            
            BXmlElement rootbxml = BXmlDriver.loadXML(data);
            
            BXmlElement bxml_taglist = rootbxml.getElement("taglist");
            
            BXmlElement bxmlitem;
            
            for(int i=0;i<bxml_taglist.getChildren().size();i++){
                
                    bxmlitem= bxml_taglist.getChildrenElement(i);
                    
                    TagInfo mtaginfo = new TagInfo();
                    
                    mtaginfo.id = bxmlitem.getElementChildContentsClearNull("id");
                    mtaginfo.info =  bxmlitem.getElementChildContentsClearNull("info");
                    
                    mlistdata.mTagInfoList.add(mtaginfo);     
                
              
            }
            
            
            BXmlElement bxml_goodslist = rootbxml.getElement("goodslist");
            
  
            
            for(int i=0;i<bxml_goodslist.getChildren().size();i++){
                
                bxmlitem= bxml_goodslist.getChildrenElement(i);
                
                    GoodsInfo mgoodsinfo = new  GoodsInfo();
                    // Marks the entry as a list summary. explainGoodsInfoData fills the detail
                    // fields and sets this to false.
                    mgoodsinfo.isSimple = true;
                    
                    mgoodsinfo.id  = bxmlitem.getElementChildContentsClearNull("id");
                    mgoodsinfo.name = bxmlitem.getElementChildContentsClearNull("name");
                    mgoodsinfo.link = bxmlitem.getElementChildContentsClearNull("link");
                    mgoodsinfo.picurl = bxmlitem.getElementChildContentsClearNull("picurl");
                    mgoodsinfo.weight = bxmlitem.getElementChildContentsClearNull("weight");
                    // Here pricexml is the child's text content, whereas the detail parser stores
                    // the whole pricexml element as a string.
                    mgoodsinfo.pricexml = bxmlitem.getElementChildContentsClearNull("pricexml");
                    
                    mlistdata.mGoodsInfoList.add(mgoodsinfo);   
                
 
            }

        }catch(Exception ex)
        {
            IKALog.v(TAG,""+ex.getMessage());
            ex.printStackTrace();
        }
        
        return mlistdata;
    }
    
    /**
     * Returns null if loading the XML or finding the item element fails, because the object is
     * only created afterwards. A failure while copying fields returns the object with the fields
     * set before it and the rest left at their defaults.
     */
    public GoodsInfo explainGoodsInfoData(String data) {
        
        GoodsInfo mgoodsinfo = null;
        
        try{
            
            IKALog.v(TAG,"explainGoodsInfoData="+data);
            
            BXmlElement rootbxml = BXmlDriver.loadXML(data);
            
            
            BXmlElement bxmlitem = rootbxml.getElement("item");
            
            
             
             mgoodsinfo = new GoodsInfo();
             mgoodsinfo.isSimple = false;
             mgoodsinfo.id  = bxmlitem.getElementChildContentsClearNull("id");
             mgoodsinfo.name = bxmlitem.getElementChildContentsClearNull("name");
             mgoodsinfo.link = bxmlitem.getElementChildContentsClearNull("link");
             mgoodsinfo.picurl = bxmlitem.getElementChildContentsClearNull("picurl");
             mgoodsinfo.weight = bxmlitem.getElementChildContentsClearNull("weight");
             // Unlike the other fields, this serializes the whole pricexml child with
             // elementToString instead of taking its text, so nested price entries are kept as
             // XML.
             mgoodsinfo.pricexml = bxmlitem.getElement("pricexml").elementToString();
             mgoodsinfo.sendprice = bxmlitem.getElementChildContentsClearNull("sendprice");
             mgoodsinfo.tags = bxmlitem.getElementChildContentsClearNull("tags");
             mgoodsinfo.intro = bxmlitem.getElementChildContentsClearNull("intro");
             mgoodsinfo.goodscount = bxmlitem.getElementChildContentsClearNull("goodscount");
             mgoodsinfo.watchcount = bxmlitem.getElementChildContentsClearNull("watchcount");
             mgoodsinfo.createtime = bxmlitem.getElementChildContentsClearNull("createtime");
             mgoodsinfo.soldcount = bxmlitem.getElementChildContentsClearNull("soldcount");

        }catch(Exception ex)
        {
            IKALog.v(TAG,""+ex.getMessage());
            ex.printStackTrace();
        }
        
        return mgoodsinfo;
    }
    
    /**
     * Returns the addresses under itemlist in document order and never returns null. Each item is
     * copied inside its own try, so an item that throws is skipped while the rest are kept. A
     * failure loading the XML or finding itemlist leaves the vector empty.
     */
    public Vector<AddressInfo> explainAddressInfoListData(String data) {
        
        Vector<AddressInfo> mveclist = new Vector<AddressInfo>();
        
        try{
            
            IKALog.v(TAG,"explainAddressInfoListData="+data);
            
            BXmlElement rootbxml = BXmlDriver.loadXML(data);
            
            BXmlElement bxml_itemlist = rootbxml.getElement("itemlist");

            BXmlElement bxmlitem;
            
            for(int i=0;i<bxml_itemlist.getChildren().size();i++){
                
                    bxmlitem= bxml_itemlist.getChildrenElement(i);
                    
                    AddressInfo cfi =new AddressInfo();
                    try{
                    	cfi.id = bxmlitem.getElementChildContentsClearNull("id");
                    	cfi.username = bxmlitem.getElementChildContentsClearNull("username");
                    	cfi.location = bxmlitem.getElementChildContentsClearNull("location");
                    	cfi.phone = bxmlitem.getElementChildContentsClearNull("phone");
    	
                    	// Because add is the last step, a half-filled address is never put in the
                    	// list.
                    	mveclist.add(cfi);
                    }catch(Exception ex){
                    	ex.printStackTrace();
                    }
                    
              
            }
            
        }catch(Exception ex)
        {
            IKALog.v(TAG,""+ex.getMessage());
            ex.printStackTrace();
        }
        
        return mveclist;
    }
    
    /**
     * Same shape as the address parser: one MartGoodsInfo per itemlist child. A bad item is
     * skipped and the others kept, and a load failure returns an empty vector. Here pricexml is
     * child text, not a serialized element.
     */
    public Vector<MartGoodsInfo> explainMartGoodsInfoListData(String data) {
        
        Vector<MartGoodsInfo> mveclist = new Vector<MartGoodsInfo>();
        
        try{
            
            IKALog.v(TAG,"explainMartGoodsInfoListData="+data);
            
            BXmlElement rootbxml = BXmlDriver.loadXML(data);
            
            BXmlElement bxml_itemlist = rootbxml.getElement("itemlist");

            BXmlElement bxmlitem;
            
            for(int i=0;i<bxml_itemlist.getChildren().size();i++){
                
                    bxmlitem= bxml_itemlist.getChildrenElement(i);
                    
                    MartGoodsInfo cfi =new MartGoodsInfo();
                    try{
                    	cfi.id = bxmlitem.getElementChildContentsClearNull("id");
                    	cfi.goodsid = bxmlitem.getElementChildContentsClearNull("goodsid");
                    	cfi.seletedtime = bxmlitem.getElementChildContentsClearNull("seletedtime");
                    	cfi.goodscount = bxmlitem.getElementChildContentsClearNull("goodscount");
                    	cfi.pricexml = bxmlitem.getElementChildContentsClearNull("pricexml");
                    	cfi.pricedes = bxmlitem.getElementChildContentsClearNull("pricedes");
                    	cfi.goodsname = bxmlitem.getElementChildContentsClearNull("goodsname");
                    	cfi.priceindex = bxmlitem.getElementChildContentsClearNull("priceindex");
                    	cfi.sendprice = bxmlitem.getElementChildContentsClearNull("sendprice");
                    	cfi.picurl = bxmlitem.getElementChildContentsClearNull("picurl");
                    	
                    	mveclist.add(cfi);
                    }catch(Exception ex){
                    	ex.printStackTrace();
                    }
                    
              
            }
            
        }catch(Exception ex)
        {
            IKALog.v(TAG,""+ex.getMessage());
            ex.printStackTrace();
        }
        
        return mveclist;
    }
    
    /**
     * Builds summary orders (isSimple true) from the itemlist children. Detail fields such as
     * location and the buyer data are filled only by explainOrderInfoData. If any read throws,
     * including the int read of paystate, that item is dropped instead of being added half-filled.
     */
    public Vector<OrderInfo> explainOrderInfoListData(String data) {
        
        Vector<OrderInfo> mveclist = new Vector<OrderInfo>();
        
        try{
            
            IKALog.v(TAG,"explainOrderInfoListData="+data);
            
            BXmlElement rootbxml = BXmlDriver.loadXML(data);
            
            BXmlElement bxml_itemlist = rootbxml.getElement("itemlist");

            BXmlElement bxmlitem;
            
            for(int i=0;i<bxml_itemlist.getChildren().size();i++){
                
                    bxmlitem= bxml_itemlist.getChildrenElement(i);
                    
                    OrderInfo cfi =new OrderInfo();
                    try{
                    	cfi.isSimple = true;
                    	cfi.id = bxmlitem.getElementChildContentsClearNull("id");
                    	cfi.userid = bxmlitem.getElementChildContentsClearNull("userid");
                    	cfi.seletedtime = bxmlitem.getElementChildContentsClearNull("seletedtime");
                    	cfi.totalprice = bxmlitem.getElementChildContentsClearNull("totalprice");
                    	cfi.paystate = bxmlitem.getElementChildContentsInt("paystate");
                    	cfi.goodsid = bxmlitem.getElementChildContentsClearNull("goodsid");
                    	cfi.des = bxmlitem.getElementChildContentsClearNull("des");

                    	mveclist.add(cfi);
                    }catch(Exception ex){
                    	ex.printStackTrace();
                    }
                    
              
            }
            
        }catch(Exception ex)
        {
            IKALog.v(TAG,""+ex.getMessage());
            ex.printStackTrace();
        }
        
        return mveclist;
    }
    
    /**
     * Mirrors explainGoodsInfoData for a single order. It returns null when the XML or its item
     * element cannot be loaded. Otherwise it returns an OrderInfo with isSimple false whose fields
     * are set up to the first failing read. paystate and paycop are read as ints and the rest stay
     * strings.
     */
    public OrderInfo explainOrderInfoData(String data) {
        
        OrderInfo morderinfo = null;
        
        try{
            
            IKALog.v(TAG,"explainGoodsInfoData="+data);
            
            BXmlElement rootbxml = BXmlDriver.loadXML(data);
            
            
            BXmlElement bxmlitem = rootbxml.getElement("item");
            
            
             
             morderinfo = new OrderInfo();
             morderinfo.isSimple = false;
             morderinfo.id = bxmlitem.getElementChildContentsClearNull("id");
             morderinfo.userid = bxmlitem.getElementChildContentsClearNull("userid");
             morderinfo.seletedtime = bxmlitem.getElementChildContentsClearNull("seletedtime");
             morderinfo.totalprice = bxmlitem.getElementChildContentsClearNull("totalprice");
             morderinfo.paystate = bxmlitem.getElementChildContentsInt("paystate");
             morderinfo.goodsid = bxmlitem.getElementChildContentsClearNull("goodsid");
             morderinfo.des = bxmlitem.getElementChildContentsClearNull("des");
             morderinfo.location = bxmlitem.getElementChildContentsClearNull("location");
             morderinfo.phone = bxmlitem.getElementChildContentsClearNull("phone");
             morderinfo.buyername = bxmlitem.getElementChildContentsClearNull("buyername");
             morderinfo.sendcompany = bxmlitem.getElementChildContentsClearNull("sendcompany");
             morderinfo.sendnumber = bxmlitem.getElementChildContentsClearNull("sendnumber");
             morderinfo.paynumber = bxmlitem.getElementChildContentsClearNull("paynumber");
             morderinfo.paycop = bxmlitem.getElementChildContentsInt("paycop");
             morderinfo.priceindex = bxmlitem.getElementChildContentsClearNull("priceindex");
             morderinfo.buyermessage = bxmlitem.getElementChildContentsClearNull("buyermessage");

        }catch(Exception ex)
        {
            IKALog.v(TAG,""+ex.getMessage());
            ex.printStackTrace();
        }
        
        return morderinfo;
    }
    
    /**
     * Reads retuncode and msg straight from the root element. The result is never null, and if
     * parsing fails its fields keep whatever ResultInfo starts with.
     */
    public ResultInfo explainResultInfoData(String data) {
        
        ResultInfo mResultInfo = new ResultInfo();
        
        try{
            
            IKALog.v(TAG,"explainResultInfoData="+data);
            
            BXmlElement rootbxml = BXmlDriver.loadXML(data);
            
            // retuncode is read first, so if it throws, msg is not read. The outer catch differs
            // from this one only in also logging the message.
            try{
            	mResultInfo.retuncode = rootbxml.getElementChildContentsInt("retuncode");
            	mResultInfo.msg = rootbxml.getElementChildContentsClearNull("msg");
            }catch(Exception ex){
            	ex.printStackTrace();
            }
             
          

        }catch(Exception ex)
        {
            IKALog.v(TAG,""+ex.getMessage());
            ex.printStackTrace();
        }
        
        return mResultInfo;
    }
    
    /**
     * Same as explainResultInfoData plus orderid. Because orderid is read last, a failure on
     * retuncode or msg also leaves it unset.
     */
    public ResultInfo explainResultInfoDataMore(String data) {
        
        ResultInfo mResultInfo = new ResultInfo();
        
        try{
            
            IKALog.v(TAG,"explainResultInfoData="+data);
            
            BXmlElement rootbxml = BXmlDriver.loadXML(data);
            
            try{
            	mResultInfo.retuncode = rootbxml.getElementChildContentsInt("retuncode");
            	mResultInfo.msg = rootbxml.getElementChildContentsClearNull("msg");
            	mResultInfo.orderid = rootbxml.getElementChildContentsClearNull("orderid");
            }catch(Exception ex){
            	ex.printStackTrace();
            }
             
          

        }catch(Exception ex)
        {
            IKALog.v(TAG,""+ex.getMessage());
            ex.printStackTrace();
        }
        
        return mResultInfo;
    }
    
    /**
     * Fills the caller's vector in place instead of returning one. It expects data to hold a
     * pricexml element whose children each carry np, op and des.
     */
    public void explainPricexmlData(Vector<GoodsPriceInfo> mList,String data){
    	
    	try{
    		
    		// Cleared before anything can fail, so after an error the caller's list is empty or
    		// holds only entries parsed before the failure, never stale entries from an earlier
    		// call.
    		mList.removeAllElements();
    		
    		IKALog.v(TAG,"explainPricexmlData="+data);
        
    		// the price fragment has no root of its own, so wrap it in one
    		BXmlElement rootbxml = BXmlDriver.loadXML("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>"+"<root>"+data+"</root>");
    		
    		BXmlElement bxml_itemlist = rootbxml.getElement("pricexml");
    		
    		BXmlElement bxmlitem;
        
    		for(int i=0;i<bxml_itemlist.getChildren().size();i++){
                
                    bxmlitem= bxml_itemlist.getChildrenElement(i);
                    
                    GoodsPriceInfo cfi =new GoodsPriceInfo();
                    try{
                    	// id is the child's position under pricexml, not a count of added entries.
                    	// With three children where the second fails, the list holds ids 0 and 2,
                    	// so ids can have gaps and need not match list indexes.
                    	cfi.id  = i;
                    	cfi.pricenew = bxmlitem.getElementChildContentsClearNull("np");
                    	cfi.priceold = bxmlitem.getElementChildContentsClearNull("op");
                    	cfi.intro = bxmlitem.getElementChildContentsClearNull("des");
                    	mList.add(cfi);
                    }catch(Exception ex){
                    	ex.printStackTrace();
                    }
              
            }
          

    	}catch(Exception ex)
        {
            IKALog.v(TAG,""+ex.getMessage());
            ex.printStackTrace();
        }
    	
    }
}
