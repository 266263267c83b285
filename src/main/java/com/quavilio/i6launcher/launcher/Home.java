/*
 * Runs the launcher's home screen. onCreate computes a four-by-four grid geometry from the
 * display, starts background services, sets up the ad and analytics SDKs, registers receivers for
 * wallpaper changes, package changes and a nightly calendar-icon alarm, and then inflates the
 * layout. onResume applies the status-bar and wallpaper preferences, and counts resumes toward a
 * rating prompt; onPause stores the current page, releases the camera and persists the icon layout
 * through saveLayout. startEditMode appends a spare page, and endEditMode drops empty pages,
 * renumbers the rest and rebuilds them through reloadPages. Much of the state is static or lives
 * in MyApplication (pager adapter, edit-mode flag, LauncherConfig), so other classes reach it
 * without a reference to this activity.
 */
package com.quavilio.i6launcher.launcher;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.quavilio.i6launcher.MyApplication;
import com.quavilio.i6launcher.R;
import com.quavilio.i6launcher.SettingsActivity;
import com.quavilio.i6launcher.common.AnimationManager;
import com.quavilio.i6launcher.common.BitmapUtil;
import com.quavilio.i6launcher.common.DrawableWrapper;
import com.quavilio.i6launcher.common.FolderPagerAdapter;
import com.quavilio.i6launcher.common.ParseService;
import com.quavilio.i6launcher.common.RestartService;
import com.quavilio.i6launcher.common.StatusBarHelper;
import com.quavilio.i6launcher.data.AppInfo;
import com.quavilio.i6launcher.data.AppPage;
import com.quavilio.i6launcher.data.GridSettings;
import com.quavilio.i6launcher.data.LauncherConfig;
import com.quavilio.i6launcher.lock.MainService;
import com.ironsource.mobilcore.MobileCore;
import com.jirbo.adcolony.AdColony;
import com.startapp.android.publish.Ad;
import com.startapp.android.publish.AdEventListener;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;
import com.startapp.android.publish.model.AdPreferences;
import com.startapp.android.publish.splash.SplashConfig;
import com.startapp.android.publish.splash.SplashHideListener;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.CustomViewPager;
import com.viewpagerindicator.PageIndicator;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

/**
 * Lint's NewApi check is switched off for the whole class, so calls from newer API levels are not
 * flagged here; only computeLayoutMetrics branches on SDK_INT.
 */
@SuppressLint("NewApi")
public class Home extends FragmentActivity {

    /**
     * Static and null until reloadPages assigns it, which is why onResume, onPause and reloadPages
     * test it before use.
     */
    public static CustomViewPager pager;
    /**
     * Set to this near the end of onCreate; enterDragMode and exitDragMode look up the page
     * indicator through it.
     */
    public static FragmentActivity activity;
    /**
     * Tells startEditMode whether extraPage can be added again. It stays true after endEditMode
     * removes the spare page because it was still empty, and turns false when that page kept icons
     * and so became a regular page.
     */
    public static boolean extraPageValid;
    public static int pageIndex = 0;
    /**
     * Set by PackageChangeReceiver and reset to false in onCreate.
     */
    public static boolean packageChanged;
    /**
     * Assigned in reloadPages; startEditMode and endEditMode call notifyDataSetChanged on it, so
     * reloadPages has to have run first.
     */
    private static PageIndicator pageIndicator;
    /**
     * The spare page offered during edit mode so that icons can be dropped past the last page.
     */
    public static AppGridFragment extraPage;
    /**
     * Built once by computeLayoutMetrics in onCreate; getScreenConfig returns null before that.
     */
    public static GridSettings screenConfig;
    public static RelativeLayout bigFolderContainer;
    private static String lastWallpaper;
    /**
     * Private preferences that hold currentPage, the rating counters, the cached pushlink and the
     * launcher preference keys.
     */
    SharedPreferences prefs;
    public FolderLayout openFolderLayout = null;
    public int folderCount = 0;
    public boolean busy = false;
    /**
     * Read by onPause, which closes an open folder before ending edit mode when this is set, and
     * by endEditMode, which then skips renumbering pages.
     */
    public boolean keepOpen = false;
    public IconLayout openFolderIcon;
    public DockLayout dock;
    /**
     * Created in onCreate; exitDragMode posts its delayed re-enable of swipes on it.
     */
    Handler handler;
    /**
     * Vertical and horizontal touch positions recorded by dispatchTouchEvent to detect the upward
     * swipe that opens settings.
     */
    float touchDownX;
    float touchDownY;
    float touchX;
    float touchY;
    /**
     * Loaded in onCreate. showRatePopup turns false for good once the user taps OK in the prompt;
     * rateCount is written back only in onDestroy.
     */
    boolean showRatePopup;
    int rateCount;
    /**
     * Static, so the icon being dragged is shared across every Home instance and every caller of
     * getDraggedIcon.
     */
    private static IconLayout draggedLayout = null;
    /**
     * True only for the "transparent" wallpaper choice, where onResume shows a live camera preview
     * behind the icons.
     */
    private boolean transparentWallpaper;
    /**
     * Opened in onResume and released in onPause, so the camera is held only while the activity is
     * in the foreground.
     */
    private Camera camera;
    private CameraPreview cameraPreview;
    private StatusBarHelper statusBarHelper;
    /**
     * Both receivers are registered in registerWallpaperReceivers and unregistered in onDestroy.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
    private final BroadcastReceiver packageReceiver = new PackageChangeReceiver();
    private BroadcastReceiver calendarReceiver;
    /**
     * Broadcast that fires the calendar receiver; the same PendingIntent is used to schedule the
     * alarm and to cancel it in onDestroy.
     */
    private PendingIntent calendarIntent;
    private AlarmManager alarmManager;
    private FrameLayout camContainer;

    @Override
    @SuppressLint("NewApi")
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // onSaveInstanceState always writes "restored", so any recreation from saved state hands
        // off to RestartService and finishes. Execution continues past finish(), so the setup
        // below still runs for this instance.
        if (savedInstanceState != null && savedInstanceState.getBoolean("restored", false)) {
            startService(new Intent(getApplicationContext(), RestartService.class));
            finish();
        }

        handler = new Handler();
        prefs = getSharedPreferences("gogonea", MODE_PRIVATE);
        // ParseService is started only when no running service has its class name.
        if (!isServiceRunning(ParseService.class)) {
            startService(new Intent(getApplicationContext(), ParseService.class));
        }

        MyApplication application = MyApplication.getInstance();
        // The launcher reference is set before init so that anything init reaches can already find
        // this activity.
        application.launcher = this;
        MyApplication.getInstance().init();
        // A stored cacheExists flag opens ParseAdsActivity on top of the home screen.
        if (prefs.getBoolean("cacheExists", false)) {
            startActivity(new Intent(this, ParseAdsActivity.class));
        }
        // Each ad SDK key is read from the application's settings and falls back to the given
        // default when the setting is absent.
        StartAppSDK.init(this, application.getSettings().getString("sa_dev_id", "YOUR_STARTAPP_DEV_ID"), application.getSettings().getString("sa_app_id", "YOUR_STARTAPP_APP_ID"), false);
        MobileCore.init(this, application.getSettings().getString("mobilecore_key", "YOUR_MOBILECORE_KEY"), MobileCore.LOG_TYPE.PRODUCTION,
                MobileCore.AD_UNITS.INTERSTITIAL);
        String appname = ((MyApplication) getApplication()).getSettings().getString("title", "Iphone");
        // The splash screen takes its title from the "title" setting; its hide callback does
        // nothing.
        StartAppAd.showSplash(this, savedInstanceState,
                new SplashConfig().setTheme(SplashConfig.Theme.OCEAN).setAppName(appname).setLogo(R.drawable.ic_launcher)
                        .setOrientation(SplashConfig.Orientation.PORTRAIT), new AdPreferences(),

                new SplashHideListener() {

                    @Override
                    public void splashHidden() {

                    }
                });
        // Must run before anything calls getScreenConfig, because screenConfig is static and
        // starts out null.
        computeLayoutMetrics();
        AnimationManager.getInstance();
        // These statics outlive the activity inside the same process, so each new instance resets
        // them instead of inheriting the previous instance's values.
        pendingPageCount = 0;
        packageChanged = false;
        extraPage = null;
        extraPageValid = true;
        application.startPage = 0;
        // When the lock preference is on, the system keyguard is disabled and MainService is
        // started.
        if (prefs.getBoolean(getString(R.string.preferences_lock_enabled_key), false)) {

            application.getKeyguardLock().disableKeyguard();
            startService(new Intent(this, MainService.class));
        }
        // Unhandled key presses start a search local to this activity.
        setDefaultKeyMode(DEFAULT_KEYS_SEARCH_LOCAL);
        setContentView(R.layout.home);
        bigFolderContainer = (RelativeLayout) findViewById(R.id.bigfoldercontainer);

        if (prefs.getBoolean(getString(R.string.preferences_lock_enabled_key), false)) {

            application.getKeyguardLock().disableKeyguard();
            startService(new Intent(this, MainService.class));
        }

        registerWallpaperReceivers();
        // onResume calls statusBarHelper without a null check, so it has to be created here in
        // onCreate.
        initStatusBarHelper();

        dock = (DockLayout) findViewById(R.id.faves_and_recents);
        // Falls back to "1.0" when the package lookup fails; with versionName 2.3 the AdColony
        // option string becomes "version:2.3,store:google".
        String version = "1.0";
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        AdColony.configure(this, "version:" + version + "," + "store:google", application.getSettings().getString("adcolony_app_id", "YOUR_ADCOLONY_APP_ID"), application.getSettings().getString("adcolony_zone_id", "YOUR_ADCOLONY_ZONE_ID"));
        camContainer = (FrameLayout) findViewById(R.id.camSurface);
        FlurryAgent.init(this, MyApplication.getInstance().getSettings().getString("flurry_key", "YOUR_FLURRY_KEY"));
        activity = this;
        // Sets the first calendar refresh to 23:59:59 today; an RTC alarm set for a time already
        // past fires right away.
        final Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        // redraws the calendar icon at the end of the day and schedules the next refresh
        calendarReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context ctx, Intent it) {
                // The next alarm is scheduled only inside this branch, so when no calendar icon
                // view exists the nightly refresh chain stops.
                if (AppIconView.instance != null) {
                    AppIconView.instance.drawable = getApplicationContext().getResources().getDrawable(R.drawable.ic_calendar);
                    // The mask is scaled to the icon's size when the two differ, for example a
                    // 100x100 mask for a 144x144 icon, and the unscaled bitmap is recycled.
                    Bitmap mask = BitmapFactory.decodeResource(getResources(), R.drawable.icon_mask);
                    if (AppIconView.instance.width != mask.getWidth() || AppIconView.instance.height != mask.getHeight()) {
                        Bitmap m = Bitmap.createScaledBitmap(mask, AppIconView.instance.width, AppIconView.instance.height, true);
                        mask.recycle();
                        mask = m;
                    }

                    // Clears the redraw flag before loadBitmap runs, then shows the rebuilt
                    // drawable and asks for a new layout.
                    AppIconView.instance.needsRedraw = false;
                    AppIconView.instance.loadBitmap(getApplicationContext(), AppIconView.instance.width, AppIconView.instance.height, mask);
                    AppIconView.instance.setImageDrawable(AppIconView.instance.drawable);
                    AppIconView.instance.requestLayout();
                    // The shared Calendar moves forward one day on each firing, so refreshes fall
                    // at 23:59:59 on each following day.
                    calendar.add(Calendar.DATE, 1);
                    alarmManager.set(AlarmManager.RTC, calendar.getTimeInMillis(), calendarIntent);
                }
            }
        };
        // The receiver is registered on the activity, so it only hears this action until onDestroy
        // unregisters it.
        IntentFilter filter = new IntentFilter("com.calendar.cucu");
        registerReceiver(calendarReceiver, filter);
        calendarIntent = PendingIntent.getBroadcast(this, 0, new Intent("com.calendar.cucu"), 0);
        alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

        // RTC does not wake the device; an alarm due while the device sleeps is delivered once it
        // wakes.
        alarmManager.set(AlarmManager.RTC, calendar.getTimeInMillis(), calendarIntent);
        showRatePopup = prefs.getBoolean("showRatepopup", true);
        rateCount = prefs.getInt("showRateCount", 0);
        FlurryAgent.init(this, MyApplication.getInstance().getSettings().getString("flurry_key", "YOUR_FLURRY_KEY"));
    }

    private void computeLayoutMetrics() {
        GridSettings result = new GridSettings();
        Display display = getWindowManager().getDefaultDisplay();
        // getSize needs API 13; the older branch sets only the width.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            display.getSize(size);
            result.setScreenWidth(size.x);
            result.setScreenHeight(size.y);
        } else {
            result.setScreenWidth(display.getWidth());
        }
        // Vertical space the icon pages cannot use: the dock, the status bar and the page
        // indicator.
        float nonPageHeight = getResources().getDimension(R.dimen.dock_height)
                + getResources().getDimension(R.dimen.status_bar_height) + getResources()
                .getDimension(R.dimen.indicator_height);
        int spacing = (int) getResources()
                .getDimension(R.dimen.launcher_container_margin);
        result.setPageHeight((int) (result.getScreenHeight() - nonPageHeight));
        // Width of one of four columns after removing both side margins; a 1080 px screen with a
        // 16 px margin gives (1080 - 32) / 4 = 262.
        int hotseatFullSizePerItemWidth = (int) (result.getScreenWidth() - getResources()
                .getDimension(R.dimen.launcher_container_margin) * 2) / 4;
        // Height of one of four rows in the space left after the dock, status bar, indicator and
        // both margins.
        int hotseatFullSizePerItemHeight = (int) ((result.getScreenHeight()
                - getResources().getDimension(R.dimen.dock_height)
                - getResources()
                .getDimension(R.dimen.status_bar_height) - getResources()
                .getDimension(R.dimen.indicator_height) - getResources()
                .getDimension(R.dimen.launcher_container_margin) * 2) / 4f);
        // The icon is the smallest of the dimen icon width and 55% of a cell's width and height;
        // with a 180 px dimen, 262 px width and 380 px height that is min(180, 144.1, 209) = 144.
        int computedIconSizePx = (int) Math.min(getResources()
                        .getDimension(R.dimen.launcher_app_icon_width),
                Math.min(hotseatFullSizePerItemWidth * 0.55,
                        hotseatFullSizePerItemHeight * 0.55));
        result.setIconSize(computedIconSizePx);
        result.setSpacing(spacing);
        // Four columns and four rows; a 1500 px page height with a 16 px spacing gives cells (1500
        // - 32) / 4 = 367 px tall.
        result.setCellWidth((result.getScreenWidth() - spacing * 2) / 4);
        result.setCellHeight((result.getPageHeight() - spacing * 2) / 4);
        screenConfig = result;
    }

    public static GridSettings getScreenConfig() {
        return screenConfig;
    }

    /**
     * Returns null when the camera cannot be opened, for example when it is absent or in use; the
     * 90-degree rotation matches a portrait screen.
     */
    public static Camera openCamera() {
        Camera c = null;
        try {
            c = Camera.open();
            c.setDisplayOrientation(90);
        } catch (Exception e) {
        }
        return c;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Opens an analytics session in onStart and closes it in onStop, so each visible period is
        // counted as one session.
        FlurryAgent.onStartSession(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        final String action = intent.getAction();
        // ACTION_MAIN arrives when Home is pressed while this activity is already on top; any open
        // option panels are closed.
        if (Intent.ACTION_MAIN.equals(action)) {
            getWindow().closeAllPanels();
        }
    }

    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(wallpaperReceiver);
        unregisterReceiver(packageReceiver);
        // The alarm is cancelled before its receiver is unregistered, and the static calendar icon
        // reference is cleared so it no longer points into this activity's views.
        alarmManager.cancel(calendarIntent);
        unregisterReceiver(calendarReceiver);
        AppIconView.instance = null;
        // rateCount is stored only here, so increments made after the last onDestroy are lost if
        // the process ends without one.
        prefs.edit().putInt("showRateCount", rateCount).commit();
    }

    protected void onResume() {

        super.onResume();
        MyApplication.getInstance();
        if (pager != null) {
            // Returns to the page that onPause stored.
            pager.setCurrentItem(prefs.getInt("currentPage", 0));
        }
        // With the preference on (its default), the fullscreen flag hides the system status bar
        // and the in-app bar takes its place at status_bar_height; with it off, the in-app bar is
        // collapsed to zero height and the system bar comes back.
        if (prefs.getBoolean(getString(R.string.preferences_launch_status_bar_enabled_key), true)) {

            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            statusBarHelper.start();
            statusBarHelper.refresh();
            statusBarHelper.update();
            findViewById(R.id.status_bar_ct).getLayoutParams().height = (int) getResources().getDimension(R.dimen.status_bar_height);
            findViewById(R.id.status_bar_ct).setVisibility(View.VISIBLE);
        } else {

            findViewById(R.id.status_bar_ct).setVisibility(View.INVISIBLE);
            findViewById(R.id.status_bar_ct).getLayoutParams().height = 0;
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // The preference value is "custom" for the system wallpaper, "transparent" for the camera
        // preview, or otherwise a file name under assets/wallpapers.
        String wallpaper = prefs.getString(getString(R.string.preferences_launch_wallpaper_key), getString(R.string.preferences_launch_wallpaper_default));
        lastWallpaper = null;
        if (lastWallpaper == null || lastWallpaper != wallpaper) {

            if (wallpaper.equals("custom")) {

                transparentWallpaper = false;
                // peekWallpaper returns null when no wallpaper is loaded; that case resets the
                // system wallpaper and shows the bundled main_bg.
                Drawable d = peekWallpaper();
                if (d == null) {

                    try {
                        clearWallpaper();
                    } catch (IOException e) {

                        Log.e("Home", "Failed to clear wallpaper " + e);
                    }
                    getWindow().setBackgroundDrawableResource(R.drawable.main_bg);
                } else {
                    getWindow().setBackgroundDrawable(new DrawableWrapper(d));
                }
            } else if (wallpaper.equals("transparent")) {
                transparentWallpaper = true;
            } else {
                transparentWallpaper = false;
                try {
                    Display display = getWindowManager().getDefaultDisplay();
                    // hi is the longer screen side and wi is the pixel count; a 1080x1920 display
                    // passes 1920 and 2073600 to BitmapUtil.decodeStream.
                    int hi = Math.max(display.getWidth(), display.getHeight());
                    int wi = display.getWidth() * display.getHeight();
                    InputStream is = getAssets().open("wallpapers/" + wallpaper);
                    Bitmap bmp = BitmapUtil.decodeStream(hi, wi, is, null);
                    getWindow().setBackgroundDrawable(new BitmapDrawable(getResources(), bmp));
                } catch (Exception e) {
                    getWindow().setBackgroundDrawableResource(R.drawable.main_bg);
                }
            }
            lastWallpaper = wallpaper;
        }

        AdColony.resume(this);
        // A camera is opened only when none is held, and onPause releases it, so each resume in
        // transparent mode reopens the camera and adds a new preview view.
        if (camera == null && transparentWallpaper) {

            camera = openCamera();
            cameraPreview = new CameraPreview(this, camera);
            camContainer.addView(cameraPreview);
        }
        // Counts resumes; only some of them actually query the store listing.
        checkStoreListing();
        // Six seconds after each resume, the music icon is pointed at a music player; any
        // exception is ignored.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                try {
                    if (IconLayout.musicIcon != null) {
                        IconLayout.resolveMusicPlayer(IconLayout.musicIcon);
                    }
                } catch (Exception e) {

                }
            }
        }, 6000);
        // While prompts are enabled, every tenth resume shows the rating prompt and restarts the
        // count, so resumes 10, 20 and so on trigger it.
        if (showRatePopup == true) {

            rateCount++;

            if (rateCount == 10) {

                rateCount = 0;
                showRatePrompt();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        MyApplication application = MyApplication.getInstance();
        if (pager != null) {
            // Stored so that onResume and reloadPages can return to this page.
            prefs.edit().putInt("currentPage", pager.getCurrentItem()).commit();
        }
        if (statusBarHelper != null) {
            statusBarHelper.stop();
        }

        AdColony.pause();
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        // isScreenOn is false when the pause came from the screen turning off; only then does edit
        // mode end. Pausing to launch an app leaves edit mode as it is.
        boolean interactive = pm.isScreenOn();

        // Released here so other apps can use the camera; the preview view is removed with it.
        if (camera != null) {

            camera.stopPreview();
            camera.release();
            camera = null;
            if (cameraPreview != null) {

                camContainer.removeView(cameraPreview);
            }
        }


        // endEditMode needs the adapter's fragments, so this whole block is skipped before
        // reloadPages has created them.
        if (pager != null && application.pagerAdapter != null) {
            if (!interactive) {

                if (!keepOpen) {

                    endEditMode(false);
                } else {

                    if (application.editMode) {

                        AppGridFragment currentPageFragment = MyApplication
                                .getInstance().pagerAdapter.fragments
                                .get(pager.getCurrentItem());
                        if (currentPageFragment.folderOpen) {
                            currentPageFragment.closeFolder(false);
                        }
                        endEditMode(false);
                    } else {
                        endEditMode(false);
                    }
                }
            }
            // Every pause with a live pager persists the icon layout.
            saveLayout();
        }


    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Clearing lastWallpaper makes the next onResume treat the wallpaper as changed and apply
        // it again.
        lastWallpaper = null;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // onCreate reads this flag to tell a recreation from a fresh start.
        outState.putBoolean("restored", true);
    }

    private void registerWallpaperReceivers() {

        IntentFilter wallpaperFilter = new IntentFilter(
                Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, wallpaperFilter);

        IntentFilter packageFilter = new IntentFilter(
                Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        // Package broadcasts carry a package: URI, so without this data scheme the filter would
        // match none of them.
        packageFilter.addDataScheme("package");
        registerReceiver(packageReceiver, packageFilter);

    }

    private class PackageChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent data) {

            // Sets the flag at once, then reloads the stored configuration 1500 ms later on the
            // main looper.
            packageChanged = true;
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    MyApplication.getInstance().getConfigStorage()
                            .reload(true);
                }
            }, 1500);
        }

    }

    private class WallpaperChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent data) {

            // Only the "custom" mode follows the system wallpaper; asset and transparent modes
            // ignore the broadcast.
            if (prefs.getString(getString(R.string.preferences_launch_wallpaper_key),
                    getString(R.string.preferences_launch_wallpaper_default))
                    .equals("custom")) {

                getWindow().setBackgroundDrawable(
                        new DrawableWrapper(getWallpaper()));
            }
        }

    }

    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Home and Back are consumed on both press and release, so the activity never reaches its
     * default Back handling and is never closed by Back.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_HOME:
                    return true;

                case KeyEvent.KEYCODE_BACK:
                    // Back first closes a folder open on the current page; otherwise it ends edit
                    // mode, which does nothing outside edit mode. This needs pager and
                    // pagerAdapter to exist.
                    AppGridFragment currentPageFragment = MyApplication.getInstance().pagerAdapter.fragments.get(pager.getCurrentItem());
                    if (currentPageFragment.folderOpen) {
                        currentPageFragment.closeFolder(false);
                    } else {
                        endEditMode(false);
                    }
                    return true;
            }
        } else if (event.getAction() == KeyEvent.ACTION_UP) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_HOME:

                    if (!event.isCanceled()) {

                    }
                    return true;

                case KeyEvent.KEYCODE_BACK:

                    if (!event.isCanceled()) {

                    }
                    return true;
            }
        }

        return super.dispatchKeyEvent(event);
    }

    public void startEditMode(IconLayout pressedIcon, boolean animate) {

        MyApplication.getInstance().editMode = true;
        // The same spare page is added again when it was removed while still empty; otherwise a
        // new one is made, indexed after the existing pages, for example index 3 when there are
        // three pages.
        if (extraPage != null && extraPageValid) {

            MyApplication.getInstance().pagerAdapter.add(extraPage);
        } else {

            extraPage = new AppGridFragment();
            extraPage.pageIndex = MyApplication.getInstance().pagerAdapter.getPageCount();
            MyApplication.getInstance().pagerAdapter.add(extraPage);
            // The new page copies its size from page 0, so at least one page must exist.
            extraPage.fragmentWidth = MyApplication.getInstance().pagerAdapter.getPage(0).fragmentWidth;
            extraPage.fragmentHeight = MyApplication.getInstance().pagerAdapter.getPage(0).fragmentHeight;
            extraPageValid = true;
        }
        pageIndicator.notifyDataSetChanged();
        // Every page, the spare one included, refreshes its icon states for edit mode before the
        // dock is told.
        for (int i = 0; i < MyApplication.getInstance().pagerAdapter.getPageCount(); i++) {
            MyApplication.getInstance().pagerAdapter.fragments.get(i).refreshIconStates();
        }
        dock.onEditModeStarted(pressedIcon);
    }

    public void endEditMode(boolean animate) {
        MyApplication application = MyApplication.getInstance();

        if (application.editMode) {

            MyApplication.getInstance().editMode = false;
            // A container with exactly two children is taken as empty: an empty last page is
            // removed, and one that kept icons is marked so startEditMode builds a new spare page.
            if (application.pagerAdapter.fragments
                    .get(MyApplication.getInstance().pagerAdapter.getPageCount() - 1).iconContainer
                    .getChildCount() == 2) {
                application.pagerAdapter.removePage(MyApplication
                        .getInstance().pagerAdapter.getPageCount() - 1);
                pageIndicator.notifyDataSetChanged();
            } else {
                extraPageValid = false;
            }
            MyApplication.getInstance().editMode = false;
            boolean saveConfig = false;
            // Each empty page lowers the index of every later page and of its apps by one. With
            // pages 0 to 3 and pages 1 and 2 empty, page 3 is decremented twice and becomes 1. A
            // failure on one page is ignored and the loop goes on.
            for (int i = 0; i < application.pagerAdapter.getPageCount(); i++) {
                application.pagerAdapter.fragments.get(i).refreshIcons();

                try {
                    // not while a folder opens (keepOpen): reloading the pages would take its page away
                    if (!keepOpen && application.pagerAdapter.fragments.get(i).iconContainer
                            .getChildCount() == 2) {
                        for (int j = i + 1; j < application.pagerAdapter
                                .getPageCount(); j++) {
                            application.pagerAdapter.fragments
                                    .get(j).pageIndex--;
                            for (int k = 0; k < application.pagerAdapter
                                    .fragments.get(j).icons
                                    .size(); k++) {
                                application.pagerAdapter.fragments
                                        .get(j).icons.get(k).info.pageIndex = application.pagerAdapter
                                        .fragments.get(j).pageIndex;
                            }
                        }
                        saveConfig = true;
                    }
                } catch (Exception e) {

                }
            }
            // After renumbering, the layout is saved, which skips empty pages, and the pager is
            // rebuilt from the stored configuration; extraPage is dropped so the next edit mode
            // creates a fresh one.
            if (saveConfig) {

                saveLayout();
                extraPage = null;
                application.pagerAdapter.clearPages();
                reloadPages();
            }

            dock.onEditModeEnded();
            // Stops every running animation, such as the edit-mode effects started elsewhere.
            AnimationManager.getInstance().stopAll();
        }

    }

    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Item ids 3 to 7 are handled in onOptionsItemSelected; item 4 carries its own intent, and
        // item 3 is always shown as an action with the pref_arrow view.
        MenuItem settings = menu.add(0, 3, 0, R.string.launchersettings);
        menu.add(0, 4, 0, R.string.systemsettings).setIntent(
                new Intent(android.provider.Settings.ACTION_SETTINGS));
        menu.add(0, 5, 0, getString(R.string.preferences_more_apps_title));
        menu.add(0, 6, 0, getString(R.string.preferences_rate_title));
        menu.add(0, 7, 0, getString(R.string.preferences_feedback_title));
        settings.setActionView(R.layout.pref_arrow);
        settings.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue = true;
        MyApplication application = MyApplication.getInstance();
        // Id 4 falls to the default branch; the superclass returns false, which lets the system
        // launch the intent attached to that item.
        switch (item.getItemId()) {

            case 2:
                startActivity(Intent.createChooser(
                        new Intent(Intent.ACTION_SET_WALLPAPER), "pick wall"));
                break;
            case 3:
                startActivity(new Intent(this, SettingsActivity.class));
                break;

            case 5:

                Intent moreApps = new Intent(Intent.ACTION_VIEW);
                moreApps.setData(Uri.parse(MyApplication.getInstance().getSettings().getString("more_apps_uri", "market://")));
                startActivity(moreApps);
                break;

            case 6:
                Intent ratePopUP = new Intent(Intent.ACTION_VIEW);
                String packageName = getApplicationContext().getPackageName();
                try {
                    // Tries a market: link first; when no app handles it, the
                    // ActivityNotFoundException branch opens the playstore_url address with the
                    // package as its id parameter.
                    ratePopUP.setData(Uri.parse("market://details?id="
                            + packageName));
                    startActivity(ratePopUP);
                } catch (ActivityNotFoundException anfe) {
                    ratePopUP.setData(Uri.parse(getString(R.string.playstore_url)
                            + "?id="
                            + packageName));
                    startActivity(ratePopUP);
                }
                break;

            case 7:
                Intent sendEmail = new Intent(Intent.ACTION_VIEW);
                // Both parts are URI-encoded, so a title of "My App" gives the subject
                // "Feedback%20My%20App".
                String uriText = "mailto:"
                        + Uri.encode(application.getSettings().getString("support_email", "support@example.com")) + "?subject="
                        + Uri.encode("Feedback " + application.getSettings().getString("title", "app title"));
                sendEmail.setData(Uri.parse(uriText));
                startActivity(sendEmail);
                break;

            default:
                retValue = super.onOptionsItemSelected(item);
                break;

        }
        return retValue;
    }

    private void initStatusBarHelper() {

        statusBarHelper = new StatusBarHelper(this);
    }

    public static int pendingPageCount = 0;

    /**
     * Rebuilds the pager from the stored LauncherConfig: a new adapter is made, each configured
     * page gets its apps queued through addPendingApp, and the indicator is bound again.
     */
    public void reloadPages() {
        dock.reset();
        MyApplication application = MyApplication.getInstance();
        // Keeps the page shown by the live pager, or the stored page when no pager exists yet.
        int currentPage = (pager != null) ? pager
                .getCurrentItem() : prefs.getInt("currentPage", 0);
        pager = (CustomViewPager) findViewById(R.id.all_apps);
        // Keeps up to 100 pages on each side alive, so the fragments that endEditMode and
        // saveLayout read keep their views.
        pager.setOffscreenPageLimit(100);
        application.pagerAdapter = new FolderPagerAdapter(this, pager,
                pageIndicator);

        for (int i = 0; i < application.getLauncherConfig().pages.size(); i++) {

            AppPage page = application.getLauncherConfig().pages.get(i);
            AppGridFragment currentPageFragment = application.pagerAdapter
                    .getPage(i);
            for (int j = 0; j < page.apps.size(); j++) {

                currentPageFragment.addPendingApp(page.apps.get(j));
            }
        }

        // The indicator is bound only after the adapter is filled, and the saved page is restored
        // last.
        pageIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
        pageIndicator.setViewPager(pager);
        pager.setCurrentItem(currentPage);
    }

    public void onBackPressed() {
        super.onBackPressed();

    }

    /**
     * Moves only when the target page exists; from page 2, an offset of -3 gives -1 and is
     * ignored.
     */
    public void scrollToPage(int offset) {
        MyApplication application = MyApplication.getInstance();
        int newPage = pager.getCurrentItem() + offset;
        if (newPage >= 0 && newPage < application.pagerAdapter.getPageCount()) {
            pager.setCurrentItem(pager.getCurrentItem() + offset, true);
        }
    }

    /**
     * Stops paging, slides the dock down by its own height, hides the indicator and blocks the
     * settings swipe while an icon is dragged.
     */
    public void enterDragMode() {
        pager.pagingEnabled = false;
        animateDock(0f, 1f);
        dock.setCanDragIcons(false);
        activity.findViewById(R.id.indicator)
                .setVisibility(View.GONE);
        swipeEnabled = false;
    }

    /**
     * Gates the upward swipe to settings in dispatchTouchEvent.
     */
    public boolean swipeEnabled = true;

    public void exitDragMode() {
        pager.pagingEnabled = true;
        animateDock(1f, 0f);
        dock.setCanDragIcons(true);
        activity.findViewById(R.id.indicator)
                .setVisibility(View.VISIBLE);
        // The settings swipe comes back 400 ms after the drag ends, not at once.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                swipeEnabled = true;
            }
        }, 400);
    }

    public void animateDock(float from, float to) {
        dock.setVisibility(View.VISIBLE);
        AnimationSet animationSet = new AnimationSet(false);
        // Offsets are fractions of the dock's own height, so 0 to 1 moves it one dock height down
        // and 1 to 0 brings it back.
        TranslateAnimation anim = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, from,
                TranslateAnimation.RELATIVE_TO_SELF, to);
        animationSet.setDuration(200);
        animationSet.addAnimation(anim);
        // fillAfter keeps the end position drawn after the 200 ms animation; the dock's layout
        // position does not change.
        animationSet.setFillAfter(true);
        dock.startAnimation(animationSet);
    }

    public IconLayout getDraggedIcon() {
        return draggedLayout;
    }

    public void setDraggedLayout(IconLayout draggingLayout) {

        draggedLayout = draggingLayout;
    }

    /**
     * Builds a new LauncherConfig from the live pager fragments and the dock and, when the first
     * page has at least one app, replaces the stored config and writes it to CONFIG_FILE as JSON.
     * Any exception while building abandons the save.
     */
    public void saveLayout() {
        LauncherConfig launcherConfig = new LauncherConfig();
        try {

            for (int i = 0, position = 0; i < MyApplication.getInstance().pagerAdapter
                    .getPageCount(); i++) {
                AppPage page = new AppPage();
                ArrayList<AppInfo> appsList = new ArrayList<AppInfo>();

                for (int j = 0; j < MyApplication.getInstance().pagerAdapter
                        .getFragmentList().get(i).icons.size(); j++) {

                    // A folder's children are rebuilt from its own pager: only non-empty folder
                    // pages become child pages. This changes the live AppInfo even when the layout
                    // is not written afterwards.
                    if (MyApplication.getInstance().pagerAdapter.getFragmentList().get(i).icons.get(j)
                            .isFolder()) {

                        MyApplication.getInstance().pagerAdapter.getFragmentList().get(i)
                                .icons.get(j).info.children.clear();

                        // The folder view is taken as the first child of the icon's
                        // icon_container.
                        FolderLayout layout = (FolderLayout) ((ViewGroup) MyApplication
                                .getInstance()
                                .pagerAdapter
                                .getFragmentList()
                                .get(i).icons.get(j)
                                .findViewById(R.id.icon_container))
                                .getChildAt(0);

                        for (int pageIndex = 0; pageIndex < layout.adapter
                                .getPageCount(); pageIndex++) {

                            if (layout.adapter.fragments.get(pageIndex).icons
                                    .size() != 0) {

                                AppPage folderPage = new AppPage();
                                MyApplication
                                        .getInstance()
                                        .pagerAdapter
                                        .getFragmentList()
                                        .get(i).icons.get(j).info.children
                                        .add(folderPage);

                                for (int iconIndex = 0; iconIndex < layout.adapter
                                        .fragments.get(pageIndex).icons
                                        .size(); iconIndex++) {

                                    folderPage.apps
                                            .add(layout.adapter
                                                    .fragments
                                                    .get(pageIndex).icons
                                                    .get(iconIndex).info);
                                }
                            }
                        }

                    }

                    appsList.add(MyApplication.getInstance().pagerAdapter
                            .getFragmentList().get(i).icons.get(j).info);
                }
                page.apps = appsList;
                page.position = position;
                // Only pages with apps are kept, and position counts the kept pages; app counts of
                // 5, 0 and 3 give positions 0 and 1.
                if (page.apps.size() > 0) {
                    launcherConfig.pages.add(page);
                    position++;
                }
            }

            AppPage dock = new AppPage();
            ArrayList<AppInfo> dockApps = new ArrayList<AppInfo>();

            for (int i = 0; i < this.dock.getApplications().size(); i++)
                dockApps.add(this.dock.getApplications().get(i).info);

            dock.apps = dockApps;
            launcherConfig.dock.add(dock);
        } catch (Exception e) {
            return;
        }
        // only store the layout when the first page holds at least one app
        if (launcherConfig.pages != null && launcherConfig.pages.size() != 0
                && launcherConfig.pages.get(0).apps != null
                && launcherConfig.pages.get(0).apps.size() >= 1) {

            // The in-memory config is cleared and refilled in place, so callers that hold it see
            // the new pages and dock.
            MyApplication.getInstance().getLauncherConfig().dock.clear();
            MyApplication.getInstance().getLauncherConfig().pages.clear();
            MyApplication.getInstance().getLauncherConfig().pages
                    .addAll(launcherConfig.pages);
            MyApplication.getInstance().getLauncherConfig().dock
                    .add(launcherConfig.dock.get(0));
            MyApplication.getInstance().getConfigStorage()
                    .writeFile(MyApplication.getInstance().getConfigStorage().CONFIG_FILE,
                            MyApplication.getInstance().getLauncherConfig().toJson());
        }
    }

    /**
     * On a background thread, reads a link from the "newpackage" setting. If it is an https URL it
     * is shown in a dialog whose Install button opens it. A fetch that yields five characters or
     * fewer falls back to the link cached in "pushlink".
     */
    public void checkForUpdate() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                URL location = null;
                String link = MyApplication.getInstance().getSettings().getString("newpackage", "https://pastebin.com/raw.php?i=XXXXXXXX");
                try {

                    location = new URL(link);
                } catch (Exception e) {
                    return;
                }
                // the link is fetched, and then offered, over https only, so that nothing on the
                // way can put another one in its place
                if (!location.getProtocol().equals("https")) {
                    return;
                }
                BufferedReader in = null;
                try {

                    in = new BufferedReader(new InputStreamReader(location.openStream()));
                } catch (IOException e) {

                    e.printStackTrace();
                    in = null;
                }
                StringBuilder response = new StringBuilder();

                if (in != null) {

                    try {

                        String inputLine;
                        while ((inputLine = in.readLine()) != null)
                            response.append(inputLine + "\n");
                    } catch (IOException e) {

                        e.printStackTrace();
                        // a partly read link is dropped; the reader is still closed below
                        response.setLength(0);
                    }
                    if (in != null) {
                        try {

                            in.close();
                        } catch (IOException e) {

                            e.printStackTrace();
                            in = null;
                        }
                    }
                }
                String retVal = "null";
                // A failed open, a read error (the response is then emptied) or a failed close all
                // lead to the cached link; "null" is the value for no link.
                if (in == null || response == null || response.length() <= 5) {

                    retVal = prefs.getString("pushlink", "null");
                } else {

                    retVal = response.toString().trim();
                    // A usable response replaces the cached link, so a later failed fetch still
                    // shows the last good one.
                    prefs.edit().putString("pushlink", retVal).commit();
                }

                if (!retVal.equals("null")) {

                    try {

                        location = new URL(retVal);
                    } catch (Exception e) {
                        return;
                    }
                    if (!location.getProtocol().equals("https")) {
                        return;
                    }

                    final String pushLink = retVal;
                    // Dialogs must be built on the UI thread; the dialog cannot be cancelled by
                    // tapping outside, and No only closes it.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            AlertDialog dialog = new AlertDialog.Builder(Home.this)
                                    .setTitle("NEW VERSION")
                                    .setMessage(
                                            "A new version of the app is available on Playstore.\nPlease install the updated version!")
                                    .setPositiveButton(
                                            "Install",
                                            new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {
                                                    Intent intent = new Intent(
                                                            Intent.ACTION_VIEW)
                                                            .setData(Uri
                                                                    .parse(pushLink));
                                                    startActivity(intent);

                                                }
                                            })
                                    // NO BUTTON
                                    .setNegativeButton(android.R.string.no,
                                            new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {

                                                }
                                            })
                                    .setIcon(R.drawable.ic_launcher)
                                    .setCancelable(false).create();

                            dialog.show();
                            // The views exist only after show(), which is why the message is
                            // centred here.
                            TextView textView = (TextView) dialog
                                    .findViewById(android.R.id.message);
                            textView.setGravity(Gravity.CENTER);

                            // the title view is looked up by its resource name
                            TextView alertTitle = (TextView) dialog
                                    .findViewById(getResources().getIdentifier(
                                            "alertTitle", "id", "android"));
                            // getIdentifier returns 0 when no such id exists, and the lookup then
                            // yields null, which is tested.
                            if (alertTitle != null) {

                                alertTitle.setGravity(Gravity.CENTER);
                            }
                        }
                    });
                }
            }
        }).start();
    }

    public boolean isNetworkAvailable() {

        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
        // True only when an active network exists and reports that it is connected.
        if (activeNetwork != null && activeNetwork.isConnected()) {

            return true;
        }
        return false;
    }

    /**
     * Starting at -3 with an increment before each test, counts -2, -1 and 0 make the third call
     * the first check, and then the 8th, 13th and so on. Negative remainders are not 0 in Java.
     */
    int updateCounter = -3;

    // every fifth call, checks whether the store listing is gone and then looks for an update link
    public void checkStoreListing() {
        updateCounter++;
        if (updateCounter % 5 == 0) {

            if (isNetworkAvailable()) {

                new Thread(new Runnable() {

                    @SuppressWarnings("deprecation")
                    @Override
                    public void run() {

                        HttpURLConnection huc = null;
                        try {
                            // Requests the app's own Play listing page; only an HTTP 404 leads to
                            // checkForUpdate, which starts its own thread.
                            URL u = new URL("https://play.google.com/store/apps/details?id="
                                    + getPackageName());
                            huc = (HttpURLConnection) u.openConnection();
                            // Both timeouts are 100000 ms, so a slow network can hold this thread
                            // for up to 100 s per step.
                            huc.setReadTimeout(100000);
                            huc.setConnectTimeout(100000);
                            huc.connect();
                            int status = huc.getResponseCode();
                            if (status == HttpURLConnection.HTTP_NOT_FOUND) {

                                checkForUpdate();
                            }

                        } catch (Exception e) {
                            Log.d("push", "exception" + e.toString());
                        } finally {
                            if (huc != null) {
                                // The connection is closed in every case, including after
                                // exceptions, which are only logged.
                                huc.disconnect();
                            }
                        }
                    }
                }).start();
            }
        }
    }

    public void showInterstitialAd() {
        // Picks one of the two networks at random. Each path tries the other network when its
        // first choice has no ad: StartApp falls back to MobileCore on failure, and MobileCore,
        // when not ready, falls back to a StartApp offer wall whose failure is ignored.
        String adNetworks[] = {"mobilecore", "startapp"};
        Random r = new Random();
        String network = adNetworks[r.nextInt(adNetworks.length)];

        if (network != null && network.equals("startapp")) {

            final StartAppAd startAppAd = new StartAppAd(this);
            startAppAd.loadAd(StartAppAd.AdMode.OFFERWALL, new AdEventListener() {

                @Override
                public void onReceiveAd(Ad arg0) {

                    startAppAd.showAd();
                }

                @Override
                public void onFailedToReceiveAd(Ad arg0) {

                    MobileCore.showInterstitial(Home.this,
                            null);
                }
            });

        } else {

            if (MobileCore.isInterstitialReady()) {
                // Displays an interstitial ad
                MobileCore.showInterstitial(Home.this, null);
            } else {
                final StartAppAd startAppAd = new StartAppAd(this);
                startAppAd.loadAd(StartAppAd.AdMode.OFFERWALL, new AdEventListener() {

                    @Override
                    public void onReceiveAd(Ad arg0) {

                        startAppAd.showAd();
                    }

                    @Override
                    public void onFailedToReceiveAd(Ad arg0) {

                    }
                });
            }
        }
    }

    private boolean isServiceRunning(Class<?> serviceClass) {

        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

        // Integer.MAX_VALUE puts no limit on the list; the service is matched by its fully
        // qualified class name.
        for (ActivityManager.RunningServiceInfo service : manager
                .getRunningServices(Integer.MAX_VALUE)) {

            if (serviceClass.getName().equals(service.service.getClassName())) {

                return true;
            }
        }
        return false;
    }

    /**
     * Adds a full-screen overlay to parentcontainer. The overlay swallows all touches, so nothing
     * beneath it reacts until Close or OK removes it.
     */
    private void showRatePrompt() {
        LayoutInflater li = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        final RelativeLayout ratePopup = (RelativeLayout) li.inflate(R.layout.rate_layout, null);
        ((RelativeLayout) findViewById(R.id.parentcontainer)).addView(ratePopup);
        final View okButton = ratePopup.findViewById(R.id.okBtn);
        final View linear = ratePopup.findViewById(R.id.linear);

        ratePopup.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // Positioning waits for layout so the heights are known: the OK button is centred on the
        // panel's bottom edge. A panel at y 400 with height 600 and a 120 px button gives 400 +
        // 600 - 60 + 1 = 941.
        ratePopup.post(new Runnable() {

            @Override
            public void run() {
                okButton.setY(linear.getY() + linear.getHeight() - okButton.getHeight() / 2 + 1.0f);
                ratePopup.setVisibility(View.VISIBLE);
            }
        });
        ratePopup.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        ratePopup.findViewById(R.id.closeBtn).setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Dims the button while pressed and removes the overlay on release.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    ratePopup.findViewById(R.id.closeBtn).setAlpha(0.6f);
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    ratePopup.findViewById(R.id.closeBtn).setAlpha(1.0f);
                    ((RelativeLayout) findViewById(R.id.parentcontainer)).removeView(ratePopup);
                }
                return true;
            }
        });

        okButton.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    okButton.setAlpha(0.6f);
                }
                // OK turns prompts off for good in both the field and the preferences, opens the
                // app's store page and removes the overlay.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    okButton.setAlpha(1.0f);
                    showRatePopup = false;

                    prefs.edit().putBoolean("showRatepopup", false).commit();
                    String link = "https://play.google.com/store/apps/details?id=".concat(getPackageName());
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(link));
                    startActivity(intent);
                    ((RelativeLayout) findViewById(R.id.parentcontainer)).removeView(ratePopup);
                }
                return true;
            }
        });
    }

    public boolean dispatchTouchEvent(MotionEvent event) {
        // The event is always passed on to super after recording, so pages and icons still get
        // every touch.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = event.getX();
                touchDownY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                touchX = event.getX();
                touchY = event.getY();
                // An upward travel of more than 150 px opens settings; touching down at y 900 and
                // moving to 740 gives 160. This needs pager to be set.
                if ((touchDownY - touchY) > 150) {

                    // No swipe is taken in edit mode, while paging is disabled for a drag, or
                    // within 400 ms of a drag ending.
                    if (MyApplication.getInstance().editMode || !pager.pagingEnabled || !swipeEnabled) {

                    } else {
                        startActivity(new Intent(this, SettingsActivity.class));
                        // one start per swipe: the later moves of this gesture start nothing
                        touchDownY = Float.NEGATIVE_INFINITY;
                    }
                }
                break;
        }
        return super.dispatchTouchEvent(event);
    }
}
