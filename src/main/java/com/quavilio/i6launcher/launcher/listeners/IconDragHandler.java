/*
 * Handles drags over the empty area of an icon page, whose view carries the IconPage as its tag.
 * While the pointer is past the last occupied cell, handleDragOver moves the dragged icon to the
 * end (or front) of that page, pulling it across pages or out of an open folder when needed.
 * handleDrop then either finishes a cross-page move or animates the icon to its final cell.
 * handleDrop reuses the dropOffset that handleDragOver last set, so onDrag runs handleDragOver
 * first when a drop arrives before any move was handled.
 */
package com.quavilio.i6launcher.launcher.listeners;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.DragEvent;
import android.view.View;

import com.quavilio.i6launcher.MyApplication;
import com.quavilio.i6launcher.R;
import com.quavilio.i6launcher.launcher.FolderLayout;
import com.quavilio.i6launcher.launcher.Home;
import com.quavilio.i6launcher.launcher.IconLayout;
import com.quavilio.i6launcher.launcher.IconPage;

public class IconDragHandler implements View.OnDragListener {

	/**
	 * Shared with IconDragListener, which clears it when the pointer enters an icon; true once the
	 * end-of-page move has run for the current pass.
	 */
	public static boolean dragging = false;
	boolean suppressed = false;
	int dropOffset;
	
	private boolean handleDragOver(View v, DragEvent event) {
		IconLayout icon = MyApplication.getInstance().launcher.getDraggedIcon();
		IconPage page = (IconPage) v.getTag();
		boolean suppress = false;
		
		// While a folder is held open, drags over ordinary pages are ignored.
		if(MyApplication.getInstance().launcher.keepOpen && !page.isFolderPage())
			return true;
		
    	// Dragging onto a page that is out of focus closes the open folder and shows the icon's
    	// label again.
    	if(!page.isInFocus()){
			MyApplication.getInstance().launcher.openFolderIcon.getIconFragment().closeFolder(false);
			icon.findViewById(R.id.label).setVisibility(View.VISIBLE);
    	}
	
				
		if(!page.isFolderPage() || page.isActive()){
		
			int size = page.getColumnCount();
			int iconPos = page.getIconPosition(icon);
			
			IconPage dragPage = icon.getIconFragment();
			
				// An icon dragged from an open folder over a different, non-folder page only
				// closes the folder here; dragging stays false, so a later event makes the move.
				if(dragPage.isFolderPage() && dragPage.isActive() && dragPage != page && !page.isFolderPage()){
					page.closeFolder(false);
					return true;
				}
						
			dropOffset = Home.getScreenConfig().getMargin(false);
			
			// px and py are the top-left of the last occupied cell. With 6 icons and 4 columns
			// this is column 5 % 4 = 1, row 5 / 4 = 1, so px = margin + 1 * width / 4. Both axes
			// divide by the column count.
			float px = dropOffset + (page.getApplications().size() -1) % size * page.getFragmentWidth() / size;
			float py = dropOffset + (page.getApplications().size() -1) / size * page.getFragmentHeight() / size;
			
				// A pointer above the last row, or left of the end of the last cell within its
				// row, is over occupied cells and is not handled here; only empty space after the
				// last icon triggers the move.
				if(event.getY() < py)
					suppress = true;
					
				else if((event.getX() < px + page.getFragmentWidth() / size) && (event.getY() < py + page.getFragmentHeight() / size))
					suppress = true;
						
			else{
				if(page != dragPage){
					
					int sourcePos = dragPage.getIconPosition(icon);
					dragPage.removeIcon(icon, false, true);
					// Closes the gap on the old page. The fresh IconDragListener starts with its
					// blocked and highlighted flags false.
					dragPage.shiftIcons(dragPage.getApplications().size(), sourcePos);
					
					icon.info.pageIndex = page.getFragmentIndex();
					icon.setOnDragListener(new IconDragListener());
					
					iconPos = page.getApplications().size() - 1;
					if(iconPos < 0)
						iconPos = 0;
					
					if(dragPage.isFolderPage()){
						MyApplication.getInstance().launcher.openFolderLayout.refresh();
					}
				}
				else
					page.removeIcon(icon, false, false);
				
				int insertPos = page.getApplications().size();
							
					if(page != dragPage){
						// On a page that allows no folders and isn't a folder page, a pointer in
						// the left quarter of the screen inserts at the front instead, e.g. x <
						// 270 on a 1080-px-wide screen.
						if(!page.allowsFolders() && !page.isFolderPage()){
							int margin = Home.getScreenConfig().getScreenWidth() / 4;
							if(event.getX() < margin)
								insertPos = 0;
						}
						
						page.addIcon(icon, insertPos, false, true);
						
							if(icon.isFolder()){
								FolderLayout folder = (FolderLayout) icon.iconContainer.getChildAt(0);
								folder.expanded = true;
							}
					}
					else
						page.addIcon(icon, insertPos, false, false);
								
				page.shiftIcons(insertPos, iconPos);
				
				// Set so later location events skip this move until a drag start, exit, end or
				// icon entry clears it.
				dragging = true;					
				
			}
		}
		
		return suppress;
	}
	
	public boolean handleDrop(View v, DragEvent event) {
		
		IconPage page = (IconPage) v.getTag();
		int size = page.getColumnCount();
		IconLayout icon = MyApplication.getInstance().launcher.getDraggedIcon();
		
		float px = dropOffset + (page.getApplications().size() - 1) % size * page.getFragmentWidth() / size;
		float py = dropOffset + (page.getApplications().size() -1) / size * page.getFragmentHeight() / size;
		
		// Drops above the last row, or within width/size/size of the last cell's corner, return
		// without moving anything.
		if(event.getY() < py || (event.getX() < px + page.getFragmentWidth()/size/size && event.getY() < py + page.getFragmentHeight()/size/size)){
			return true;
		}
		else
		{
			float finalXPos = dropOffset + (page.getApplications().size() - 1) % size * page.getFragmentWidth() / size;
			float finalYPos = dropOffset + (page.getApplications().size() - 1) / size * page.getFragmentHeight() / size;
			
			if(page.isDock()){
				
				// Dock icons sit in quarter-screen slots centred as a row: on a 1080-px screen
				// with 3 icons, margin is 270 and the row starts at (1080 - 810) / 2 = 135, so
				// index 2 lands at 135 + 540 = 675.
				int margin = Home.getScreenConfig().getScreenWidth() / 4;
				int contentWidth = margin * 4;
				int itemWidth = page.getApplications().size() * margin;
				
				finalXPos = (contentWidth - itemWidth) / 2 + (margin * page.getApplications().indexOf(MyApplication.getInstance().launcher.getDraggedIcon()));
				
				int insertPos = page.getApplications().size();
				IconPage dragPage = icon.getIconFragment();

				// An icon arriving from another page is moved across instead of animated, inserted
				// at the front when dropped within the first quarter, and the method returns.
				if(page != dragPage){
					int sourcePos = dragPage.getIconPosition(icon);
					int iconPos = page.getIconPosition(icon);
					
					dragPage.removeIcon(icon, false, true);
					dragPage.shiftIcons(dragPage.getApplications().size(), sourcePos);
					icon.setOnDragListener(new IconDragListener());
					
					if(event.getX() < margin)
						insertPos = 0;
					
					page.addIcon(icon, insertPos, false, true);
					page.shiftIcons(insertPos, iconPos);
					return true;
				}
				else
					finalYPos = 0;
			}
			else{
				int insertPos = page.getApplications().size();
				IconPage dragPage = icon.getIconFragment();
				if(page != dragPage){
					int sourcePos = dragPage.getIconPosition(icon);
					int iconPos = page.getIconPosition(icon);
					
					dragPage.removeIcon(icon, false, true);
					dragPage.shiftIcons(dragPage.getApplications().size(), sourcePos);
					icon.setOnDragListener(new IconDragListener());
					
					if(iconPos < 0)
						iconPos = 0;
					page.addIcon(icon, insertPos, false, true);
					page.shiftIcons(insertPos, iconPos);
					return true;
				}
			}
			
			// The icon jumps to the drop point, then slides to its computed position over 175 ms.
			icon.setX(event.getX());
			icon.setY(event.getY());
			
		    ObjectAnimator pathAnimationX = ObjectAnimator.ofFloat(icon, "x", finalXPos);
		    ObjectAnimator pathAnimationY = ObjectAnimator.ofFloat(icon, "y", finalYPos);
		    
		    AnimatorSet set = new AnimatorSet();
		    
		    set.playTogether(pathAnimationX, pathAnimationY);
		    set.setDuration(175);
		    set.addListener(new Animator.AnimatorListener() {
		
			@Override
			public void onAnimationCancel(Animator arg0) {
				
			}

			@Override
			public void onAnimationEnd(Animator arg0) {
				
			}

			@Override
			public void onAnimationRepeat(Animator arg0) {
				
			}

			@Override
			public void onAnimationStart(Animator arg0) {
				
			}
			
		});
		
		set.start();
		
		icon.animateWrapper();
		
		}
		
		return true;
	}
	
	@Override
	public boolean onDrag(View v, DragEvent event) {
			
		boolean consumed = true;
		
		IconPage page = (IconPage) v.getTag();
		
		// Returning false for ACTION_DRAG_STARTED means this view gets no further events for that
		// drag.
		if(!page.isActive())
			return false;
		
		// A folder dragged over a page that allows no folders is consumed but ignored.
		if(MyApplication.getInstance().launcher.getDraggedIcon().isFolder() && !page.allowsFolders())
			return true;

		switch(event.getAction()) {
		case DragEvent.ACTION_DRAG_STARTED:
			dragging = false;
		    break;
		case DragEvent.ACTION_DRAG_ENTERED:
		    break;
		case DragEvent.ACTION_DRAG_EXITED: 				
			dragging = false;
		    break;
		case DragEvent.ACTION_DROP:
			
			// If no move has run during this pass, it runs now, so the icon is placed and
			// dropOffset is set before handleDrop.
			if(!dragging)
				handleDragOver(v, event);
			
			handleDrop(v,event);
			
			dragging = false;

		    break;
		case DragEvent.ACTION_DRAG_ENDED:
			dragging = false;
		    break;
		case DragEvent.ACTION_DRAG_LOCATION:
			if(!dragging)
				handleDragOver(v, event);
			
			return true;
		default:
		    break;
		}
		return consumed;
	}

}
