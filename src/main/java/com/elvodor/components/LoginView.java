/*
 * Builds a two-step phone sign-in panel: the user enters a mobile number, the server sends a code,
 * and the same field then takes that code. The EditText's tag holds the mode. While the tag
 * carries the pending number, the button posts the number plus the code; otherwise the button asks
 * the server to send a code. A pending number is kept in the "preregister_activity" setting, so a
 * later init reopens in code mode. After a successful verification, settings from the reply are
 * stored, profile and log requests start, and the caller's listener fires when the profile reply
 * arrives.
 */
package com.elvodor.components;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.welrivo.network.RequestSender;
import com.welrivo.network.WebRequestParam;
import com.welrivo.utils.config.ConfigurationUtils;
import com.welrivo.utils.database.SettingsManager;
import com.welrivo.utils.string.Validator;
import com.elvodor.R;
import com.elvodor.data.MarksController;
import com.elvodor.data.MarksInfo;
import com.elvodor.utils.NameStrings;
import com.elvodor.utils.Utils;
import com.elvodor.webRequest.WebRequest;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginView extends LinearLayout {
    /**
     * Activity passed to init; it serves for inflation, strings and settings, and as the context
     * of every request.
     */
    private Activity _MainPage;
    private LinearLayout baseView;
    private float fontSize;
    private EditText etEmail;
    private View btnNoEmail;
    private Button btnSignIn;
    /**
     * Settings store created in onCreate; the click handlers and afterLogin write to it.
     */
    private SettingsManager manager;
    /**
     * Listener passed to init; when it is null, the profile reply is stored with no callback.
     */
    private OnOkDialogListener _onOk;

    /**
     * Builds only the empty container; the inflated content, widgets and listeners exist only
     * after init, so no handler can run before it.
     */
    public LoginView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Adds the inflated layout as a child before onCreate, since onCreate finds its widgets
     * through this view's findViewById, which searches attached children. Width is a share of
     * screen width: a 1000 px wide screen gives 600 px on a tablet and 900 px otherwise, while
     * height wraps the content.
     */
    public void init(Activity context, OnOkDialogListener onOk) {
        _MainPage = context;
        _onOk = onOk;
        fontSize = ConfigurationUtils.START_SIZE * ConfigurationUtils.getTextSizeDiferent(_MainPage);
        baseView = (LinearLayout) context.getLayoutInflater().inflate(R.layout.lay_login, null);
        LinearLayout.LayoutParams tempParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        if (Utils.isTablet(_MainPage)) {
            tempParams.width = ((int) (ConfigurationUtils.getScreenWidth(_MainPage) * 0.6F));
        } else {
            tempParams.width = ((int) (ConfigurationUtils.getScreenWidth(_MainPage) * 0.9F));
        }
        baseView.setLayoutParams(tempParams);

        ConfigurationUtils.initTypefacesAndSize(baseView, ConfigurationUtils.getLabelFont(_MainPage), fontSize);

        addView(baseView);
        onCreate();
    }
    /**
     * Wires the button, then restores code mode when a pending number was saved. btnNoEmail is
     * looked up and shown only in that case, and it is assigned nowhere else.
     */
    private void onCreate() {
        btnSignIn = (Button) findViewById(R.id.btnSignIn);
        btnSignIn.setOnClickListener(btnSignIn_click);

        etEmail = (EditText) findViewById(R.id.etEmail);

        manager = SettingsManager.newInstance(_MainPage);
        String preregister_activity = manager.getStringValue("preregister_activity");
        // An empty value counts as no pending number; afterLogin writes "" to clear it.
        if (preregister_activity != null && preregister_activity.length() > 0) {
            loadAsRegistered(preregister_activity);

            btnNoEmail = findViewById(R.id.btnNoEmail);
            btnNoEmail.setVisibility(View.VISIBLE);
            btnNoEmail.setOnClickListener(btnNoEmail_click);
        }

    }

    private View.OnClickListener btnSignIn_click = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The input is normalized by Validator.validPhone in both modes, so a typed code
            // passes through it too, and the field then shows the normalized text.
            etEmail.setText(Validator.validPhone(etEmail.getText().toString()));
            String value = etEmail.getText().toString();
            // A non-empty tag means a number is waiting for its code: the tag is the number and
            // the field text is the code.
            if (etEmail.getTag() != null && etEmail.getTag().toString().length() > 0) {
                // send verification
                manager.saveString("activeCode", value);

                // The code was stored as "activeCode" before this request so that getInfo and
                // getLogs can read it back after a successful reply. The device id is sent under
                // two keys.
                Vector<WebRequestParam> params = new Vector<WebRequestParam>();
                params.add(new WebRequestParam("mobile", etEmail.getTag().toString()));
                params.add(new WebRequestParam("code", value));
                params.add(new WebRequestParam("deviceId", ConfigurationUtils.getdeviceId(_MainPage)));
                params.add(new WebRequestParam(NameStrings.imei, ConfigurationUtils.getdeviceId(_MainPage)));
                params.add(new WebRequestParam("gcmRegId", SettingsManager.getInstance(_MainPage).getStringValue("token")));

                // The reply goes to gotResultGetEmail, which dismisses the wait dialog shown here.
                WebRequest webRequest = new WebRequest("https://api.learnapp.example/mapi/get_phone", RequestSender._POST, _MainPage, gotResultGetEmail, params);

                webRequest.showWaitDialog();
                webRequest.start();
            } else {
                // Without a pending number, the text must pass the phone check before a code is
                // requested; otherwise an error message is shown and nothing is sent.
                if (Validator.isPhoneValid(value)) {
                    Vector<WebRequestParam> params = new Vector<WebRequestParam>();
                    params.add(new WebRequestParam("mobile", value));
                    params.add(new WebRequestParam(NameStrings.imei, ConfigurationUtils.getdeviceId(_MainPage)));
                    params.add(new WebRequestParam("gcmRegId", SettingsManager.getInstance(_MainPage).getStringValue("token")));
                    params.add(new WebRequestParam("deviceId", ConfigurationUtils.getdeviceId(_MainPage)));

                    // The reply goes to gotResult, which switches the view to code mode on
                    // success.
                    WebRequest webRequest = new WebRequest("https://api.learnapp.example/mapi/send_code_phone", RequestSender._POST, _MainPage, gotResult, params);

                    webRequest.showWaitDialog();
                    webRequest.start();
                } else {
                    Utils.showMessage(_MainPage.getString(R.string.field_error_phone), _MainPage);
                }
            }
        }
    };
    /**
     * Handles the verification reply, and a null or empty body counts as a connection failure. A
     * reply without a boolean "success" throws JSONException and shows the same message as
     * unparsable text. On success the settings are saved before afterLogin, so the stored values
     * exist when the profile and log requests start; on failure the server's "msg" is shown.
     */
    private WebRequest.ResponseListener gotResultGetEmail = new WebRequest.ResponseListener() {

        @Override
        public void gotResponse(RequestSender requestSender, String response) {
            requestSender.dismissWaitDialog();
            if (response != null && response.length() > 0) {

                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getBoolean("success")) {

                        saveSettings(object);

                        afterLogin();
                    } else {
                        Utils.showMessage(Utils.getAttribute(object, "msg"), _MainPage);
                    }
                } catch (JSONException e) {
                    Utils.showMessage(_MainPage.getString(R.string.no_email_registered), _MainPage);
                }
            } else {
                Utils.showMessage(_MainPage.getString(R.string.connection_failed), _MainPage);
            }
        }
    };

    /**
     * Copies the reply's "settings" object into the settings store, and writes nothing when that
     * object is missing. Keys treat absent values differently: the interval is written only when
     * above zero, from1 and to1 only when non-empty and not the literal text "null", while from2,
     * to2 and the question range are written as returned.
     */
    private void saveSettings(JSONObject object) {
        JSONObject settings = null;
        try {
            settings = object.getJSONObject("settings");
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        SettingsManager manager = SettingsManager.getInstance(_MainPage);

        int time = Utils.getAttributeInt(settings, NameStrings.settings_time_interval);
        if (time > 0) {
            manager.saveString(NameStrings.settings_time_interval, String.valueOf(time));
        }

        String from1 = Utils.getAttribute(settings, NameStrings.settings_from1);
        if (from1 != null && from1.length() > 0 && from1.compareTo("null") != 0) {
            manager.saveString(NameStrings.settings_from1, from1);
        }

        String to1 = Utils.getAttribute(settings, NameStrings.settings_to1);
        if (to1 != null && to1.length() > 0 && to1.compareTo("null") != 0) {
            manager.saveString(NameStrings.settings_to1, to1);
        }

        manager.saveString(NameStrings.settings_from2, Utils.getAttribute(settings, NameStrings.settings_from2));
        manager.saveString(NameStrings.settings_to2, Utils.getAttribute(settings, NameStrings.settings_to2));
        manager.saveString(NameStrings.settings_question_range, Utils.getAttribute(settings, NameStrings.settings_question_range));

        // Each flag is stored as "x" when the server sends exactly "true" and as "" otherwise, so
        // a missing or "false" value clears a flag saved earlier. The same rule repeats for every
        // flag below.
        String random = Utils.getAttribute(settings, NameStrings.settings_show_random);
        if (random != null && random.compareTo("true") == 0) {
            manager.saveString(NameStrings.settings_show_random, "x");
        } else {
            manager.saveString(NameStrings.settings_show_random, "");
        }

        String From2Words = Utils.getAttribute(settings, NameStrings.settings_From2Words);
        if (From2Words != null && From2Words.compareTo("true") == 0) {
            manager.saveString(NameStrings.settings_From2Words, "x");
        } else {
            manager.saveString(NameStrings.settings_From2Words, "");
        }
        String FromExpressions = Utils.getAttribute(settings, NameStrings.settings_FromExpressions);
        if (FromExpressions != null && FromExpressions.compareTo("true") == 0) {
            manager.saveString(NameStrings.settings_FromExpressions, "x");
        } else {
            manager.saveString(NameStrings.settings_FromExpressions, "");
        }
        String FromFavorites = Utils.getAttribute(settings, NameStrings.settings_FromFavorites);
        if (FromFavorites != null && FromFavorites.compareTo("true") == 0) {
            manager.saveString(NameStrings.settings_FromFavorites, "x");
        } else {
            manager.saveString(NameStrings.settings_FromFavorites, "");
        }
        String FromGrammar = Utils.getAttribute(settings, NameStrings.settings_FromGrammar);
        if (FromGrammar != null && FromGrammar.compareTo("true") == 0) {
            manager.saveString(NameStrings.settings_FromGrammar, "x");
        } else {
            manager.saveString(NameStrings.settings_FromGrammar, "");
        }
        String FromEPT = Utils.getAttribute(settings, NameStrings.settings_FromEPT);
        if (FromEPT != null && FromEPT.compareTo("true") == 0) {
            manager.saveString(NameStrings.settings_FromEPT, "x");
        } else {
            manager.saveString(NameStrings.settings_FromEPT, "");
        }
        String FromMSRT = Utils.getAttribute(settings, NameStrings.settings_FromMSRT);
        if (FromMSRT != null && FromMSRT.compareTo("true") == 0) {
            manager.saveString(NameStrings.settings_FromMSRT, "x");
        } else {
            manager.saveString(NameStrings.settings_FromMSRT, "");
        }
        String FromKonkur = Utils.getAttribute(settings, NameStrings.settings_FromKonkur);
        if (FromKonkur != null && FromKonkur.compareTo("true") == 0) {
            manager.saveString(NameStrings.settings_FromKonkur, "x");
        } else {
            manager.saveString(NameStrings.settings_FromKonkur, "");
        }
        String FromMHLE = Utils.getAttribute(settings, NameStrings.settings_FromMHLE);
        if (FromMHLE != null && FromMHLE.compareTo("true") == 0) {
            manager.saveString(NameStrings.settings_FromMHLE, "x");
        } else {
            manager.saveString(NameStrings.settings_FromMHLE, "");
        }
        String FromVocab = Utils.getAttribute(settings, NameStrings.settings_FromVocab);
        if (FromVocab != null && FromVocab.compareTo("true") == 0) {
            manager.saveString(NameStrings.settings_FromVocab, "x");
        } else {
            manager.saveString(NameStrings.settings_FromVocab, "");
        }
    }

    /**
     * Handles the send-code reply. Code mode starts from the OK action of the message box, which
     * also saves the entered number as the pending one. A false "success" and unparsable JSON both
     * show no_email_registered.
     */
    private WebRequest.ResponseListener gotResult = new WebRequest.ResponseListener() {

        @Override
        public void gotResponse(RequestSender requestSender, String response) {
            requestSender.dismissWaitDialog();
            if (response != null && response.length() > 0) {

                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getBoolean("success")) {

                        Utils.showMessageBox(_MainPage.getString(R.string.account_email_sent), _MainPage.getString(R.string.user_account), new com.welrivo.UI.widget.dialog.OnOkDialogListener() {
                            @Override
                            public void onOkClick(Dialog dlg) {
                                dlg.dismiss();

                                // Saved before loadAsRegistered clears the field, which would
                                // otherwise lose the entered number.
                                manager.saveString("preregister_activity", etEmail.getText().toString());
                                loadAsRegistered(etEmail.getText().toString());

                            }
                        }, _MainPage);
                    } else
                        Utils.showMessage(_MainPage.getString(R.string.no_email_registered), _MainPage);
                } catch (JSONException e) {
                    Utils.showMessage(_MainPage.getString(R.string.no_email_registered), _MainPage);
                }
            } else {
                Utils.showMessage(_MainPage.getString(R.string.connection_failed), _MainPage);
            }
        }
    };
    /**
     * Returns to phone entry: clearing the tag makes the next click request a code. The saved
     * pending number is not touched, so a later init restores code mode again.
     */
    private View.OnClickListener btnNoEmail_click = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            etEmail.setHint(R.string.hint_email_field);
            etEmail.setTag(null);
            etEmail.setText("");
            btnSignIn.setText(R.string.sign_up);
            btnNoEmail.setVisibility(View.GONE);
        }
    };

    /**
     * Switches the field to code entry by storing the pending number in its tag and clearing the
     * text, then relabels the button.
     */
    private void loadAsRegistered(String preregister_activity) {
        etEmail.setHint(R.string.field_hint_verification_code);
        etEmail.setTag(preregister_activity);
        etEmail.setText("");
        btnSignIn.setText(R.string.warning_bar_login);

    }

    /**
     * Must run while the tag still holds the number, because it saves that tag as the login.
     * Clearing the pending number to "" makes onCreate skip code mode next time. getInfo and
     * getLogs start independent requests whose replies may arrive in either order.
     */
    private void afterLogin() {
        manager.saveString("savedEmailLogin", etEmail.getTag().toString());
        manager.saveString("preregister_activity", "");

        getInfo(_MainPage);

        getLogs();
    }
    /**
     * Posts the saved login and code, stores the raw reply under "rud" without checking it, and
     * then notifies the listener, so the listener fires once per profile reply whatever its
     * content. No wait dialog is shown for this request.
     */
    private void getInfo(final Activity activity) {
        Vector<WebRequestParam> params = new Vector<WebRequestParam>();

        SettingsManager manager = SettingsManager.getInstance(activity);
        params.add(new WebRequestParam("mobile", manager.getStringValue("savedEmailLogin")));
        params.add(new WebRequestParam("code", manager.getStringValue("activeCode")));

        new WebRequest("https://api.learnapp.example/mapi/profile/get", RequestSender._POST, activity, new WebRequest.ResponseListener() {
            @Override
            public void gotResponse(RequestSender requestSender, String response) {

                SettingsManager.getInstance(activity).saveString("rud", response);

                if(_onOk != null){
                    _onOk.onOkClick(LoginView.this);
                }
            }
        }, params).start();
    }

    /**
     * Posts the same credentials and turns each entry of a JSON array reply into a MarksInfo
     * passed to MarksController.insert, with _checkedCount and _hasSent set to 1.
     */
    private void getLogs() {
        Vector<WebRequestParam> params = new Vector<WebRequestParam>();

        SettingsManager manager = SettingsManager.getInstance(_MainPage);
        String email = manager.getStringValue("savedEmailLogin");
        params.add(new WebRequestParam("mobile", email));

        String code = manager.getStringValue("activeCode");
        params.add(new WebRequestParam("code", code));

        WebRequest request = new WebRequest("https://api.learnapp.example/mapi/log/get", RequestSender._POST, _MainPage, new WebRequest.ResponseListener() {
            @Override
            public void gotResponse(RequestSender requestSender, String response) {
                try {

                    // A reply that is not a JSON array is logged by the inner catch, and any other
                    // exception in the loop is dropped silently by the outer one. Entries already
                    // passed to insert are not undone here.
                    try {
                        JSONArray array = new JSONArray(response);
                        MarksInfo info = new MarksInfo();
                        JSONObject o;
                        MarksController controller = MarksController.getInstance(requestSender.getContext());
                        for (int i = 0; i < array.length(); i++) {
                            o = array.getJSONObject(i);
                            info.__id = Utils.getAttribute(o, "q");
                            info._UpdateD = Utils.getAttribute(o, "d");
                            // A value longer than ten characters keeps its first ten, with each
                            // '-' turned into '/', so the 19-character "aaaa-bb-cc xxxxxxxx"
                            // becomes "aaaa/bb/cc". Shorter values are stored as received, dashes
                            // included.
                            if (info._UpdateD.length() > 10) {
                                info._UpdateD = info._UpdateD.substring(0, 10).replace('-', '/');
                            }
                            info._checkedCount = 1;
                            info._hasSent = 1;
                            controller.insert(info);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }catch (Exception e){

                }
            }
        }, params);

        request.start();
    }


    /**
     * Called with this view after the profile reply has been stored.
     */
    public interface OnOkDialogListener {
        public void onOkClick(LoginView view);

    }


}
