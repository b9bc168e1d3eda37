/*
 * Lets the user choose how often question notifications appear, the two daily time windows, which
 * question ranges and which sources to draw from, then saves these choices and restarts the alarm.
 * loadViews binds the views and calls setData, which restores each control from SettingsManager
 * and disables options whose id is not in the comma-separated "levels" shared preference. The
 * start button's listener normalizes the four time fields, writes every setting back, builds
 * comma-separated level-selection and question-range strings, and then resets the question count,
 * reschedules the alarm and notification and calls UrlController.updateSettings. The spinner
 * listener shows the custom-interval field only when the last entry is selected.
 */
package com.elvodor.tabs;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.welrivo.utils.calendar.ArmanDateUtils;
import com.welrivo.utils.config.ConfigurationUtils;
import com.welrivo.utils.convertors.Convertor;
import com.welrivo.utils.database.SettingsManager;
import com.welrivo.utils.string.StringUtils;
import com.elvodor.BaseActivity;
import com.elvodor.MainActivity;
import com.elvodor.R;
import com.elvodor.components.ToggleButton;
import com.elvodor.data.QuestionsController;
import com.elvodor.utils.MaterialDialogUtils;
import com.elvodor.utils.NameStrings;
import com.elvodor.utils.QuestionNotifyReceiveBroadcast;
import com.elvodor.utils.SwitchButtonListenerEnabled;
import com.elvodor.webRequest.UrlController;

/**
 * The lint suppression covers the constructor that takes an activity argument, which the fragment
 * lint rule would otherwise flag.
 */
@SuppressLint("ValidFragment")
public class MessageSettingFragment extends BaseFragment implements AdapterView.OnItemSelectedListener {


    /**
     * Each source toggle maps to a level id that the start listener appends to the level
     * selection: BigPack 2, 2Words 3, Expressions 4, Grammar 8, Favorites 12, EPT 101, MSRT 102,
     * Konkur 103, MHLE 104, Vocab 105. rbRandom1 adds no id and only sets the show_random flag.
     */
    private ToggleButton rbRandom1, rbFromBigPack, rbFrom2Words, rbFromExpressions, rbFromGrammar,
            rbFromFavorites, rbFromEPT, rbFromMSRT, rbFromKonkur, rbFromMHLE, rbFromVocab;
    private View btnStart;
    private Spinner spTime;
    /**
     * etFrom1/etTo1 and etFrom2/etTo2 hold two time windows as "hour:minute" text that validTime
     * normalizes before saving; etTime holds a custom interval and is shown only for the last
     * spinner entry.
     */
    private EditText etFrom1, etTo1, etFrom2, etTo2, etTime;
    /**
     * _TIMES are the spinner labels and _TIMESData the stored value at the same index, with "x"
     * marking the custom entry whose value comes from etTime. Both arrays must keep the same
     * length with the custom entry last, because onItemSelected tests _TIMES.length - 1 while
     * setData selects _TIMESData.length - 1.
     */
    public static final String[] _TIMES = {"۱۰ دقیقه", "۲۰ دقیقه", "۳۰ دقیقه", "غیره ... "}, _TIMESData = {"10", "20", "30", "x"};

    /**
     * Every child of these two containers is cast to CheckBox and its tag read as a range id, so
     * any other kind of child view would throw a ClassCastException in setData or the start
     * listener.
     */
    private LinearLayout llCh1, llCh2;


    /**
     * Uses the static MainActivity._instance as host, so that field must already be set whenever
     * this constructor runs.
     */
    public MessageSettingFragment() {
        this(MainActivity._instance);
    }

    public MessageSettingFragment(BaseActivity _MainPage) {
        super(_MainPage, R.layout.fragment_message_setting);
    }


    /**
     * setData must run after every lookup below, since it reads all of these fields, including the
     * spinner that needs its adapter already set before setSelection is called.
     */
    @Override
    protected void loadViews(View _view) {
        btnStart = _view.findViewById(R.id.btnStart);
        btnStart.setOnClickListener(btnStart_click);
        spTime = _view.findViewById(R.id.spTime);

        // Both the closed spinner and its rows use the label font and fontSize in raw pixels with
        // padding removed.
        spTime.setAdapter(new ArrayAdapter<String>(_MainPage, android.R.layout.simple_list_item_1, _TIMES) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView tv = (TextView) super.getView(position, convertView, parent);
                tv.setTypeface(ConfigurationUtils.getLabelFont2(_MainPage));
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
                tv.setPadding(0, 0, 0, 0);
                return tv;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                // Drop-down rows get the same styling plus black text.
                TextView tv = (TextView) super.getView(position, convertView, parent);
                tv.setTypeface(ConfigurationUtils.getLabelFont2(_MainPage));
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
                tv.setTextColor(_MainPage.getResources().getColor(R.color.black));
                tv.setPadding(0, 0, 0, 0);
                return tv;
            }
        });
        spTime.setOnItemSelectedListener(this);
        // The scroll area gets equal left, right and bottom margins of 10% of the screen width; on
        // a 1080 px wide screen each margin is 108 px.
        ScrollView sv = _view.findViewById(R.id.svItems);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) sv.getLayoutParams();
        lp.rightMargin = (int) (ConfigurationUtils.getScreenWidth(_MainPage) * 0.1f);
        lp.leftMargin = lp.rightMargin;
        lp.bottomMargin = lp.rightMargin;
        sv.setLayoutParams(lp);
        etTime = _view.findViewById(R.id.etTime);
        rbRandom1 = _view.findViewById(R.id.rbRandom1);
        rbFromBigPack = _view.findViewById(R.id.rbFromBigPack);
        rbFrom2Words = _view.findViewById(R.id.rbFrom2Words);
        rbFromExpressions = _view.findViewById(R.id.rbFromExpressions);
        rbFromGrammar = _view.findViewById(R.id.rbFromGrammar);
        rbFromFavorites = _view.findViewById(R.id.rbFromFavorites);
        rbFromEPT = _view.findViewById(R.id.rbFromEPT);
        rbFromMSRT = _view.findViewById(R.id.rbFromMSRT);
        rbFromKonkur = _view.findViewById(R.id.rbFromKonkur);
        rbFromMHLE = _view.findViewById(R.id.rbFromMHLE);
        rbFromVocab = _view.findViewById(R.id.rbFromVocab);
        llCh1 = _view.findViewById(R.id.llCh1);
        llCh2 = _view.findViewById(R.id.llCh2);
        etFrom1 = _view.findViewById(R.id.etFrom1);
        etTo1 = _view.findViewById(R.id.etTo1);
        etFrom2 = _view.findViewById(R.id.etFrom2);
        etTo2 = _view.findViewById(R.id.etTo2);
        setData();
        getAppearOnTopPermission();
    }

    /**
     * The prompt appears only on API level 28 (P) and above, and only while overlay permission is
     * missing; on older versions nothing is asked. The dialog's single button opens the system
     * overlay-permission screen for this package.
     */
    private void getAppearOnTopPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (!Settings.canDrawOverlays(_MainPage)) {
                MaterialDialogUtils.showBasicMessageDialogWithSingleAction(_MainPage,
                        "لطفا جهت اجرای صحیح برنامه، دسترسی نمایش در پس‌زمینه را به این اپلیکیشن اختصاص دهید",
                        new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                        Uri.parse("package:" + _MainPage.getPackageName()));
                                startActivity(intent);
                            }
                        }, false);
            }
        }
    }

    /**
     * Restores every control from saved settings and gates options by the purchased "levels" list.
     * Range checkboxes are checked when their tag equals a saved range id; without level "1", only
     * the llCh1 box tagged "1" stays usable and every llCh2 box is disabled and cleared.
     */
    private void setData() {
        SettingsManager settings = SettingsManager.getInstance(_MainPage);
        etFrom1.setText(settings.getStringValue(NameStrings.settings_from1));
        etFrom2.setText(settings.getStringValue(NameStrings.settings_from2));
        etTo1.setText(settings.getStringValue(NameStrings.settings_to1));
        etTo2.setText(settings.getStringValue(NameStrings.settings_to2));
        String saved_ranges = settings.getStringValue(NameStrings.settings_question_range);
        String levels = ConfigurationUtils.getSharedPreferenceValue(_MainPage, "levels");
        if (saved_ranges != null && saved_ranges.length() > 0) {
            String[] vals = StringUtils.Split(saved_ranges, ",");
            for (int i = 0; i < vals.length; i++) {
                String s = vals[i];
                // The disabling step inside these loops repeats once per saved range value, yet
                // each pass leaves the same state.
                for (int n = 0; n < llCh1.getChildCount(); n++) {
                    CheckBox ch = (CheckBox) llCh1.getChildAt(n);
                    String chTag = ch.getTag().toString();
                    if (chTag.compareTo(s) == 0) {
                        ch.setChecked(true);
                    }
                    if (!levels.contains("1") && !chTag.equals("1")) {
                        ch.setEnabled(false);
                        ch.setChecked(false);
                    }
                }
                for (int n = 0; n < llCh2.getChildCount(); n++) {
                    CheckBox ch = (CheckBox) llCh2.getChildAt(n);
                    if (ch.getTag().toString().compareTo(s) == 0)
                        ch.setChecked(true);
                    if (!levels.contains("1")) {
                        ch.setEnabled(false);
                        ch.setChecked(false);
                    }
                }
            }
        } else {
            // With no saved ranges nothing is checked; only the enabled state is set, with all
            // boxes enabled when level "1" is present and otherwise only the first box of llCh1.
            if (levels.contains("1")) {
                for (int i = 0; i < llCh1.getChildCount(); i++) {
                    ((CheckBox) llCh1.getChildAt(i)).setEnabled(true);
                }
                for (int i = 0; i < llCh2.getChildCount(); i++) {
                    ((CheckBox) llCh2.getChildAt(i)).setEnabled(true);
                }
            } else {
                for (int i = 0; i < llCh1.getChildCount(); i++) {
                    ((CheckBox) llCh1.getChildAt(i)).setEnabled(i == 0);
                }
                for (int i = 0; i < llCh2.getChildCount(); i++) {
                    ((CheckBox) llCh2.getChildAt(i)).setEnabled(false);
                }
            }
        }
        // The saved interval is matched against _TIMESData, so "20" selects index 1. A value with
        // no match, such as "45", is treated as custom: etTime shows "45", becomes visible and the
        // spinner selects the last entry.
        String time_val = settings.getStringValue(NameStrings.settings_time_interval);

        boolean _selected = false;
        for (int i = 0; i < _TIMESData.length; i++) {
            if (time_val.compareTo(_TIMESData[i]) == 0) {
                spTime.setSelection(i);
                _selected = true;
                break;
            }
        }
        if (!_selected) {
            etTime.setText(time_val);
            etTime.setVisibility(View.VISIBLE);
            spTime.setSelection(_TIMESData.length - 1);
        }

        // Big pack uses hasBought on lvl_select, so it turns on whenever "2" appears anywhere in
        // the list. For example, with lvl_select "2,3" big pack turns on.
        String lvl_select = settings.getStringValue(NameStrings.settings_level_select);
        levels = ConfigurationUtils.getSharedPreferenceValue(_MainPage, "levels");
        if (!hasBought(levels, "2")) {
            rbFromBigPack.setEnabled(false);
        } else {
            if (hasBought(lvl_select, "2"))
                rbFromBigPack.setToggleOn();
        }

        // Each source block below follows one pattern: disabled unless its id is purchased,
        // otherwise turned on by its own non-empty saved flag or when lvl_select equals exactly
        // its id. A multi-id lvl_select such as "3,4" matches none of them, so these toggles then
        // depend on their own flags.
        String from_grammar = settings.getStringValue(NameStrings.settings_FromGrammar);
        if (!hasBought(levels, String.valueOf(8))) {
            rbFromGrammar.setEnabled(false);
        } else {
            if (from_grammar != null && from_grammar.length() > 0 ||
                    (lvl_select != null && lvl_select.length() > 0 && lvl_select.compareTo(String.valueOf(8)) == 0))
                rbFromGrammar.setToggleOn();
        }
        /**********3***********/
        String from_2_words = settings.getStringValue(NameStrings.settings_From2Words);
        if (!hasBought(levels, String.valueOf(3))) {
            rbFrom2Words.setEnabled(false);
        } else {
            if (from_2_words != null && from_2_words.length() > 0 ||
                    (lvl_select != null && lvl_select.length() > 0 && lvl_select.compareTo(String.valueOf(3)) == 0))
                rbFrom2Words.setToggleOn();
        }
        /********4*****************/
        String from_expressions = settings.getStringValue(NameStrings.settings_FromExpressions);
        if (!hasBought(levels, String.valueOf(4))) {
            rbFromExpressions.setEnabled(false);
        } else {
            if (from_expressions != null && from_expressions.length() > 0 ||
                    (lvl_select != null && lvl_select.length() > 0 && lvl_select.compareTo(String.valueOf(4)) == 0))
                rbFromExpressions.setToggleOn();
        }
        /**********101***************/
        String from_ept = settings.getStringValue(NameStrings.settings_FromEPT);
        if (!hasBought(levels, "101")) {
            rbFromEPT.setEnabled(false);
        } else {
            if (from_ept != null && from_ept.length() > 0 || (lvl_select != null && lvl_select.length() > 0 && lvl_select.compareTo("101") == 0)) {
                rbFromEPT.setToggleOn();
            }
        }
        /*********102******************/
        String from_msrt = settings.getStringValue(NameStrings.settings_FromMSRT);
        if (!hasBought(levels, "102")) {
            rbFromMSRT.setEnabled(false);
        } else {
            if (from_msrt != null && from_msrt.length() > 0 || (lvl_select != null && lvl_select.length() > 0 && lvl_select.compareTo("102") == 0)) {
                rbFromMSRT.setToggleOn();
            }
        }
        //******103*********************
        String from_konkur = settings.getStringValue(NameStrings.settings_FromKonkur);
        if (!hasBought(levels, "103")) {
            rbFromKonkur.setEnabled(false);
        } else {
            if (from_konkur != null && from_konkur.length() > 0 ||
                    (lvl_select != null && lvl_select.length() > 0 && lvl_select.compareTo("103") == 0)) {
                rbFromKonkur.setToggleOn();
            }
        }
        /*********104*******************/
        String from_mhle = settings.getStringValue(NameStrings.settings_FromMHLE);
        if (!hasBought(levels, "104")) {
            rbFromMHLE.setEnabled(false);
        } else {
            if (from_mhle != null && from_mhle.length() > 0 ||
                    (lvl_select != null && lvl_select.length() > 0 && lvl_select.compareTo("104") == 0)) {
                rbFromMHLE.setToggleOn();
            }
        }
        /**********105************************/
        String from_vocab = settings.getStringValue(NameStrings.settings_FromVocab);
        if (!hasBought(levels, "105")) {
            rbFromVocab.setEnabled(false);
        } else {
            if (from_vocab != null && from_vocab.length() > 0 ||
                    (lvl_select != null && lvl_select.length() > 0 && lvl_select.compareTo("105") == 0)) {
                rbFromVocab.setToggleOn();
            }
        }
        /********8*******************/
        from_grammar = settings.getStringValue(NameStrings.settings_FromGrammar);
        if (from_grammar != null && from_grammar.length() > 0 ||
                (lvl_select != null && lvl_select.length() > 0 && lvl_select.compareTo(String.valueOf(8)) == 0))
            rbFromGrammar.setToggleOn();
        // Favorites and random carry no purchase check; any non-empty saved flag turns them on.
        String from_fav = settings.getStringValue(NameStrings.settings_FromFavorites);
        if (from_fav != null && from_fav.length() > 0) {
            rbFromFavorites.setToggleOn();
        }
        String show_random = settings.getStringValue(NameStrings.settings_show_random);
        if (show_random != null && show_random.length() > 0) {
            rbRandom1.setToggleOn();
        }

    }

    /**
     * Returns true only when one comma-separated item equals level exactly, so for "1,2,101" the
     * level "10" gives false and "101" gives true. A null or empty list gives false.
     */
    private boolean hasBought(String levels, String level) {
        boolean ret_val = false;
        if (levels != null && levels.length() > 0) {
            String[] items = StringUtils.Split(levels, ",");
            for (String item : items) {
                if (item.compareTo(level) == 0) {
                    ret_val = true;
                    break;
                }
            }
        }
        return ret_val;
    }

    /**
     * Saves all settings in a fixed order and restarts the notification machinery. Interval, times
     * and flags are written before the range check, so they remain saved even when the listener
     * returns early with the fill-form message.
     */
    private View.OnClickListener btnStart_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //check inputs
            validateTimes();

            SettingsManager settings = SettingsManager.getInstance(_MainPage);
            // The spinner position indexes _TIMESData; the custom value "x" is replaced by
            // etTime's raw text.
            String new_interval = _TIMESData[spTime.getSelectedItemPosition()];
            String old_interval = settings.getStringValue(NameStrings.settings_time_interval);
            if (new_interval.compareTo("x") == 0) {
                settings.saveString(NameStrings.settings_time_interval, etTime.getText().toString());
            } else {
                settings.saveString(NameStrings.settings_time_interval, new_interval);
            }
            // Compares the previously stored interval with the value just saved, so choosing
            // custom "20" when "20" was stored counts as unchanged. This flag later decides
            // between the time warning and the start-dialog flag.
            boolean _Changed = (old_interval.compareTo(settings.getStringValue(NameStrings.settings_time_interval)) != 0);
            settings.saveString(NameStrings.settings_from1, etFrom1.getText().toString());
            settings.saveString(NameStrings.settings_from2, etFrom2.getText().toString());
            settings.saveString(NameStrings.settings_to1, etTo1.getText().toString());
            settings.saveString(NameStrings.settings_to2, etTo2.getText().toString());
            // On/off flags are stored as "x" or an empty string; setData treats any non-empty
            // value as on.
            if (rbRandom1.isToggleOn())
                settings.saveString(NameStrings.settings_show_random, "x");
            else
                settings.saveString(NameStrings.settings_show_random, "");
            // ben gathers source ids and qio the checked range tags. Each id is prefixed with a
            // comma, and the leading comma is removed later with substring(1).
            StringBuilder ben = new StringBuilder();
            StringBuilder qio = new StringBuilder();
            for (int n = 0; n < llCh1.getChildCount(); n++) {
                CheckBox ch = (CheckBox) llCh1.getChildAt(n);
                if (ch.isChecked()) {
                    qio.append("," + ch.getTag().toString());
                }
            }
            for (int n = 0; n < llCh2.getChildCount(); n++) {
                CheckBox ch = (CheckBox) llCh2.getChildAt(n);
                if (ch.isChecked()) {
                    qio.append("," + ch.getTag().toString());
                }
            }
            // When any range is checked, a base level is always added: 2 if level 2 is owned and
            // big pack is on, else 1. With no range checked, only 2 can be added. For example, a
            // checked range with big pack off gives ",1".
            if (qio.length() > 0) {
                String levels = ConfigurationUtils.getSharedPreferenceValue(_MainPage, "levels");
                if (levels != null && levels.contains("2")) {
                    if (rbFromBigPack.isToggleOn()) {
                        ben.append(",2");
                    } else {
                        ben.append(",1");
                    }
                } else {
                    ben.append(",1");
                }
            } else {
                String levels = ConfigurationUtils.getSharedPreferenceValue(_MainPage, "levels");
                if (levels != null && levels.contains("2")) {
                    if (rbFromBigPack.isToggleOn()) {
                        ben.append(",2");
                    }
                }
            }
            if (rbFrom2Words.isToggleOn()) {
                ben.append(",3");
                settings.saveString(NameStrings.settings_From2Words, "x");
            } else
                settings.saveString(NameStrings.settings_From2Words, "");
            if (rbFromExpressions.isToggleOn()) {
                ben.append(",4");
                settings.saveString(NameStrings.settings_FromExpressions, "x");
            } else
                settings.saveString(NameStrings.settings_FromExpressions, "");
            if (rbFromGrammar.isToggleOn()) {
                ben.append(",8");
                settings.saveString(NameStrings.settings_FromGrammar, "x");
            } else
                settings.saveString(NameStrings.settings_FromGrammar, "");
            if (rbFromFavorites.isToggleOn()) {
                ben.append(",12");
                settings.saveString(NameStrings.settings_FromFavorites, "x");
            } else
                settings.saveString(NameStrings.settings_FromFavorites, "");
            if (rbFromEPT.isToggleOn()) {
                ben.append(",101");
                settings.saveString(NameStrings.settings_FromEPT, "x");
            } else
                settings.saveString(NameStrings.settings_FromEPT, "");
            if (rbFromMSRT.isToggleOn()) {
                ben.append(",102");
                settings.saveString(NameStrings.settings_FromMSRT, "x");
            } else
                settings.saveString(NameStrings.settings_FromMSRT, "");
            if (rbFromKonkur.isToggleOn()) {
                ben.append(",103");
                settings.saveString(NameStrings.settings_FromKonkur, "x");
            } else
                settings.saveString(NameStrings.settings_FromKonkur, "");
            if (rbFromMHLE.isToggleOn()) {
                ben.append(",104");
                settings.saveString(NameStrings.settings_FromMHLE, "x");
            } else
                settings.saveString(NameStrings.settings_FromMHLE, "");
            if (rbFromVocab.isToggleOn()) {
                ben.append(",105");
                settings.saveString(NameStrings.settings_FromVocab, "x");
            } else
                settings.saveString(NameStrings.settings_FromVocab, "");
            // A length above 1 means at least one id was added; ",2,8" is saved as "2,8". With no
            // ids, the previous level selection is kept.
            if (ben.length() > 1) {
                settings.saveString(NameStrings.settings_level_select, ben.substring(1));
            }

            if (qio.length() > 0) {
                // keep only the first occurrence of each range id
                String[] arr = StringUtils.Split(qio.toString(), ",");
                // An element is kept only when no earlier element equals it, so the first
                // occurrence keeps its position. The leading comma is then stripped by
                // substring(1).
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < arr.length; i++) {
                    boolean del = false;
                    for (int j = i - 1; j >= 0; j--) {
                        if (arr[j].compareTo(arr[i]) == 0) {
                            del = true;
                        }
                    }
                    if (!del) {
                        sb.append("," + arr[i]);
                    }
                }
                settings.saveString(NameStrings.settings_question_range, sb.substring(1));

            } else if (ben.length() > 1) {
                settings.saveString(NameStrings.settings_question_range, "0");
            } else {
                _MainPage.showMessage(_MainPage.getString(R.string.fill_form_plz));
                return;
            }
            // Passes the freshly saved range and level strings on, so it must follow both saves
            // above.
            QuestionsController.getInstance(_MainPage).setCheckedCount0(settings.getStringValue(NameStrings.settings_question_range),
                    settings.getStringValue(NameStrings.settings_level_select));
            _MainPage.showMessage(_MainPage.getString(R.string.save_successfully));
            _MainPage.onBackPressed();
            // The alarm is cancelled before it is scheduled again. Statements after finish still
            // run, because finish only requests that the activity close.
            SettingsManager.getInstance(_MainPage).saveString("SHOW_SCREEN_DIALOG", "x");
            QuestionNotifyReceiveBroadcast.cancelAlarm(_MainPage);
            QuestionNotifyReceiveBroadcast.scheduleAlarm(_MainPage);
            _MainPage.finish();
            // The time warning is shown only when the interval did not change; when it changed,
            // the start-dialog preference is set instead.
            if (!QuestionNotifyReceiveBroadcast.timeIsGood(_MainPage)) {
                if (!_Changed)
                    _MainPage.showMessage(_MainPage.getString(R.string._time_is_not_good));
            }
            if (_Changed)
                ConfigurationUtils.setBooleanSharedPreferenceValue(_MainPage, NameStrings.start_dialog_from_fragment, true);
            QuestionNotifyReceiveBroadcast.checkTest(_MainPage, false);
            SwitchButtonListenerEnabled.startNotification(_MainPage);
            UrlController urlController = new UrlController();
            urlController.updateSettings(_MainPage);
        }
    };

    private void validateTimes() {
        validTime(etFrom1);
        validTime(etFrom2);
        validTime(etTo1);
        validTime(etTo2);
    }

    /**
     * Empty fields stay untouched. "8:30" becomes getValidTime(8, 30), "8" becomes getValidTime(8,
     * 0), and a split with no parts becomes getValidTime(0, 0).
     */
    private void validTime(EditText editText) {
        if (editText.getText().length() <= 0) {
            return;
        }
        String v = editText.getText().toString();
        String[] vals = StringUtils.Split(v, ":");
        if (vals.length > 1) {
            editText.setText(ArmanDateUtils.getValidTime(Convertor.toInt32(vals[0]), Convertor.toInt32(vals[1])));
        } else if (vals.length > 0) {
            editText.setText(ArmanDateUtils.getValidTime(Convertor.toInt32(vals[0]), 0));
        } else {
            editText.setText(ArmanDateUtils.getValidTime(0, 0));
        }
    }

    /**
     * Only the last entry, the custom "x" value, reveals etTime; choosing any other entry hides it
     * with GONE so it takes no layout space.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (position == _TIMES.length - 1)
            etTime.setVisibility(View.VISIBLE);
        else
            etTime.setVisibility(View.GONE);
    }

    /**
     * Nothing to do; etTime keeps whatever visibility it last had.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
