/*
 * Builds the Android input views for a list of task questions, each a ChashiInfo whose typexml
 * configures it, then checks the answers and joins them into one XML request. Each get…View method
 * inflates a layout and fills it from typexml. checkAllChashi later walks the questions and their
 * views in the same order, dispatching on cinfo.type to a check method that reads the widgets back
 * and, on success, writes a result fragment into cinfo.resultxml. getChildListResult then joins
 * those fragments. Scanner, camera and gallery screens are started with startActivityForResult, so
 * their results return to the host activity under the request codes below.
 */
package com.ixsara.weekend.task.datamanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ixsara.util.IKALog;
import com.ixsara.util.bxml.BXmlDriver;
import com.ixsara.util.bxml.BXmlElement;
import com.ixsara.weekend.datamanager.Def;
import com.ixsara.weekend.datamanager.IKALocationController;
import com.ixsara.weekend.task.datamodel.ChashiInfo;
import com.prilerex.weekend_entertainmentHDzz.R;
import com.zxing.activity.CaptureActivity;

import java.io.File;
import java.util.List;
import java.util.Vector;

public class ChashiViewManager {
	public static final String TAG= "TaskDataManager"; 
	
	/**
	 * The host activity; it is used to inflate layouts, show toasts and dialogs, and start
	 * activities for a result.
	 */
	Activity context;
	public ChashiViewManager(Activity mcontext)
	{
		context= mcontext;
	}
	
	/**
	 * The host activity's onActivityResult must match these codes to tell scanner, camera and
	 * gallery results apart.
	 */
	public static final int REQUESTCODE_SCANNER = 501;
	public static final int REQUESTCODE_IMG_CAMERA = 502;// 定义识别码
	public static final int REQUESTCODE_IMG_PICKER = 503;// 定义识别码
	
	/**
	 * Adds one RadioButton per child of the typeattr element, labelled with that child's aser
	 * text; the RadioGroup lets only one be checked. If parsing fails, the exception is printed
	 * and the layout is returned with the group empty or partly filled.
	 */
	public View getSingleSelectedView(ChashiInfo cinfo)
	{
		View itemview = context.getLayoutInflater().inflate(R.layout.chashi_singleselect,null);
		
		try{
			
			RadioGroup singleselect_radioGroup= (RadioGroup) itemview.findViewById(R.id.singleselect_radioGroup);
			// Clearing first makes each child's position equal its position in typeattr, and
			// checkSingleSelect reports that position as the answer.
			singleselect_radioGroup.removeAllViews();
			
			BXmlElement bxml_itemlist = BXmlDriver.loadXML(cinfo.typexml).getElement("typeattr");
			for ( int i=0; i< bxml_itemlist.getChildren().size(); i++)
			{
				String aser = bxml_itemlist.getChildrenElement(i).getElementChildContentsClearNull("aser");

				RadioButton rbutton = (RadioButton) context.getLayoutInflater().inflate(R.layout.chashi_singleselect_radiobutton,null);
				rbutton.setText(""+aser);
				singleselect_radioGroup.addView(rbutton);
			}
			
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		
		return itemview;
		
	}

	
	/**
	 * Unlike the single-select view, children with no aser element are skipped, so checkbox
	 * indices count only labelled items. For example, with typeattr children A, (no aser), C, C
	 * becomes checkbox 1 and is reported as 1.
	 */
	public View getMltSelectedView(ChashiInfo cinfo)
	{
		View itemview = context.getLayoutInflater().inflate(R.layout.chashi_mltselect,null);
		
		try{
			
			LinearLayout mltselect_group= (LinearLayout) itemview.findViewById(R.id.mltselect_group);
			mltselect_group.removeAllViews();

			BXmlElement bxml_itemlist = BXmlDriver.loadXML(cinfo.typexml).getElement("typeattr");
			for ( int i=0; i< bxml_itemlist.getChildren().size(); i++)
			{
				BXmlElement bxmlitem= bxml_itemlist.getChildrenElement(i);
				if (bxmlitem.getElement("aser") != null) {
					String aser = bxmlitem.getElementChildContentsClearNull("aser");
					CheckBox rbutton = (CheckBox) context.getLayoutInflater().inflate(R.layout.chashi_mltselect_checkbox,null);
					rbutton.setText(""+aser);
					mltselect_group.addView(rbutton);
				}
			}
			
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		
		return itemview;
		
	}
	
	/**
	 * Reads the same islimit and limitcount values that checkInputEditText enforces, so the hint
	 * shows the minimum length that will be required.
	 */
	public View getInputEditTextView(ChashiInfo cinfo)
	{
		View itemview = context.getLayoutInflater().inflate(R.layout.chashi_inputeditview,null);
		
		try{
			
			EditText inputedittext= (EditText) itemview.findViewById(R.id.inputedittext);
			
			BXmlElement rootbxml= BXmlDriver.loadXML(cinfo.typexml);
			int islimit=rootbxml.getElementChildContentsInt("islimit");
			int limitcount= rootbxml.getElementChildContentsInt("limitcount");
			
			if (islimit==1) {
				inputedittext.setHint("请输入回答,不少于" + limitcount + "字");
			} else
				inputedittext.setHint("请输入回答");
			
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		
		return itemview;
		
	}
	
	//扫描

	View.OnClickListener ocl_scan = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent openCameraIntent = new Intent(context, CaptureActivity.class);
			
			context.startActivityForResult(openCameraIntent, REQUESTCODE_SCANNER);
		}
	};

	


	/**
	 * Only wires the scan button; checkScanner later reads whatever text is in this layout's
	 * scanner_result view.
	 */
	public View getScannerView(ChashiInfo cinfo)
	{
		View itemview = context.getLayoutInflater().inflate(R.layout.chashi_scannerpage,null);
		
		try{
			
			Button button_scan= (Button) itemview.findViewById(R.id.button_scan);
			button_scan.setOnClickListener(ocl_scan);
			
			
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		
		return itemview;
		
	}
	
	
	/**
	 * The listener is created per view so it can capture mLocationController. The toast is shown
	 * even when the controller is null, and then no location is started. checkLocation reads the
	 * position from the location_result view.
	 */
	public View geLocationView(ChashiInfo cinfo, IKALocationController mLocationController)
	{
		View itemview = context.getLayoutInflater().inflate(R.layout.chashi_locationpage,null);
		
		try{
			
			Button button_scan= (Button) itemview.findViewById(R.id.button_scan);
			
			View.OnClickListener ocl_location = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					Toast.makeText(context, "定位中....请稍候", Toast.LENGTH_SHORT).show();
					
					if (mLocationController != null) {

						mLocationController.startLocation(v.getContext());
						
					}
					
					
				}
			};
			
			button_scan.setOnClickListener(ocl_location);
			
			
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		
		return itemview;
		
	}
	
	View.OnClickListener ocl_picimage = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

           // The tap's slot index is kept in a field shared by all picture views of this manager,
           // so the latest tap decides which slot the later image result belongs to.
           selectedPicIndex= (String) v.getTag();
           showMenuDialog();

		}
	};
	
	public String selectedPicIndex= "0";
	/**
	 * Creates piccount tappable 200×200 pixel ImageViews, each tagged with its index as a String,
	 * so ocl_picimage's cast works. checkPicUpload reads a separate tag key, KEY_IMGUPLOADNAME,
	 * from these views.
	 */
	public View getPicUploadView(ChashiInfo cinfo)
	{
		View itemview = context.getLayoutInflater().inflate(R.layout.chashi_imgspicker,null);

		try {

			LinearLayout mltselect_group = (LinearLayout) itemview
					.findViewById(R.id.mltselect_group);
			mltselect_group.removeAllViews();

			BXmlElement rootbxml = BXmlDriver.loadXML(cinfo.typexml);
			
			
			// These sizes are raw pixels, not density-independent units.
			LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(200, 200);
			lllp.bottomMargin= 30; 
		    lllp.gravity= Gravity.CENTER_HORIZONTAL| Gravity.CENTER_VERTICAL;

			int piccount = rootbxml.getElementChildContentsInt("piccount");
			
			for (int i = 0; i < piccount; i++) {
				ImageView rbutton = (ImageView) context.getLayoutInflater()
						.inflate(R.layout.chashi_imageview, null);
							
				rbutton.setTag(""+i);
				rbutton.setOnClickListener(ocl_picimage);
				
				mltselect_group.addView(rbutton,lllp);
			}


		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return itemview;

	}
	
	//获得Dialog 按钮的onClickListener  
    DialogInterface.OnClickListener docl = new DialogInterface.OnClickListener() {  
            @Override  
            public void onClick(DialogInterface dialog, int which) {  
                    switch (which) {  
                    case 0:  
                    	//拍照上传
                    	Intent intent = new Intent(  
								MediaStore.ACTION_IMAGE_CAPTURE);  

						// The timestamp gives each capture its own file name. The File is kept in
						// the static TaskDef.tmpbitmapFile so the camera result handler can find
						// it, and EXTRA_OUTPUT tells the camera app to write the image there.
						String pathname="uploadpic_"+System.currentTimeMillis()+".jpg";
						TaskDef.tmpbitmapFile= new File(Def.getTaskDir(), pathname);
						
						Uri uri= Uri.fromFile(TaskDef.tmpbitmapFile);
						
						intent.putExtra(MediaStore.EXTRA_OUTPUT,uri);
						
						context.startActivityForResult(intent,REQUESTCODE_IMG_CAMERA);
						
						break;  
                    case 1:
                    	//从图库中提取
                    	// 选择图片 
                		Intent intent2 = new Intent(Intent.ACTION_PICK,  
                						MediaStore.Images.Media.EXTERNAL_CONTENT_URI); 
                		
                		// The chosen image comes back to the host activity as a content URI under
                		// REQUESTCODE_IMG_PICKER.
                		context.startActivityForResult(intent2,REQUESTCODE_IMG_PICKER);  
                                           
                		break;
                   
                    default:  
                            break;  
                    }  
            }  
    };  
	

    /**
     * The order of the menu items must match the case numbers in docl. A cancelled dialog starts
     * nothing.
     */
    public void showMenuDialog()
    {
        try{
        	
        	AlertDialog.Builder builder = new AlertDialog.Builder(context);  
        	builder.setTitle("上传图片");  
        	builder.setCancelable(true);  
        	String[] menustr = new String[] { "拍照上传","从图库上传"};  
        	builder.setItems(menustr, docl);  
        	AlertDialog ad = builder.create();  

        	ad.show();  
          
        }
        catch (Exception ex)
        {
        	ex.printStackTrace();
        }
    }
	
	
	/**
	 * viewlist.get(i) must be the view built for chashillist.get(i). An empty list passes. A type
	 * with no case keeps isPass true, because any earlier failure would already have broken out.
	 * Any exception, for example a viewlist shorter than the question list, gives false and an
	 * error toast.
	 */
	public boolean checkAllChashi(Vector<ChashiInfo> chashillist, List<View> viewlist)
	{
		boolean isPass= true;
		try{
		
			for (int i = 0; i < chashillist.size(); i++) {
				
				ChashiInfo cinfo = chashillist.get(i);
				View vview = viewlist.get(i);
	
				switch (cinfo.type) {
				case 0:
					// 单选
					isPass= checkSingleSelect(cinfo, vview, i);
					break;
				case 1:
					// 多选
					isPass= checkMltSelect(cinfo, vview, i);
					break;
				case 2:
					// 填写
					isPass= checkInputEditText(cinfo, vview, i);
					break;
				case 3:
					// 扫描
					isPass= checkScanner(cinfo, vview, i);
					break;
				case 4:
					// 定位
					isPass= checkLocation(cinfo, vview, i);
					break;
				case 5:
					// 上传图片
					isPass= checkPicUpload(cinfo, vview, i);
					break;
				default:
					break;
	
				}
	
				// Stopping at the first failure means only that question's toast is shown, and
				// later questions keep their old resultxml.
				if (!isPass) {
					break;
				}
			}
		}
		catch (Exception ex)
		{
			isPass=false;
			Toast.makeText(context, "未知错误:"+ex.getMessage(), Toast.LENGTH_SHORT).show();
			ex.printStackTrace();
		}
		
		return isPass;
	}
	
	
	/**
	 * Takes the first checked button and stores its position, for example
	 * <chashi><id>7</id><result>2</result></chashi> for the third option. If the view lacks the
	 * group, the exception is printed and false is returned with no toast.
	 */
	private boolean checkSingleSelect(ChashiInfo cinfo, View vview, int index)
	{
		try{
		
		RadioGroup singleselect_radioGroup = (RadioGroup) vview
		.findViewById(R.id.singleselect_radioGroup);
			
		int selectedIndex=-1;
		RadioButton rbutton;
		for (int i=0; i< singleselect_radioGroup.getChildCount(); i++)
		{
		   rbutton= (RadioButton) singleselect_radioGroup.getChildAt(i);
		   if (rbutton.isChecked())
		   {
			   selectedIndex=i;
			   cinfo.resultxml= "<chashi><id>"+cinfo.id+"</id><result>"+selectedIndex+"</result></chashi>";
			   return true;
		   }
		}
		
		
		if (selectedIndex==-1) {
			Toast.makeText(context, "您第" + (index+1) + "题:单选题尚未选中任何一个选项", Toast.LENGTH_SHORT).show();
		  return false;
		 }
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		
		return false;
		
	}
	
	/**
	 * Passes when between 1 and limitselect boxes are checked, and stores their indices joined by
	 * commas. For example, boxes 0 and 2 checked with a limit of 2 give result 0,2. If limitselect
	 * reads as 0, no selection can pass.
	 */
	private boolean checkMltSelect(ChashiInfo cinfo, View vview, int index)
	{
		try{
			
			BXmlElement rootbxml= BXmlDriver.loadXML(cinfo.typexml);
			int limitselectcount=rootbxml.getElementChildContentsInt("limitselect");
			
			LinearLayout mltselect_group = (LinearLayout) vview.findViewById(R.id.mltselect_group);
			
			CheckBox rbutton;
			int selectedCount=0;
			String info="";
			for (int i = 0; i < mltselect_group.getChildCount(); i++) {
				rbutton = (CheckBox) mltselect_group.getChildAt(i);
				if (rbutton.isChecked()) {
					selectedCount++;
					
					if (info.length()==0)
						info= ""+i;
					else
						info+= ","+i;
					
				}
			}
			
			// More than the limit gives the over-limit toast; zero gives the none-selected toast.
			if (selectedCount>0 && selectedCount<=limitselectcount) {
				cinfo.resultxml= "<chashi><id>"+cinfo.id+"</id><result>"+info+"</result></chashi>";
				return true;

			} else	if (selectedCount==0) {
				Toast.makeText(context, "第" + (index+1) + "题:多选题尚未选中任何一个选项", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(context,"第" + (index+1) + "题:多选题选中超过指定的个数", Toast.LENGTH_SHORT).show();
			}
			
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		
		return false;
		
	}
	
	/**
	 * Length is measured after trim. If islimit is 0, any non-empty text passes; any other islimit
	 * value requires at least limitcount characters. For example, with limitcount 10, "  hello  "
	 * trims to 5 characters and fails.
	 */
	private boolean checkInputEditText(ChashiInfo cinfo, View vview, int index)
	{
		try{
			
			BXmlElement rootbxml= BXmlDriver.loadXML(cinfo.typexml);
			
			int islimit= rootbxml.getElementChildContentsInt("islimit");
			int	limitcount= rootbxml.getElementChildContentsInt("limitcount");
			
			EditText inputedittext= (EditText) vview.findViewById(R.id.inputedittext);
			String info=inputedittext.getText().toString().trim();
			
			if (islimit==0) {
				if (info.length() > 0) {
					cinfo.resultxml = "<chashi><id>" + cinfo.id
							+ "</id><result>" + escapeXml(info) + "</result></chashi>";
					return true;
				} else
					Toast.makeText(context, "第" + (index+1) + "题:填写题尚未填写任何内容", Toast.LENGTH_SHORT).show();
			}	
			else
			{
				if (info.length() >= limitcount) {
					cinfo.resultxml = "<chashi><id>" + cinfo.id
							+ "</id><result>" + escapeXml(info) + "</result></chashi>";
					return true;
				} else
					Toast.makeText(context, "第" + (index+1) + "题:填写题尚未达到填写最低字数限制", Toast.LENGTH_SHORT).show();
			}
			
			
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		
		return false;
	}
	
	
	/**
	 * Replaces the five XML special characters with entities so typed or scanned text cannot
	 * change the markup of resultxml; for example, a<b becomes a&lt;b. A null argument would
	 * throw.
	 */
	private static String escapeXml(String s)
	{
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&apos;"); break;
			default: sb.append(c); break;
			}
		}
		return sb.toString();
	}
	
	/**
	 * If islimit is 0, any non-empty scanned text other than the literal 00000000 passes.
	 * Otherwise the text must equal the configured code exactly, with case counted.
	 */
	private boolean checkScanner(ChashiInfo cinfo, View vview, int index)
	{
		try{
			
			BXmlElement rootbxml = BXmlDriver.loadXML(cinfo.typexml);
			int islimit = rootbxml.getElementChildContentsInt("islimit");
			String code = rootbxml
					.getElementChildContentsClearNull("code");
							
			TextView scanner_result= (TextView) vview.findViewById(R.id.scanner_result);
			
			String info=scanner_result.getText().toString().trim();
			
			IKALog.v(TAG, "checkScanner_info:"+info+"=code:"+code+"=");
			
			if (islimit==0) {
				if (info.length() > 0 && !info.equals("00000000")) {
					cinfo.resultxml = "<chashi><id>" + cinfo.id
							+ "</id><result>" + escapeXml(info) + "</result></chashi>";
					return true;
				} else
					Toast.makeText(context, "第" + (index+1) + "题:尚未扫码到任何内容", Toast.LENGTH_SHORT).show();
			}	
			else
			{
				if (info.length() >0 && info.equals(code) ) {
					cinfo.resultxml = "<chashi><id>" + cinfo.id
							+ "</id><result>" + escapeXml(info) + "</result></chashi>";
					return true;
				} else
					Toast.makeText(context, "第" + (index+1) + "题:您的结果不是目标结果,请扫描指定码", Toast.LENGTH_SHORT).show();
			}
							
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		
		return false;
		
	}
	
	
	/**
	 * If islimit is 0, any non-empty text other than the literal 000,000 passes. Otherwise the
	 * position parsed from the text must lie in the configured box. Unlike the other results, the
	 * location text is stored without escaping.
	 */
	private boolean checkLocation(ChashiInfo cinfo, View vview, int index)
	{
		try{
			
			BXmlElement rootbxml = BXmlDriver.loadXML(cinfo.typexml);
			int islimit = rootbxml.getElementChildContentsInt("islimit");
			
			double lon=-100;
			double lat=-100;
			double size=0;
			try
			{
						    
			    String lonstr = rootbxml.getElementChildContentsClearNull("lon");
			    String latstr = rootbxml.getElementChildContentsClearNull("lat");
			    String sizestr = rootbxml.getElementChildContentsClearNull("size");
			   
			    // Parsing stops at the first failure, so later values keep their defaults; for
			    // example, a bad lat string leaves lat at -100 and size at 0. Float.parseFloat
			    // also rounds each value to float precision before it is widened to double.
			    lon= Float.parseFloat(lonstr);
				lat= Float.parseFloat(latstr);
				size=Float.parseFloat(sizestr);
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
			
			
			TextView location_result= (TextView) vview.findViewById(R.id.location_result);
			
			String info=location_result.getText().toString().trim();

			double mylon=0;
			double mylat=0;
			try{
				
				// The text is expected as lon,lat. If there is no comma, reading index 1 throws,
				// so mylat stays 0 while mylon may already be set.
				String [] locationstr= info.split(",");
				
				mylon=Float.parseFloat(locationstr[0]);
			    mylat=Float.parseFloat(locationstr[1]);
				
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
			
			
			if (islimit==0) {
				if (info.length() > 0 && !info.equals("000,000")) {
					cinfo.resultxml = "<chashi><id>" + cinfo.id
							+ "</id><result>" + info + "</result></chashi>";
					return true;
				} else
					Toast.makeText(context, "第" + (index+1) + "题:尚未定位到位置", Toast.LENGTH_SHORT).show();
			}	
			else
			{
				if ( isInLocationRange(mylon, mylat, lon, lat, size)) {
					cinfo.resultxml = "<chashi><id>" + cinfo.id
							+ "</id><result>" + info + "</result></chashi>";
					return true;
				} else
					Toast.makeText(context, "第" + (index+1) + "题:您的扫描结果不在目标范围内,请到指定位置重新定位", Toast.LENGTH_SHORT).show();
			}
							
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		
		return false;
		
	}
	
	/**
	 * Tests a square box, not a circle: each coordinate may differ from the target by at most
	 * size, with both edges included. For example, a target of 116.40,39.90 with size 0.01 accepts
	 * longitudes from 116.39 to 116.41 and latitudes from 39.89 to 39.91.
	 */
	private boolean isInLocationRange(double myX, double myY, double posX, double posY, double size)
	{
		if (  myX>=(posX-size) && myX<=(posX+size) && myY>=(posY-size) && myY<=(posY+size)) {
			return true;
		}
		else
		   return false;
	}
	
	/**
	 * Every ImageView must carry a String tag under KEY_IMGUPLOADNAME longer than five characters.
	 * The URLs are joined with commas and not escaped. With zero images the result is empty and
	 * the check passes. A tag of another type throws, which returns false with no toast.
	 */
	private boolean checkPicUpload(ChashiInfo cinfo, View vview, int index)
	{
		try{
			
			LinearLayout mltselect_group = (LinearLayout) vview.findViewById(R.id.mltselect_group);
			
			ImageView rbutton;
			String picurls="";
			for (int i = 0; i < mltselect_group.getChildCount(); i++) {
				rbutton = (ImageView) mltselect_group.getChildAt(i);
				
				String picneturl= (String) rbutton.getTag(R.id.KEY_IMGUPLOADNAME);
				
				if (picneturl==null || picneturl.length()<=5)
				{
					Toast.makeText(context, "第" + (index+1) + "题:您尚未上传所需的全部图片", Toast.LENGTH_SHORT).show();
					return false;
				}
				
				if (picurls.length()==0)
					picurls= picneturl;
				else
					picurls+= ","+picneturl;
					
			}
			
			cinfo.resultxml = "<chashi><id>" + cinfo.id
					+ "</id><result>" + picurls + "</result></chashi>";
			
			
			return true;				
			
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		
		return false;
		
	}
	
	/**
	 * Call this only after checkAllChashi returns true, since resultxml is written only by passing
	 * checks. A null resultxml would be appended as the text null. If an exception occurs, the
	 * partly built string is returned.
	 */
	public String getChashiListResult(Vector<ChashiInfo> chashillist)
	{
		String str="";
		try {
			
			str="<root><req>";
			
			for (int i = 0; i < chashillist.size(); i++) 
			{
				ChashiInfo cinfo = chashillist.get(i);
				  str+= cinfo.resultxml;
			
			}

			str+="</req></root>";
			
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		
		return str;
		
	}
	
	
	
	

}
