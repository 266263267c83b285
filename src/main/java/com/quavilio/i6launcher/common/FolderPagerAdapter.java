package com.quavilio.i6launcher.common;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;

import com.quavilio.i6launcher.launcher.AppGridFragment;
import com.viewpagerindicator.CustomViewPager;
import com.viewpagerindicator.PageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of the home screen or of a folder, installed on its pager when created.
 */
public class FolderPagerAdapter extends FragmentPagerAdapter {

	public ArrayList<AppGridFragment> fragments = new ArrayList<AppGridFragment>();
	private final FragmentManager fragmentManager;
	private final PageIndicator indicator;

	public FolderPagerAdapter(FragmentActivity activity, CustomViewPager pager, PageIndicator indicator) {
		super(activity.getSupportFragmentManager());
		fragmentManager = activity.getSupportFragmentManager();
		this.indicator = indicator;
		pager.setAdapter(this);
	}

	@Override
	public AppGridFragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public int getItemPosition(Object object) {
		int index = fragments.indexOf(object);
		return index < 0 ? POSITION_NONE : index;
	}

	public int getPageCount() {
		return fragments.size();
	}

	public List<AppGridFragment> getFragmentList() {
		return fragments;
	}

	/**
	 * Returns page index, adding new empty pages up to it when it does not exist yet.
	 */
	public AppGridFragment getPage(int index) {
		while (fragments.size() <= index) {
			AppGridFragment page = new AppGridFragment();
			page.pageIndex = fragments.size();
			add(page);
		}
		return fragments.get(index);
	}

	public void add(AppGridFragment page) {
		fragments.add(page);
		changed();
	}

	public void removePage(int index) {
		remove(fragments.subList(index, index + 1));
	}

	public void clearPages() {
		remove(fragments);
	}

	/**
	 * Takes the pages out of the pager and of the fragment manager, so that a page added later at
	 * the same position is not mistaken for a removed one.
	 */
	private void remove(List<AppGridFragment> removed) {
		List<AppGridFragment> pages = new ArrayList<AppGridFragment>(removed);
		removed.clear();
		changed();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		for (AppGridFragment page : pages) {
			transaction.remove(page);
		}
		transaction.commitAllowingStateLoss();
		fragmentManager.executePendingTransactions();
	}

	private void changed() {
		notifyDataSetChanged();
		if (indicator != null) {
			indicator.notifyDataSetChanged();
		}
	}
}
