/*
 * Builds a folder at full size, three cells by three, then scales it about its top-left corner
 * down to icon size and shifts it so it sits centred in the icon's width. Its own pager adapter
 * gets one grid page per stored child page, each marked folderMode and given its apps through
 * addPendingApp. refresh and removeIfEmpty keep at least one page and, once no page holds an icon,
 * take the whole folder off the page that shows it, closing it first if it is open.
 */
package com.quavilio.i6launcher.launcher;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.quavilio.i6launcher.MyApplication;
import com.quavilio.i6launcher.R;
import com.quavilio.i6launcher.common.AnimationManager;
import com.quavilio.i6launcher.common.FolderPagerAdapter;
import com.quavilio.i6launcher.data.AppInfo;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.CustomViewPager;

/**
 * A folder: pages of 3 x 3 icons with their indicator, shown scaled down to icon size as the
 * folder's icon and zoomed to full size when the folder opens.
 */
public class FolderLayout extends RelativeLayout {

	public FolderPagerAdapter adapter;
	public CustomViewPager pager;
	public View indicator;
	public boolean expanded;
	private final GradientDrawable background = new GradientDrawable();

	public FolderLayout(Context context, AppInfo info, int iconSize) {
		super(context);
		// Cell sizes are read once here; the folder keeps these dimensions afterwards.
		int width = Home.getScreenConfig().getCellWidth() * 3;
		int height = Home.getScreenConfig().getCellHeight() * 3;
		setLayoutParams(new FrameLayout.LayoutParams(width, height));
		setPivotX(0);
		setPivotY(0);
		// The larger side sets the scale: cells of 200 by 240 give 600 by 720, so an icon of 120
		// gives 120 / 720, about 0.167, a scaled width of 100 and a shift of (120 - 100) / 2 = 10.
		setScaleX((float) iconSize / Math.max(width, height));
		setScaleY(getScaleX());
		setTranslationX((iconSize - width * getScaleX()) / 2);
		background.setColor(0x99D0D0D0);
		setBackgroundDrawable(background);
		setLargeCornerRadius();

		pager = new CustomViewPager(context, null);
		// A unique id matters because the fragment pager adapter names its pages after the pager's
		// id, and every folder shares the activity's fragment manager.
		pager.setId(View.generateViewId());
		pager.pagingEnabled = false;
		addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		CirclePageIndicator circles = new CirclePageIndicator(context);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, height / 12);
		params.addRule(ALIGN_PARENT_BOTTOM);
		addView(circles, params);
		indicator = circles;

		adapter = new FolderPagerAdapter((FragmentActivity) context, pager, circles);
		// An empty folder still gets one page; getPage creates any page that is not there yet.
		for (int i = 0; i < Math.max(1, info.children.size()); i++) {
			AppGridFragment page = adapter.getPage(i);
			page.folderMode = true;
			if (i < info.children.size()) {
				for (AppInfo child : info.children.get(i).apps) {
					page.addPendingApp(child);
				}
			}
		}
		// The indicator is attached after the pages exist, so it counts them from the start.
		circles.setViewPager(pager);
	}

	/**
	 * Edit mode inside the open folder: its icons wobble and show their delete badges.
	 */
	public void onIconOpen(IconLayout icon) {
		// Edit mode is switched on first because the pages read it when they refresh their icon
		// states.
		MyApplication.getInstance().editMode = true;
		for (AppGridFragment page : adapter.fragments) {
			page.refreshIconStates();
		}
	}

	public void onIconClosed() {
		for (AppGridFragment page : adapter.fragments) {
			page.refreshIcons();
		}
		// Animations are stopped after the pages refresh, ending the wobble for all icons.
		AnimationManager.getInstance().stopAll();
	}

	/**
	 * After icons left the folder: closes the gaps, drops empty trailing pages and removes the
	 * folder once it is empty.
	 */
	public void refresh() {
		// Pages are only dropped from the end and the first page always stays; an empty page in
		// the middle is kept.
		while (adapter.getPageCount() > 1
				&& adapter.fragments.get(adapter.getPageCount() - 1).icons.isEmpty()) {
			adapter.removePage(adapter.getPageCount() - 1);
		}
		for (AppGridFragment page : adapter.fragments) {
			page.relayoutIcons();
		}
		removeIfEmpty();
	}

	public void removeIfEmpty() {
		for (AppGridFragment page : adapter.fragments) {
			if (!page.icons.isEmpty()) {
				return;
			}
		}
		// This cast depends on the folder sitting exactly three parents below its IconLayout;
		// changing the nesting of the icon layout breaks it.
		IconLayout folderIcon = (IconLayout) getParent().getParent().getParent();
		AppGridFragment page = (AppGridFragment) folderIcon.getIconFragment();
		if (page.folderOpen) {
			page.closeFolder(true);
		} else {
			page.dismissIcon(folderIcon);
		}
	}

	public void scrollPages(int offset) {
		int target = pager.getCurrentItem() + offset;
		// Out-of-range targets are ignored, for example offset +1 on the last page.
		if (target >= 0 && target < adapter.getPageCount()) {
			pager.setCurrentItem(target, true);
		}
	}

	public void setLabelsVisible(boolean visible) {
		for (AppGridFragment page : adapter.fragments) {
			for (IconLayout icon : page.icons) {
				icon.findViewById(R.id.label)
						.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
			}
		}
	}

	public void setSmallCornerRadius() {
		// With a width of 600 the radius is 30 here, against 120 for the large one.
		background.setCornerRadius(getLayoutParams().width / 20f);
	}

	public void setLargeCornerRadius() {
		background.setCornerRadius(getLayoutParams().width / 5f);
	}
}
