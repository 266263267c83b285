package com.quavilio.i6launcher.launcher.listeners;

import android.os.Handler;
import android.view.DragEvent;
import android.view.View;

import com.quavilio.i6launcher.MyApplication;
import com.quavilio.i6launcher.launcher.AppGridFragment;

/**
 * Set on the left and right spacer views. Hovering 600 ms scrolls one page; leaving or dropping
 * sooner cancels it.
 */
public class AutoScrollDragListener implements View.OnDragListener {

	private AppGridFragment target;
	
	final Handler scrollHandler = new Handler();
	
	public void setTarget(AppGridFragment target){
		this.target = target;
	}
	
	@Override
	public boolean onDrag(View v, DragEvent event) {
		
		// setTarget must have been called before any drag reaches this listener.
		Runnable scrollLeft = new Runnable(){
			@Override
			public void run(){
				// Normally scrolls the launcher pages. With a folder held open or in folder mode,
				// it scrolls openFolderLayout's pages instead.
				if(!MyApplication.getInstance().launcher.keepOpen && !target.folderMode)
					MyApplication.getInstance().launcher.scrollToPage(-1);
				else{
					if(MyApplication.getInstance().launcher.openFolderLayout != null)
						MyApplication.getInstance().launcher.openFolderLayout.scrollPages(-1);
				}
			}
		};
		
		Runnable scrollRight = new Runnable(){
			@Override
			public void run(){
				if(!MyApplication.getInstance().launcher.keepOpen && !target.folderMode)
					MyApplication.getInstance().launcher.scrollToPage(1);
				else{
					if(MyApplication.getInstance().launcher.openFolderLayout != null)
						MyApplication.getInstance().launcher.openFolderLayout.scrollPages(1);
				}
			}
		};
		
	switch(event.getAction()) {
	    case DragEvent.ACTION_DRAG_ENTERED:
	    	// Any view other than leftSpacer scrolls right.
	    	if(v.equals(target.leftSpacer))
	    		scrollHandler.postDelayed(scrollLeft, 600);
	    	else
	    		scrollHandler.postDelayed(scrollRight, 600);
	    	
	        break;
	    case DragEvent.ACTION_DRAG_EXITED:
	    case DragEvent.ACTION_DROP:
	    case DragEvent.ACTION_DRAG_ENDED:
	    	// Clears every pending callback on this handler, so each entry scrolls at most once and
	    	// nothing scrolls once the icon is let go.
	    	scrollHandler.removeCallbacksAndMessages(null);
	    	break;
	    default:
	    	break;
		}
			
		return true;
	}

}
