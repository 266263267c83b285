/*
 * Per-icon drag listener that reorders icons while the dragged icon hovers another icon, and
 * builds or fills folders on drop. Each target icon is split into a narrow strip at each side,
 * where hovering moves the dragged icon before or after it, and a centre area, where hovering
 * highlights the icon as a folder target. The blocked flag stops repeated reorders over the same
 * icon until the pointer exits or re-enters it. The highlighted flag tells onDrop whether to merge
 * into a folder.
 */
package com.quavilio.i6launcher.launcher.listeners;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavilio.i6launcher.MyApplication;
import com.quavilio.i6launcher.R;
import com.quavilio.i6launcher.data.AppInfo;
import com.quavilio.i6launcher.launcher.AppGridFragment;
import com.quavilio.i6launcher.launcher.FolderLayout;
import com.quavilio.i6launcher.launcher.Home;
import com.quavilio.i6launcher.launcher.IconLayout;
import com.quavilio.i6launcher.launcher.IconPage;

import java.util.ArrayList;

public class IconDragListener implements View.OnDragListener {

	private boolean blocked = false;
	private boolean highlighted = false;
	
	public boolean onDrag(View v, DragEvent event) {
		
		boolean consumed = true;
		
		// While dragDisabled is set, every event is consumed and ignored.
		if(MyApplication.getInstance().dragDisabled)
			return true;
		
		IconPage page = ((IconLayout) v).getIconFragment();
	
		if (!page.isActive()) {
			return false;
		}
		
		switch(event.getAction())
		{
			case DragEvent.ACTION_DRAG_STARTED:
				onDragStarted(v, event);
				break;
			case DragEvent.ACTION_DRAG_ENTERED:
				onDragEntered(v, event);
		        break;
		    case DragEvent.ACTION_DRAG_EXITED:
		    	onDragExited(v, event);
		        break;
		    case DragEvent.ACTION_DRAG_LOCATION:
		        onDragLocation(v, event);
		        break;
		    case DragEvent.ACTION_DRAG_ENDED:
		    	onDragEnded(v, event);
		        break;
		    case DragEvent.ACTION_DROP:
		    	onDrop(v, event);
		        break;
		    default:
		        break;
		}
		
		return consumed;
	}

	private void onDragEntered(View v, DragEvent event){
		// Entering any icon also clears the page handler's dragging flag, so a later move past the
		// last icon can run again.
		blocked = false;
		IconDragHandler.dragging = false;
	}

	private void onDragEnded(View v, DragEvent event) {

		IconLayout icon = MyApplication.getInstance().launcher.getDraggedIcon();
		
		// The inner wrapper was hidden when the drag began, so it is shown again whenever this end
		// event arrives.
		icon.getInnerWrapper().setVisibility(View.VISIBLE);
		
		if(icon.getIconFragment() != null){
			// Icons inside a folder page that isn't active skip the animation and delete-button
			// placement.
			if(!icon.getIconFragment().isFolderPage() || icon.getIconFragment().isActive()){
				icon.animateWrapper();
				icon.positionDeleteButton();
			}
		}
		
		v.setBackgroundDrawable(null);
		
		final IconPage page = icon.getIconFragment();
		
		if(page == null)
			return;
		
		// move icons beyond the 16th slot on to the following pages
		if(page.getApplications().size() > 16){
			// The 100 ms delay lets the drop settle first. Each step moves the icon at slot 16 to
			// the front of the next page, then repeats on that page while it still overflows.
			// A missing next page is added.
			Handler handler = new Handler();
			
			handler.postDelayed(new Runnable() {
				
				// index and gridPage start at the page the icon ended on and advance each time an
				// icon is pushed to the next page.
				MyApplication application = MyApplication.getInstance();
				int index = page.getFragmentIndex();
				AppGridFragment gridPage = (AppGridFragment) page; 
				
				@Override
				public void run() {
					
					while(gridPage.icons.size() > 16){
						IconLayout ic = gridPage.icons.get(16);
						ic.setOnDragListener(null);
						gridPage.removeIcon(ic, true, true);
						index++;
						
						AppGridFragment pg = application.pagerAdapter.getPage(index);
						pg.addIcon(ic, 0, true, true);
						gridPage = pg;
						
						pg.refreshIconStates();
					}
				}
			}, 100);
		}
	}

	private void onDragStarted(View v, DragEvent event) {

		IconLayout icon = MyApplication.getInstance().launcher.getDraggedIcon();
		
		// Only the dragged icon's own listener hides it; its animation is cleared first so none is
		// left running on the hidden wrapper.
		if(v == icon){
			icon.getInnerWrapper().clearAnimation();
			icon.getInnerWrapper().setVisibility(View.INVISIBLE);
		}
		
	}
	
	private void onDragLocation(View v, DragEvent event){
		IconLayout icon = MyApplication.getInstance().launcher.getDraggedIcon();
		IconLayout dest = (IconLayout) v;
		
		// Hovering an icon on an out-of-focus page closes the open folder first, even when the
		// checks below then return.
		if(!dest.getIconFragment().isInFocus()){
			MyApplication.getInstance().launcher.openFolderIcon.getIconFragment().closeFolder(false);
			icon.findViewById(R.id.label).setVisibility(View.VISIBLE);
		}
		
		if(blocked || v == icon || icon == null)
			return;
		
		IconPage page = dest.getIconFragment();
		
		if(icon.isFolder() && !page.allowsFolders())
			return;
		
		// When dragging out of an open folder over another page, the folder closes only once the
		// pointer is below the top of the dragged icon's label band; no reorder happens on this
		// event either way.
		if(icon.getIconFragment().isFolderPage() && icon.getIconFragment().isActive() && icon.getIconFragment() != (dest.getIconFragment())){
			if(event.getY() > icon.height - icon.findViewById(R.id.label).getMeasuredHeight()){
				
				//close the open folder
				dest.getIconFragment().closeFolder(false);
				icon.findViewById(R.id.label).setVisibility(View.VISIBLE);

			}	
			
			return;
		}
		
		// Reordering is allowed onto a locked page, or from an unlocked source page.
		if(page.isLocked() || !icon.getIconFragment().isLocked()){

			int targetPos = page.getIconPosition(dest);
			int iconPos = page.getIconPosition(icon);
			int sourcePos = icon.getIconFragment().getIconPosition(icon);
			
			// targetPos is -1 when dest isn't in the page's list, and then nothing happens.
			if(targetPos != -1)
			{					
				if(iconPos == -1)
					iconPos = 20;
				// sourcePos is raised to at least 1, so the decrement after a cross-page removal
				// never goes below 0.
				if(sourcePos < 1)
					sourcePos = 1;
				
				int size = page.getColumnCount();
				
				// The side strips are icon.width / columns wide: a 270-px icon on a 4-column page
				// gives 67-px strips at each edge, and the rest of the icon is the folder area.
				if(!blocked && (event.getX() <= icon.width / size || event.getX() >= v.getWidth() - icon.width / size))
				{
					
					if(event.getX() >= v.getWidth() - ((page.getFragmentWidth() / size) - Home.getScreenConfig().getIconSize()) * 2 && targetPos + 1 == iconPos){
						//dragged icon already sits right after this one, so leave it
						blocked = false;
					}
					else{				
						// The left strip of a later icon steps the target back one, and the right
						// strip of an earlier icon steps it forward, because removing the dragged
						// icon first shifts the indexes after it.
						if(event.getX() <= icon.width / size && iconPos < targetPos){
							targetPos--;
							
							if(targetPos < 0)
								targetPos = 0;
						}
							
						if(iconPos > targetPos && event.getX() >= v.getWidth() - icon.width / size)
							targetPos++;
						
						IconPage dragPage = icon.getIconFragment();
						
						if(page != dragPage){
							
							dragPage.removeIcon(icon, false, true);
							sourcePos--;
							dragPage.shiftIcons(dragPage.getApplications().size(), sourcePos);
							// The icon joins this page: its page index changes, iconPos becomes
							// the end of this page for the shift below, and a fresh listener
							// replaces the old flag state.
							icon.info.pageIndex = page.getFragmentIndex();
							iconPos = page.getApplications().size();
							
							icon.setOnDragListener(new IconDragListener());
							
							
							if(dragPage.isFolderPage()){
								MyApplication.getInstance().launcher.openFolderLayout.refresh();
							}
						}
						else
							dragPage.removeIcon(icon, false, false);
						
						// Clamps the index to the page's list, so a target of 5 on a 5-item list
						// becomes 4.
						if(targetPos >= page.getApplications().size())
							targetPos = page.getApplications().size() - 1;
						
						if(page != dragPage){
							page.addIcon(icon, targetPos, false, true);
							
							 	if (icon.isFolder()) {
				                    FolderLayout folder = (FolderLayout) icon.iconContainer.getChildAt(0);
				                    folder.expanded = true;
				                }
						}
						else
							page.addIcon(icon, targetPos, false, false);
									
						page.shiftIcons(targetPos, iconPos);
						
						// While set, every location event on this icon returns early until the
						// pointer exits or re-enters it.
						blocked = true;
					}
				}
				else{
					blocked = false;
					if(!page.isFolderPage() && !icon.isFolder())
					{
						if(dest.isFolder()){
		                   	FolderLayout folder = (FolderLayout) ((ViewGroup) dest.findViewById(R.id.icon_container)).getChildAt(0);
		                   	
		                   	IconPage innerPage = folder.adapter.fragments.get(folder.adapter.fragments.size() - 1);
		                   	// A folder whose last inner page already holds 9 icons is not
		                   	// highlighted, so dropping there merges nothing.
		                   	if(innerPage.getApplications().size() >= 9){	
		                   		highlighted = false;
		                   		return;
		                   	}
	                   }
						
						highlighted = true;
						Drawable drawable = page.getResources().getDrawable(R.drawable.shape_droptarget);
						// The drop-target shape is drawn at alpha 20 of 255, as a faint highlight.
						drawable.setAlpha(20);
						v.setBackgroundDrawable(drawable);
					}
				}
			}
		}
	}
	
	private void onDragExited(View v, DragEvent event) {

		v.setBackgroundDrawable(null);
		
		blocked = false;
		highlighted = false;
		
	}

	private Boolean onDrop(View v, DragEvent event) {
		
		v.setBackgroundDrawable(null);
		
		IconLayout icon = MyApplication.getInstance().launcher.getDraggedIcon();
		
		if(v == icon){
			return true;
		}
		
		IconLayout target = (IconLayout) v;
		
		
		if(highlighted)
		{
			if(target.info.type == AppInfo.TYPE_FOLDER)
			{
				// Folders never go inside folders, so a folder dropped on a folder is ignored.
				if(icon.info.type == AppInfo.TYPE_FOLDER){
					return true;
				}
				
				// Both positions are read before removal: the target page's last index and the
				// dragged icon's slot. shiftedPos is clamped to the page's new last index and used
				// after the icon joins the folder.
				int prevPos = target.getIconFragment().getApplications().size() - 1;
				int shiftedPos = icon.getIconFragment().getIconPosition(icon);
				if(icon.getIconFragment().isFolderPage())
					icon.getIconFragment().removeIcon(icon, true, true);
				else
					icon.getIconFragment().removeIcon(icon, false, true);	

				if(shiftedPos > target.getIconFragment().getApplications().size() - 1)
					shiftedPos = target.getIconFragment().getApplications().size() - 1;
				
				ViewGroup container = (ViewGroup) target.findViewById(R.id.icon_container);
				FolderLayout folder = (FolderLayout) container.getChildAt(0);
				int maxIndex = folder.adapter.fragments.size() - 1;

				// New icons go on the folder's last inner page, which takes at most 9.
				IconPage startPage = folder.adapter.fragments.get(maxIndex);
				
               if(startPage.getApplications().size() >= 9){
            	   return true;
               }
               else
            	   startPage.addIcon(icon, -1, true, true);
			
               TextView view = (TextView) icon.findViewById(R.id.label);
               view.setVisibility(View.INVISIBLE);
            
               icon.clearAnimation();
               icon.hideDeleteButton();
               
               target.getIconFragment().shiftIcons(prevPos, shiftedPos);

					if (target.isFolder() && MyApplication.getInstance().launcher.openFolderLayout != null) {
						MyApplication.getInstance().launcher.openFolderLayout.refresh();
					}
			}
			else if(target.getIconFragment().allowsFolders()){
				// On a page that allows folders, the two icons become a new folder with the target
				// first; both lose their per-icon listener before makeFolder takes them.
				ArrayList<IconLayout> newFolder = new ArrayList<IconLayout>();
				
				newFolder.add(target);
				newFolder.add(icon);
				
				target.setOnDragListener(null);
				icon.setOnDragListener(null);
				
				target.getIconFragment().makeFolder(newFolder);
			}
		}
		else{
			// Not over a folder target: the icon's wrapper animation simply starts again in place.
			blocked = false;
			icon.animateWrapper();
		}
		
		return true;
	}
}
