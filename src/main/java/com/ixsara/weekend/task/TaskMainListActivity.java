/*
 * Sets up the task list screen as a SlidingMenu activity with a main list fragment and a menu that
 * slides in from the right. Back closes the activity using the right_in/right_out transition.
 */
package com.ixsara.weekend.task;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Window;

import com.ixsara.weekend.adapter.MainpageLeftView;
import com.ixsara.weekend.adapter.MainpageMainView;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingFragmentActivity;
import com.prilerex.weekend_entertainmentHDzz.R;

public class TaskMainListActivity extends SlidingFragmentActivity {

	public static MainpageMainView main_view;
	public static MainpageLeftView left_view;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		initLayout();
	}
	
	public void initLayout(){
		Display display = getWindowManager().getDefaultDisplay(); 
        int width = display.getWidth();  
        // The behind offset leaves 40% of the screen width showing when the menu is open. For
        // example, on an 800-pixel width, 320 pixels stay visible.
        int leftOff = (int)(width*0.4f);
        
        setContentView(R.layout.frame_content);
        setBehindContentView(R.layout.frame_menu);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        TaskMainRightView leftFragment = new TaskMainRightView();
        TaskMainListView mainFragment = new TaskMainListView();
        fragmentTransaction.replace(R.id.sliding_leftpage,leftFragment, "menu"); 
        fragmentTransaction.replace(R.id.sliding_mainpage,mainFragment, "mainpage"); 
        // The fragments are swapped into the two sliding containers in one transaction, with the
        // tags "menu" and "mainpage".
        fragmentTransaction.commit();
		
        SlidingMenu sm = getSlidingMenu(); 
		sm.setShadowWidth(30);   
		sm.setShadowDrawable(R.drawable.shadowright); 
        sm.setBehindOffset(leftOff);       
        sm.setFadeDegree(0.35f);
        sm.setMode(SlidingMenu.RIGHT);	
        // The menu opens from the right, and a drag must start at the screen margin to open it.
        sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);   
	}
	
	@Override  
    public boolean onKeyDown(int keyCoder, KeyEvent event) {  
        // Every back press, including repeats from a held key, finishes the activity.
        if (keyCoder == KeyEvent.KEYCODE_BACK) {  
            	exitPage();
            return true;  
        }  
        return super.onKeyDown(keyCoder, event);  
    }  
	
	public void exitPage(){
		finish();
		overridePendingTransition(R.anim.right_in, R.anim.right_out);
	}
}
