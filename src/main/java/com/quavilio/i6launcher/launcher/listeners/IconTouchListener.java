/*
 * Turns a press that is held for 200 ms and then moved into a drag of the icon. While a folder is
 * held open, a touch closes that folder instead. The timer sets longPressed when it finishes and
 * ACTION_DOWN clears it, so each listener tracks one gesture at a time.
 */
package com.quavilio.i6launcher.launcher.listeners;

import android.os.CountDownTimer;
import android.view.MotionEvent;
import android.view.View;

import com.quavilio.i6launcher.MyApplication;
import com.quavilio.i6launcher.launcher.IconLayout;
import com.quavilio.i6launcher.launcher.IconPage;

public final class IconTouchListener implements View.OnTouchListener {
		    
		    boolean longPressed;
		    
		    private CountDownTimer holdTimer = new CountDownTimer(200, 10) {
		    	public void onTick(long remaining){
		    		
		    	}
		    	public void onFinish(){
		    		longPressed = true;
		    	}
		    };
		    
	    	@Override
	    	public boolean onTouch(final View view, MotionEvent motion) {
		    	
		        return handleTouch(view, motion);
		        
		    }
	    	
	    	public boolean handleTouch(View view, MotionEvent motion){
		    	boolean consume = true;
		    	
		    	IconLayout icon = (IconLayout) view;
		    	IconPage page = icon.getIconFragment();

		    	// With a folder held open, touching an icon on an out-of-focus page, or any folder
		    	// icon, only closes the folder and consumes the event.
		    	if(!page.isInFocus() && MyApplication.getInstance().launcher.keepOpen)
		    		MyApplication.getInstance().launcher.openFolderIcon.getIconFragment().closeFolder(false);
		    	else if (icon.isFolder() && MyApplication.getInstance().launcher.keepOpen)
		    		page.closeFolder(false);
		    	else{
		    		
		    	
			        if(motion.getAction() == MotionEvent.ACTION_DOWN) {
			        	longPressed = false;
			        	holdTimer.start();
			        	// Returning false for the down event lets the view's own click and
			        	// long-click handling still start.
			        	return false;
			        } 
			        else if (motion.getAction() == MotionEvent.ACTION_MOVE) {
			        	// Moves before the 200 ms have elapsed are consumed. After that, each move
			        	// calls beginDrag and is passed on.
			        	if(longPressed){
			        		page.beginDrag(icon);
			        		consume = false;
			        	}

			        } else {
			        	if(motion.getAction() == MotionEvent.ACTION_UP)
			        		holdTimer.cancel();
			        	consume = false;
			        }
		    	}
			        
			        return consume;
			    }
	    	
	    }
