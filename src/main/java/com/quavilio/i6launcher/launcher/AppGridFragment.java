/*
 * Shows one page of launcher icons as a grid: a home page of four columns, or one page inside a
 * folder (folderMode) of three columns sized to the cell grid. Apps queued before the page has a
 * view are built once, after the container's first layout, by ensurePageLoaded and loadAllApps.
 * Each is built by a serial IconCreateTask and appended on the main thread. The order of the icons
 * list is the grid order: positionInPage, row and column come from the list index, and
 * positionIcon turns them into x and y from cell size and margin. Removals and inserts either
 * relayout at once or, through shiftIcons, move the icons one after another. openFolder and
 * closeFolder zoom the whole container in and out around a folder icon, and makeFolder merges
 * icons into a new folder.
 */
package com.quavilio.i6launcher.launcher;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.text.InputType;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavilio.i6launcher.MyApplication;
import com.quavilio.i6launcher.R;
import com.quavilio.i6launcher.data.AppInfo;
import com.quavilio.i6launcher.data.AppPage;
import com.quavilio.i6launcher.launcher.listeners.AutoScrollDragListener;
import com.quavilio.i6launcher.launcher.listeners.IconClickListener;
import com.quavilio.i6launcher.launcher.listeners.IconDragHandler;
import com.quavilio.i6launcher.launcher.listeners.IconDragListener;
import com.quavilio.i6launcher.launcher.listeners.IconLongClickListener;
import com.quavilio.i6launcher.launcher.listeners.IconTouchListener;
import com.viewpagerindicator.CustomViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * The page works with icon views, listeners and folder layouts through the IconPage interface.
 * Most state sits in public fields that other launcher classes read and set.
 */
public final class AppGridFragment extends Fragment implements IconPage {

	/**
	 * Set in onCreateView to the container the page is placed in. On a folder page its parent
	 * chain leads to the FolderLayout (relocateApp) and to the folder icon (beginDrag).
	 */
	public CustomViewPager pager;
	public TextView titleView;
	/**
	 * Editable folder title, shown instead of titleView when the folder opens in edit mode;
	 * closeFolder copies a non-empty entry to the folder label.
	 */
	public FolderNameEditText nameEditor;
	private MyApplication app;
	/**
	 * While true, createIconLayout registers each new icon for the context menu built in
	 * onCreateContextMenu.
	 */
	private boolean contextMenuEnabled = true;
	public boolean suspended;
	public boolean laidOut;
	/**
	 * Guards loadAllApps and ensurePageLoaded, so the pending apps are turned into icons once per
	 * page.
	 */
	public boolean pageLoaded;
	public boolean visibleToUser;
	public static int sharedCounter = 0;

	/**
	 * Both sizes are filled by computeLayoutSize. openFolder and animateShiftBackward read them.
	 */
	public int fragmentWidth;
	public int fragmentHeight;
	/**
	 * Zero until computeLayoutSize runs. Every row and column calculation divides by it, so
	 * computeLayoutSize must have run first.
	 */
	private int columnCount;

	/**
	 * These three fields describe the folder currently zoomed open from this page. openFolder sets
	 * them and closeFolder clears them.
	 */
	public boolean folderOpen = false;
	public FolderLayout openFolder = null;
	public IconLayout openedIcon = null;
	
	/**
	 * Null until onCreateView. It holds the icon views and the two drop-zone spacers, and is the
	 * view the folder zoom scales and moves.
	 */
	public RelativeLayout iconContainer;
	private boolean labelsVisible = true;
	/**
	 * Holds one icon only. A second addIcon before the view exists replaces the first.
	 */
	IconLayout pendingIcon = null;

	/**
	 * List index is the grid slot: row is index / columnCount and column is index % columnCount,
	 * so on four columns index 6 is row 1, column 2.
	 */
	public ArrayList<IconLayout> icons = new ArrayList<IconLayout>();
	/**
	 * Apps waiting for the page to be built. loadAllApps starts one IconCreateTask per entry, in
	 * list order.
	 */
	public ArrayList<AppInfo> pendingApps = new ArrayList<AppInfo>();

	/**
	 * Static, so it is shared by all pages. It is set when a context menu is built and read when a
	 * menu item is chosen.
	 */
	private static String pendingUninstallPackage = null;

	/**
	 * Stamped into each icon's info.pageIndex. It is compared with the home pager's current item
	 * to decide how soon the page loads.
	 */
	public int pageIndex;
	/**
	 * When true, the page lives inside a folder: it has three columns and a cell-based size,
	 * allowsFolders is false, and isActive follows the folder pager's paging flag.
	 */
	public boolean folderMode = false;

	/**
	 * Edge drop zones created by addDropZones. Both send drag events to one AutoScrollDragListener
	 * aimed at this page.
	 */
	public View leftSpacer;
	public View rightSpacer;

	/**
	 * Application context stored in onAttach, which runs before onCreateView, so addDropZones can
	 * use it.
	 */
	Context context;
	/**
	 * Null until onCreateView. addAppIcon uses it to tell whether the page has been built.
	 */
	public LayoutInflater inflater;

	/**
	 * pageIndex and folderMode stay 0 and false until set on the public fields. They must be set
	 * before the view is created, since onCreateView, addDropZones and computeLayoutSize read
	 * them.
	 */
	public static AppGridFragment newInstance() {
		AppGridFragment fragment = new AppGridFragment();
		return fragment;
	}

	/**
	 * Queues an app for loadAllApps. Entries only take effect before the page has loaded, because
	 * loadAllApps reads the queue once.
	 */
	public void addPendingApp(AppInfo info) {
		if (pendingApps == null) {
			pendingApps = new ArrayList<AppInfo>();
		}
		pendingApps.add(info);
	}

	/**
	 * Appends one app icon to a page that is already built, placed straight into the next free
	 * slot without animation.
	 */
	public void addAppIcon(AppInfo info) {
		if (inflater == null) {
			// the pager has not built this page yet: loadAllApps adds the app when it does
			addPendingApp(info);
			return;
		}
		// Sets columnCount and the page size before addIcon divides by the column count.
		computeLayoutSize();

		IconLayout icon = createIconLayout(info);
		// Index -1 appends. update is false because relayoutIcons runs below, once the touch
		// listener is attached.
		addIcon(icon, -1, false, true);

		positionIcon(icon);
		icon.setOnTouchListener(new IconTouchListener());
		relayoutIcons();

		// In edit mode the new icon is brought into the same state as the others, as
		// refreshIconStates does for the whole page.
		if (app.editMode) {
			icon.hideDeleteButton();
			icon.positionDeleteButton();
			icon.animateWrapper();
		}
	}

	/**
	 * With a null target, shrinks the first icon whose package matches info and removes it from
	 * this page. Otherwise it finds the folder icon whose package matches relocateToInfo and
	 * repeats the call on that folder's page number info.pageIndex, so the removal happens inside
	 * the folder.
	 */
	public void relocateApp(AppInfo info, final AppInfo relocateToInfo) {

		if (relocateToInfo == null) {

			for (int i = 0; i < icons.size(); i++) {
				if (icons.get(i).info.packageName.equals(info.packageName)) {
					// The index is captured for the end listener. It is the list position when the
					// shrink starts, so the list is expected to stay unchanged during the 200 ms.
					final int index = i;
					ObjectAnimator scaleX = ObjectAnimator.ofFloat(icons.get(i),
							"scaleX", 0f);
					ObjectAnimator scaleY = ObjectAnimator.ofFloat(icons.get(i),
							"scaleY", 0f);
					AnimatorSet set = new AnimatorSet();
					set.playTogether(scaleX, scaleY);
					set.setDuration(200);
					set.addListener(new Animator.AnimatorListener() {

						@Override
						public void onAnimationStart(Animator arg0) {
						}

						@Override
						public void onAnimationRepeat(Animator arg0) {
						}

						@Override
						public void onAnimationEnd(Animator arg0) {
							// No relayout here: shiftIcons animates the remaining icons instead of
							// letting them jump.
							removeIcon(icons.get(index), false, true);

							if (icons.size() > 0) {
								// E.g. 6 icons with index 2 removed leaves 5; shiftIcons(1, 4)
								// slides icons 4, 3 and 2 into place.
								shiftIcons(index - 1, icons.size() - 1);
							} else if (folderMode) {
								// the folder is now empty, so it goes away
								((FolderLayout) pager.getParent()).removeIfEmpty();
							}
						}

						@Override
						public void onAnimationCancel(Animator arg0) {
						}
					});
					set.start();
					break;
				}
			}
			return;
		}

		for (int i = 0; i < icons.size(); i++) {
			if (icons.get(i).info.packageName
					.equals(relocateToInfo.packageName)) {
				// A folder icon's icon_container holds the FolderLayout as its first child, and
				// its adapter keeps one page fragment per folder page.
				ViewGroup container = (ViewGroup) icons.get(i).findViewById(
						R.id.icon_container);
				FolderLayout innerLayout = (FolderLayout) container.getChildAt(0);
				AppGridFragment fragment = innerLayout.adapter.fragments
						.get(info.pageIndex);

				fragment.relocateApp(info, null);
				break;
			}
		}
	}

	/**
	 * Inserts at index, clamped to the list size, or appends when index is negative. With 3 icons,
	 * index 7 becomes 3: row 0, column 3 on a home page. Only this icon's position is set; the
	 * others keep their stored slots until relayoutIcons (update true) or shiftIcons renumbers
	 * them.
	 */
	@Override
	public void addIcon(IconLayout icon, int index, Boolean update,
			boolean addToPage) {

		if (addToPage && iconContainer == null) {
			// the pager has not built this page yet: loadAllApps adds the icon first when it does
			pendingIcon = icon;
			return;
		}
		// In edit mode the icon gets a placed delete button and a fresh drag listener.
		if (MyApplication.getInstance().editMode) {
			icon.positionDeleteButton();
			icon.setOnDragListener(new IconDragListener());
		}

		if (index >= 0) {
			if (index > icons.size()) {
				index = icons.size();
			}
			icons.add(index, icon);
			icon.info.positionInPage = index;
		} else {
			icons.add(icon);
			icon.info.positionInPage = icons.size() - 1;
		}
		// addToPage false changes only the list and numbering and leaves the view tree alone.
		if (addToPage) {
			icon.setIconFragment(this);
			iconContainer.addView(icon);
			icon.setSize(Home.getScreenConfig().getCellWidth(), Home
					.getScreenConfig().getCellHeight());
			icon.fragment = getTag();
		}
		icon.info.pageIndex = pageIndex;
		icon.row = icon.info.positionInPage / columnCount;
		icon.column = icon.info.positionInPage % columnCount;
		positionIcon(icon);
		if (update) {
			relayoutIcons();
		}
	}

	/**
	 * Takes the icon out of the list. Other icons keep their stored slots unless update is true or
	 * shiftIcons runs afterwards.
	 */
	@Override
	public void removeIcon(IconLayout icon, Boolean update, boolean removeFromPage) {

		icons.remove(icon);
		// Detaching also drops the page back-reference and the drag listener, so the view no
		// longer reacts to drags as part of this page.
		if (removeFromPage) {
			iconContainer.removeView(icon);
			icon.setIconFragment(null);
			icon.setOnDragListener(null);
		}
		if (update) {
			relayoutIcons();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pageLoaded = false;
		suspended = false;
		visibleToUser = false;
		
		app = (MyApplication) getActivity()
				.getApplication();
		

		laidOut = false;
	}

	/**
	 * The container must be the CustomViewPager, since it is cast to one. The returned view is
	 * iconContainer.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		pager = (CustomViewPager) container;
		RelativeLayout view = new RelativeLayout(container.getContext());
		iconContainer = new RelativeLayout(container.getContext());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		// Clipping is off on the pager and the container so icons scaled or moved past their
		// bounds, during the folder zoom and when sliding off the right edge, still draw.
		pager.setClipChildren(false);

		view.setLayoutParams(params);
		iconContainer.setLayoutParams(params);
		iconContainer.setClipChildren(false);
		this.inflater = inflater;
		
		// Runs after iconContainer exists, because the spacers are added to it.
		addDropZones();
		iconContainer.setOnDragListener(new IconDragHandler());
		iconContainer.setTag(this);
				
		// The icons load on the first layout pass; the listener then removes itself, so it fires
		// only once.
		ViewTreeObserver vto = iconContainer.getViewTreeObserver();
		if (vto.isAlive()) {
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				@Override
				public void onGlobalLayout() {
					final Handler handler = new Handler();
					final Runnable r = new Runnable() {
						@Override
						public void run() {
							ensurePageLoaded();
						}
					};

					// load at once when this page is showing, otherwise a little later
					if (Home.pager != null && Home.pager.getCurrentItem() == pageIndex && !folderMode) {
						ensurePageLoaded();
					} else if (folderMode) {
						ensurePageLoaded();
					} else {
						handler.postDelayed(r, 500);
					}

					iconContainer.getViewTreeObserver()
							.removeGlobalOnLayoutListener(this);
				}
			});
		}
		// Both title views start with a placeholder made from pageIndex; openFolder replaces it
		// with the folder's title. They share one params object, centred with a 10 px top margin.
		titleView = new TextView(container.getContext());
		nameEditor = new FolderNameEditText(container.getContext());
		titleView.setText("thisisfolder" + pageIndex);
		titleView.setTextColor(Color.WHITE);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 42);
		nameEditor.setText("thisisfolder" + pageIndex);
		nameEditor.setTextColor(Color.WHITE);
		nameEditor.setTextSize(TypedValue.COMPLEX_UNIT_SP, 42);
		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		titleParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		nameEditor.setGravity(Gravity.CENTER_HORIZONTAL);
		titleView.setGravity(Gravity.CENTER_HORIZONTAL);
		titleParams.setMargins(0, 10, 0, 0);
		titleView.setLayoutParams(titleParams);
		nameEditor.setLayoutParams(titleParams);
		nameEditor.setSelectAllOnFocus(true);
		// Folder names are limited to 11 characters.
		nameEditor.setFilters(new InputFilter[] { new InputFilter.LengthFilter(11) });
		nameEditor
				.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
						| InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
						| InputType.TYPE_CLASS_TEXT);
		nameEditor.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// drop and regain focus so the keyboard closes
				v.setFocusable(false);
				v.setFocusableInTouchMode(false);
				v.setFocusable(true);
				v.setFocusableInTouchMode(true);
				// Returning false leaves the action unconsumed, so the editor's default handling
				// still runs.
				return false;
			}
		});
		nameEditor.setSingleLine(true);
		nameEditor.onDragEvent(null);

		return iconContainer;
	}

	/**
	 * Loads the page once. On a package change it also renumbers and refreshes edit-mode state,
	 * but only for icons already in the list; task-built icons arrive later on the main thread.
	 */
	public void ensurePageLoaded() {
		if (!pageLoaded) {
			this.loadAllApps();
			if (Home.packageChanged) {
				this.relayoutIcons();
				this.refreshIconStates();
			}
			pageLoaded = true;
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
	}

	/**
	 * Tasks on SERIAL_EXECUTOR run one at a time in queue order, so their results come back in
	 * pendingApps order, and slots follow that order.
	 */
	public void loadAllApps() {
		if (!pageLoaded) {
			computeLayoutSize();
			for (int i = 0; i < pendingApps.size(); i++) {
				AppInfo app = pendingApps.get(i);
				new IconCreateTask(context).executeOnExecutor(
						AsyncTask.SERIAL_EXECUTOR, app);
			}
			// The parked icon is added at once at index 0, before any task result is posted, so it
			// takes slot 0 and the task icons append after it.
			if (pendingIcon != null) {
				addIcon(pendingIcon, 0, false, true);
				pendingIcon = null;
			}
			pageLoaded = true;
		}
	}

	/**
	 * columnCount is set first because getColumnCount returns it. A folder with cell width 100 is
	 * 300 wide; a home page on a 1080 screen with margin 20 is 1040.
	 */
	public void computeLayoutSize() {
		int margin = Home.getScreenConfig().getMargin(false);
		columnCount = folderMode ? 3 : 4;
		fragmentWidth = folderMode ? Home.getScreenConfig().getCellWidth()
				* getColumnCount() : Home.getScreenConfig().getScreenWidth() - margin
				* 2;
		// A folder is square: with cell height 120 and 3 columns it is 360 tall. A home page is
		// the page height minus a margin on each side.
		fragmentHeight = folderMode ? Home.getScreenConfig().getCellHeight()
				* getColumnCount()
				: Home.getScreenConfig().getPageHeight() - margin * 2;
	}

	/**
	 * Each folder bumps folderCount, which makeFolder reads first for the id and "Folder N" title; a
	 * count of 2 yields "Folder 2" and then becomes 3.
	 */
	public IconLayout createIconLayout(AppInfo info) {
		if (info.type == AppInfo.TYPE_FOLDER) {
			app.launcher.folderCount++;
		}

		// Inflated with the pager only for layout params and not attached; addIcon or
		// applyIconLayout adds it to the container.
		IconLayout icon = (IconLayout) inflater.inflate(
				R.layout.applicationnew, pager, false);
		icon.setSize(Home.getScreenConfig().getCellWidth(), Home
				.getScreenConfig().getCellHeight());
		icon.setIconFragment(this);
		icon.fragment = getTag();
		icon.bind(info);

		icon.setOnLongClickListener(new IconLongClickListener(this));
		icon.setOnClickListener(new IconClickListener(this));

		icon.setOnDragListener(new IconDragListener());

		if (contextMenuEnabled) {
			registerForContextMenu(icon);
		}
		return icon;
	}

	@Override
	public boolean isFolderPage() {
		return folderMode;
	}

	/**
	 * Renumbers every icon from its list index with no animation. Only icons whose slot changed
	 * are made visible and moved: removing index 1 of 4 moves the icons now at 1 and 2 and leaves
	 * index 0 alone.
	 */
	public void relayoutIcons() {
		int i = 0;
		for (int j = 0; j < icons.size(); j++) {
			IconLayout icon = icons.get(j);
			if (icon.info.positionInPage != i) {
				icon.info.positionInPage = i;
				icon.row = icon.info.positionInPage / columnCount;                    
				icon.column = icon.info.positionInPage % columnCount;
				icon.setVisibility(View.VISIBLE);
				positionIcon(icon);
			}
			i++;
		}
	}

	/**
	 * Animated counterpart of relayoutIcons. With newIndex below oldIndex it moves icons forward
	 * from newIndex up to oldIndex - 1; otherwise it moves them backward from newIndex down to
	 * oldIndex + 1.
	 */
	@Override
	public void shiftIcons(int oldIndex, final int newIndex) {

		// An index past the end does nothing, as when dismissIcon removes the last icon and passes
		// the new size.
		if (newIndex <= icons.size() - 1) {
			IconLayout lastIcon = icons.get(newIndex);
			lastIcon.info.positionInPage = newIndex;
			lastIcon.row = lastIcon.info.positionInPage / columnCount;
			lastIcon.column = lastIcon.info.positionInPage % columnCount;

			if (newIndex < oldIndex) {
				animateShiftForward(lastIcon, lastIcon.row, lastIcon.column,
						oldIndex, newIndex);
			} else {
				animateShiftBackward(lastIcon, lastIcon.row, lastIcon.column,
						newIndex, oldIndex);
			}
		}
	}

	/**
	 * Moves one icon to its slot over 125 ms, then schedules the next index, 10 ms later in the
	 * same row or 70 ms when wrapping. shiftIcons(4, 1) moves icons 1, 2 and 3, stopping before
	 * oldIndex.
	 */
	private void animateShiftForward(final View icon, final int row,
			final int column, final int oldIndex, final int newIndex) {
		final IconLayout s = (IconLayout) icon;
		int marginBase = Home.getScreenConfig().getMargin(false);
		// Same formula as positionIcon, so the animation ends exactly where positionIcon would
		// place the icon.
		final int moveX = column * s.width + marginBase;
		final int moveY = row * s.height + marginBase;
		ObjectAnimator animX = ObjectAnimator.ofFloat(icon, "x", moveX);
		ObjectAnimator animY = ObjectAnimator.ofFloat(icon, "y", moveY);
		AnimatorSet animSetXY = new AnimatorSet();
		animSetXY.playTogether(animX, animY);
		animSetXY.setDuration(125);

		final Handler handler = new Handler();
		final Runnable r = new Runnable() {

			@Override
			public void run() {
				// Each step renumbers the next icon itself, so stored positions change only as the
				// chain reaches them.
				int id = newIndex + 1;
				IconLayout newIcon = icons.get(id);
				newIcon.info.positionInPage = id;
				newIcon.row = newIcon.info.positionInPage / columnCount;
				newIcon.column = newIcon.info.positionInPage % columnCount;
				animateShiftForward(newIcon, newIcon.row, newIcon.column,
						oldIndex, id);
			}
		};

		// the next icon follows sooner when it sits in the same row
		if (newIndex + 1 < icons.size()) {
			if (newIndex < oldIndex - 1) {
				// The next icon's row is still its old one. On four columns, with the icon moving
				// to index 3 (row 0), the icon after it still has row 1 from slot 5, so it waits
				// 70 ms.
				if (icons.get(newIndex + 1).row == icons.get(newIndex).row) {
					handler.postDelayed(r, 10);
				} else {
					handler.postDelayed(r, 70);
				}
			}
		}

		animSetXY.start();
	}

	/**
	 * Note the parameter order: newIndex, the icon being moved, comes before oldIndex, where the
	 * chain stops.
	 */
	private void animateShiftBackward(final View icon, final int row,
			final int column, final int newIndex, final int oldIndex) {
		final IconLayout s = (IconLayout) icon;
		int marginBase = Home.getScreenConfig().getMargin(false);
		int moveX = column * s.width + marginBase;
		int moveY = row * s.height + marginBase;
		if (row > 3) {
			// rows past the grid move off to the right edge
			moveX = fragmentWidth + 30;
			// With row 4, page height 1600, four columns and margin 20, y is 20 + 3 * 400 = 1220
			// and x is just past the right edge.
			moveY = marginBase + (row - 1) * fragmentHeight / columnCount;
		}
		ObjectAnimator animX = ObjectAnimator.ofFloat(icon, "x", moveX);
		ObjectAnimator animY = ObjectAnimator.ofFloat(icon, "y", moveY);
		AnimatorSet animSetXY = new AnimatorSet();
		animSetXY.playTogether(animX, animY);
		animSetXY.setDuration(125);
		final Handler handler = new Handler();
		final Runnable r = new Runnable() {

			@Override
			public void run() {
				int id = newIndex - 1;
				IconLayout newIcon = icons.get(id);
				newIcon.info.positionInPage = id;
				newIcon.row = newIcon.info.positionInPage / columnCount;
				newIcon.column = newIcon.info.positionInPage % columnCount;
				animateShiftBackward(newIcon, newIcon.row, newIcon.column, id,
						oldIndex);
			}
		};

		// The chain continues downward while the next index is still above oldIndex.
		if (newIndex - 1 > oldIndex) {
			if (icons.get(newIndex - 1).row == icons.get(newIndex).row) {
				handler.postDelayed(r, 10);
			} else {
				handler.postDelayed(r, 70);
			}
		}

		animSetXY.start();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = activity.getApplicationContext();
	}

	/**
	 * Compares by identity and returns -1 when the view is not on this page.
	 */
	@Override
	public int getIconPosition(IconLayout moveApp) {
		for (int i = 0; i < icons.size(); i++) {
			if (icons.get(i) == moveApp) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Places the icon at once. For column 2, row 1, cell 250 x 300 and margin 20, x is 520 and y
	 * is 320.
	 */
	public void positionIcon(IconLayout icon) {
		int marginBase = Home.getScreenConfig().getMargin(false);
		
		int desiredLeft = icon.column * icon.width + marginBase;
		int desiredTopUnaffected = icon.row * icon.height;
		int desiredTop = desiredTopUnaffected + marginBase;

		icon.setX(desiredLeft);
		icon.setY(desiredTop);
	}

	/**
	 * Works only in edit mode.
	 */
	@Override
	public void beginDrag(IconLayout v) {
		if (app.editMode) {
			// On a closed folder's page (inactive), the folder icon four parents above the page's
			// pager is dragged instead of the inner icon.
			if (isFolderPage() && !isActive()) {
				// inside a folder, drag the folder's icon instead
				IconPage page = v.getIconFragment();
				IconLayout appLayout = (IconLayout) ((AppGridFragment) page).pager
						.getParent().getParent().getParent().getParent();
				v = appLayout;
			}
			v.hideDeleteButton();
			// The clip data is empty; the dragged view itself goes as the drag's local state,
			// which drop listeners can read from the event.
			ClipData data = ClipData.newPlainText("", "");
			View.DragShadowBuilder shadow = new View.DragShadowBuilder(v);
			MyApplication.getInstance().launcher.setDraggedLayout(v);

			v.startDrag(data, shadow, v, 0);
			// The icon's content is hidden so only the drag shadow shows while it moves.
			v.getInnerWrapper().setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Spacers are children of iconContainer but not in icons, so renumbering ignores them. Their
	 * width depends on folderMode, which must be set before the view is created.
	 */
	public void addDropZones() {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				Home.getScreenConfig().getDropZoneWidth(folderMode), RelativeLayout.LayoutParams.FILL_PARENT);
		leftSpacer = new View(context);
		leftSpacer.setLayoutParams(params);
		iconContainer.addView(leftSpacer);

		AutoScrollDragListener listener = new AutoScrollDragListener();
		listener.setTarget(this);
		leftSpacer.setOnDragListener(listener);

		params = new RelativeLayout.LayoutParams(Home
				.getScreenConfig().getDropZoneWidth(folderMode), RelativeLayout.LayoutParams.FILL_PARENT);
		rightSpacer = new View(context);
		// The left spacer keeps the default top-left placement; only the right one needs a rule.
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rightSpacer.setLayoutParams(params);
		iconContainer.addView(rightSpacer);

		rightSpacer.setOnDragListener(listener);
	}

	/**
	 * Hides every delete button and leaves positions untouched.
	 */
	public void refreshIcons() {
		for (int i = 0; i < icons.size(); i++) {
			IconLayout icon = icons.get(i);
			icon.hideDeleteButton();
		}
	}

	@Override
	public void openFolder(IconLayout v) {
		// A second call while a folder is open does nothing until closeFolder runs.
		if (!folderOpen) {
			folderOpen = true;
			// The icon four slots earlier sits directly above on a 4-column grid; it is hidden
			// while the folder is open and shown again in closeFolder. For index 6, icon 2 is
			// hidden; below index 4 nothing is.
			int aboveIndex = icons.indexOf(v) - 4;
			if (aboveIndex >= 0) {
				icons.get(aboveIndex).setVisibility(View.GONE);
			}

			MyApplication.getInstance().launcher.keepOpen = true;
			MyApplication.getInstance().launcher.openFolderIcon = v;
			ViewGroup container = (ViewGroup) v
					.findViewById(R.id.icon_container);
			TextView labelView = (TextView) v.findViewById(R.id.label);
			openFolder = ((FolderLayout) container.getChildAt(0));
			openedIcon = v;
			MyApplication.getInstance().launcher.openFolderLayout = openFolder;
			
			// The folder's first page must hold at least one icon; that icon's label is hidden.
			IconLayout child = openFolder.adapter.fragments.get(0).getApplications().get(0);
			child.findViewById(R.id.label).setVisibility(View.GONE);

			// Width of one cell column on this page: a 1040-wide home page gives 260.
			final int fragWidth = fragmentWidth
					/ columnCount;
			// The folder is drawn scaled down inside its icon. Scaling the page by the inverse,
			// for example 4 for a folder scale of 0.25, shows the folder at full size.
			final float parentInverseScaleX = 1.0f / openFolder.getScaleX();
			final float parentInverseScaleY = 1.0f / openFolder.getScaleY();

			// zoom the page so the folder fills the screen below the title
			float directScaledX = v.getX() + fragWidth / 2;
			float directScaledY = v.getY()
					+ (v.height - v.contentHeight - (v
							.findViewById(R.id.label)).getMeasuredHeight())
					- ((int) ((nameEditor.getTextSize()
							+ nameEditor.getPaddingTop() + nameEditor
								.getPaddingBottom()) + 30) / parentInverseScaleY);

			// With the pivot at top-left, a page point p lands at translation + p * scale. The x
			// value puts directScaledX at the container's horizontal centre. The y value puts
			// directScaledY at the top, and the title height subtracted there leaves room for the
			// title.
			iconContainer.setPivotX(0);
			iconContainer.setPivotY(0);
			float translateX = (-directScaledX * parentInverseScaleX + iconContainer
					.getWidth() / 2);
			ObjectAnimator xTranslation = ObjectAnimator.ofFloat(iconContainer,
					"x", translateX);
			ObjectAnimator yTranslation = ObjectAnimator.ofFloat(iconContainer,
					"y", -directScaledY * parentInverseScaleY);
			ObjectAnimator xScale = ObjectAnimator.ofFloat(iconContainer,
					"scaleX", parentInverseScaleX);
			ObjectAnimator yScale = ObjectAnimator.ofFloat(iconContainer,
					"scaleY", parentInverseScaleY);
			AnimatorSet growSet = new AnimatorSet();
			growSet.playTogether(xTranslation, yTranslation, xScale, yScale);
			growSet.setDuration(325);
			growSet.addListener(new Animator.AnimatorListener() {

				@Override
				public void onAnimationStart(Animator animation) {
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					// A title is added only when the big container is empty, so just one shows. It
					// is the plain title or the editor, chosen by edit mode at the moment the grow
					// ends.
					if (Home.bigFolderContainer.getChildCount() <= 0) {
						View titleView;
						if (!app.editMode) {
							Home.bigFolderContainer.addView(titleView = AppGridFragment.this.titleView);
						} else {
							Home.bigFolderContainer.addView(titleView = AppGridFragment.this.nameEditor);
						}

						ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(
								titleView, "alpha", 0f, 1f);
						// The set's 625 ms duration overrides the animator's 2000 ms, so the fade
						// runs 625 ms.
						objectAnimator.setDuration(2000);
						AnimatorSet animatorSet = new AnimatorSet();
						animatorSet.play(objectAnimator);
						animatorSet.setDuration(625);
						animatorSet.start();
					}
				}

				@Override
				public void onAnimationCancel(Animator animation) {
				}
			});

			// The folder icon's label is hidden while open; closeFolder shows it again.
			labelView.setVisibility(View.INVISIBLE);
			openFolder.setSmallCornerRadius();
			// Set true while the folder is open and cleared in closeFolder; isActive reads it.
			openFolder.pager.pagingEnabled = true;
			growSet.start();
			titleView.setText(v.info.title);
			nameEditor.setText(v.info.title);
			openFolder.setLabelsVisible(true);
			// Edit mode is ended while the folder opens; closeFolder starts it again through
			// startEditMode.
			if (this.app.editMode) {
				this.app.launcher.endEditMode(true);
				openFolder.onIconOpen(v);
			}
			// Paired with exitDragMode in closeFolder.
			this.app.launcher.enterDragMode();
		}
	}

	/**
	 * Reverses the zoom from openFolder. With dismiss true the folder icon is removed after
	 * the shrink, as relocateApp does once a folder empties.
	 */
	@Override
	public void closeFolder(boolean dismiss)
	{
		if (folderOpen && openFolder != null) {
			folderOpen = false;

			MyApplication.getInstance().launcher.keepOpen = false;
			
			// Shows again the icon hidden by openFolder, found with the same four-slot offset.
			int aboveIndex = icons.indexOf(openedIcon) - 4;
			if (aboveIndex >= 0) {
				icons.get(aboveIndex).setVisibility(View.VISIBLE);
			}                                                                      

			// Animates the container back to no translation and scale 1, undoing the zoom.
			ObjectAnimator xTranslation = ObjectAnimator.ofFloat(iconContainer,
					"x", 0f);
			ObjectAnimator yTranslation = ObjectAnimator.ofFloat(iconContainer,
					"y", 0f);
			ObjectAnimator xScale = ObjectAnimator.ofFloat(iconContainer,
					"scaleX", 1f);
			ObjectAnimator yScale = ObjectAnimator.ofFloat(iconContainer,
					"scaleY", 1f);
			// the folder being closed, whichever one is opened before the shrink ends
			final FolderLayout closedFolder = openFolder;
			final IconLayout closedIcon = openedIcon;
			final AnimatorSet shrinkSet = new AnimatorSet();
			shrinkSet.playTogether(xTranslation, yTranslation, xScale, yScale);
			shrinkSet.setDuration(325);
			shrinkSet.addListener(new Animator.AnimatorListener() {

				@Override
				public void onAnimationStart(Animator animation) {
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					closedFolder.setLargeCornerRadius();
					closedFolder.pager.setCurrentItem(0, true);
					if (dismiss) {
						dismissIcon(closedIcon);
					}
					else
					{
						closedIcon.innerWrapper.setVisibility(View.VISIBLE);
						// openFolder is cleared only if no other folder was opened during the
						// shrink.
						if (!folderOpen) {
							openFolder = null;
						}
						
					}
					Home.bigFolderContainer.removeAllViews();
				}

				@Override
				public void onAnimationCancel(Animator animation) {
				}
			});

			// Two parents above the FolderLayout is the folder icon, which holds the label.
			TextView labelView = ((TextView) ((View) openFolder.getParent()
					.getParent()).findViewById(R.id.label));

			// A non-empty edited name becomes the label and the stored title. An empty editor
			// keeps the old name.
			if (nameEditor.getText().length() > 0) {
				nameEditor.clearComposingText();
				labelView.setText(nameEditor.getText());
				openedIcon.info.title = labelView.getText().toString();
			}

			labelView.setVisibility(View.VISIBLE);

			// Disabling paging makes isActive false again for this folder's pages.
			openFolder.pager.pagingEnabled = false;

			openFolder.indicator.setVisibility(View.VISIBLE);
			openFolder.setLabelsVisible(false);
			if (this.app.editMode) {
				this.openFolder.onIconClosed();
				this.app.launcher.startEditMode(null, true);
			}
			this.app.launcher.exitDragMode();
			// The title goes at once; the shrink's end listener clears the container again.
			Home.bigFolderContainer.removeAllViews();
			shrinkSet.start();
		}
	}

	/**
	 * Clears openFolderLayout at once; after the 225 ms shrink the icon is removed and the gap closed.
	 * With 5 icons and index 1 removed, shiftIcons(4, 1) moves icons 1 to 3; removing the last
	 * icon moves nothing.
	 */
	public void dismissIcon(final IconLayout icon) {
		MyApplication.getInstance().launcher.openFolderLayout = null;

		ObjectAnimator objectAnimatorx = ObjectAnimator.ofFloat(icon, "scaleX", 0f);
		ObjectAnimator objectAnimatory = ObjectAnimator.ofFloat(icon, "scaleY", 0f);

		final AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.playTogether(objectAnimatorx, objectAnimatory);
		animatorSet.setDuration(225);
		animatorSet.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationCancel(Animator arg0) {
			}

			@Override
			public void onAnimationEnd(Animator arg0) {
				// The index is read when the shrink ends, then the icon is detached the same way
				// removeIcon(icon, false, true) would.
				int index = icons.indexOf(icon);
				icons.remove(icon);
				iconContainer.removeView(icon);
				icon.setIconFragment(null);
				icon.setOnDragListener(null);
				shiftIcons(icons.size(), index);
			}

			@Override
			public void onAnimationRepeat(Animator arg0) {
			}

			@Override
			public void onAnimationStart(Animator arg0) {
			}
		});
		animatorSet.start();
	}

	/**
	 * Does nothing outside edit mode. In edit mode it animates each icon and places its delete
	 * button.
	 */
	public void refreshIconStates() {
		for (int i = 0; i < icons.size(); i++) {
			IconLayout icon = icons.get(i);

			if (app.editMode) {
				icon.animateWrapper();
				icon.positionDeleteButton();
			}
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * The menu item takes the view's id; with no matching package the stored name is cleared, so
	 * onContextItemSelected does nothing.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle("Application");
		menu.add(0, v.getId(), 0, "Uninstall");
		// Icons are matched by the package stored in the view's tag.
		for (int i = 0; i < icons.size(); i++) {
			if (icons.get(i)
					.getPackageName()
					.equals(v.getTag(R.string.view_package))) {
				pendingUninstallPackage = icons.get(i).getPackageName();
				return;
			}
		}
		pendingUninstallPackage = null;
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		// Any chosen item starts the uninstall of the stored package. ACTION_DELETE with a
		// package: URI opens the system uninstall screen. Returning true consumes the selection.
		if (pendingUninstallPackage != null) {
			Intent intent = new Intent(Intent.ACTION_DELETE, Uri.fromParts(
					"package", pendingUninstallPackage, null));
			startActivity(intent);
		}
		return true;
	}

	@Override
	public List<IconLayout> getApplications() {
		return icons;
	}

	@Override
	public int getFragmentIndex() {
		return pageIndex;
	}

	@Override
	public int getFragmentWidth() {
		return fragmentWidth;
	}

	@Override
	public int getFragmentHeight() {
		return fragmentHeight;
	}

	@Override
	public boolean isLocked() {
		return true;
	}

	/**
	 * A folder page reports that it cannot hold folders.
	 */
	@Override
	public boolean allowsFolders() {
		return !folderMode;
	}

	/**
	 * If any given icon is already a folder it is returned and nothing changes. Otherwise argIcons
	 * needs at least two entries, since the first gives the folder's slot and the second the start
	 * of the gap closing.
	 */
	@Override
	public IconLayout makeFolder(ArrayList<IconLayout> argIcons) {
		
		for (IconLayout keyIcon : argIcons) {
			if (keyIcon.isFolder()) {
				return keyIcon;
			}
		}
		
		// no folder among the icons: make a new one holding all of them
		AppPage page = new AppPage();
		AppInfo folderInfo = new AppInfo();
		folderInfo.type = AppInfo.TYPE_FOLDER;
		folderInfo.id = app.launcher.folderCount;
		folderInfo.title = "Folder " + app.launcher.folderCount;
		folderInfo.pageIndex = pageIndex;
		folderInfo.children.add(page);
		folderInfo.intentPattern = "none";
		folderInfo.className = "none";
		folderInfo.iconPath = "none";
		folderInfo.positionInPage = argIcons.get(0).info.positionInPage;
		// A random suffix keeps folder package names distinct; relocateApp finds folders by
		// packageName.
		folderInfo.packageName = folderInfo.title + Math.random();
		
		int setIndex = argIcons.get(1).info.positionInPage;
		
		int index = 0;
		for (IconLayout i : argIcons) {
			// Children are renumbered 0, 1, ... on the folder's page 0, in argIcons order.
			i.info.positionInPage = index;
			i.info.pageIndex = 0;
			page.apps.add(i.info);
			
			// From a home page the icon is removed without relayout, and shiftIcons below closes
			// the gap; from a folder page the folder relays out at once and is removed if now
			// empty.
			if (!i.getIconFragment().isFolderPage()) {
				i.getIconFragment().removeIcon(i, false, true);
			}
			else
			{
				i.getIconFragment().removeIcon(i, true, true);
				if (MyApplication.getInstance().launcher.openFolderLayout != null) {
					MyApplication.getInstance().launcher.openFolderLayout.removeIfEmpty();
				}
			}	
			index++;
		}
		
		IconLayout folderTop = createIconLayout(folderInfo);

		folderTop.setOnTouchListener(new IconTouchListener());
		addIcon(folderTop, folderInfo.positionInPage, false, true);
		// Example: 8 icons, merging slots 2 and 5 here. Both are removed, the folder goes in at 2,
		// and the list holds slots 0, 1, F, 3, 4, 6, 7. Then shiftIcons(7, 5) moves the icons
		// stored at 6 and 7 to 5 and 6.
		shiftIcons(icons.size(), setIndex);
		folderTop.animateWrapper();
		return folderTop;
	}

	@Override
	public int getColumnCount() {
		return columnCount;
	}
	
	

	/**
	 * Always true on a home page; inside a folder only while its pager's paging is enabled.
	 */
	@Override
	public boolean isActive() {
		return !isFolderPage() || pager.pagingEnabled;
	}

	@Override
	public boolean isInFocus() {
		return labelsVisible;
	}

	@Override
	public boolean isDock() {
		return false;
	}

	/**
	 * Builds the icon for one queued app, then attaches and places it on the main thread in
	 * onPostExecute.
	 */
	private class IconCreateTask extends AsyncTask<AppInfo, Void, IconLayout> {

		public IconCreateTask(Context context) {
		}

		@Override
		protected IconLayout doInBackground(AppInfo... params) {
			return createIconInBackground(params);
		}

		@Override
		protected void onPostExecute(IconLayout result) {
			applyIconLayout(result);
		}

		protected IconLayout createIconInBackground(AppInfo... info) {
			IconLayout icon = createIconLayout(info[0]);
			icon.setIconFragment(AppGridFragment.this);
			icon.setSize(Home.getScreenConfig().getCellWidth(),
					Home.getScreenConfig().getCellHeight());

			return icon;
		}

		protected void applyIconLayout(IconLayout icon) {
			super.onPostExecute(icon);

			// The page's icon list is changed on the main thread only, where it is read.
			// positionInPage follows list size, so slots follow the order tasks finish.
			icons.add(icon);
			icon.info.positionInPage = icons.size() - 1;
			icon.info.pageIndex = pageIndex;
			icon.row = icon.info.positionInPage / columnCount;
			icon.column = icon.info.positionInPage % columnCount;
			iconContainer.addView(icon);
			try {
				// Icons with the "dynamicad" intent pattern show "loading..." and get a mask sized
				// to the smaller of the icon dimension and the cell. With a 60 px dimension and a
				// 250 x 300 cell the mask is 60. The unscaled mask is recycled once a scaled copy
				// exists.
				if (icon.info.intentPattern.equals("dynamicad")) {
					
					int iconWidth = icon.width;
					int iconHeight = icon.height;
					int iconSize = (int) Math.min(getResources().getDimension(R.dimen.launcher_app_icon_width), Math.min(iconWidth, iconHeight));

					final Bitmap iconMask = BitmapFactory.decodeResource(getResources(), R.drawable.icon_mask);
					Bitmap iconMaskScaled = iconMask;
					if (iconSize != iconMask.getWidth() || iconSize != iconMask.getHeight()) {
						iconMaskScaled = Bitmap.createScaledBitmap(iconMask, iconSize, iconSize, true);
					    iconMask.recycle();
					}

					final TextView label = (TextView) icon.findViewById(R.id.label);
					label.setText("loading...");

					final ViewGroup container = (ViewGroup) icon.findViewById(R.id.icon_container);

					final AppIconView view = (AppIconView) container.getChildAt(0);
					view.applyIconMask(context, iconSize, iconSize, iconMaskScaled);
				}
			} catch (Exception e) {

			}
			positionIcon(icon);
			icon.setOnTouchListener(new IconTouchListener());
			// icons of a closed folder (made in edit mode) stay still and show no delete badge
			if (MyApplication.getInstance().editMode && isActive()) {
				icon.animateWrapper();
				icon.positionDeleteButton();
			}
		}
	}

	/**
	 * Title editor that declines every drag event, so it takes no drops while it sits over a
	 * zoomed folder.
	 */
	public class FolderNameEditText extends EditText {

		public FolderNameEditText(Context context) {
			super(context);
		}

		@Override
		public boolean onDragEvent(DragEvent event) {
			return false;
		}
	}

}
