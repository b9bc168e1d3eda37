/*
 * Static helpers for an Android app, covering five areas. JSON fields are read with fallback
 * defaults. Bitmaps and text come from pack storage when a file with that name exists there, and
 * from bundled assets otherwise. Elapsed time is turned into Persian labels, and toasts and
 * dialogs are built and shown on the UI thread. Login state is kept as strings in SettingsManager.
 * Fonts, the tablet flag, the raw JSON table and the page size are cached in static fields on
 * first use, so later calls reuse the first result, and _LOAD_PPART depends on isTablet having run
 * first.
 */
package com.elvodor.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.SslErrorHandler;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welrivo.UI.widget.dialog.ConfirmDialog;
import com.welrivo.UI.widget.dialog.MessageDialog;
import com.welrivo.UI.widget.dialog.OnOkDialogListener;
import com.welrivo.utils.config.ConfigurationUtils;
import com.welrivo.utils.convertors.ImageUtils;
import com.welrivo.utils.database.SettingsManager;
import com.welrivo.utils.file.FileUtils;
import com.welrivo.utils.string.StringUtils;
import com.elvodor.R;
import com.elvodor.activity.LoginDialog;
import com.elvodor.components.LoginView;
import com.elvodor.data.SmalTableInfo;
import com.elvodor.webRequest.UrlController;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

    public static boolean DEBUG_VERSION;
    public static int _CODE_VERSION = 2;

    private static String _defaultPath;

    public static void openSSL(final SslError error, final SslErrorHandler handler,
                               Context ac) {
        // The message starts generic and is replaced only for the four known primary error codes;
        // any other code keeps the generic text, and the question is appended in every case.
        final AlertDialog.Builder builder = new AlertDialog.Builder(
                ac);

        String message = "SSL Certificate error.";
        switch (error.getPrimaryError()) {
            case SslError.SSL_UNTRUSTED:
                message = "The certificate authority is not trusted.";
                break;
            case SslError.SSL_EXPIRED:
                message = "The certificate has expired.";
                break;
            case SslError.SSL_IDMISMATCH:
                message = "The certificate Hostname mismatch.";
                break;
            case SslError.SSL_NOTYETVALID:
                message = "The certificate is not yet valid.";
                break;
        }
        message += " Do you want to continue anyway?";

        builder.setTitle("SSL Certificate Error");
        builder.setMessage(message);
        builder.setPositiveButton("continue",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                    }
                });
        builder.setNegativeButton("cancel",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                    }
                });
        final AlertDialog dialog = builder.create();
        dialog.show();
    }

    public static boolean IS_luxuryOMbazar(Context context) {
        return true;
    }
 /**
  * The view's background must be a BitmapDrawable, otherwise the cast throws ClassCastException;
  * its bitmap supplies the aspect ratio for the overload below.
  */
 public static void resetHeight(View image_h, Context ctc, float ratio) {
        Bitmap tmp = ((BitmapDrawable) image_h.getBackground()).getBitmap();
        resetHeight(image_h, ctc, tmp, ratio);
    }

    public static void resetHeight(View image_h, Context ctc, Bitmap tmp,
                                   float ratio) {
        // Width is a fraction of the screen and height keeps the bitmap's aspect ratio; for
        // example, a 1080 px screen with ratio 0.5 gives width 540, and a 200x100 bitmap then
        // gives height 540 / 200 * 100 = 270.
        ViewGroup.LayoutParams params = image_h.getLayoutParams();
        params.width = (int) (ConfigurationUtils.getScreenWidth(ctc) * ratio);
        params.height = (int) ((float) params.width / (float) tmp.getWidth() * tmp
                .getHeight());
        image_h.setLayoutParams(params);
    }

    public static boolean IS_majmooeBazar_PACK(Context context) {
        if (context.getPackageName().indexOf("majmooeBazar") > 0) {
            return true;
        }
        return false;
    }

    public static String getAttribute(JSONObject jo, String key) {
        return getAttribute(jo, key, "");
    }

    /**
     * A null object or a missing key both return defaultValue, because getString throws
     * JSONException for a missing key and that exception is swallowed here.
     */
    public static String getAttribute(JSONObject jo, String key, String defaultValue) {
        if (jo != null) {
            try {
                return jo.getString(key);
            } catch (JSONException e) {
            }
        }
        return defaultValue;
    }

    public static boolean getAttributBool(JSONObject jo, String key) {
        try {
            return jo.getBoolean(key);
        } catch (JSONException e) {

        }
        return false;
    }

    /**
     * A null object returns 0 rather than defaultValue, and a missing or non-numeric key returns
     * defaultValue.
     */
    public static int getAttributeInt(JSONObject jo, String key,
                                      int defaultValue) {
        if (jo == null) {
            return 0;
        }
        try {
            return jo.getInt(key);
        } catch (JSONException e) {

        }
        return defaultValue;
    }

    public static int getAttributeInt(JSONObject jo, String key) {
        return getAttributeInt(jo, key, -1);
    }

    /**
     * If no view has focus, getCurrentFocus returns null and the resulting exception is caught, so
     * the call does nothing.
     */
    public static void hideSoftKeyboard(Activity ac) {
        try {
            InputMethodManager imm = (InputMethodManager) ac.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(ac.getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {

        }
    }

    public static String getPackStorageFolder(Context context) {
        return FileUtils.getPackStorageFolder(context);
    }

    /**
     * A file with this name in pack storage takes priority over an asset of the same name; a null
     * or empty name returns null without touching either source.
     */
    public static Bitmap getBitmap(String filename, Context context) {
        if (filename != null && filename.length() > 0) {
            File f = new File(getPackStorageFolder(context) + filename);
            if (f.exists()) {
                return ImageUtils.openBitmap(f.getPath());
            } else {
                return ImageUtils.getBitmapFromAssets(filename, context);
            }
        }// if filename
        return null;
    }

    private static Typeface iconFont;
    private static Typeface clearRomance;
    private static Typeface iconItemFont;

    /**
     * Each font is loaded from assets once and then cached in a static field, so the first
     * caller's context supplies the assets for the lifetime of the process.
     */
    public static Typeface getIconFont(Context context) {
        if (iconFont == null) {
            iconFont = Typeface.createFromAsset(context.getAssets(), "font/icons.ttf");
        }
        return iconFont;
    }

    public static Typeface getClearRomanceFont(Context context) {
        if (clearRomance == null) {
            clearRomance = Typeface.createFromAsset(context.getAssets(), "font/ClearlyRoman.TTF");
        }
        return clearRomance;
    }

    public static Typeface getItemIconFont(Context context) {
        if (iconItemFont == null) {
            iconItemFont = Typeface.createFromAsset(context.getAssets(), "font/icons2.ttf");
        }
        return iconItemFont;
    }

    /**
     * Uses the same lookup order as getBitmap: the pack-storage file first, then the asset with
     * the same name.
     */
    public static String readAllFileText(String filename, Context context) {
        File f = new File(getPackStorageFolder(context) + filename);
        if (f.exists()) {
            return FileUtils.readAllTextFromFile(f.getPath());
        } else {
            return FileUtils.readAllTextFromAssets(filename, context.getAssets());
        }
    }

    /**
     * The difference from now is converted to minutes, and each threshold is a multiple of 15
     * minutes. Anything under 96 quarters (1440 minutes, one day) gets the same first label. Under
     * 672 quarters (10080 minutes) it counts days: 3000 minutes gives 2 days and the escaped
     * label, and 5000 minutes gives 3 days and a Persian numeral.
     */
    public static String getToNowAsString(int unixMydate) {
        long timestamp = System.currentTimeMillis() / 1000;
        long l = timestamp - unixMydate;
        l = l / 60;
        int quarter = 15;
        if (l < quarter) {
            return "جدید";
        }
        if (l < 2 * quarter) {
            return "جدید";
        }
        if (l < 4 * quarter) {
            return "جدید";
        }

        if (l < 96 * quarter) {
            return "جدید";
        }
        
        if (l < 672 * quarter) {
            int days = (int) (l / (96 * quarter));
            if (days == 1) {
                return "دیروز";
            }
            if (days == 2) {
                return "\u067e\u0631\u064a\u0631\u0648\u0632";
            }

            return StringUtils.getPersianNumber(days + "")
                    + " روز پیش ";

        }
        // Weeks are counted below 2880 quarters (43200 minutes), so 20000 minutes gives 20000 /
        // 10080 = 1 week; anything beyond that is counted in 43200-minute months.
        if (l < 2880 * quarter) {
            return StringUtils.getPersianNumber((int) (l / (672 * quarter)) + "")
                    + " هفته پیش";
        }
        return StringUtils.getPersianNumber((int) (l / (2880 * quarter)) + "")
                + " ماه پیش";
    }

    /**
     * The same scale as getToNowAsString, but with distinct labels under an hour and an hour count
     * under a day; for example, 200 minutes gives 200 / 60 = 3 hours.
     */
    public static String getToNowAsString2(int unixMydate) {
        long timestamp = System.currentTimeMillis() / 1000;
        long l = timestamp - unixMydate;
        l = l / 60;// minute
        if (l < 15) {
            return "دقایقی پیش";
        }
        if (l < 30) {
            return "یک ربع پیش";
        }
        if (l < 60) {
            return "نیم ساعت پیش ";
        }

        if (l < 1440) {
            return StringUtils.getPersianNumber((int) (l / 60) + "")
                    + " ساعت پیش ";

        }
        if (l < 10080) {
            return StringUtils.getPersianNumber((int) (l / 1440) + "")
                    + " روز پیش ";

        }
        if (l < 43200) {
            return StringUtils.getPersianNumber((int) (l / 10080) + "")
                    + " هفته پیش";
        }
        return StringUtils.getPersianNumber((int) (l / 43200) + "")
                + " ماه پیش";
    }

    /**
     * _isTabletStr only marks that the measurement has been done; _isTablet holds the result and
     * stays false until isTablet runs.
     */
    private static String _isTabletStr = null;
    private static boolean _isTablet = false;

    // screen diagonal of 6.5 inches or more counts as a tablet; result is cached
    public static boolean isTablet(Activity ac) {
        if (_isTabletStr == null) {
            DisplayMetrics dm = new DisplayMetrics();
            ac.getWindowManager().getDefaultDisplay().getMetrics(dm);
            // The diagonal in inches comes from pixel size divided by dpi on each axis; for
            // example, 1080x1920 at 420 dpi gives sqrt(2.571^2 + 4.571^2), about 5.24, which is
            // below 6.5 and so not a tablet.
            double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
            double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
            double screenInches = Math.sqrt(x + y);
            if (screenInches >= 6.5) {
                _isTablet = true;
            } else {
                _isTablet = false;
            }
            _isTabletStr = "x";
        }// if
        return _isTablet;
    }

    /**
     * Builds two stacked shapes. The bottom layer fills the whole area in color_2 with only its
     * top corners rounded, since the radii pairs run top-left, top-right, bottom-right,
     * bottom-left. The top layer is color_1 with only its bottom corners rounded, inset by the
     * four margins so color_2 shows around it.
     */
    public static Drawable getMultiBg(int color_1, int color_2, float corner,
                                      int leftMargin, int topMargin, int rightMargin, int bottomMargin) {
        float[] outerRadii = new float[]{corner, corner, corner, corner, 0, 0,
                0, 0};
        RoundRectShape rr = new RoundRectShape(outerRadii, null, null);
        ShapeDrawable sd1 = new ShapeDrawable(rr);
        Paint s1 = sd1.getPaint();
        s1.setColor(color_2);
        float[] outerRadii2 = new float[]{0, 0, 0, 0, corner, corner, corner,
                corner};
        RoundRectShape rr2 = new RoundRectShape(outerRadii2, null, null);
        ShapeDrawable sd2 = new ShapeDrawable(rr2);
        // The paint variable is reused, so this line sets the second shape's color and leaves the
        // first shape's color_2 in place.
        s1 = sd2.getPaint();
        s1.setColor(color_1);
        Drawable[] layers = new Drawable[2];
        layers[0] = sd1;
        layers[1] = sd2;
        LayerDrawable ld = new LayerDrawable(layers);
        ld.setLayerInset(0, 0, 0, 0, 0);
        ld.setLayerInset(1, leftMargin, topMargin, rightMargin, bottomMargin);
        return ld;

    }

    /**
     * Builds a custom toast from layout_message; the text size is the configured size difference
     * times START_SIZE, applied in raw pixels.
     */
    public static void showMessage(final String message, final Activity ac) {
        ac.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast t = new Toast(ac);
                t.setDuration(Toast.LENGTH_LONG);
                LinearLayout ll = (LinearLayout) ac.getLayoutInflater().inflate(
                        R.layout.layout_message, null);
                t.setView(ll);
                TextView lbl = (TextView) ll.findViewById(R.id.lblMessage);
                lbl.setText(message);
                lbl.setTypeface(ConfigurationUtils.getLabelFont(ac));
                float dif = ConfigurationUtils.getTextSizeDiferent(ac);
                lbl.setTextSize(TypedValue.COMPLEX_UNIT_PX, dif * ConfigurationUtils.START_SIZE);
                t.show();
            }
        });

    }

    public static void showMessageBox(final String text,
                                      final String title, final OnOkDialogListener ok,
                                      final Activity ac) {
        ac.runOnUiThread(new Runnable() {
            @Override
            public void run() {


                // The wrapper dismisses the dialog before forwarding to ok, so ok receives a
                // dialog that has already been dismissed; a null ok just closes the box.
                new MessageDialog(ac, text, title, new OnOkDialogListener() {
                    @Override
                    public void onOkClick(Dialog dlg) {
                        dlg.dismiss();
                        if (ok != null)
                            ok.onOkClick(dlg);
                    }
                }) {
                    @Override
                    protected void initGraphics() {
                        super.initGraphics();
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(0,
                                0);

                        // Replaces the content's layout params so the box spans 70% of the screen
                        // width and wraps its content height.
                        params.width = (int) (ConfigurationUtils
                                .getScreenWidth(ac) * 0.7);
                        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        findViewById(R.id.llConfirm).setLayoutParams(params);
                    }
                }.show();

            }
        });

    }

    /**
     * Each character of the state string is a status code, and its position indexes the three
     * arrays below. All four must keep the same length (seven) and order.
     */
    public static String _ads_approve_states = "NJWEPXR";
    public static int[] _ads_approve_strings = {
            R.string.post_status_waiting_for_review,
            R.string.post_status_rejected,
            R.string.post_status_waiting_for_payment,
            R.string.post_status_needs_changes, R.string.post_status_published,
            R.string.post_status_in_publish_queue,
            R.string.post_status_archive};
    public static int[] _ads_approve_description = {R.string.post_status_N, R.string.post_status_I, R.string.post_status_W, R.string.post_status_E, R.string.post_status_P, R.string.post_status_X, R.string.post_status_R};

    public static int[] _ads_approve_color = {R.color.monrazer_taiid_nazer,
            R.color.taiid_nashode, R.color.montazer_pardakht,
            R.color.niaz_betaghiirat, R.color.taiid_shode, R.color.dar_saf,
            R.color.archiv_shode};

    /**
     * Returns color, title string and description resource ids in that order; for example, "P" is
     * at index 4 and maps to the published entries. An unknown code falls back to index 0.
     */
    public static int[] getApprov(String apprv) {
        int res[] = new int[3];
        int indx = Utils._ads_approve_states.indexOf(apprv);
        if (indx < 0)
            indx = 0;

        res[0] = Utils._ads_approve_color[indx];
        res[1] = Utils._ads_approve_strings[indx];
        res[2] = Utils._ads_approve_description[indx];
        return res;
    }

    private static int _LOAD_PPART = 0;
    private static final int _NOT_PAYED = 2;

    /**
     * Computed once and cached. It reads _isTablet directly, so if isTablet has not been called
     * yet the phone values 10 or 24 are chosen and kept.
     */
    public static int _LOAD_PPART(Context ac) {
        if (_LOAD_PPART == 0) {
            if (IS_luxuryOMbazar(ac)) {
                if (_isTablet) {
                    _LOAD_PPART = 16;
                } else {
                    _LOAD_PPART = 10;
                }
            } else {
                if (_isTablet) {
                    _LOAD_PPART = 38;
                } else {
                    _LOAD_PPART = 24;
                }
            }
        }
        return _LOAD_PPART;

    }

    /**
     * Scans the array linearly and returns the first entry whose "type_id", read as a string,
     * equals key. Entries that are not objects are skipped, and a missing type_id reads as "", so
     * an empty key matches it.
     */
    public static JSONObject getTypeAsJson(String key, SmalTableInfo typeinfo) {
        if (typeinfo._fieldsValuesArray == null) {
            return null;
        }
        String k;
        for (int i = 0; i < typeinfo._fieldsValuesArray.length(); i++) {
            try {
                JSONObject jo = typeinfo._fieldsValuesArray.getJSONObject(i);
                k = Utils.getAttribute(jo, "type_id");
                if (k.compareTo(key) == 0) {
                    return jo;
                }

            } catch (JSONException e) {
            }
        }
        return null;
    }

    public static void confirm(final String message, final String title,
                               final View.OnClickListener ok, final Activity ac) {
        ac.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                new ConfirmDialog(ac, message, title,
                        new OnOkDialogListener() {
                            @Override
                            public void onOkClick(Dialog dlg) {
                                dlg.dismiss();
                                // The click listener receives a null view, so it must not use its
                                // argument.
                                if (ok != null)
                                    ok.onClick(null);
                            }
                        }) {
                    @Override
                    protected void initGraphics() {
                        super.initGraphics();
                        // Reuses the existing params and casts them, so llConfirm's params must be
                        // FrameLayout.LayoutParams. The width is set to 90% of the screen.
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) llConfirm
                                .getLayoutParams();
                        params.width = (int) (0.9f * ConfigurationUtils
                                .getScreenWidth(ac));
                        llConfirm.setLayoutParams(params);
                    }
                }.show();
            }
        });

    }

    public static void initDate(TextView to,
                                final JSONObject paramsToGetPostDetails, String date, int color_red, int color_notRed
    ) {
        // When the "p1" flag is true the date is replaced by the urgent label in color_red with a
        // background; otherwise the date is shown in color_notRed and any background is cleared. A
        // missing flag counts as false.
        if (getAttributBool(paramsToGetPostDetails, "p1")) {
            to.setTextColor(color_red);
            to.setText(R.string.urgent);
            to.setBackgroundResource(R.drawable.btn_bg_clean_default);
        } else {
            to.setText(date);
            to.setTextColor(color_notRed);
            to.setBackgroundDrawable(null);
        }
    }

    /**
     * Only receivers registered for this exact action string get the broadcast, and they read the
     * text from the "message" extra.
     */
    public static void displayMessage(Context context, String message) {
        Intent intent = new Intent("com.zenrezo.ermania.DISPLAY_MESSAGE");
        intent.putExtra("message", message);
        context.sendBroadcast(intent);
    }

    /**
     * Unlike the Runnable-based confirm above, this returns the dialog without showing it, so the
     * caller must call show() on the UI thread.
     */
    public static Dialog confirm(final Activity context,
                                 final String message, final String title,
                                 final OnOkDialogListener ok,
                                 final OnOkDialogListener cancel) {
        return new ConfirmDialog(context, message, title,
                ok, cancel) {
            @Override
            protected void initGraphics() {
                super.initGraphics();
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) llConfirm
                        .getLayoutParams();
                params.width = (int) (0.9f * ConfigurationUtils
                        .getScreenWidth(context));
                llConfirm.setLayoutParams(params);
            }
        };//CONFIRM DIALOG
    }

    private static JSONObject _UContent = null;

    /**
     * The JSON is read from the classpath resource once and cached. If parsing fails, _UContent
     * stays null, this call returns "", and the next call tries to load it again.
     */
    public static String getRawAsK(String k) {
        if (_UContent == null) {
            InputStream input = UrlController.class.getClassLoader().getResourceAsStream(
                    "res/raw/u.txt");
            StringBuilder sb = new StringBuilder();
            try {
                FileUtils.readStream(sb, input);
            } catch (IOException e) {

            }
            try {
                _UContent = new JSONObject(sb.toString());
            } catch (JSONException e) {

            }
        }//if
        return getAttribute(_UContent, k);
    }

    /**
     * The customer counts as logged in only when both the activation code and the saved email are
     * non-empty; logout clears both.
     */
    public static boolean isCustomerLoggedIn(Activity a) {
        // customer logged in?
        SettingsManager sm = SettingsManager.getInstance(a);
        String activeCode = sm.getStringValue("activeCode");
        String email = sm.getStringValue("savedEmailLogin");
        if (activeCode != null && activeCode.length() > 0 && email != null
                && email.length() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Passes a null listener, so the dialog's OK press has nothing to forward to.
     */
    public static void doLogin(Activity a) {
        doLogin(a, null);
    }

    public static Uri getContentUri(File file, Context context) {
        Uri uri = null;
        if (file != null) {
            // From API 24 a content URI is built through FileProvider with authority
            // "<package>.provider", which must match a provider declared in the manifest; older
            // versions use a plain file URI. A null file returns null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file);
            } else {
                uri = Uri.fromFile(file);
            }
        }
        return uri;
    }

    public static void doLogin(final Activity a, final LoginView.OnOkDialogListener listener) {

        // customer logged in?
        SettingsManager sm = SettingsManager.getInstance(a);
        String activeCode = sm.getStringValue("activeCode");
        String email = sm.getStringValue("savedEmailLogin");

        // The login dialog opens only when the stored credentials are incomplete; if the customer
        // is already logged in, nothing is shown and the listener is never called.
        if (activeCode == null || activeCode.length() <= 0 || email == null || email.length() <= 0) {


            new LoginDialog(a, new LoginView.OnOkDialogListener() {
                @Override
                public void onOkClick(LoginView view) {
                    if (listener != null) {
                        listener.onOkClick(view);
                    }
                }
            }).show();
        }

    }

    /**
     * Overwrites the six profile keys with empty strings rather than removing them, which is
     * enough for isCustomerLoggedIn to return false.
     */
    public static void logout(Context ac) {
        SettingsManager.getInstance(ac).saveString("savedEmailLogin", "");
        SettingsManager.getInstance(ac).saveString("name", "");

        SettingsManager.getInstance(ac).saveString("family", "");
        SettingsManager.getInstance(ac).saveString("activeCode", "");
        SettingsManager.getInstance(ac).saveString("savedCatStore", "");
        SettingsManager.getInstance(ac).saveString("shopName", "");
    }

    public static void l(String s) {
        Log.i("ErmaniaLog >>> ", s);
    }

    /**
     * Every directory in the path is created, including the last segment s, so the returned path,
     * which has no trailing separator, names a directory.
     */
    public static String getExternalPath(String s){
        String path = FileUtils.getExternalStoragePath()+"/Fitness/"+s;
        File f = new File(path);
        if(!f.exists()){
            f.mkdirs();
        }
        return path;
    }

    /**
     * Builds the app-private path with a trailing separator but does not create the directory.
     */
    public static String getNotificationSoundDir(Context c) {
        return "/data/data/" + c.getPackageName() + "/notifications/";
    }

}
