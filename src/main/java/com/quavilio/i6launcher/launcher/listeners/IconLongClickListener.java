/*
 * Starts edit mode on a long press. For an icon inside an open folder, it instead hands the icon
 * to its FolderLayout and moves the folder's name editor into Home's big folder container. Long
 * presses during edit mode are consumed and ignored.
 */
package com.quavilio.i6launcher.launcher.listeners;

import android.view.View;

import com.quavilio.i6launcher.MyApplication;
import com.quavilio.i6launcher.launcher.AppGridFragment;
import com.quavilio.i6launcher.launcher.FolderLayout;
import com.quavilio.i6launcher.launcher.Home;
import com.quavilio.i6launcher.launcher.IconLayout;
import com.quavilio.i6launcher.launcher.IconPage;

public class IconLongClickListener implements View.OnLongClickListener {

	public IconLongClickListener(IconPage fragment) {
	}

	@Override
	public boolean onLongClick(View v) {
		
		if(MyApplication.getInstance().editMode){
			return true;
		}
		
		IconLayout icon = (IconLayout)v;
		
		if(icon.getIconFragment().isFolderPage() && icon.getIconFragment().isActive()){
			// The open folder page's pager is a direct child of its FolderLayout, and the folder's
			// own IconLayout is four levels up.
			FolderLayout folderContainer = (FolderLayout)((AppGridFragment) icon.getIconFragment()).pager.getParent();
			folderContainer.onIconOpen(icon);
			
			IconLayout folderIcon = (IconLayout)((AppGridFragment) icon.getIconFragment()).pager.getParent().getParent().getParent().getParent();
			AppGridFragment parentFolderFragment = (AppGridFragment) folderIcon.getIconFragment();
			
			//Move the folder name editor into the big folder container
			parentFolderFragment.nameEditor.setText(parentFolderFragment.nameEditor.getText());
			
			Home.bigFolderContainer.removeAllViews();
			Home.bigFolderContainer.addView(parentFolderFragment.nameEditor);
			
		}
		else{
			MyApplication.getInstance().launcher.startEditMode(icon, false);
		}
		
		// Returning true consumes the long press, so no click follows it.
		return true;
	}
	
}
