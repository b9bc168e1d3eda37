/*
 * Profile form that loads the signed-in user's details from the server, lets the user edit name,
 * age, city, education level and sex, and posts the changes back. The constructors inflate
 * nothing: loadViews must be called once the view has an Activity context. loadViews builds the
 * layout, then either fetches the profile through reload or fills the fields from a profile it
 * already holds via loadItems. City and education come from dialogs and are kept as ids in the
 * buttons' tags, which the send handler reads. A save whose reply parses as JSON stores that reply
 * under rud and notifies _onOk.
 */
package com.elvodor.components;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.welrivo.UI.widget.dialog.OnOkDialogListener;
import com.welrivo.network.RequestSender;
import com.welrivo.network.WebRequestParam;
import com.welrivo.utils.calendar.ArmanDate;
import com.welrivo.utils.calendar.ArmanDateUtils;
import com.welrivo.utils.config.ConfigurationUtils;
import com.welrivo.utils.database.SettingsManager;
import com.elvodor.R;
import com.elvodor.data.CityController;
import com.elvodor.data.CityInfo;
import com.elvodor.data.SmalTableController;
import com.elvodor.utils.NameStrings;
import com.elvodor.utils.Utils;
import com.elvodor.webRequest.WebRequest;
import com.mohamadamin.persianmaterialdatetimepicker.date.DatePickerDialog;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterView extends LinearLayout {

    /**
     * Called with null after a save reply parses as JSON; it may stay null.
     */
    public OnOkDialogListener _onOk;
    private Activity _Activity;
    private TextView btnCity, btnEducationGrade;
    private RadioButton rbMale, rbFemale;
    private EditText etName, etAge;
    /**
     * Last profile JSON from the server or from its cached copy. It stays null until a reply
     * parses, and loadViews checks it to decide whether to fetch again.
     */
    private JSONObject _profile;

    public RegisterView(Activity context) {
        super(context);
        this._Activity = context;
    }

    public RegisterView(Activity context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * This constructor leaves _Activity unset; loadViews assigns it from getContext, so the
     * context must be an Activity.
     */
    public RegisterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void loadViews() {
        _Activity = (Activity) getContext();
        LayoutInflater inflater = _Activity.getLayoutInflater();
        // Inflated without a parent, so layout params are set explicitly before the view is added
        // here.
        View rootView = inflater.inflate(R.layout.lay_register, null);

        rootView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        this.addView(rootView);
        ConfigurationUtils.initTypefacesAndSize((ViewGroup) rootView, ConfigurationUtils.getLabelFont2(_Activity),
                ConfigurationUtils.getTextSizeDiferent(_Activity) * ConfigurationUtils.START_SIZE);
        rootView.findViewById(R.id.btnSend).setOnClickListener(btnSend_click);
        etName = (EditText) rootView.findViewById(R.id.etName);
        btnCity = (TextView) rootView.findViewById(R.id.btnCity);
        btnCity.setOnClickListener(btnCity_click);
        // These lookups search this view's own tree, which already contains rootView after the
        // addView above.
        rbMale = (RadioButton) findViewById(R.id.rbMale);
        rbFemale = (RadioButton) findViewById(R.id.rbFemale);
        etAge = (EditText) findViewById(R.id.etAge);
        btnEducationGrade = (TextView) findViewById(R.id.btnEducationGrade);
        btnEducationGrade.setOnClickListener(btnEducationGrade_click);
        if (_profile == null) {
            reload();
        } else {
            loadItems();
        }
    }

    /**
     * Sends the stored activation code and login mobile number. Each non-empty reply is cached so
     * that a later empty reply can still fill the form.
     */
    private void reload() {
        SettingsManager sm = SettingsManager.newInstance(_Activity);
        Vector<WebRequestParam> params = new Vector<>();
        params.addElement(new WebRequestParam("code", sm.getStringValue("activeCode")));
        params.addElement(new WebRequestParam("mobile", sm.getStringValue("savedEmailLogin")));
        WebRequest task = new WebRequest(
                "https://api.learning.example/mapi/profile/get", RequestSender._POST, _Activity,
                new WebRequest.ResponseListener() {
                    @Override
                    public void gotResponse(final RequestSender requestSender, String result) {
                        // The wait dialog is dismissed first, so it closes even when the callback
                        // returns early below.
                        requestSender.dismisWaitDialog();
                        JSONObject obj = null;
                        if (result != null && result.length() > 0) {
                            SettingsManager.newInstance(_Activity).saveString("REGISTER_SAVED_OBJECT", result);
                        } else {
                            // fall back to the last saved profile
                            result = SettingsManager.newInstance(_Activity).getStringValue("REGISTER_SAVED_OBJECT");
                            if (result == null || result.length() <= 0)
                                return;
                        }
                        // Text that fails to parse leaves obj null, so the fields are not touched
                        // and _profile keeps its previous value.
                        try {
                            obj = new JSONObject(result);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (obj != null) {
                            _profile = obj;
                            loadItems();
                        }

                    }
                },
                params);
        task.showWaitDialog();
        task.start();
    }

    private void loadItems() {
        // The fields are set on the UI thread because this method is reached from the network
        // callback as well as from loadViews.
        _Activity.runOnUiThread(new Runnable() {
            public void run() {
                SettingsManager.getInstance(_Activity);

                String value = Utils.getAttribute(_profile, "name");
                if (value != null && value.length() > 0)
                    etName.setText(value);

                value = Utils.getAttribute(_profile, NameStrings.age);
                if (value != null && value.length() > 0)
                    etAge.setText(value);


                value = Utils.getAttribute(_profile, NameStrings.city);
                // The literal text null counts as no city, the same as an empty value.
                if (value != null && value.length() > 0 && value.compareTo("null") != 0) {
                    CityController db = CityController.getInstance(_Activity);
                    // Looks up the city by id in the local city table. If no row matches, the
                    // button text stays as it is, but the id still goes into the tag so sending
                    // works.
                    Vector cities = db.getItems("city_id=" + value);
                    String city_name = cities.size() > 0 ? ((CityInfo) cities.elementAt(0))._city_name : null;
                    if (city_name != null && city_name.length() > 0)
                        btnCity.setText(city_name);

                    btnCity.setTag(value);
                }

                // A zero or negative id means no education level, and the button is left
                // untouched. Otherwise the cached ads_edu_level list is scanned for the entry with
                // the same id; for example, id 3 shows the name of the entry whose id is 3. A row
                // that fails to read is skipped and the scan goes on.
                int id_EducationGrade = Utils.getAttributeInt(_profile, "education");
                if (id_EducationGrade > 0) {
                    SmalTableController db = SmalTableController.getInstance(_Activity);
                    JSONArray gradeList = db.getJArray("fetch/ads_edu_level");
                    for (int i = 0; i < gradeList.length(); i++) {
                        try {
                            JSONObject obj = gradeList.getJSONObject(i);
                            if (Utils.getAttributeInt(obj, "id") == id_EducationGrade) {
                                String name = Utils.getAttribute(obj, "name");
                                btnEducationGrade.setText(name);
                                break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Sex code 1 checks the male button; every other value checks the female one.
                if (Utils.getAttributeInt(_profile, NameStrings.sex) == 1) {
                    rbMale.setChecked(true);
                } else {
                    rbFemale.setChecked(true);
                }
            }

        });

    }

    // ///////////////////////////////////////////////////////////////
    // //////////////////Lisneres/////////////////////////////////////
    // ///////////////////////////////////////////////////////////////

    //Education
    private OnClickListener btnEducationGrade_click = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The chosen id goes into the tag, which the send handler posts as the education
            // parameter.
            EducationLevelDialog dlg = new EducationLevelDialog(_Activity, new EducationLevelDialog.OnClose() {
                @Override
                public void doClose(EducationLevelDialog dialog) {
                    btnEducationGrade.setText(dialog.getSelectedText());
                    btnEducationGrade.setTag(dialog.getSelectedId());
                    dialog.dismiss();
                }
            });
            dlg.show();
        }
    };

    //send
    private OnClickListener btnSend_click = new OnClickListener() {
        @Override
        public void onClick(View v) {

            String age = etAge.getText().toString();

            // Validation needs a name of at least two characters, a chosen city (tag set) and a
            // non-empty age. If any is missing, only the fill-form message is shown.
            if (etName.getText().length() > 1 &&
                    btnCity.getTag() != null && age.length() > 0) {
                String cityId = btnCity.getTag().toString();
                // The province id is derived from the city id through the local city table; the
                // user never picks it.
                String ostanId = CityController.getInstance(_Activity).getOstanId(cityId);

                Vector<WebRequestParam> _params_org = new Vector<>();
                _params_org.addElement(new WebRequestParam("mobile", SettingsManager.newInstance(_Activity).getStringValue("savedEmailLogin")));
                _params_org.addElement(new WebRequestParam("name", etName.getText().toString()));


                _params_org.addElement(new WebRequestParam(NameStrings.age, age));
                // City
                _params_org.addElement(new WebRequestParam(NameStrings.city, cityId));

                _params_org.addElement(new WebRequestParam("code", SettingsManager.newInstance(_Activity).getStringValue("activeCode")));
                // Education is optional and is sent only when a level has been picked or loaded.
                if (btnEducationGrade.getTag() != null)
                    _params_org.addElement(new WebRequestParam("education", btnEducationGrade.getTag().toString()));
                // Province comes next, then sex: 2 when female is checked and 1 otherwise. This is
                // the same coding loadItems maps back to the radio buttons.
                _params_org.addElement(new WebRequestParam(NameStrings.province, ostanId));

                //Sex
                if (rbFemale.isChecked())
                    _params_org.addElement(new WebRequestParam(NameStrings.sex, "2"));
                else
                    _params_org.addElement(new WebRequestParam(NameStrings.sex, "1"));

                String _post_url = "https://api.learning.example/mapi/profile/update";
                WebRequest task = new WebRequest(_post_url, RequestSender._POST, _Activity, postFormResult, _params_org);
                task.showWaitDialog();
                task.start();

            } else
                Utils.showMessage(_Activity.getString(R.string.fill_form_plz), _Activity);
        }
    };

    //city click
    private OnClickListener btnCity_click = new OnClickListener() {
        @Override
        public void onClick(View v) {
            CityDialogFull dlg = new CityDialogFull(_Activity, new CityDialogFull.OnClose() {
                @Override
                public void doClose(final CityDialogFull dialog) {
                    dialog.dismiss();
                    SettingsManager sm = SettingsManager.newInstance(_Activity);
                    // The chosen city is also saved in settings as city and city_name, apart from
                    // the profile sent to the server.
                    sm.saveInteger("city", dialog.getSelectedId());
                    sm.saveString("city_name", dialog.getSelectedText());

                    btnCity.setText(dialog.getSelectedText());
                    // The id is stored as a String tag, the same form loadItems uses, so toString
                    // in the send handler gives the plain id.
                    btnCity.setTag(String.valueOf(dialog.getSelectedId()));
                }
            });
            dlg._finishOnback = false;
            dlg.show();
        }
    };

    //age
    private OnClickListener btnage_click = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens a date picker preset 30 years before today's Shamsi date (for example, 1403
            // gives 1373) and writes the chosen day as text into the age field.
            ArmanDate arMinDate = ArmanDateUtils.getCurrentShamsiFullDate();

            DatePickerDialog dpd = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                    ArmanDate arMax = new ArmanDate(year, monthOfYear + 1, dayOfMonth);
                    etAge.setText(arMax.toStringDay());
                }
            }, arMinDate.year - 30, arMinDate.month, arMinDate.day);
            dpd.show(_Activity.getFragmentManager(), "datePickerDialog");
        }
    };
    /**
     * Handles the update reply. The reply is stored under rud, _onOk is notified and the success
     * message is shown only when the body parses as JSON; a parse failure just prints the stack
     * trace.
     */
    private WebRequest.ResponseListener postFormResult = new WebRequest.ResponseListener() {
        @Override
        public void gotResponse(RequestSender requestSender, String result) {
            requestSender.dismisWaitDialog();
            try {
                JSONObject retObj = new JSONObject(result);

                SettingsManager sm = SettingsManager.newInstance(_Activity);
                // SlideMenu reads this same rud key to show the user's name.
                sm.saveString("rud", result);
                if (_onOk != null)
                    _onOk.onOkClick(null);

                Utils.showMessage(
                        _Activity.getResources().getString(R.string.save_successfully), _Activity);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };
}
