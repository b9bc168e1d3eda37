/*
 * Runs the app's main screen. It hosts the fragment stack in the rlMain container, the slide-out
 * drawer menu and the profile photo flow. On creation it sets up crash handling, the database and
 * settings, and sizes the header and footer from the screen width. It then starts the first
 * fragment and fires background POSTs whose raw or parsed results go into settings or the local
 * question tables. The photo flow runs uploadPhoto, then TakePhotoDialog (gallery or camera), then
 * onActivityResult, then the square crop, then the multipart upload in addPhoto, whose reply
 * reaches gotResponse. The steps pass the temporary image path to each other through the
 * "image_capture_saved_user" setting.
 */
package com.elvodor;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welrivo.network.CheckValid;
import com.welrivo.network.MultipartUtility;
import com.welrivo.network.RequestSender;
import com.welrivo.network.WebRequestParam;
import com.welrivo.utils.config.ConfigurationUtils;
import com.welrivo.utils.convertors.Convertor;
import com.welrivo.utils.database.DataBaseHelper;
import com.welrivo.utils.database.SettingsManager;
import com.welrivo.utils.file.FileUtils;
import com.elvodor.components.LoginView;
import com.elvodor.components.ProfileImageAsCatch;
import com.elvodor.components.SlideMenu;
import com.elvodor.data.MarksController;
import com.elvodor.data.QuestionComplementaryController;
import com.elvodor.data.QuestionComplementaryInfo;
import com.elvodor.data.QuestionsController;
import com.elvodor.data.QuestionsInfo;
import com.elvodor.fcm.MyFirebaseMessagingService;
import com.elvodor.tabs.BaseFragment;
import com.elvodor.tabs.FirstFragment;
import com.elvodor.tabs.MessageSettingFragment;
import com.elvodor.tabs.NotificationListFragment;
import com.elvodor.utils.BootCompletedReceiver;
import com.elvodor.utils.MyExceptionHandler;
import com.elvodor.utils.NameStrings;
import com.elvodor.utils.SwitchButtonListenerEnabled;
import com.elvodor.utils.Utils;
import com.elvodor.webRequest.UrlController;
import com.elvodor.webRequest.WebRequest;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements MultipartUtility.RequestSenderListener so the profile photo upload started in
 * addPhoto reports back through gotResponse on this activity.
 */
@SuppressLint("NewApi")
public class MainActivity extends BaseActivity implements MultipartUtility.RequestSenderListener {


    /**
     * Request code for a crop result. Its branch in onActivityResult reads the bitmap from the
     * "data" extra or from the crop file. The value is distinct from SELECT_PICTURE (1) and
     * SELECT_CAMERA (2).
     */
    private static final int CROP_FROM_CAMERA = 2014;
    /**
     * Static handle to the live activity. It is set at the start of onCreate and reset to null in
     * both finish and onDestroy, so holders must null-check it before use.
     */
    public static MainActivity _instance;
    private TextView lblLevel;
    private TextView lblFullName;
    private SettingsManager settingsManager;
    /**
     * When non-null, onActivityResult passes every result to this callback and skips all photo
     * handling. backTitle clears it once the title stack is down to one entry.
     */
    public OnActivityResult _OnActivityResult;

    /**
     * Reads the height that introduceMainPage set through Utils.resetHeight. Until onCreate has
     * run introduceMainPage, btnSlide is still null and this call throws.
     */
    public int getbtnSlideH() {
        return ((RelativeLayout.LayoutParams) btnSlide.getLayoutParams()).height;
    }



    @Override
    protected void onDestroy() {
        // Cleared before super.onDestroy so the static field stops pointing at an activity that is
        // being torn down.
        _instance = null;

        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Assigned before anything else so code reached during the rest of onCreate can already
        // find the activity through _instance.
        _instance = this;
        // Passing null instead of savedInstanceState stops the support fragment manager from
        // restoring old fragments, so the fragment stack is always rebuilt from startFragment
        // below.
        super.onCreate(null);


        // _settingManager has to exist before any photo listener or onActivityResult runs, because
        // those read and write the temporary image path through it.
        _settingManager = SettingsManager.newInstance(this);
        setContentView(R.layout.activity_main);
        // Replaces the default handler for every thread in the process, so crashes from background
        // request callbacks also go to MyExceptionHandler.
        Thread.setDefaultUncaughtExceptionHandler(new MyExceptionHandler(this, MainActivity.class));
        MyFirebaseMessagingService.createNotificationSimpleChannel(this);
        DataBaseHelper.getInstance(this).databaseHelper(this);
        BaseActivity.animation_out = R.anim.fade_out;
        BaseActivity.animation_in = R.anim.fade_in;
        settingsManager = SettingsManager.newInstance(this);
        // Settings must be loaded before checkCrash, which reads the saved login from
        // settingsManager for the crash report.
        settingsManager.loadAllSettings();
        checkCrash();

        // setStatusBarColor exists only from API 21. The FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag is
        // what lets the window paint the status bar in that colour.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(this.getResources().getColor(R.color.status_bar_bg));
        }

        // The device-dependent factor is multiplied by START_SIZE to give a pixel size, which is
        // later passed with COMPLEX_UNIT_PX for the labels and the photo dialog.
        textSize = ConfigurationUtils.getTextSizeDiferent(this);
        textSize *= ConfigurationUtils.START_SIZE;
        // Order matters here. introduceMainPage finds the views that showLevel, initProfilePhoto
        // and the progress updates use, and afterCheckCity loads the drawer menu that
        // initProfilePhoto refreshes.
        introduceMainPage();
        afterCheckCity();
        startFragment(new FirstFragment(this));
        initProfilePhoto();
        SwitchButtonListenerEnabled.startNotification(MainActivity.this);
        // Both reloads show a wait dialog, and each one closes its own dialog in its response
        // callback.
        reloadRegister();
        reloadStoryLog();
        CheckValid.checkLastPachUpdate(this);

        MarksController.getInstance(this).updateLogs();
        MarksController.getInstance(this).updateLogsStories();
        // Runs after startFragment, so a pending notification list is added on top of the first
        // fragment.
        checkNotification();
        UrlController urlController = new UrlController();
        urlController.syncFavorites(this);
        urlController.getLevel1Questions(this);
        // Re-enables the boot receiver on every launch. The package manager keeps that component
        // state across restarts.
        changeBootStateReceiver(this,true);

        // The heavy question and lesson downloads run only when their boolean preferences are set;
        // nothing in this class clears those flags.
        if(ConfigurationUtils.getBooleanSharedPreferenceValue(this, "fetchComplementary"))
            fetchComplementary(this);

        if(ConfigurationUtils.getBooleanSharedPreferenceValue(this, "fetchLessons"))
            fetchLessons(this);
    }

    /**
     * Switches the manifest-declared BootCompletedReceiver on or off. DONT_KILL_APP keeps the
     * running process alive while the component state changes.
     */
    private static void changeBootStateReceiver(Context context, boolean enable) {

        ComponentName receiver = new ComponentName(context, BootCompletedReceiver.class);
        PackageManager pm = context.getPackageManager();

        pm.setComponentEnabledSetting(receiver,
                enable ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                        : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }

    /**
     * Any non-empty "HAS_HOTIFY" marker opens the notification list once. The marker is then
     * overwritten with an empty string so later calls do nothing until it is set again.
     */
    public void checkNotification() {
        String hasNotify = settingsManager.getStringValue("HAS_HOTIFY");
        if(hasNotify != null && hasNotify.length() > 0){
            addFragment(new NotificationListFragment(this), "");
            settingsManager.saveString("HAS_HOTIFY", "");
        }
    }

    /**
     * Posts the active code and the saved login to the profile endpoint. The response string is
     * stored unparsed under "REGISTER_SAVED_OBJECT" for other screens to read.
     */
    private void reloadRegister() {

        // This local SettingsManager hides the field of the same name; it only supplies the two
        // request parameters.
        SettingsManager settingsManager = SettingsManager.newInstance(this);
        Vector<WebRequestParam> params = new Vector<>();
        params.addElement(new WebRequestParam("code", settingsManager.getStringValue("activeCode")));
        params.addElement(new WebRequestParam("mobile", settingsManager.getStringValue("savedEmailLogin")));
        WebRequest post = new WebRequest("https://api.langapp.example/mapi/profile/get", RequestSender._POST, this, new WebRequest.ResponseListener() {
            @Override
            public void gotResponse(RequestSender sender, String data) {
                sender.dismisWaitDialog();
                SettingsManager.newInstance(MainActivity.this).saveString("REGISTER_SAVED_OBJECT", data);
            }
        }, params);
        post.showWaitDialog();
        post.start();
    }

    /**
     * Works like reloadRegister, but fetches the story log and stores the raw response under
     * "STORY_LOG_OBJECT".
     */
    private void reloadStoryLog() {

        SettingsManager settingsManager = SettingsManager.newInstance(this);
        Vector<WebRequestParam> params = new Vector<>();
        params.addElement(new WebRequestParam("code", settingsManager.getStringValue("activeCode")));
        params.addElement(new WebRequestParam("mobile", settingsManager.getStringValue("savedEmailLogin")));

        WebRequest post = new WebRequest("https://api.langapp.example/mapi/log/story/get", RequestSender._POST, this, new WebRequest.ResponseListener() {
            @Override
            public void gotResponse(RequestSender sender, String data) {
                sender.dismisWaitDialog();
                SettingsManager.newInstance(MainActivity.this).saveString("STORY_LOG_OBJECT", data);
            }
        }, params);
        post.showWaitDialog();
        post.start();
    }

    /**
     * Sends a stored crash log when either the launch intent carries the NameStrings.crash flag or
     * the "crash_exists" preference is true, and only if the log content is non-empty. For
     * example, extra true, preference false and content present sends a report, while empty
     * content never does. The report includes the version code, the device name with the version
     * name, and the saved login.
     */
    private void checkCrash() {
        boolean crash_exists = ConfigurationUtils.getBooleanSharedPreferenceValue(this, "crash_exists");
        String crashContent = ConfigurationUtils.getSharedPreferenceValue(this, "crash_log_content");

        if ((getIntent().getBooleanExtra(NameStrings.crash, false) || crash_exists) && crashContent != null && crashContent.length() > 0) {
            Vector<WebRequestParam> params = new Vector<>();
            params.addElement(new WebRequestParam(NameStrings.log, crashContent));
            params.addElement(new WebRequestParam("version", String.valueOf(ConfigurationUtils.getVesionCode(this))));
            params.addElement(new WebRequestParam("deviceName", ConfigurationUtils.getDeviceName() + "(V " + ConfigurationUtils.getVesionName(this) + ")"));
            params.addElement(new WebRequestParam("phone", settingsManager.getStringValue("savedEmailLogin")));

            WebRequest webRequest = new WebRequest("https://api.langapp.example/mapi/crash/report", RequestSender._POST, this, new WebRequest.ResponseListener() {
                @Override
                public void gotResponse(RequestSender sender, String data) {

                }
            }, params);
            webRequest.start();

            // The flag is reset as soon as the request is started, without waiting for the empty
            // response callback. The stored log content itself is left in place.
            ConfigurationUtils.setBooleanSharedPreferenceValue(this, "crash_exists", false);
        }
    }


    /**
     * Request codes for the gallery pick and the camera capture started from TakePhotoDialog.
     */
    protected static final int SELECT_PICTURE = 1;
    protected static final int SELECT_CAMERA = 2;

    private View btnAbout;
    private ImageView btnSlide;
    private View btnNews;
    private View btnBack;
    private View btnSettings;
    /**
     * Container for the download progress bar. It is shown and hidden around saveComplementary and
     * saveLessons, and its bottom margin is set in introduceMainPage.
     */
    private View llProgress;
    private ProgressBar progressBar1;


    /**
     * The about and news buttons in the footer only forward to the slide menu's own screens.
     */
    private View.OnClickListener btnAbout_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mnuMain.openAboutUs();
        }
    };
    private View.OnClickListener btnNews_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mnuMain.openMessages();
        }
    };

    /**
     * Protected title stack. This class only pops it, in backTitle, and addFragment ignores its
     * title argument.
     */
    protected Stack<String> _Titles = new Stack<>();

    private View.OnClickListener btnBack_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };

    /**
     * Settings opens MessageSettingFragment on top of the current stack through addFragment.
     */
    private View.OnClickListener btnSettings_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            addFragment(new MessageSettingFragment(MainActivity.this), "");
        }
    };

    /**
     * Finds the header and footer views, wires their clicks and sizes each one from the screen
     * width so the layout scales with the device. For a 1080 px wide screen, the footer is
     * 1080×0.15=162 px tall and the header 132 px. The back button is 162 px tall and
     * 162×1.864≈301 px wide. The about and news buttons are 97 px tall and 97×2.58≈250 px wide.
     */
    private void introduceMainPage() {

        btnSlide = (ImageView) findViewById(R.id.btnSlide);
        lblLevel = (TextView) findViewById(R.id.lblLevel);
        btnSlide.setOnClickListener(btnSlide_click);
        ivSlide = (ProfileImageAsCatch) findViewById(R.id.ivSlide);
        btnSettings = findViewById(R.id.btnSettings);
        btnSettings.setOnClickListener(btnSettings_click);
        llProgress = findViewById(R.id.llProgress);
        RelativeLayout.LayoutParams layoutParams = ((RelativeLayout.LayoutParams) llProgress.getLayoutParams());
        // The progress container sits 17% of the screen height above the bottom, for example 326
        // px on a 1920 px tall screen.
        layoutParams.bottomMargin = (int)(ConfigurationUtils.getScreenHeight(this)*0.17F);
        llProgress.setLayoutParams(layoutParams);
        progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);
        Utils.resetHeight(btnSlide, this, 0.17F);
        showLevel();

        // Centres the profile image inside the slide button at 82% of its width. For a 200 px
        // button the image is 164 px square, with 18 px right and top margins.
        RelativeLayout.LayoutParams btnSlideParams = (RelativeLayout.LayoutParams) btnSlide.getLayoutParams();
        RelativeLayout.LayoutParams ivSlideParams = (RelativeLayout.LayoutParams) ivSlide.getLayoutParams();
        ivSlideParams.width = (int) (btnSlideParams.width * 0.82F);
        ivSlideParams.height = ivSlideParams.width;
        ivSlideParams.rightMargin = (btnSlideParams.width - ivSlideParams.width) / 2;
        ivSlideParams.topMargin = ivSlideParams.rightMargin;
        ivSlide.setLayoutParams(ivSlideParams);

        RelativeLayout.LayoutParams lblLevel_params = ((RelativeLayout.LayoutParams) lblLevel.getLayoutParams());
        lblLevel_params.width = btnSlideParams.width;
        lblLevel.setLayoutParams(lblLevel_params);

        lblLevel.setTypeface(ConfigurationUtils.getLabelFont(this));
        lblLevel.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize * 0.7F);

        lblFullName = (TextView) findViewById(R.id.lblFullName);
        lblFullName.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        lblFullName.setTypeface(ConfigurationUtils.getLabelFont(this));
        try {
            // The display name comes from the "name" attribute of the JSON stored under "rud". If
            // the stored JSON cannot be parsed, the label keeps its layout text.
            JSONObject object = new JSONObject(SettingsManager.newInstance(this).getStringValue("rud"));
            lblFullName.setText(Utils.getAttribute(object, "name"));
        } catch (JSONException e) {
            e.printStackTrace();
        }


        RelativeLayout rlFooter = (RelativeLayout) findViewById(R.id.rlFooter);

        int width = ConfigurationUtils.getScreenWidth(this);

        setSizeItem(rlFooter, 0.15F, width);
        setSizeItem(findViewById(R.id.ivHeader), 0.123F, width);

        btnBack = findViewById(R.id.btnBack);
        RelativeLayout.LayoutParams layoutParams2 = ((RelativeLayout.LayoutParams) btnBack.getLayoutParams());
        layoutParams2.height = (int) (width * 0.15F);
        layoutParams2.width = (int) (layoutParams2.height * 1.864F);
        btnBack.setLayoutParams(layoutParams2);
        btnBack.setOnClickListener(btnBack_click);

        int height = (int) (width * 0.09F);
        int widthSmall = (int) (height * 2.58);

        btnAbout = findViewById(R.id.btnAbout);
        RelativeLayout.LayoutParams params = ((RelativeLayout.LayoutParams) btnAbout.getLayoutParams());
        params.height = height;
        params.width = widthSmall;
        btnAbout.setLayoutParams(params);
        btnAbout.setOnClickListener(btnAbout_click);

        btnNews = findViewById(R.id.btnNews);
        params = ((RelativeLayout.LayoutParams) btnNews.getLayoutParams());
        params.height = height;
        params.width = widthSmall;
        btnNews.setLayoutParams(params);
        btnNews.setOnClickListener(btnNews_click);

    }

    /**
     * Picks the level label by substring search of the "levels" preference, and "2" is checked
     * before "1". So "1,2" or "12" both take the first branch. A non-empty value that holds
     * neither digit leaves the current text unchanged.
     */
    public void showLevel(){
        String levels = ConfigurationUtils.getSharedPreferenceValue(this, "levels");
        if(levels != null && levels.length() > 0){
            if(levels.contains("2")){
                lblLevel.setText("\u0637\u0644\u0627\u06cc\u06cc");
            }
            else if(levels.contains("1")){
                lblLevel.setText("\u0646\u0642\u0631\u0647\u200c\u0627\u06cc");
            }
        }
        else{
            lblLevel.setText("\u0631\u0627\u06cc\u06af\u0627\u0646");
        }
    }

    /**
     * Passes straight through to resizeItem.
     */
    private void setSizeItem(View item, float size, int width) {
        resizeItem(item, size, width);
    }

    /**
     * Makes the view as wide as the given width, with a height of size×width truncated to int. For
     * example, 0.15 at 1080 gives 162.
     */
    private void resizeItem(View item, float size, int width) {
        RelativeLayout.LayoutParams layoutParams;
        layoutParams = ((RelativeLayout.LayoutParams) item.getLayoutParams());

        layoutParams.width = width;
        layoutParams.height = (int) (size * layoutParams.width);
        item.setLayoutParams(layoutParams);
    }

    private void afterCheckCity() {
       loadMenu();
    }

    /**
     * If the layout has no mnuMain the method returns early and mDrawerLayout stays unset.
     * onBackPressed relies on the two being set together. The drawer is 80% of the screen width.
     */
    private void loadMenu() {
        mnuMain = (SlideMenu) findViewById(R.id.mnuMain);
        if (mnuMain == null) return;
        mnuMain.load(this);
        ViewGroup.LayoutParams params = mnuMain.getLayoutParams();
        params.width = (int) (ConfigurationUtils.getScreenWidth(this) * 0.8F);
        mnuMain.setLayoutParams(params);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (mDrawerLayout != null) {
            mDrawerLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Closing an open drawer consumes the press. Otherwise the title stack is popped, the visible
     * BaseFragment gets its onBackPress hook and then BaseActivity handles the press. The keyboard
     * is hidden first in every case.
     */
    @Override
    public void onBackPressed() {

        ConfigurationUtils.hideKeyboard(this, btnAbout);
        if(mnuMain != null && mDrawerLayout.isDrawerOpen(mnuMain)){
            mDrawerLayout.closeDrawer(mnuMain);
            return;
        }
        backTitle();
        Fragment visibleFragment = getVisibleFragment();
        if (visibleFragment != null && BaseFragment.class.isAssignableFrom(visibleFragment.getClass())) {
            ((BaseFragment) visibleFragment).onBackPress();
        }
        super.onBackPressed();
    }


    /**
     * Posted to the UI thread so it can be called from any thread. It never pops the last title.
     * With 3 entries it leaves 2. With 1 entry the title stays and the result callback is cleared.
     * With 0 nothing happens.
     */
    private void backTitle() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (_Titles.size() > 1) {
                    _Titles.pop();
                } else if (_Titles.size() > 0) {
                    _OnActivityResult = null;
                }

            }
        });
    }

    @Override
    public void openMenuDrawer() {
        if (mnuMain != null && mDrawerLayout != null)
            mDrawerLayout.openDrawer(mnuMain);
    }

    /**
     * The new intent is not passed to setIntent, so getIntent keeps returning the launch intent.
     */
    @Override
    protected void onNewIntent(Intent intent) {

        super.onNewIntent(intent);

    }

    /**
     * While "BUY_HAS_CALLED" is non-empty, every resume asks UrlController for fresh info. This
     * method does not clear the key.
     */
    @Override
    protected void onResume() {
        super.onResume();

        ConfigurationUtils.hideKeyboard(MainActivity.this, btnAbout);

        String hasBuyRequest = SettingsManager.newInstance(this).getStringValue("BUY_HAS_CALLED");
        if(hasBuyRequest != null && hasBuyRequest.length() > 0){
            UrlController urlController = new UrlController();
            urlController.getInfo(this);
        }
    }

    @Override
    public void closeMenuDrawer() {
        if (mnuMain != null && mDrawerLayout != null)
            mDrawerLayout.closeDrawer(mnuMain);
    }


    /**
     * Finishes this instance first, then asks ConfigurationUtils to relaunch the app.
     */
    private void resetApp() {
        finish();
        ConfigurationUtils.restartApp(this);

    }

    /**
     * Clears _instance as soon as finishing starts rather than waiting for onDestroy.
     */
    @Override
    public void finish() {
        _instance = null;
        super.finish();
    }


    /**
     * The title is ignored. The fragment is added into rlMain over the current ones after the soft
     * keyboard is hidden.
     */
    @Override
    public void addFragment(Fragment fragment, String title) {
        hideSoftKeyboard();
        super.addFragment(fragment, R.id.rlMain);
    }




    /**
     * A finishing activity cannot host a new fragment, so the app is restarted instead of
     * committing the transaction.
     */
    @Override
    public void startFragment(Fragment firstFragment) {
        if (isFinishing()) {
            resetApp();
            return;
        }
        hideSoftKeyboard();
        super.startFragment(firstFragment, R.id.rlMain, true);
    }

    /**
     * Pops every tracked fragment from the top down, runs onBackPress on those that are
     * BaseFragments and removes each from the fragment manager. Null entries are popped and
     * skipped.
     */
    public void backToHome() {
        while (_Fragments.size() > 0) {
            Fragment fragment = _Fragments.pop();
            if (fragment != null) {
                if (BaseFragment.class.isAssignableFrom(fragment.getClass())) {
                    ((BaseFragment) fragment).onBackPress();
                }
                removeFragment(fragment);
            }
        }
    }

    /**
     * Drops the fragment from _Fragments and removes it in a transaction. commitAllowingStateLoss
     * lets this run even after the activity state was saved, at the cost of the removal possibly
     * not being kept in that saved state.
     */
    @Override
    public void removeFragment(Fragment fragment) {
        _Fragments.remove(fragment);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.remove(fragment);
        fragmentTransaction.commitAllowingStateLoss();
    }





    /**
     * Branches are checked in a fixed order: a registered callback wins, then a successful crop,
     * then any non-OK result, then the request-specific branches. A successful crop deletes the
     * temporary capture file, clears its setting, decodes the cropped file and uploads it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (_OnActivityResult != null) {
            _OnActivityResult.doOnActivityResult(requestCode, resultCode, data);
        } else if(requestCode == Crop.REQUEST_CROP && resultCode == Activity.RESULT_OK) {

            String path = _settingManager.getStringValue("image_capture_saved_user");
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }

            _settingManager.saveString("image_capture_saved_user", "");

            String hintTitle = _settingManager.getStringValue("SAVED_HINT_TITLE");
            String hintPrice = _settingManager.getStringValue("SAVED_HINT_PRICE");

            loadHints(hintTitle, hintPrice);
            mPhoto = openBitmap(getCropedFile().getAbsolutePath());
            addPhoto();
            return;
        }

        // Any cancelled or failed result clears the stored temporary path, so the next photo
        // attempt starts without a leftover file reference.
        if (resultCode != RESULT_OK) {
            _settingManager.saveString("image_capture_saved_user", "");

            String hintTitle = _settingManager.getStringValue("SAVED_HINT_TITLE");
            String hintPrice = _settingManager.getStringValue("SAVED_HINT_PRICE");

            loadHints(hintTitle, hintPrice);

            return;
        }



        // The gallery URI is resolved to a file path through the MediaStore DATA column. Any
        // failure while querying, such as a null cursor or a missing column, is swallowed and
        // leaves selectedImage null.
        if (requestCode == SELECT_PICTURE) {
            if (data == null || data.getData() == null)
                return;

            String selectedImage = null;
            try {

                Uri selectedImageUri = data.getData();
                String[] filePathColumn = {MediaStore.Images.Media.DATA};

                Cursor cursor = getContentResolver().query(selectedImageUri, filePathColumn, null, null, null);
                cursor.moveToFirst();

                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                selectedImage = cursor.getString(columnIndex);
                cursor.close();

            } catch (Exception e) {
            }

            String filePath = data.getData().getPath();
            File photo = new File(filePath);
            Uri mCapturedImageURI = Uri.fromFile(photo);
            _settingManager.saveString("image_capture_saved_user", filePath);

            Bundle extras = data.getExtras();


            // Three outcomes. If extras exist and no path was resolved, the "data" thumbnail is
            // uploaded directly without cropping. If a path was resolved, for example a DATA value
            // of a picture file on storage, it goes to startCrop. Otherwise an error message is
            // shown.
            if (extras != null && selectedImage == null) {

                String hintTitle = _settingManager.getStringValue("SAVED_HINT_TITLE");
                String hintPrice = _settingManager.getStringValue("SAVED_HINT_PRICE");

                loadHints(hintTitle, hintPrice);

                mPhoto = extras.getParcelable("data");
                addPhoto();
            }
            else if (selectedImage != null && selectedImage.length() > 0) {
                startCrop(selectedImage);
            }
            else {
                Utils.showMessage(getString(R.string.an_error), this);
            }
        } else if (requestCode == SELECT_CAMERA) {
            // The stored value is the path of the content URI handed to the camera. Only its file
            // name is kept, and it is rejoined with getStaticPath to find the captured file on
            // storage.
            String path = _settingManager.getStringValue("image_capture_saved_user");

            if (path != null && path.length() > 0) {
                String filePath = getStaticPath() + "/" + FileUtils.getFileName(path);
                // The full captured bitmap is held in mPhoto until the crop result replaces it in
                // the Crop.REQUEST_CROP branch.
                mPhoto = openBitmap(filePath);

                startCrop(filePath);
            }
        }
        else if (requestCode == CROP_FROM_CAMERA) {
            // The cropped bitmap comes from the "data" extra when present, otherwise from the crop
            // file.
            Bundle extras = data.getExtras();

            if (extras != null) {
                mPhoto = extras.getParcelable("data");
            }
            else {
                mPhoto = openBitmap(getCropedFile().getPath());
            }

            Bitmap tmpBmp = mPhoto;

            String path = _settingManager.getStringValue("image_capture_saved_user");

            if (path != null && path.length() > 0) {
                File photo = new File(path);
                Uri mCapturedImageURI = Uri.fromFile(photo);
            }

            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }

            _settingManager.saveString("image_capture_saved_user", "");

            String hintTitle = _settingManager.getStringValue("SAVED_HINT_TITLE");
            String hintPrice = _settingManager.getStringValue("SAVED_HINT_PRICE");

            loadHints(hintTitle, hintPrice);
            mPhoto = tmpBmp;
            // When a bitmap was obtained, it is replaced by a fresh decode of the crop file before
            // uploading.
            if (mPhoto != null) {
                mPhoto = openBitmap(getCropedFile().getAbsolutePath());
            }

            addPhoto();
        }
    }

    private void loadHints(String hintTitle, String hintPrice) {
    }

    /**
     * Replaces the whole stack with one fragment. Each tracked fragment gets onBackPress, is
     * removed and pops one title. The loop runs from the top index down because removeFragment
     * shrinks _Fragments, so a forward index would skip entries.
     */
    @Override
    public void addFragmentOnce(Fragment fragment, String title) {
        hideSoftKeyboard();
        for (int i = _Fragments.size() - 1; i >= 0; i--) {
            Fragment fragment2 = _Fragments.elementAt(i);
            if (fragment2 != null && BaseFragment.class.isAssignableFrom(fragment2.getClass())) {
                ((BaseFragment) fragment2).onBackPress();
            }

            removeFragment(fragment2);
            backTitle();
        }
        addFragmentO(fragment, R.id.rlMain);

    }

    /**
     * Removes only tracked fragments of exactly the same class as the new one, with no onBackPress
     * and no title change, then adds the new one. The backward loop again keeps indices valid
     * while removeFragment shrinks the vector.
     */
    @Override
    public void addFragmentOnceOpened(Fragment fragment, String title) {
        hideSoftKeyboard();
        for (int i = _Fragments.size() - 1; i >= 0; i--) {
            Fragment fragment2 = _Fragments.elementAt(i);
            if (fragment2 != null && fragment2.getClass() == fragment.getClass()) {
                removeFragment(fragment2);
            }
        }
        addFragmentO(fragment, R.id.rlMain);

    }





    /**
     * Tracks the fragment and adds it with add rather than replace, so earlier fragments stay in
     * rlMain underneath it.
     */
    private void addFragmentO(Fragment fragment, int containerId) {
        _Fragments.addElement(fragment);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.add(containerId, fragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Callback for activity results. While one is assigned to _OnActivityResult, it takes over all
     * result handling.
     */
    public interface OnActivityResult {
        void doOnActivityResult(int requestCode, int resultCode, Intent data);
    }



    /**
     * The first press sets the flag and shows the exit message. A second press within 2000 ms runs
     * the base back handling and then ends the process with System.exit(0). The Handler is created
     * on the UI thread, so the reset runs on the main looper.
     */
    @Override
    public void onDoubleBackPressed() {
        if (doubleBackToExitPressedOnce) {
            superOnBackPressed();
            System.exit(0);
            return;
        }

        this.doubleBackToExitPressedOnce = true;
        showMessage(getResources().getString(com.welrivo.R.string.exit_message));

        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);
    }

    /**
     * Sends mPhoto as a single multipart part named "file", together with the login and active
     * code as JSON fields. The reply comes back to gotResponse, and the return value is always
     * null.
     */
    protected View addPhoto() {
        Vector<Bitmap> bitmaps = new Vector<Bitmap>();
        JSONObject params = new JSONObject();
        try {
            params.put("phone", SettingsManager.newInstance(this).getStringValue("savedEmailLogin"));
            params.put("code", SettingsManager.newInstance(this).getStringValue("activeCode"));
        } catch (JSONException e) {
        }


        bitmaps.add(mPhoto);
        String url = "https://api.langapp.example/mapi/profile/photo";
        MultipartUtility asyncT = new MultipartUtility(url, this, this, params, bitmaps, "file");
        asyncT.showProgress();
        asyncT.start();
        return null;
    }

    /**
     * Returns null for a null or empty path, for a file that cannot be opened and for data
     * BitmapFactory cannot decode. Otherwise it returns the full-size decoded bitmap.
     */
    public static Bitmap openBitmap(String path) {
        if (path == null || path.length() == 0)
            return null;

        File file = new File(path);
        FileInputStream fis = null;

        try {
            fis = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();

            return null;
        }

        Bitmap bm = BitmapFactory.decodeStream(fis);

        if (bm == null) {
            return null;
        }

        return bm;

    }

    /**
     * Starts the library's square crop from the given file into the shared crop file. The result
     * returns to onActivityResult with Crop.REQUEST_CROP.
     */
    private void startCrop(String fullPath) {
        Uri source = Uri.fromFile(new File(fullPath));
        Uri destination = Uri.fromFile(new File(getCropedFile().getAbsolutePath()));
        Crop.of(source, destination).asSquare().start(this);
    }

    /**
     * Uses one fixed file, croped.jpg, at the external storage root, so each crop overwrites the
     * previous one. createNewFile makes sure it exists, and failures are ignored. It returns null
     * when external storage is not mounted.
     */
    private File getCropedFile() {
        if(isSDCARDMounted()) {
            File internalPath = new File( Environment.getExternalStorageDirectory(), "croped.jpg" );
            try {
                internalPath.createNewFile();
            } catch (IOException e) {
            }

            return internalPath;
        }

        return null;
    }

    /**
     * True only when the external storage state is exactly MEDIA_MOUNTED. A read-only mount counts
     * as not mounted.
     */
    private boolean isSDCARDMounted()
    {
        String status = Environment.getExternalStorageState();

        if (status.equals(Environment.MEDIA_MOUNTED))
            return true;
        return false;
    }

    /**
     * Starts this activity from another activity with a plain explicit intent.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, MainActivity.class);
        activity.startActivity(intent);
    }

    /**
     * When no customer is logged in, shows the login view and re-runs this same handler with a
     * null view after OK, so the login check is repeated. When already logged in, the handler does
     * nothing.
     */
    private View.OnClickListener _btnAddNew_Click = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (!Utils.isCustomerLoggedIn(MainActivity.this)) {
                Utils.doLogin(MainActivity.this, new LoginView.OnOkDialogListener() {

                    @Override
                    public void onOkClick(LoginView loginView) {

                        _btnAddNew_Click.onClick(null);
                    }
                });
            }
        }
    };

    /**
     * Without WRITE_EXTERNAL_STORAGE, the dialog is deferred into _DoAfterCheckPermission and the
     * permission request starts. The deferred action clears itself after running, so it fires
     * once.
     */
    public void uploadPhoto() {

        if (!hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)){

            _DoAfterCheckPermission = new DoAfterCheckPermission() {

                public void PermissionIsOk() {
                    MainActivity.this.showTakePhotoDialog();
                    _DoAfterCheckPermission = null;
                }
            };

            checkAllPermissions();
            return;
        }

        showTakePhotoDialog();

    }

    protected TakePhotoDialog _TakePhotoDialog;
    private SettingsManager _settingManager;

    /**
     * Calls the overridable save hook with false before a new photo is picked or captured.
     */
    private void clearMemo() {

        save(false);
    }

    protected void save(boolean b) {

    }

    /**
     * Dismisses the chooser, forgets any previous temporary path and opens the system picker on
     * external images. The result returns as SELECT_PICTURE.
     */
    private View.OnClickListener _btnGalleryClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if (_TakePhotoDialog != null)
                _TakePhotoDialog.dismiss();

            clearMemo();

            _settingManager.saveString("image_capture_saved_user", "");

            Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            MainActivity.this.startActivityForResult(photoPickerIntent, SELECT_PICTURE);
        }
    };

    /**
     * Creates a new timestamped target, stores its URI path for the SELECT_CAMERA branch and
     * passes it as EXTRA_OUTPUT so the camera writes the full image there. If no camera app
     * exists, the ActivityNotFoundException is swallowed and nothing opens.
     */
    private View.OnClickListener _btnCameraClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if(_TakePhotoDialog != null)
                _TakePhotoDialog.dismiss();

            clearMemo();

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            Uri capturedImageUri = getImageContentUri();
            _settingManager.saveString("image_capture_saved_user", capturedImageUri.getPath());
            intent.putExtra(MediaStore.EXTRA_OUTPUT, capturedImageUri);

            try {
                intent.putExtra("return-data", true);
                startActivityForResult(intent, SELECT_CAMERA);
            } catch (ActivityNotFoundException e) {
            }
        }
    };

    /**
     * Ensures the app folder exists with a single-level mkdir, then names the file tmp_contact_
     * plus the current milliseconds, so captures made in different milliseconds never share a
     * name. Utils.getContentUri turns the file into the URI given to the camera.
     */
    private Uri getImageContentUri() {
        File dir = new File(getStaticPath());
        if (!dir.exists())
            dir.mkdir();
        String name = "tmp_contact_" + System.currentTimeMillis() + ".jpg";
        File fPath = new File(dir, name);
        return Utils.getContentUri(fPath, this);
    }

    /**
     * Folder "langapp" under the external storage root. The SELECT_CAMERA branch rebuilds the
     * captured file's path from it.
     */
    @NonNull
    private String getStaticPath() {
        return Environment.getExternalStorageDirectory().getAbsoluteFile() + "/langapp";
    }

    private void showTakePhotoDialog() {

        _TakePhotoDialog = new TakePhotoDialog(MainActivity.this);
        _TakePhotoDialog.show();

    }

    protected Bitmap mPhoto;


    /**
     * Inner dialog so it can reuse the activity's gallery and camera listeners and textSize. It is
     * 80% of the screen wide and wraps its content height, has a transparent window background so
     * only the layout's own drawing shows, and closes on an outside touch.
     */
    private class TakePhotoDialog extends Dialog {

        private Button btnGallery;
        private Button btnCamera;

        public TakePhotoDialog(Context context) {
            super(context);

            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.take_a_photo_form);
            LinearLayout llPhotoTake = (LinearLayout) findViewById(R.id.llPhotoTake);

            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) llPhotoTake.getLayoutParams();
            layoutParams.width = (int) (ConfigurationUtils.getScreenWidth(MainActivity.this) * 0.8F);
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;




            llPhotoTake.setLayoutParams(layoutParams);

            Window window = getWindow();
            ColorDrawable colorDrawable = new ColorDrawable(android.graphics.Color.TRANSPARENT);
            window.setBackgroundDrawable(colorDrawable);
            initComponents();
            initGraphics();

            setCanceledOnTouchOutside(true);
        }

        private void initComponents() {

            btnCamera = (Button) findViewById(R.id.btnCamera);
            btnGallery = (Button) findViewById(R.id.btnGallery);

            ViewGroup vg = (ViewGroup) findViewById(R.id.llPhotoTake);
            // Applies the second label font and the activity's pixel text size to every view
            // inside the dialog layout.
            ConfigurationUtils.initTypefacesAndSize(vg, ConfigurationUtils.getLabelFont2(MainActivity.this), textSize);
        }

        private void initGraphics() {

            btnGallery.setOnClickListener(_btnGalleryClick);
            btnCamera.setOnClickListener(_btnCameraClick);
        }
    }

    /**
     * Closes the upload progress first. A null or empty reply, or the literal text "null", is
     * reported as an error. Otherwise the "photo" attribute is stored as the profile picture name
     * and the image is reloaded. Invalid JSON is ignored silently.
     */
    @Override
    public void gotResponse(MultipartUtility multipartUtility, String result, String url) {
        multipartUtility.closeProgress();
        if (result == null || result.length() == 0 || result.compareTo("null") == 0) {
            showMessage(getString(R.string.an_error));
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(result);

            SettingsManager.newInstance(this).saveString("SAVED_PROFILE_PICTURE", Utils.getAttribute(jsonObject, "photo"));
            initProfilePhoto();

        } catch (JSONException e) {
        }
    }

    /**
     * Wrapped in runOnUiThread so callers on any thread can update the level label and the menu.
     */
    public void refreshMnu() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showLevel();
                mnuMain.refresh();
            }
        });

    }

    /**
     * Only a stored name longer than 5 characters is used. It is appended to the image base path
     * and loaded into ivSlide on the UI thread, because this also runs from the upload callback.
     */
    private void initProfilePhoto() {
        final String pic = SettingsManager.newInstance(this).getStringValue("SAVED_PROFILE_PICTURE");
        if (pic != null && pic.length() > 5) {
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ivSlide.setImageUrl("https://api.langapp.example/mapi/../cdn/static/images/" + pic);
                    if (mnuMain != null) {
                        mnuMain.refresh();
                    }
                }
            });
        }
    }

    /**
     * Posts the login and code, and passes the reply to saveComplementary only if it parses as a
     * JSON array. On a parse failure the table is left untouched, because the delete happens
     * inside saveComplementary.
     */
    private void fetchComplementary(final Activity _MainPage) {
        Vector<WebRequestParam> params = new Vector<WebRequestParam>();

        SettingsManager settingsManager = SettingsManager.getInstance(_MainPage);


        params.addElement(new WebRequestParam("phone", settingsManager.getStringValue("savedEmailLogin")));
        params.addElement(new WebRequestParam("code", settingsManager.getStringValue("activeCode")));

        WebRequest webRequest = new WebRequest("https://api.langapp.example/mapi/fetch/questions/complementary", RequestSender._POST, _MainPage, new WebRequest.ResponseListener() {
            @Override
            public void gotResponse(RequestSender sender, String data) {
                try {
                    JSONArray jsonArray = new JSONArray(data);
                    saveComplementary(jsonArray, _MainPage);
                } catch (JSONException e) {
                }

            }
        }, params);

        webRequest.start();
    }

    /**
     * Deletes every row of questions_complementary, then inserts one row per array element.
     * Missing keys become "" or 0 through optString and optInt. Progress is 100×i/count, so 200
     * items report 0, 25 at i=50 and 99 for the last item before the bar is hidden. If an element
     * is not an object, the exception ends the loop, leaves the earlier rows inserted and skips
     * hiding the bar and closing the controller.
     */
    private void saveComplementary(JSONArray jsonArray, final Activity _MainPage) throws JSONException {
        QuestionComplementaryController controller = QuestionComplementaryController.getInstance(_MainPage);
        controller.runQuery("DELETE FROM questions_complementary");

        int count = jsonArray.length();

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                llProgress.setVisibility(View.VISIBLE);
            }
        });

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            QuestionComplementaryInfo info = new QuestionComplementaryInfo(
                    jsonObject.optString("text"),
                    jsonObject.optString("sound"),
                    jsonObject.optInt("lesson"),
                    jsonObject.optInt("level"),
                    jsonObject.optInt("type"),
                    jsonObject.optString("title"),
                    jsonObject.optString("content"),
                    jsonObject.optString("image"));

            controller.insertSimple(info);

            if(progressBar1 != null) {
                setProgressState(_MainPage, (int) (100F * i / count));
            }

        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                llProgress.setVisibility(View.GONE);
            }
        });

        controller.closeDB();
    }

    /**
     * Same request pattern as fetchComplementary, but for lessons. The reply reaches saveLessons
     * only after parsing as a JSON array.
     */
    private void fetchLessons(final Activity _MainPage) {
        Vector<WebRequestParam> params = new Vector<WebRequestParam>();

        SettingsManager settingsManager = SettingsManager.getInstance(_MainPage);


        params.addElement(new WebRequestParam("phone", settingsManager.getStringValue("savedEmailLogin")));
        params.addElement(new WebRequestParam("code", settingsManager.getStringValue("activeCode")));

        WebRequest webRequest = new WebRequest("https://api.langapp.example/mapi/fetch/lessons", RequestSender._POST, _MainPage, new WebRequest.ResponseListener() {
            @Override
            public void gotResponse(RequestSender sender, String data) {
                try {
                    JSONArray jsonArray = new JSONArray(data);
                    saveLessons(jsonArray, _MainPage);
                } catch (JSONException e) {
                }

            }
        }, params);

        webRequest.start();
    }

    /**
     * Replaces only the questions with levels 101 to 105, so other levels stay. The per-question
     * checked counts from MarksController are loaded first, so they can be copied onto the new
     * rows by id.
     */
    private void saveLessons(JSONArray jsonArray, Context _MainPage) throws JSONException {

        QuestionsController controller = QuestionsController.getInstance(_MainPage);
        controller.runQuery("DELETE FROM questions WHERE level = 101 OR level = 102 OR level = 103 OR level = 104 OR level = 105");
        Hashtable<String, String> items = MarksController.getInstance(_MainPage).getItemsHash();

        int count = jsonArray.length();
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                llProgress.setVisibility(View.VISIBLE);
            }
        });
        // The previous lesson and level start at 0 and order at 0, so the first row always gets
        // number 1 either way. For example, rows (lesson 1, level 101), (1, 101), (2, 101) are
        // numbered 1, 2, 1.
        int prevLesson = 0;
        int prevLevel = 0;
        int order = 0;
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            QuestionsInfo info = new QuestionsInfo(
                    jsonObject.optInt("les"),
                    jsonObject.optInt("lev"),
                    jsonObject.optString("q"),
                    jsonObject.optString("a"),
                    jsonObject.optString("_id"),
                    jsonObject.optString("s1"),
                    jsonObject.optString("s2"),
                    jsonObject.optString("t"),
                    jsonObject.optString("c"),
                    jsonObject.optString("i"),
                    jsonObject.optInt("ty"));

            // numbering restarts whenever the lesson or level changes
            if(info._lesson != prevLesson  || info._level != prevLevel) {
                order = 1;
                prevLesson = info._lesson;
                prevLevel = info._level;
            }
            else
                order ++;

            info._num = order;

            // Rows whose id has no stored mark start at 0. Otherwise the stored string is
            // converted with Convertor.toInt32.
            String checkedCountStrign = items.get(info.__id);
            if(checkedCountStrign != null){
                info._checkedCount = Convertor.toInt32(checkedCountStrign);
            }
            else{
                info._checkedCount = 0;
            }

            controller.insertSimple(info);
            if (progressBar1 != null) {
                setProgressState(_MainPage, (int) (100F * i / count));
            }
        }

        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                llProgress.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Casts the context to Activity to post the update to the UI thread. Values run from 0 to 99
     * as computed by the save loops.
     */
    public void setProgressState(Context _MainPage, final int value) {

        ((Activity) _MainPage).runOnUiThread(new Runnable() {
            @Override
            public void run() {

                progressBar1.setProgress(value);
            }
        });
    }
}
