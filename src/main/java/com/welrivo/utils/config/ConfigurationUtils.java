/*
 * Static Android helpers that walk view trees to apply a typeface, text size, text color,
 * background or touch listener, read and write values in the private "MyPrefs" shared-preferences
 * file, and query device, package, network and permission state. Typefaces and the computed
 * text-size factor live in static fields, so the first Context or Activity that fills them decides
 * their values for later callers. reset_THRESHOLD_TEXT_SIZE clears only the size factor, not the
 * fonts. syncCookies joins the preference store to the WebView cookie manager by replaying the
 * string saved under NameString.COOKIE. The tree walkers recurse through nested ViewGroups and
 * change only the views their type checks match.
 */
package com.welrivo.utils.config;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrivo.R;
import com.welrivo.utils.convertors.Convertor;

import java.io.File;

public class ConfigurationUtils {
    /**
     * Multiplier applied to the default_text_size dimension when START_SIZE is recomputed by
     * either getTextSize method.
     */
    public static final float START_SIZE_PERCENT = 2f;
    public static final int _CacheSize = 100 * 1024 * 1024; // 100 MB
    /**
     * Base text size: it starts at 32, is overwritten by each uncached getTextSize computation,
     * and is put back to 32 by reset_THRESHOLD_TEXT_SIZE.
     */
    public static float START_SIZE = 32;
    /**
     * Cached text-size factor. Float.MIN_VALUE marks "not computed yet"; it is the smallest
     * positive float, not a negative value. Both getTextSize methods return any other value
     * unchanged, including a cached 0.
     */
    private static float _THRESHOLD_TEXT_SIZE = Float.MIN_VALUE;
    /**
     * Cached ANDROID_ID, fetched again while it is null or empty.
     */
    private static String _deviceId;
    /**
     * Lazily created typefaces: each is built from assets on the first request and reused
     * afterwards, whatever Context is passed later.
     */
    private static Typeface labelFont;
    private static Typeface labelFontBold;
    private static Typeface labelFont3;
    private static Typeface customLabelFont;

    /**
     * Clears the text-size cache so the next getTextSizeDifferent or getTextSizeDiferent call
     * measures again; cached typefaces are kept.
     */
    public static void reset_THRESHOLD_TEXT_SIZE() {
        _THRESHOLD_TEXT_SIZE = Float.MIN_VALUE;
        START_SIZE = 32;
    }

    public static Typeface getLabelFont(Context context) {
        if (labelFont == null) {
            // Created only on the first call, so the assets of that first context are used for
            // every later call.
            labelFont = Typeface.createFromAsset(context.getAssets(),
                    "font/font.ttf");
        }
        return labelFont;
    }

    public static Typeface getLabelFont2(Context context) {
        if (labelFontBold == null) {
            labelFontBold = Typeface.createFromAsset(context.getAssets(),
                    "font/font2.ttf");
        }
        return labelFontBold;
    }

    public static Typeface getLabelFont3(Context context) {
        if (labelFont3 == null) {
            labelFont3 = Typeface.createFromAsset(context.getAssets(),
                    "font/font3.ttf");
        }
        return labelFont3;
    }

    /**
     * This getter does not check the cache: it loads font/<fontName> from assets on every call and
     * overwrites customLabelFont.
     */
    public static Typeface getCommonLabelFont(Context context, String fontName) {
        customLabelFont = Typeface.createFromAsset(context.getAssets(),
                "font/" + fontName);
        return customLabelFont;
    }

    /**
     * Applies the typeface from getLabelFont to every TextView leaf below root.
     */
    public static void initTypefaces(ViewGroup root) {
        ConfigurationUtils.initTypefaces(root, getLabelFont(root.getContext()));
    }

    public static void initTypefaces(ViewGroup root, Typeface fnt) {
        // Delegates to the three-argument walker, which changes only the typeface.
        ConfigurationUtils.initTypefaces(root, fnt, 0);
    }

    public static float getTextSizeDifferent(Activity a) {
        // Returns the cached factor when present. A null Activity yields 0 without caching it, so
        // a later call with an Activity still computes the factor.
        if (_THRESHOLD_TEXT_SIZE != Float.MIN_VALUE) return _THRESHOLD_TEXT_SIZE;
        if (a == null) return 0;
        // Truncated to an int here, unlike getTextSizeDiferent: a 15.3 px dimension gives 30 here
        // and 30.6 there.
        START_SIZE = (int) (START_SIZE_PERCENT *
                a.getResources().getDimension(R.dimen.default_text_size));
        int width = getScreenWidth(a);
        // width_ is the pixel width passed through Convertor.dp2px. The ratio test uses integer
        // division, so width 1080 and width_ 3240 give 3 and cap width_ at 2160, while 2000/1080
        // gives 1 and leaves width_ as it is.
        int width_ = Convertor.dp2px(width, a);
        if ((width_ / width) > 2) width_ = 2 * width;
        float maxWidth = Math.max(width_, width);
        // When width_ is smaller, the target grows by width/width_: width 1080 and width_ 540 give
        // maxWidth 1080 and ww 2160. Otherwise ww is the larger of the two widths.
        float ww = width_ < width ? maxWidth * (width / (float) width_) : maxWidth;
        // The target width is 579/1440 of ww; for ww 2160 that is 868.5 px.
        float lll_width = ww * 579f / 1440f;
        TextPaint paintForMeasure = new TextPaint();
        // The font is loaded again on every uncached call and is not stored in the typeface
        // fields.
        Typeface typeface = Typeface.createFromAsset(a.getAssets(), "font/BNazanin.ttf");
        if (typeface == null) {
            System.out.println("Error ************ : font/BNazanin.ttf NOT EXISTS");
            // A zero result is cached too, so later calls return 0 without retrying until the
            // cache is reset.
            _THRESHOLD_TEXT_SIZE = 0;
            return _THRESHOLD_TEXT_SIZE;
        }
        paintForMeasure.setTypeface(typeface);
        Rect temp_rect = new Rect();
        // Each pass halves the 2..100 range, and about 17 passes bring it under 0.001. min_size
        // ends just below the size at which the measured width reaches lll_width, or stays 2 if
        // even the smallest size is too wide.
        float max_size = 100;
        float min_size = 2;
        // binary search for the text size that fits the reference sentence into the target width
        while (max_size - min_size > 0.001f) {
            float avg = (max_size + min_size) / 2.0f;
            paintForMeasure.setTextSize(avg);
            // Measures the bounds of the first 56 characters of the fixed reference string at the
            // trial size.
            paintForMeasure.getTextBounds("\u062f\u0631\u0635\u0648\u0631\u062a\u06cc\u06a9\u0647\u0628\u062e\u0648\u0627\u0647\u06cc\u062f\u06cc\u06a9\u062e\u0631\u0648\u062c\u06cc\u0627\u0648\u0644\u06cc\u0647\u0627\u0632\u0645\u062d\u0635\u0648\u0644\u06cc\u06a9\u0647\u062a\u0627\u06a9\u0646\u0648\u0646\u0627\u06cc\u062c\u0627\u062f\u06a9\u0631\u062f\u0647\u0627\u06cc\u062f",
                    0, 56, temp_rect);
            float width_kpi = temp_rect.width();
            // A trial size that reaches or exceeds the target lowers the upper bound; a narrower
            // one raises the lower bound.
            if (width_kpi >= lll_width) max_size = avg;
            else min_size = avg;
        }
        // The fitted size is divided by 30, multiplied by default_text_size_maxp only when the
        // result is at most default_text_size_maxf, and then scaled by default_text_size_dim
        // percent. For example, 30 / 30 = 1, and a dim of 90 then gives 0.9 when the maxf branch
        // is skipped.
        _THRESHOLD_TEXT_SIZE = min_size / 30;
        if (_THRESHOLD_TEXT_SIZE <= a.getResources().getDimension(R.dimen.default_text_size_maxf))
            _THRESHOLD_TEXT_SIZE *= a.getResources().getDimension(R.dimen.default_text_size_maxp);
        _THRESHOLD_TEXT_SIZE *= a.getResources().getDimension(R.dimen.default_text_size_dim) / 100;
        return _THRESHOLD_TEXT_SIZE;
    }

    /**
     * Recurses through nested ViewGroups without styling them. Each TextView leaf, including
     * subclasses such as Button or EditText, gets both the typeface and the pixel size.
     */
    public static void initTypefacesAndSize(ViewGroup root, Typeface fnt, float size) {
        int totalChild = root.getChildCount();
        for (int i = 0; i < totalChild; i++) {
            final View child = root.getChildAt(i);
            if (ViewGroup.class.isAssignableFrom(child.getClass())) {

                ConfigurationUtils.initTypefacesAndSize((ViewGroup) child, fnt, size);

            } else if (TextView.class.isAssignableFrom(child.getClass())) {
                TextView textView = ((TextView) child);
                textView.setTypeface(fnt);
                // COMPLEX_UNIT_PX takes size as raw pixels, so the user's font-scale setting does
                // not apply.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            }
        }

    }

    /**
     * Same recursion as initTypefacesAndSize but sets only the typeface; newSize is passed down
     * unchanged.
     */
    public static void initTypefaces(ViewGroup root, Typeface fnt, int newSize) {
        int totalChild = root.getChildCount();

        for (int i = 0; i < totalChild; i++) {
            final View child = root.getChildAt(i);
            if (ViewGroup.class.isAssignableFrom(child.getClass())) {

                ConfigurationUtils.initTypefaces((ViewGroup) child, fnt, newSize);

            } else if (TextView.class.isAssignableFrom(child.getClass())) {
                ((TextView) child).setTypeface(fnt);
            }
        }
    }

    /**
     * Sets a pixel text size on every TextView leaf under root, recursing through nested
     * ViewGroups.
     */
    public static void initFontSize(ViewGroup root, float size) {
        int totalChild = root.getChildCount();

        for (int i = 0; i < totalChild; i++) {
            final View child = root.getChildAt(i);
            if (ViewGroup.class.isAssignableFrom(child.getClass())) {

                ConfigurationUtils.initFontSize((ViewGroup) child, size);

            } else if (TextView.class.isAssignableFrom(child.getClass())) {
                ((TextView) child).setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            }
        }
    }

    /**
     * fontSize is applied as pixels, not sp.
     */
    public static void changeFont(TextView v, int fontSize) {
        v.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
    }

    /**
     * Recursively sets the text color of every TextView leaf; the ViewGroups themselves are not
     * changed.
     */
    public static void initTextColor(ViewGroup root, int color) {
        int totalChild = root.getChildCount();

        for (int i = 0; i < totalChild; i++) {
            final View child = root.getChildAt(i);
            if (ViewGroup.class.isAssignableFrom(child.getClass())) {

                ConfigurationUtils.initTextColor((ViewGroup) child, color);

            } else if (TextView.class.isAssignableFrom(child.getClass())) {

                ((TextView) child).setTextColor(color);
            }
        }
    }

    /**
     * Unlike the TextView walkers, this paints root and every descendant, leaf or group, with the
     * same color, replacing any background drawable.
     */
    public static void initBGColor(ViewGroup root, int color) {
        root.setBackgroundColor(color);
        int totalChild = root.getChildCount();

        for (int i = 0; i < totalChild; i++) {
            final View child = root.getChildAt(i);
            if (ViewGroup.class.isAssignableFrom(child.getClass())) {

                ConfigurationUtils.initBGColor((ViewGroup) child, color);

            } else {
                child.setBackgroundColor(color);
            }
        }
    }

    /**
     * Installs the same listener on root, every nested ViewGroup and every leaf, so the listener
     * must tell views apart through its View argument.
     */
    public static void initOnTouch(ViewGroup root, View.OnTouchListener onClick) {
        int totalChild = root.getChildCount();
        root.setOnTouchListener(onClick);
        for (int i = 0; i < totalChild; i++) {
            final View child = root.getChildAt(i);
            if (ViewGroup.class.isAssignableFrom(child.getClass())) {

                ConfigurationUtils.initOnTouch((ViewGroup) child, onClick);

            } else {

                child.setOnTouchListener(onClick);
            }
        }
    }

    public static void restartApp(Context c) {
        if (c == null) return;
        // Starts this app's own launch activity; nothing here ends the current process or
        // activities.
        Intent i = c.getPackageManager().getLaunchIntentForPackage(c.getPackageName());
        c.startActivity(i);
    }

    public static int getScreenWidth(Context c) {
        // Width in pixels taken from the context's current display metrics.
        return c.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context c) {
        return c.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * @param context
     * @return a unique identifier for mobile phone
     */
    public static String getdeviceId(Context context) {
        // The cached value is reused only when non-empty; otherwise ANDROID_ID is read again and
        // stored.
        if (!(_deviceId == null || _deviceId.length() <= 0)) {
            return _deviceId;
        }
        _deviceId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        return _deviceId;
    }

    public static String getVesionName(Context context) {
        PackageInfo pInfo = null;
        try {
            pInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // "0" is returned only when the package manager cannot find this package.
            return "0";
        }
        return pInfo.versionName;
    }

    public static int getVesionCode(Context context) {
        PackageInfo pInfo = null;
        try {
            pInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // 0 doubles as the not-found value.
            return 0;
        }
        return pInfo.versionCode;
    }

    public static String getVesionNameAsPath(String path, Context context) {
        PackageManager pm = context.getPackageManager();
        PackageInfo pInfo = null;
        // Parses the package archive at path without installing it; null means the file could not
        // be read as a package.
        pInfo = pm.getPackageArchiveInfo(path, 0);

        if (pInfo == null) {
            return null;
        }
        return pInfo.versionName;
    }

    public static int getVesionCodeAsPath(String path, Context context) {
        PackageManager pm = context.getPackageManager();
        PackageInfo pInfo = null;
        pInfo = pm.getPackageArchiveInfo(path, 0);

        if (pInfo == null) {
            // An unreadable archive gives 0, the same as a real versionCode of 0.
            return 0;
        }
        return pInfo.versionCode;
    }

    public static String getAppName(Context context) {
        Resources appR = context.getResources();
        // Looks up the string resource named app_name in this package at runtime. If it is absent,
        // the identifier is 0 and getText throws Resources.NotFoundException.
        CharSequence txt = appR.getText(appR.getIdentifier("app_name", "string",
                context.getPackageName()));
        return txt.toString();
    }

    public static boolean isOnline(Context c) {
        // getActiveNetworkInfo needs the ACCESS_NETWORK_STATE permission.
        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // if no network is available networkInfo will be null, otherwise
        // check if we are connected
        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        }
        return false;
    }

    public static String getDeviceIMEI(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = null;
        if (telephonyManager != null) {
            // Without READ_PHONE_STATE the method returns an empty string at once and never
            // reaches the ANDROID_ID fallback.
            if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return "";
            }
            deviceId = telephonyManager.getDeviceId();
        }
        // Falls back to ANDROID_ID when there is no telephony service or it reported no id.
        if (null == deviceId || deviceId.length() == 0) {
            deviceId = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        }
        return deviceId;
    }

    public static void setLongSharedPreferenceValue(Context context,
                                                    String key, long value) {
        if (context == null)
            return;
        // All preference helpers share the private file MyPrefs.
        SharedPreferences prefs = context.getSharedPreferences("MyPrefs",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editText = prefs.edit();
        editText.putLong(key, value);
        // commit writes synchronously and returns only after the write finishes.
        editText.commit();
    }

    public static long getLongSharedPreferenceValue(Context context, String key) {
        // A null context reads as 0, the same as a missing key.
        if (context == null)
            return 0;
        SharedPreferences prefs = context.getSharedPreferences("MyPrefs",
                Context.MODE_PRIVATE);
        return prefs.getLong(key, 0);
    }
    /**
     * Same computation and cache as getTextSizeDifferent, except that START_SIZE keeps its
     * fraction. Whichever of the two runs first fills _THRESHOLD_TEXT_SIZE for both.
     */
    public static float getTextSizeDiferent(Activity a) {
        if (_THRESHOLD_TEXT_SIZE != Float.MIN_VALUE) return _THRESHOLD_TEXT_SIZE;
        if (a == null) return 0;
        START_SIZE = START_SIZE_PERCENT *
                a.getResources().getDimension(R.dimen.default_text_size);
        int width = getScreenWidth(a);
        int width_ = Convertor.dp2px(width, a);
        if ((width_ / width) > 2) width_ = 2 * width;
        float maxWidth = Math.max(width_, width);
        float ww = width_ < width ? maxWidth * (width / (float) width_) : maxWidth;
        float lll_width = ww * 579f / 1440f;
        TextPaint paintForMeasure = new TextPaint();
        Typeface typeface = Typeface.createFromAsset(a.getAssets(), "font/BNazanin.ttf");
        if (typeface == null) {
            System.out.println("Error ************ : font/BNazanin.ttf NOT EXISTS");
            _THRESHOLD_TEXT_SIZE = 0;
            return _THRESHOLD_TEXT_SIZE;
        }
        paintForMeasure.setTypeface(typeface);
        Rect temp_rect = new Rect();
        float max_size = 100;
        float min_size = 2;
        // binary search for the text size that fits the reference sentence into the target width
        while (max_size - min_size > 0.001f) {
            float avg = (max_size + min_size) / 2.0f;
            paintForMeasure.setTextSize(avg);
            paintForMeasure.getTextBounds("\u062f\u0631\u0635\u0648\u0631\u062a\u06cc\u06a9\u0647\u0628\u062e\u0648\u0627\u0647\u06cc\u062f\u06cc\u06a9\u062e\u0631\u0648\u062c\u06cc\u0627\u0648\u0644\u06cc\u0647\u0627\u0632\u0645\u062d\u0635\u0648\u0644\u06cc\u06a9\u0647\u062a\u0627\u06a9\u0646\u0648\u0646\u0627\u06cc\u062c\u0627\u062f\u06a9\u0631\u062f\u0647\u0627\u06cc\u062f",
                    0, 56, temp_rect);
            float width_kpi = temp_rect.width();
            if (width_kpi >= lll_width) max_size = avg;
            else min_size = avg;
        }
        _THRESHOLD_TEXT_SIZE = min_size / 30;
        if (_THRESHOLD_TEXT_SIZE <= a.getResources().getDimension(R.dimen.default_text_size_maxf))
            _THRESHOLD_TEXT_SIZE *= a.getResources().getDimension(R.dimen.default_text_size_maxp);
        _THRESHOLD_TEXT_SIZE *= a.getResources().getDimension(R.dimen.default_text_size_dim) / 100;
        return _THRESHOLD_TEXT_SIZE;
    }

    /**
     * Returns the bounding box of the whole string at the given pixel size, in a new Rect on each
     * call.
     */
    public static Rect measure(Typeface typeface, float size, String s) {
        TextPaint paintForMeasure = new TextPaint();
        paintForMeasure.setTypeface(typeface);
        Rect temp_rect = new Rect();
        paintForMeasure.setTextSize(size);
        paintForMeasure.getTextBounds(s, 0, s.length(), temp_rect);
        return temp_rect;
    }

    public static void setDimAmount(Dialog dialog) {
        // Uses a dim amount of 0.3.
        setDimAmount(dialog, 0.3f);
    }

    public static void setDimAmount(Dialog dialog, float amount) {
        // The attributes are read, changed and passed back through setAttributes, which is what
        // applies the new dim to the window.
        WindowManager.LayoutParams wlp = dialog.getWindow().getAttributes();
        wlp.dimAmount = amount;
        dialog.getWindow().setAttributes(wlp);
        // Adds FLAG_BLUR_BEHIND on top of the dim.
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
    }


    /**
     * Scales width against a 720-pixel reference and height against 1200, with integer division.
     * On a 1080x1920 screen, width 360 and height 600 become 540 and 960. Margins are used as
     * given, unscaled.
     */
    public static LinearLayout.LayoutParams getLayoutParam(Context context, int width,
                                                           int height, int left, int right, int top, int bottom, int mGravity) {
        int w = getScreenWidth(context);
        int h = getScreenHeight(context);
        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
                (w * width) / 720, (h * height) / 1200);
        mParams.setMargins(left, top, right, bottom);
        mParams.gravity = mGravity;
        return mParams;
    }

    public static void setSharedPreferenceValue(Context context, String key,
                                                String value) {
        if (context == null)
            return;
        SharedPreferences prefs = context.getSharedPreferences("MyPrefs",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editText = prefs.edit();
        editText.putString(key, value);
        // Synchronous commit, as in the other setters.
        editText.commit();
    }

    public static void setBooleanSharedPreferenceValue(Context context,
                                                       String key, boolean value) {
        if (context == null)
            return;
        SharedPreferences prefs = context.getSharedPreferences("MyPrefs",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editText = prefs.edit();
        editText.putBoolean(key, value);
        editText.commit();
    }

    /**
     * A null context and a missing key both give an empty string.
     */
    public static String getSharedPreferenceValue(Context context, String key) {
        if (context == null)
            return "";
        SharedPreferences prefs = context.getSharedPreferences("MyPrefs",
                Context.MODE_PRIVATE);
        return prefs.getString(key, "");
    }

    /**
     * Unlike the other preference helpers, this one does not check for a null context.
     */
    public static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
    }

    public static boolean getBooleanSharedPreferenceValue(Context context,
                                                          String key) {
        // The default is false.
        return getBooleanSharedPreferenceValue(context, key, false);
    }

    public static boolean getBooleanSharedPreferenceValue(Context context,
                                                          String key, boolean defaultValue) {
        // A null context returns false even when defaultValue is true.
        if (context == null)
            return false;
        SharedPreferences prefs = context.getSharedPreferences("MyPrefs",
                Context.MODE_PRIVATE);
        return prefs.getBoolean(key, defaultValue);
    }

    /**
     * Replaces every cookie in the WebView cookie manager with the ones saved under
     * NameString.COOKIE, each set for url.
     */
    public static void syncCookies(Context c, String url) {
        if (c == null) return;
        CookieSyncManager cookieSyncManager;
        CookieManager cookieManager;
        try {
            cookieSyncManager = CookieSyncManager.createInstance(c);
            cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            // Session and persistent cookies are cleared first, so only the saved ones remain.
            cookieManager.removeSessionCookie();
            cookieManager.removeAllCookie();
            String allCookies = ConfigurationUtils.getSharedPreferenceValue(c, NameString.COOKIE);
            // The stored value is a ';'-separated list: "a=1;b=2" sets two cookies. An empty
            // string sets none and skips the sync.
            if (allCookies.length() > 0) {
                int cc = allCookies.split(";").length;
                for (int i = 0; i < cc; i++) {
                    // The string is split again on each pass; cc comes from the same split, so the
                    // index stays in range.
                    cookieManager.setCookie(url, allCookies.split(";")[i]);
                }
                cookieSyncManager.sync();
            }
        } catch (Exception e) {
            // On any exception the same steps run once more outside the try, so a failure here
            // propagates to the caller.
            cookieSyncManager = CookieSyncManager.createInstance(c);
            cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.removeSessionCookie();
            cookieManager.removeAllCookie();
            String allCookies = ConfigurationUtils.getSharedPreferenceValue(c, NameString.COOKIE);
            if (allCookies.length() > 0) {
                int cc = allCookies.split(";").length;
                for (int i = 0; i < cc; i++) {
                    cookieManager.setCookie(url, allCookies.split(";")[i]);
                }
                cookieSyncManager.sync();
            }
        }
    }

    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // When the model already begins with the manufacturer name, only the model is returned, so
        // the maker is not repeated.
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            // Only the manufacturer is capitalised; the model is appended as is.
            return capitalize(manufacturer) + " " + model;
        }
    }


    /**
     * Null or empty gives an empty string; otherwise only the first character is uppercased, so
     * "abc" becomes "Abc".
     */
    private static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    public static void hideKeyboard(Context context, View v) {
        // Any exception, such as a null view or a missing service, is caught and ignored.
        try {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        } catch (Exception e) {

        }

    }

    public static int getIntegerSharedPreferenceValue(Context context,
                                                      String key) {
        if (context == null)
            return 0;
        SharedPreferences prefs = context.getSharedPreferences("MyPrefs",
                Context.MODE_PRIVATE);
        return prefs.getInt(key, 0);
    }

    public static void setIntegerSharedPreferenceValue(Context context,
                                                       String key, int value) {
        if (context == null)
            return;
        SharedPreferences prefs = context.getSharedPreferences("MyPrefs",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editText = prefs.edit();
        editText.putInt(key, value);
        editText.commit();
    }

    public static void showKeyboard(Context context, EditText view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT marks this as an implicit request, which the system may decline.
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void showKeyboardWithFocus(final Context context, final EditText editText) {
        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one. A 0 ms delay still defers the work until the current message finishes; then
        // focus is requested and the keyboard is toggled.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                editText.requestFocus();
                InputMethodManager imgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            }
        }, 0);
    }

    public static boolean isStoragePermissionGranted(final Activity activity) {
        // Runtime permissions start at API 23; below that, manifest permissions are granted at
        // install, so true is returned.
        if (Build.VERSION.SDK_INT >= 23) {
            if (activity.checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                // Starts the asynchronous permission request with request code 1 and returns false
                // at once; the answer arrives later in the activity's onRequestPermissionsResult.
                ActivityCompat.requestPermissions(activity, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * Same flow as isStoragePermissionGranted for any permission name, also with request code 1,
     * so the callback cannot tell the two apart by code.
     */
    public static boolean isPermissionGranted(final Activity activity, String permission) {
        if (Build.VERSION.SDK_INT >= 23) {
            if (activity.checkSelfPermission(permission)
                    == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                ActivityCompat.requestPermissions(activity, new String[]{permission}, 1);
                return false;
            }
        } else {
            return true;
        }
    }

    public static int getStatusBarHeight(Activity activity) {
        Rect rectangle = new Rect();
        Window window = activity.getWindow();
        // The top of the visible display frame is the space taken above the app content, which is
        // the status bar.
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
        return rectangle.top;
    }

    public static Uri getFileURI(File file, Context context) {
        if (Build.VERSION.SDK_INT >= 24) {
            return FileProvider.getUriForFile(
                    context,
                    context.getApplicationContext()
                            .getPackageName() + ".provider", file);
        } else {
            return Uri.fromFile(file);
        }
    }

    /**
     * Each character of str is XORed with key's character at i % key.length(); for a str of length
     * 5 and a key of length 2, key indexes 0,1,0,1,0 are used. Running it again with the same key
     * restores str. key must not be empty.
     */
    public static String xor(String str, String key) {
        StringBuilder hello = new StringBuilder();
        for (int i = 0; i < str.length(); i++) {
            char toBeencrupted = str.charAt(i);
            char singleChar = key.charAt(i % key.length());
            char encrupted = (char) (toBeencrupted ^ singleChar);
            hello.append(encrupted);
        }
        return hello.toString();
    }
}
