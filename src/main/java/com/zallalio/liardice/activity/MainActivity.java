/*
 * Runs the single-screen dice cup game, plus its ads, start-up prompts and drawer menu. Shaking
 * the device or tapping the cup drives the cup layout between a lowered and a raised position, and
 * a shake also asks MainViewModel to roll. Results come back through an EventBus SyncDataEvent and
 * are drawn into up to ten dice images, whose count is kept in preferences under "DICE_NUMBER".
 * onCreate wires everything and may show notification, new-app and rating dialogs. The lifecycle
 * methods start and stop the shake sensor, keep-screen-on flag, media playback and ad-reload
 * timer, and unregister from EventBus.
 */
package com.zallalio.liardice.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.core.view.GravityCompat;
import androidx.databinding.DataBindingUtil;
import androidx.drawerlayout.widget.DrawerLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.github.javiersantos.materialstyleddialogs.enums.Style;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.material.navigation.NavigationView;
import com.zallalio.liardice.R;
import com.zallalio.liardice.databinding.ActivityMainBinding;
import com.zallalio.liardice.databinding.NavHeaderMainBinding;
import com.zallalio.liardice.io.FCMManager;
import com.zallalio.liardice.io.InternetConnection;
import com.zallalio.liardice.mvvm.viewmodel.MainViewModel;
import com.zallalio.liardice.storage.SharedPreferencesStorage;
import com.zallalio.liardice.util.MyMediaPlayer;
import com.zallalio.liardice.util.NativeAdsManager;
import com.zallalio.liardice.util.ShakeSensorManager;
import com.zallalio.liardice.util.SyncDataEvent;
import com.zallalio.liardice.view.CustomButtonView;
import com.rom4ek.arcnavigationview.ArcNavigationView;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * NonConstantResourceId is suppressed because setNavMenu switches on R.id values, which lint flags
 * when resource ids are not compile-time constants. The class is its own click and touch listener,
 * and each handler tells its views apart by comparing the view reference against fields of
 * activityMainBinding.
 */
@SuppressLint("NonConstantResourceId")
public class MainActivity extends BaseActivity implements View.OnTouchListener, View.OnClickListener {

    /**
     * Holds this activity so that anonymous listeners and Runnables can reach it, since "this"
     * inside them means the inner object.
     */
    private MainActivity activity;
    private ActivityMainBinding activityMainBinding;
    private UnifiedNativeAdView unifiedNativeAdView;
    private MainViewModel mainViewModel;
    private ArcNavigationView navigationView;
    private DrawerLayout drawerLayout;
    /**
     * Time in milliseconds of the last back press outside the drawer, starting at 0; onBackPressed
     * compares it with the current time to detect a second press within 2000 ms.
     */
    private long back_pressed;
    /**
     * Created in onCreate but only listening between onResume and onPause; each shake it reports
     * goes to the listener set in onCreate.
     */
    private ShakeSensorManager shakeSensorManager;
    /**
     * Also read by the load callback and by the Runnable that startTimer posts, which both check
     * isLoading before acting.
     */
    private AdLoader adLoader;
    /**
     * Set true when a shake is accepted and checked before accepting the next one, so shakes are
     * dropped while it stays true. It is public, and within this class only onCreate sets it back
     * to false.
     */
    public boolean isShake;
    /**
     * Tracks the cup layout: true when it sits above diceLayout with no margin, false when it is
     * aligned to the parent bottom with a 20 px bottom margin. onTouch, onClick and the shake
     * listener all read and flip it.
     */
    private boolean isUp;
    /**
     * mediaPlayerPosition holds the playback position saved in onPause, and 0 means there is
     * nothing to resume.
     */
    private int currentDiceNumber, mediaPlayerPosition;
    private Handler mTimerHandler = new Handler();
    /**
     * At most one Timer exists at a time; it is null when no reload is pending or after onDestroy
     * cancelled it.
     */
    private Timer mTimer;
    private TimerTask timerTask;
    /**
     * Filled from the launching Intent's extras in onCreate; each stays null when its extra is
     * missing.
     */
    private String notificationType, notificationTitle, notificationMessage, notificationImage;
    /**
     * Starts as an empty object and is replaced by the view model's jsonObject each time a
     * finished SHAKE event arrives.
     */
    private JSONObject resultJsonObject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStatusBarColor exists only from API 21, so older devices keep their default status
        // bar; the translucent flag is cleared first because a translucent status bar would not
        // show the colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setStatusBarColor(this.getResources().getColor(R.color.colorPrimaryDark));
        }
        // Inflates the layout and returns the generated binding; every later activityMainBinding
        // access relies on this call having run.
        activityMainBinding = DataBindingUtil.setContentView(this, R.layout.activity_main);
        // The screen stays on while this activity is in front; onPause clears the flag and
        // onResume adds it back.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        activity = MainActivity.this;
        back_pressed = 0;
        mediaPlayerPosition = 0;
        // Drives both the initial dice visibility below and the preselected radio button in
        // diceSettingsDialog.
        currentDiceNumber = SharedPreferencesStorage.getIntValue(activity, "DICE_NUMBER");
        isShake = false;
        isUp = false;
        resultJsonObject = new JSONObject();
        shakeSensorManager = new ShakeSensorManager(this);
        // The native ad view lives inside the included adView layout, so it is looked up there
        // rather than on the activity.
        unifiedNativeAdView = activityMainBinding.adView.findViewById(R.id.ad_unified);
        // The anonymous callbacks read the adLoader field, which is assigned by the time build()
        // returns and so before any ad can load.
        adLoader = new AdLoader.Builder(this, getString(R.string.admob_home_native))
                .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                        try {
                            // The ad is only shown once the loader reports no load still in
                            // progress; a loaded ad that arrives while isLoading is true is
                            // dropped.
                            if (!adLoader.isLoading()) {
                                activityMainBinding.adView.setVisibility(View.VISIBLE);
                                unifiedNativeAdView.setVisibility(View.VISIBLE);
                                // Any exception while filling the ad view is printed and the views
                                // keep the visibility they already had.
                                NativeAdsManager.displayUnifiedNativeAd(unifiedNativeAd, unifiedNativeAdView);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        startTimer(60000);
                    }

                    @Override
                    public void onAdClicked() {
                        startTimer(2000);
                    }
                }).build();
        // First ad request; later requests only come from startTimer.
        adLoader.loadAd(new AdRequest.Builder().build());
        // Only a TYPE of "NOTIFICATION", in any letter case, opens infoNotificationDialog below;
        // TITLE, MESSAGE and IMAGE_URL fill that dialog.
        if (getIntent().hasExtra("TYPE")) {
            notificationType = getIntent().getStringExtra("TYPE");
        }
        if (getIntent().hasExtra("TITLE")) {
            notificationTitle = getIntent().getStringExtra("TITLE");
        }
        if (getIntent().hasExtra("MESSAGE")) {
            notificationMessage = getIntent().getStringExtra("MESSAGE");
        }
        if (getIntent().hasExtra("IMAGE_URL")) {
            notificationImage = getIntent().getStringExtra("IMAGE_URL");
        }
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The action bar's own title is hidden and the app name goes into the toolbar's custom
        // title TextView instead; getSupportActionBar is non-null here because setSupportActionBar
        // has just run.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        ((TextView) toolbar.findViewById(R.id.title)).setText(getString(R.string.app_name));
        // The same MainViewModel instance is bound to the main layout here and to the drawer
        // header in setNavMenu, and its jsonObject is read later by onResultReceiver.
        mainViewModel = new MainViewModel(activity);
        activityMainBinding.setViewModel(mainViewModel);
        // Both clicks go to this activity's onClick, which tells the two views apart by reference.
        activityMainBinding.icDiceCup.setOnClickListener(this);
        activityMainBinding.diceSettings.setOnClickListener(this);
        drawerLayout = activityMainBinding.drawerLayout;
        // syncState draws the toggle icon in the toolbar to match the drawer's current open or
        // closed state; the overridden drawer callbacks only pass through to the base class.
        new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        }.syncState();
        // navigationView must be set before setNavMenu, which registers the item listener on it.
        navigationView = activityMainBinding.navView;
        setNavMenu();
        // A shake is ignored while isShake is true. Otherwise a raised cup is first lowered to the
        // bottom, and isShake is set before shakeCup runs, so sensor events arriving during the
        // shake are dropped.
        shakeSensorManager.setOnShakeListener(new ShakeSensorManager.OnShakeListener() {
            @Override
            public void onShake() {
                if (!isShake) {
                    if (isUp) {
                        // addRule(ABOVE, 0) removes the ABOVE rule, ALIGN_PARENT_BOTTOM pins the
                        // cup to the bottom, and the 20 px bottom margin matches the lowered
                        // position used by onTouch and onClick.
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) activityMainBinding.diceCupLayout.getLayoutParams();
                        params.addRule(RelativeLayout.ABOVE, 0);
                        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                        params.setMargins(0, 0, 0, 20);
                        activityMainBinding.diceCupLayout.setLayoutParams(params);
                        isUp = false;
                    }
                    isShake = true;
                    mainViewModel.shakeCup(activityMainBinding.icDiceCup);
                }
            }
        });
        // Hides every dice image whose index is above currentDiceNumber. For example, 3 hides four
        // to ten and leaves one to three as laid out. imgDiceOne is never hidden here, and 10 or
        // any value outside 1 to 9 matches no case, so no image is hidden.
        switch (currentDiceNumber) {
            case 1:
                activityMainBinding.imgDiceTwo.setVisibility(View.GONE);
                activityMainBinding.imgDiceThree.setVisibility(View.GONE);
                activityMainBinding.imgDiceFour.setVisibility(View.GONE);
                activityMainBinding.imgDiceFive.setVisibility(View.GONE);
                activityMainBinding.imgDiceSix.setVisibility(View.GONE);
                activityMainBinding.imgDiceSeven.setVisibility(View.GONE);
                activityMainBinding.imgDiceEight.setVisibility(View.GONE);
                activityMainBinding.imgDiceNine.setVisibility(View.GONE);
                activityMainBinding.imgDiceTen.setVisibility(View.GONE);
                break;
            case 2:
                activityMainBinding.imgDiceThree.setVisibility(View.GONE);
                activityMainBinding.imgDiceFour.setVisibility(View.GONE);
                activityMainBinding.imgDiceFive.setVisibility(View.GONE);
                activityMainBinding.imgDiceSix.setVisibility(View.GONE);
                activityMainBinding.imgDiceSeven.setVisibility(View.GONE);
                activityMainBinding.imgDiceEight.setVisibility(View.GONE);
                activityMainBinding.imgDiceNine.setVisibility(View.GONE);
                activityMainBinding.imgDiceTen.setVisibility(View.GONE);
                break;
            case 3:
                activityMainBinding.imgDiceFour.setVisibility(View.GONE);
                activityMainBinding.imgDiceFive.setVisibility(View.GONE);
                activityMainBinding.imgDiceSix.setVisibility(View.GONE);
                activityMainBinding.imgDiceSeven.setVisibility(View.GONE);
                activityMainBinding.imgDiceEight.setVisibility(View.GONE);
                activityMainBinding.imgDiceNine.setVisibility(View.GONE);
                activityMainBinding.imgDiceTen.setVisibility(View.GONE);
                break;
            case 4:
                activityMainBinding.imgDiceFive.setVisibility(View.GONE);
                activityMainBinding.imgDiceSix.setVisibility(View.GONE);
                activityMainBinding.imgDiceSeven.setVisibility(View.GONE);
                activityMainBinding.imgDiceEight.setVisibility(View.GONE);
                activityMainBinding.imgDiceNine.setVisibility(View.GONE);
                activityMainBinding.imgDiceTen.setVisibility(View.GONE);
                break;
            case 5:
                activityMainBinding.imgDiceSix.setVisibility(View.GONE);
                activityMainBinding.imgDiceSeven.setVisibility(View.GONE);
                activityMainBinding.imgDiceEight.setVisibility(View.GONE);
                activityMainBinding.imgDiceNine.setVisibility(View.GONE);
                activityMainBinding.imgDiceTen.setVisibility(View.GONE);
                break;
            case 6:
                activityMainBinding.imgDiceSeven.setVisibility(View.GONE);
                activityMainBinding.imgDiceEight.setVisibility(View.GONE);
                activityMainBinding.imgDiceNine.setVisibility(View.GONE);
                activityMainBinding.imgDiceTen.setVisibility(View.GONE);
                break;
            case 7:
                activityMainBinding.imgDiceEight.setVisibility(View.GONE);
                activityMainBinding.imgDiceNine.setVisibility(View.GONE);
                activityMainBinding.imgDiceTen.setVisibility(View.GONE);
                break;
            case 8:
                activityMainBinding.imgDiceNine.setVisibility(View.GONE);
                activityMainBinding.imgDiceTen.setVisibility(View.GONE);
                break;
            case 9:
                activityMainBinding.imgDiceTen.setVisibility(View.GONE);
                break;
        }
        // The null check comes first because notificationType stays null when the Intent had no
        // TYPE extra.
        if (notificationType != null && notificationType.equalsIgnoreCase("NOTIFICATION")) {
            infoNotificationDialog();
        }
        // A non-empty stored string is taken as a pending new-app record in JSON form;
        // newAppNotificationDialog clears it when either button is pressed.
        String data = SharedPreferencesStorage.getStringValue(activity, "NEW_APP_DATA");
        if (data.length() > 0) {
            newAppNotificationDialog(data);
        }
        // Once IS_RATE is true the rating prompt never appears again. Otherwise launches are
        // counted: from 0, the first launch stores 1 and the second stores 2, and every later
        // launch with a count of 2 or more shows rateAppDialog. "Not now" there resets the count
        // to 0, so two quiet launches follow before the next prompt.
        boolean isRate = SharedPreferencesStorage.getBooleanValue(activity, "IS_RATE");
        if (!isRate) {
            int rateCount = SharedPreferencesStorage.getIntValue(activity, "RATE_COUNT");
            if (rateCount < 2) {
                rateCount = rateCount + 1;
                SharedPreferencesStorage.setIntValue(activity, "RATE_COUNT", rateCount);
            } else if (rateCount == 2 || rateCount > 2) {
                rateAppDialog();
            }
        }
        // Registration is paired with the unregister in onDestroy; until then onResultReceiver
        // gets SyncDataEvents on the main thread.
        EventBus.getDefault().register(this);
        FCMManager.updateFCMToken(getApplicationContext());
        // Starts a background check that can end in the download dialog; it does not block the
        // rest of start-up.
        checkPackage();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (shakeSensorManager != null) {
            shakeSensorManager.start();
        }
        if (mediaPlayerPosition != 0) {
            MyMediaPlayer.resume(mediaPlayerPosition);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        MyMediaPlayer.stop();
        if (shakeSensorManager != null) {
            shakeSensorManager.stop();
        }
        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }
        // Unregistering stops EventBus from delivering SyncDataEvents to a destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mediaPlayerPosition = MyMediaPlayer.pause();
        if (shakeSensorManager != null) {
            shakeSensorManager.stop();
        }
    }

    /**
     * Schedules a single ad reload after the given delay in milliseconds. Any pending timer is
     * cancelled first, so at most one reload is ever queued and a new call restarts the countdown.
     * TimerTask runs on the timer's own thread, so the load is posted to mTimerHandler. That
     * handler was created with the activity, so the load lands on the main thread. Once the
     * activity is destroyed nothing is scheduled, so a late ad callback cannot restart the cycle.
     */
    public void startTimer(long time) {
        if (isDestroyed()) {
            return;
        }
        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }
        mTimer = new Timer();
        timerTask = new TimerTask() {
            public void run() {
                mTimerHandler.post(new Runnable() {
                    public void run() {
                        // A reload that fires while a load is already running is skipped, and no
                        // new timer is queued in that case.
                        if (!adLoader.isLoading()) {
                            adLoader.loadAd(new AdRequest.Builder().build());
                        }
                    }
                });
            }
        };
        mTimer.schedule(timerTask, time);
    }

    /**
     * On a new thread, posts "packageId=<this app's package>&os=android" to the package-check
     * servlet and parses the reply as JSON. The download dialog opens only when isSuccess is true,
     * actualPackageId is present and differs from this package ignoring case, and url is
     * non-empty. Any network, decoding or JSON error is printed and nothing is shown; the
     * connection is closed in finally either way.
     */
    private void checkPackage() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                InternetConnection internetConnection = null;
                try {
                    // Every network call in this method runs on this worker thread, not on the
                    // main thread.
                    String data = "packageId=" + getApplicationContext().getPackageName() + "&os=android";
                    internetConnection = new InternetConnection("/servlet/AppCheckPackageServlet", 0);
                    byte[] response = internetConnection.basicSendResponse(activity, data);
                    // The raw response bytes are decoded as UTF-8 before JSON parsing.
                    String responseText = new String(response, "UTF-8");
                    JSONObject jsonObject = new JSONObject(responseText);
                    if (!jsonObject.isNull("isSuccess")) {
                        if (jsonObject.getBoolean("isSuccess")) {
                            // Because the comparison ignores case, a reply whose actualPackageId
                            // differs from the package name only in letter case counts as a match,
                            // and no dialog is shown.
                            if (!jsonObject.isNull("actualPackageId") && !jsonObject.getString("actualPackageId").equalsIgnoreCase(getApplicationContext().getPackageName())) {
                                if (!jsonObject.isNull("url") && jsonObject.getString("url").length() > 0) {
                                    final String url = jsonObject.getString("url");
                                    // The dialog touches views, so it is posted back to the UI
                                    // thread with the URL captured as a final local.
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            downloadNew(url);
                                        }
                                    });
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (internetConnection != null) {
                            internetConnection.disconnect();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Shows a dialog that cannot be cancelled and has only a download button, which dismisses it
     * and opens url with ACTION_VIEW. The try covers building and showing the dialog; the button
     * callback runs later, outside it.
     */
    private void downloadNew(final String url) {
        try {
            new MaterialStyledDialog.Builder(this)
                    .setTitle(getString(R.string.download))
                    .setCancelable(false)
                    .setStyle(Style.HEADER_WITH_ICON)
                    .setHeaderDrawable(R.drawable.rating_dialog_bg)
                    .setIcon(R.drawable.ic_download)
                    .setDescription(getString(R.string.download_new_message))
                    .withIconAnimation(false)
                    .withDialogAnimation(true)
                    .setPositiveText(getString(R.string.download_now))
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        }
                    })
                    .show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inflates the drawer header through data binding, attaches it, and binds it to the shared
     * view model. Then handles three menu items: language choice, share and rate. Every item
     * selection ends by closing the drawer.
     */
    private void setNavMenu() {
        NavHeaderMainBinding navHeaderBinding = DataBindingUtil.inflate(getLayoutInflater(), R.layout.nav_header_main, activityMainBinding.navView, false);
        activityMainBinding.navView.addHeaderView(navHeaderBinding.getRoot());
        navHeaderBinding.setViewModel(mainViewModel);
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                switch (item.getItemId()) {
                    // Opens a language dialog whose three buttons store LOCALE as 0, 1 or 2. When
                    // the choice differs from the value read as the dialog opened, the activity
                    // finishes and restarts with its own Intent; otherwise the dialog just closes.
                    // For example, with LOCALE 1 stored, tapping English writes 0, and since 0
                    // differs from 1 the activity restarts.
                    case R.id.menu_locale:
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MyDialogTheme);
                        View view = activity.getLayoutInflater().inflate(R.layout.choose_language_dialog, null);
                        builder.setView(view);
                        // Captured once as the dialog opens; the three buttons compare against
                        // this snapshot, not against the value they have just written.
                        final int originalLocale = SharedPreferencesStorage.getIntValue(activity, "LOCALE");
                        CustomButtonView englishBtn = view.findViewById(R.id.btn_english);
                        CustomButtonView chineseBtn = view.findViewById(R.id.btn_chinese);
                        CustomButtonView chineseHkBtn = view.findViewById(R.id.btn_chinese_hk);
                        final AlertDialog dialog = builder.create();
                        // The window's default background is swapped for a transparent one,
                        // leaving only the inflated layout visible.
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.show();
                        englishBtn.setOnClickListener(new CustomButtonView.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                SharedPreferencesStorage.setIntValue(activity, "LOCALE", 0);
                                if (originalLocale != 0) {
                                    dialog.dismiss();
                                    finish();
                                    startActivity(getIntent());
                                } else {
                                    dialog.dismiss();
                                }
                            }
                        });
                        chineseBtn.setOnClickListener(new CustomButtonView.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                SharedPreferencesStorage.setIntValue(activity, "LOCALE", 1);
                                if (originalLocale != 1) {
                                    dialog.dismiss();
                                    finish();
                                    startActivity(getIntent());
                                } else {
                                    dialog.dismiss();
                                }
                            }
                        });
                        chineseHkBtn.setOnClickListener(new CustomButtonView.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                SharedPreferencesStorage.setIntValue(activity, "LOCALE", 2);
                                if (originalLocale != 2) {
                                    dialog.dismiss();
                                    finish();
                                    startActivity(getIntent());
                                } else {
                                    dialog.dismiss();
                                }
                            }
                        });
                        break;
                    // The work runs on a new thread because Picasso's get() loads the bitmap
                    // synchronously and refuses to run on the main thread. Views are only touched
                    // through runOnUiThread.
                    case R.id.nav_share:
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The loading overlay is shown with its background alpha
                                        // at 80 out of 255; the finally block restores 255 and
                                        // hides it again.
                                        activityMainBinding.loadingView.getBackground().setAlpha(80);
                                        activityMainBinding.loadingView.setVisibility(View.VISIBLE);
                                    }
                                });
                                FileOutputStream stream = null;
                                try {
                                    String appLink = String.format(getString(R.string.share_message), getString(R.string.app_name));
                                    // The bitmap is written to cacheDir/images/image.jpg at JPEG
                                    // quality 100; if the directory cannot be made, opening the
                                    // stream throws and the catch and finally handle it.
                                    File cachePath = new File(activity.getCacheDir(), "images");
                                    cachePath.mkdirs();
                                    stream = new FileOutputStream(cachePath + "/image.jpg");
                                    Picasso.with(activity).load(R.drawable.feature).get().compress(Bitmap.CompressFormat.JPEG, 100, stream);
                                    // Rebuilds the same cache path so newFile points at the image
                                    // just written.
                                    File imagePath = new File(activity.getCacheDir(), "images");
                                    File newFile = new File(imagePath, "image.jpg");
                                    Uri contentUri = FileProvider.getUriForFile(activity, "com.zallalio.liardice.fileprovider", newFile);
                                    if (contentUri != null) {
                                        final Intent shareIntent = new Intent();
                                        shareIntent.setAction(Intent.ACTION_SEND);
                                        // The read-permission flag lets the receiving app open the
                                        // content URI without holding a storage permission.
                                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        // The MIME type is taken from the content resolver for the
                                        // URI, and the share text, title, subject and image stream
                                        // are added as extras.
                                        shareIntent.setDataAndType(contentUri, getContentResolver().getType(contentUri));
                                        shareIntent.putExtra(Intent.EXTRA_TEXT, appLink);
                                        shareIntent.putExtra(Intent.EXTRA_TITLE, getString(R.string.app_name));
                                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                                        shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Wrapped in a chooser titled by share_via so the
                                                // user picks the target app.
                                                startActivity(Intent.createChooser(shareIntent, getString(R.string.share_via)));
                                            }
                                        });
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                } finally {
                                    // Runs on success and on failure alike. The overlay reset is
                                    // posted after the chooser, so both run on the UI thread in
                                    // that order, and the stream is then closed here.
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            activityMainBinding.loadingView.getBackground().setAlpha(255);
                                            activityMainBinding.loadingView.setVisibility(View.GONE);
                                        }
                                    });
                                    try {
                                        if (stream != null) {
                                            stream.close();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }).start();
                        break;
                    case R.id.nav_rate:
                        // Opens the store link held in a string resource with ACTION_VIEW.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.googleplay_app_link))));
                        break;
                }
                drawerLayout.closeDrawer(GravityCompat.START);
                // Returning false means the tapped item is not shown as selected in the drawer.
                return false;
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (activityMainBinding.drawerLayout.isDrawerOpen(GravityCompat.START)) {
            activityMainBinding.drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            if (back_pressed + 2000 > System.currentTimeMillis()) {
                killActivity();
            } else {
                Toast.makeText(getBaseContext(), getString(R.string.press_again_to_exit), Toast.LENGTH_SHORT).show();
            }
            // The timestamp is refreshed on every press outside the drawer, so the 2000 ms window
            // always starts from the most recent press.
            back_pressed = System.currentTimeMillis();
        }
    }

    private void killActivity() {
        // overridePendingTransition must come right after finish for the fade to replace the
        // default exit animation.
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Reuses the notification_dialog layout with the cancel button hidden, so OK is the only way
     * out of this non-cancelable dialog. A missing TITLE or MESSAGE extra leaves the field null,
     * and TextView shows null as empty text. The image is loaded with Glide from a fixed host
     * prefix followed by the IMAGE_URL value, and is hidden when that extra is absent or empty.
     */
    private void infoNotificationDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MyDialogTheme);
        builder.setCancelable(false);
        View view = activity.getLayoutInflater().inflate(R.layout.notification_dialog, null);
        builder.setView(view);
        ImageView notification_img = view.findViewById(R.id.notification_img);
        TextView notification_title = view.findViewById(R.id.notification_title);
        TextView notification_message = view.findViewById(R.id.notification_message);
        TextView positive_txt = view.findViewById(R.id.positive_txt);
        View notification_btn = view.findViewById(R.id.notification_btn);
        View cancel_btn = view.findViewById(R.id.cancel_btn);
        cancel_btn.setVisibility(View.GONE);
        notification_title.setText(notificationTitle);
        notification_message.setText(notificationMessage);
        positive_txt.setText(getString(R.string.ok));
        if (notificationImage != null && notificationImage.length() > 0) {
            notification_img.setVisibility(View.VISIBLE);
            Glide.with(activity).load("http://media.example" + notificationImage).apply(RequestOptions.centerCropTransform()).into(notification_img);
        } else {
            notification_img.setVisibility(View.GONE);
        }
        final AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        notification_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Parses the stored JSON and shows it in the same dialog layout, with download and later
     * buttons. "title" and "message" are required: if either is missing, getString throws, no
     * dialog appears and the stored record stays, so the next launch tries again. "image" is
     * optional and "link" is read only when download is tapped.
     */
    private void newAppNotificationDialog(String data) {
        try {
            final JSONObject jsonObject = new JSONObject(data);
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MyDialogTheme);
            builder.setCancelable(false);
            View view = activity.getLayoutInflater().inflate(R.layout.notification_dialog, null);
            builder.setView(view);
            ImageView notification_img = view.findViewById(R.id.notification_img);
            TextView notification_title = view.findViewById(R.id.notification_title);
            TextView notification_message = view.findViewById(R.id.notification_message);
            TextView positive_txt = view.findViewById(R.id.positive_txt);
            TextView negative_txt = view.findViewById(R.id.negative_txt);
            View notification_btn = view.findViewById(R.id.notification_btn);
            View cancel_btn = view.findViewById(R.id.cancel_btn);

            String imageUrl = "";
            if (!jsonObject.isNull("image")) {
                imageUrl = jsonObject.getString("image");
            }
            notification_title.setText(jsonObject.getString("title"));
            notification_message.setText(jsonObject.getString("message"));
            positive_txt.setText(getString(R.string.download));
            negative_txt.setText(getString(R.string.later));
            // getString never returns null, so only an empty string, the default when "image" is
            // absent or null, hides the image.
            if (imageUrl != null && imageUrl.length() > 0) {
                notification_img.setVisibility(View.VISIBLE);
                Glide.with(activity).load("http://media.example" + imageUrl).apply(RequestOptions.centerCropTransform()).into(notification_img);
            } else {
                notification_img.setVisibility(View.GONE);
            }
            final AlertDialog dialog = builder.create();
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();
            notification_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // A missing "link" or no app able to view it throws here; the catch prints
                        // it and the record is still cleared below.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(jsonObject.getString("link"))));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Clearing NEW_APP_DATA on both buttons means each stored record is shown
                    // until the user answers it once.
                    SharedPreferencesStorage.setStringValue(activity, "NEW_APP_DATA", "");
                    dialog.dismiss();
                }
            });
            cancel_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferencesStorage.setStringValue(activity, "NEW_APP_DATA", "");
                    dialog.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Skipped when the activity is already finishing. The dialog cannot be cancelled, so one of
     * its two buttons must be pressed.
     */
    private void rateAppDialog() {
        if (!isFinishing()) {
            new MaterialStyledDialog.Builder(this)
                    .setTitle(getString(R.string.app_name))
                    .setCancelable(false)
                    .setStyle(Style.HEADER_WITH_ICON)
                    .setHeaderDrawable(R.drawable.rating_dialog_bg)
                    .setIcon(R.drawable.ic_rate_big)
                    .setDescription(getString(R.string.would_you_like_to_leave_your_feedback_on_google_play))
                    .withIconAnimation(false)
                    .withDialogAnimation(true)
                    .setPositiveText(getString(R.string.rating))
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // IS_RATE is stored before the store is opened, so the prompt never
                            // returns even if the user leaves the store without rating.
                            SharedPreferencesStorage.setBooleanValue(activity, "IS_RATE", true);
                            dialog.dismiss();
                            String appPackageName = getPackageName();
                            // The market: scheme is tried first; when no installed app handles it,
                            // ActivityNotFoundException triggers the web store page for the same
                            // package instead.
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                            } catch (ActivityNotFoundException anfe) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                            }
                        }
                    })
                    .setNegativeText(getString(R.string.not_now))
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // Resetting the count to 0 makes the launch counter in onCreate start
                            // over, so the prompt is deferred rather than suppressed.
                            SharedPreferencesStorage.setIntValue(activity, "RATE_COUNT", 0);
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (view == activityMainBinding.icDiceCup) {
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                if (!isUp) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) activityMainBinding.diceCupLayout.getLayoutParams();
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                    params.addRule(RelativeLayout.ABOVE, activityMainBinding.diceLayout.getId());
                    params.setMargins(0, 0, 0, 0);
                    activityMainBinding.diceCupLayout.setLayoutParams(params);
                    isUp = true;
                }
            } else if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                if (isUp) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) activityMainBinding.diceCupLayout.getLayoutParams();
                    params.addRule(RelativeLayout.ABOVE, 0);
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                    params.setMargins(0, 0, 0, 20);
                    activityMainBinding.diceCupLayout.setLayoutParams(params);
                    isUp = false;
                }
            }
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v == activityMainBinding.icDiceCup) {
            if (!isUp) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) activityMainBinding.diceCupLayout.getLayoutParams();
                // ALIGN_PARENT_BOTTOM is cleared before ABOVE is set; with both rules present the
                // cup would be both pinned to the bottom and placed above the dice.
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                params.addRule(RelativeLayout.ABOVE, activityMainBinding.diceLayout.getId());
                params.setMargins(0, 0, 0, 0);
                activityMainBinding.diceCupLayout.setLayoutParams(params);
                isUp = true;
            } else {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) activityMainBinding.diceCupLayout.getLayoutParams();
                params.addRule(RelativeLayout.ABOVE, 0);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                params.setMargins(0, 0, 0, 20);
                activityMainBinding.diceCupLayout.setLayoutParams(params);
                isUp = false;
            }
        } else if (v == activityMainBinding.diceSettings) {
            diceSettingsDialog();
        }
    }

    /**
     * Preselects the radio button matching currentDiceNumber; a value outside 1 to 10 leaves none
     * checked. The dialog cannot be cancelled, so OK is the only way to close it.
     */
    private void diceSettingsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MyDialogTheme);
        builder.setCancelable(false);
        View view = activity.getLayoutInflater().inflate(R.layout.choose_dice_number_dialog, null);
        builder.setView(view);
        final RadioButton radio_one = view.findViewById(R.id.radio_one);
        final RadioButton radio_two = view.findViewById(R.id.radio_two);
        final RadioButton radio_three = view.findViewById(R.id.radio_three);
        final RadioButton radio_four = view.findViewById(R.id.radio_four);
        final RadioButton radio_five = view.findViewById(R.id.radio_five);
        final RadioButton radio_six = view.findViewById(R.id.radio_six);
        final RadioButton radio_seven = view.findViewById(R.id.radio_seven);
        final RadioButton radio_eight = view.findViewById(R.id.radio_eight);
        final RadioButton radio_nine = view.findViewById(R.id.radio_nine);
        final RadioButton radio_ten = view.findViewById(R.id.radio_ten);
        TextView ok_btn = view.findViewById(R.id.ok_btn);
        switch (currentDiceNumber) {
            case 1:
                radio_one.setChecked(true);
                break;
            case 2:
                radio_two.setChecked(true);
                break;
            case 3:
                radio_three.setChecked(true);
                break;
            case 4:
                radio_four.setChecked(true);
                break;
            case 5:
                radio_five.setChecked(true);
                break;
            case 6:
                radio_six.setChecked(true);
                break;
            case 7:
                radio_seven.setChecked(true);
                break;
            case 8:
                radio_eight.setChecked(true);
                break;
            case 9:
                radio_nine.setChecked(true);
                break;
            case 10:
                radio_ten.setChecked(true);
                break;
        }
        final AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        // The first checked radio in order one to ten decides the count: DICE_NUMBER is stored and
        // images one to n are made visible, the rest gone. For example, choosing four shows images
        // one to four and hides five to ten. With nothing checked, no branch runs and the stored
        // value and images stay as they were.
        ok_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (radio_one.isChecked()) {
                    SharedPreferencesStorage.setIntValue(activity, "DICE_NUMBER", 1);
                    activityMainBinding.imgDiceOne.setVisibility(View.VISIBLE);
                    activityMainBinding.imgDiceTwo.setVisibility(View.GONE);
                    activityMainBinding.imgDiceThree.setVisibility(View.GONE);
                    activityMainBinding.imgDiceFour.setVisibility(View.GONE);
                    activityMainBinding.imgDiceFive.setVisibility(View.GONE);
                    activityMainBinding.imgDiceSix.setVisibility(View.GONE);
                    activityMainBinding.imgDiceSeven.setVisibility(View.GONE);
                    activityMainBinding.imgDiceEight.setVisibility(View.GONE);
                    activityMainBinding.imgDiceNine.setVisibility(View.GONE);
                    activityMainBinding.imgDiceTen.setVisibility(View.GONE);
                } else if (radio_two.isChecked()) {
                    SharedPreferencesStorage.setIntValue(activity, "DICE_NUMBER", 2);
                    activityMainBinding.imgDiceOne.setVisibility(View.VISIBLE);
                    activityMainBinding.imgDiceTwo.setVisibility(View.VISIBLE);
                    activityMainBinding.imgDiceThree.setVisibility(View.GONE);
                    activityMainBinding.imgDiceFour.setVisibility(View.GONE);
                    activityMainBinding.imgDiceFive.setVisibility(View.GONE);
                    activityMainBinding.imgDiceSix.setVisibility(View.GONE);
                    activityMainBinding.imgDiceSeven.setVisibility(View.GONE);
                    activityMainBinding.imgDiceEight.setVisibility(View.GONE);
                    activityMainBinding.imgDiceNine.setVisibility(View.GONE);
                    activityMainBinding.imgDiceTen.setVisibility(View.GONE);
                } else if (radio_three.isChecked()) {
                    SharedPreferencesStorage.setIntValue(activity, "DICE_NUMBER", 3);
                    activityMainBinding.imgDiceOne.setVisibility(View.VISIBLE);
                    activityMainBinding.imgDiceTwo.setVisibility(View.VISIBLE);
                    activityMainBinding.imgDiceThree.setVisibility(View.VISIBLE);
                    activityMainBinding.imgDiceFour.setVisibility(View.GONE);
                    activityMainBinding.imgDiceFive.setVisibility(View.GONE);
                    activityMainBinding.imgDiceSix.setVisibility(View.GONE);
                    activityMainBinding.imgDiceSeven.setVisibility(View.GONE);
                    activityMainBinding.imgDiceEight.setVisibility(View.GONE);
                    activityMainBinding.imgDiceNine.setVisibility(View.GONE);
                    activityMainBinding.imgDiceTen.setVisibility(View.GONE);
                } else if (radio_four.isChecked()) {
                    SharedPreferencesStorage.setIntValue(activity, "DICE_NUMBER", 4);
                    activityMainBinding.imgDiceOne.setVisibility(View.VISIBLE);
                    activityMainBinding.imgDiceTwo.setVisibility(View.VISIBLE);
                    activityMainBinding.imgDiceThree.setVisibility(View.VISIBLE);
                    activityMainBinding.imgDiceFour.setVisibility(View.VISIBLE);
                    activityMainBinding.imgDiceFive.setVisibility(View.GONE);
                    activityMainBinding.imgDiceSix.setVisibility(View.GONE);
                    activityMainBinding.imgDiceSeven.setVisibility(View.GONE);
                    activityMainBinding.imgDiceEight.setVisibility(View.GONE);
                    activityMainBinding.imgDiceNine.setVisibility(View.GONE);
                    activityMainBinding.imgDiceTen.setVisibility(View.GONE);
                } else if (radio_five.isChecked()) {
                    SharedPreferencesStorage.setIntValue(activity, "DICE_NUMBER", 5);
                    activityMainBinding.imgDiceOne.setVisibility(View.VISIBLE);
                    activityMainBinding.imgDiceTwo.setVisibility(View.VISIBLE);
                    activityMainBinding.imgDiceThree.setVisibility(View.VISIBLE);
                    activityMainBinding.imgDiceFour.setVisibility(View.VISIBLE);
                    activityMainBinding.imgDiceFive.setVisibility(View.VISIBLE);
                    activityMainBinding.imgDiceSix.setVisibility(View.GONE);
                    activityMainBinding.imgDiceSeven.setVisibility(View.GONE);
                    activityMainBinding.imgDiceEight.setVisibility(View.GONE);
                    activityMainBinding.imgDiceNine.setVisibility(View.GONE);
                    activityMainBinding.imgDiceTen.setVisibility(View.GONE);
                } else if (radio_six.isChecked()) {
                    SharedPreferencesStorage.setIntValue(activity, "DICE_NUMBER", 6);
                    activityMainBinding.imgDiceOne.setVisibility(View.VISIBLE);
                    activityMainBinding.imgDiceTwo.setVisibility(View.VISIBLE);
                    activityMainBinding.imgDiceThree.setVisibility(View.VISIBLE);
                    activityMainBinding.imgDiceFour.setVisibility(View.VISIBLE);
                    activityMainBinding.imgDiceFive.setVisibility(View.VISIBLE);
                    activityMainBinding.imgDiceSix.setVisibility(View.VISIBLE);
                    activityMainBinding.imgDiceSeven.setVisibility(View.GONE);
                    activityMainBinding.imgDiceEight.setVisibility(View.GONE);
                    activityMainBinding.imgDiceNine.setVisibility(View.GONE);
                    activityMainBinding.imgDiceTen.setVisibility(View.GONE);
                } else if (radio_seven.isChecked()) {
                    SharedPreferencesStorage.setIntValue(activity, "DICE_NUMBER", 7);
                    activityMainBinding.imgDiceOne.setVisibility(View.VISIBLE);
                    activityMainBinding.imgDiceTwo.setVisibility(View.VISIBLE);
                    activityMainBinding.imgDiceThree.setVisibility(View.VISIBLE);
                    activityMainBinding.imgDiceFour.setVisibility(View.VISIBLE);
                    activityMainBinding.imgDiceFive.setVisibility(View.VISIBLE);
                    activityMainBinding.imgDiceSix.setVisibility(View.VISIBLE);
                    activityMainBinding.imgDiceSeven.setVisibility(View.VISIBLE);
                    activityMainBinding.imgDiceEight.setVisibility(View.GONE);
                    activityMainBinding.imgDiceNine.setVisibility(View.GONE);
                    activityMainBinding.imgDiceTen.setVisibility(View.GONE);
                } else if (radio_eight.isChecked()) {
                    SharedPreferencesStorage.setIntValue(activity, "DICE_NUMBER", 8);
                    activityMainBinding.imgDiceOne.setVisibility(View.VISIBLE);
                    activityMainBinding.imgDiceTwo.setVisibility(View.VISIBLE);
                    activityMainBinding.imgDiceThree.setVisibility(View.VISIBLE);
                    activityMainBinding.imgDiceFour.setVisibility(View.VISIBLE);
                    activityMainBinding.imgDiceFive.setVisibility(View.VISIBLE);
                    activityMainBinding.imgDiceSix.setVisibility(View.VISIBLE);
                    activityMainBinding.imgDiceSeven.setVisibility(View.VISIBLE);
                    activityMainBinding.imgDiceEight.setVisibility(View.VISIBLE);
                    activityMainBinding.imgDiceNine.setVisibility(View.GONE);
                    activityMainBinding.imgDiceTen.setVisibility(View.GONE);
                } else if (radio_nine.isChecked()) {
                    SharedPreferencesStorage.setIntValue(activity, "DICE_NUMBER", 9);
                    activityMainBinding.imgDiceOne.setVisibility(View.VISIBLE);
                    activityMainBinding.imgDiceTwo.setVisibility(View.VISIBLE);
                    activityMainBinding.imgDiceThree.setVisibility(View.VISIBLE);
                    activityMainBinding.imgDiceFour.setVisibility(View.VISIBLE);
                    activityMainBinding.imgDiceFive.setVisibility(View.VISIBLE);
                    activityMainBinding.imgDiceSix.setVisibility(View.VISIBLE);
                    activityMainBinding.imgDiceSeven.setVisibility(View.VISIBLE);
                    activityMainBinding.imgDiceEight.setVisibility(View.VISIBLE);
                    activityMainBinding.imgDiceNine.setVisibility(View.VISIBLE);
                    activityMainBinding.imgDiceTen.setVisibility(View.GONE);
                } else if (radio_ten.isChecked()) {
                    SharedPreferencesStorage.setIntValue(activity, "DICE_NUMBER", 10);
                    activityMainBinding.imgDiceOne.setVisibility(View.VISIBLE);
                    activityMainBinding.imgDiceTwo.setVisibility(View.VISIBLE);
                    activityMainBinding.imgDiceThree.setVisibility(View.VISIBLE);
                    activityMainBinding.imgDiceFour.setVisibility(View.VISIBLE);
                    activityMainBinding.imgDiceFive.setVisibility(View.VISIBLE);
                    activityMainBinding.imgDiceSix.setVisibility(View.VISIBLE);
                    activityMainBinding.imgDiceSeven.setVisibility(View.VISIBLE);
                    activityMainBinding.imgDiceEight.setVisibility(View.VISIBLE);
                    activityMainBinding.imgDiceNine.setVisibility(View.VISIBLE);
                    activityMainBinding.imgDiceTen.setVisibility(View.VISIBLE);
                }
                // currentDiceNumber is re-read from preferences rather than set from the branch,
                // so it always matches what was last stored, including when nothing was checked.
                currentDiceNumber = SharedPreferencesStorage.getIntValue(activity, "DICE_NUMBER");
                dialog.dismiss();
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onResultReceiver(SyncDataEvent syncDataEvent) {
        if (syncDataEvent.getMessage().equalsIgnoreCase("isFinish")) {
            if (syncDataEvent.getActionType() != null && syncDataEvent.getActionType().equalsIgnoreCase("SHAKE")) {
                try {
                    resultJsonObject = mainViewModel.jsonObject;
                    if (resultJsonObject != null && resultJsonObject.length() > 0) {
                        // "diceResult" is split on commas, and entry i sets the image of die i + 1
                        // through getDiceImg. For example, "3,5,1" draws faces 3, 5 and 1 on dice
                        // one to three and leaves the others unchanged. Entries past the tenth are
                        // ignored, and images are set even on dice that are currently hidden.
                        String[] resultStrArray = resultJsonObject.getString("diceResult").split(",");
                        for (int i = 0; i < resultStrArray.length; i++) {
                            switch (i) {
                                case 0:
                                    activityMainBinding.imgDiceOne.setImageDrawable(mainViewModel.getDiceImg(Integer.parseInt(resultStrArray[i])));
                                    break;
                                case 1:
                                    activityMainBinding.imgDiceTwo.setImageDrawable(mainViewModel.getDiceImg(Integer.parseInt(resultStrArray[i])));
                                    break;
                                case 2:
                                    activityMainBinding.imgDiceThree.setImageDrawable(mainViewModel.getDiceImg(Integer.parseInt(resultStrArray[i])));
                                    break;
                                case 3:
                                    activityMainBinding.imgDiceFour.setImageDrawable(mainViewModel.getDiceImg(Integer.parseInt(resultStrArray[i])));
                                    break;
                                case 4:
                                    activityMainBinding.imgDiceFive.setImageDrawable(mainViewModel.getDiceImg(Integer.parseInt(resultStrArray[i])));
                                    break;
                                case 5:
                                    activityMainBinding.imgDiceSix.setImageDrawable(mainViewModel.getDiceImg(Integer.parseInt(resultStrArray[i])));
                                    break;
                                case 6:
                                    activityMainBinding.imgDiceSeven.setImageDrawable(mainViewModel.getDiceImg(Integer.parseInt(resultStrArray[i])));
                                    break;
                                case 7:
                                    activityMainBinding.imgDiceEight.setImageDrawable(mainViewModel.getDiceImg(Integer.parseInt(resultStrArray[i])));
                                    break;
                                case 8:
                                    activityMainBinding.imgDiceNine.setImageDrawable(mainViewModel.getDiceImg(Integer.parseInt(resultStrArray[i])));
                                    break;
                                case 9:
                                    activityMainBinding.imgDiceTen.setImageDrawable(mainViewModel.getDiceImg(Integer.parseInt(resultStrArray[i])));
                                    break;
                            }
                        }
                    }
                } catch (Exception e) {
                    // A non-numeric entry throws NumberFormatException here; dice set before it
                    // keep their new faces and those after it keep their old ones.
                    e.printStackTrace();
                }
            }
        }
    }
}
