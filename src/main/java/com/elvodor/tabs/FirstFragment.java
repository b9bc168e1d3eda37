/*
 * Lays out the home tab by sizing a logo, a side image and four buttons from the screen size. It
 * then posts the saved login values to an activity endpoint and shows the sum of four activity
 * counters as a percentage. When a reply parses, it is cached in settings, so a failed or
 * unparseable reply can still show the last stored figures. The buttons share one click handler
 * that pushes other fragments onto the main activity. The label, side image and logo open their
 * screens through addFragmentOnce. initBtn reads btnW and btnH, so both must be set before any
 * button is initialised.
 */
package com.elvodor.tabs;

import android.annotation.SuppressLint;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welrivo.network.RequestSender;
import com.welrivo.network.WebRequestParam;
import com.welrivo.utils.config.ConfigurationUtils;
import com.welrivo.utils.database.SettingsManager;
import com.bumptech.glide.Glide;
import com.elvodor.BaseActivity;
import com.elvodor.MainActivity;
import com.elvodor.R;
import com.elvodor.utils.NameStrings;
import com.elvodor.utils.Utils;
import com.elvodor.webRequest.UrlController;
import com.elvodor.webRequest.WebRequest;

import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class FirstFragment extends BaseFragment implements View.OnClickListener{

    private int btnW;
    private int btnH;

    private Button btnSolveExams;
    private Button btnPassCourse;
    private Button btnReadAndListen;
    private Button btnErmaniaCompleted;

    private TextView lblState;

    public FirstFragment(BaseActivity activity) {
        super(activity, R.layout.fragment_first);
    }
    /**
     * Uses the static MainActivity._instance as host, so that field must already be assigned when
     * this constructor runs.
     */
    public FirstFragment() {
        super(MainActivity._instance, R.layout.fragment_first);
    }
    protected void loadViews(View view){
        ImageView ivTop = (ImageView) view.findViewById(R.id.ivTop);
        RelativeLayout.LayoutParams ivTopParams = (RelativeLayout.LayoutParams) ivTop.getLayoutParams();
        // Top margin is 1% of screen height; for example, 1920 px gives 19 px.
        float h = (ConfigurationUtils.getScreenHeight( _MainPage) * 0.01f);
        ivTopParams.topMargin = (int)h;
        ivTop.setLayoutParams(ivTopParams);
        Glide.with(_MainPage)
                .asGif()
                .load(R.raw.logo_g)
                .into(ivTop);
        ivTop.setOnClickListener(ivAlarm_click);

        ImageView iv = (ImageView) view.findViewById(R.id.iv);
        RelativeLayout.LayoutParams ivParams = (RelativeLayout.LayoutParams) iv.getLayoutParams();
        float w = (ConfigurationUtils.getScreenWidth( _MainPage));

        ivParams.width = (int)(w * 0.35f);
        // Keeps the image at a 241:472 ratio. On a 1080 px wide screen the width is 378 and the
        // height is 378 / 241 × 472 ≈ 740.
        ivParams.height = (int)(ivParams.width / 241f * 472);
        iv.setLayoutParams(ivParams);
        iv.setOnClickListener(lblState_click);

        // Buttons take 65% of screen width at a 481:179 ratio; at 1080 px that is 702 × 261. This
        // must run before the initBtn calls below.
        btnW = (int) (w * 0.65f);
        btnH = (int) (btnW / 481f * 179);

        btnSolveExams = (Button) view.findViewById(R.id.btnSolveExams);
        initBtn(btnSolveExams, w * 0.13f);

        btnPassCourse = (Button) view.findViewById(R.id.btnPassCourse);
        // The two middle buttons are indented by the side image's width, while the first and last
        // are indented by 13% of screen width.
        initBtn(btnPassCourse, ivParams.width);

        btnReadAndListen = (Button) view.findViewById(R.id.btnReadAndListen);
        initBtn(btnReadAndListen, ivParams.width);

        btnErmaniaCompleted = (Button) view.findViewById(R.id.btnErmaniaCompleted);
        initBtn(btnErmaniaCompleted, w * 0.13f);


        lblState = (TextView) view.findViewById(R.id.lblState);
        lblState.setOnClickListener(lblState_click);
        lblState.setTypeface(Utils.getClearRomanceFont(_MainPage));
        lblState.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize * 1.1f);

        Vector<WebRequestParam> params = new Vector<>();
        // The stored "savedEmailLogin" value is sent under the "phone" key, with "activeCode" sent
        // as "code".
        params.addElement(new WebRequestParam("phone", SettingsManager.getInstance(_MainPage).getStringValue("savedEmailLogin")));
        params.addElement(new WebRequestParam("code", SettingsManager.getInstance(_MainPage).getStringValue("activeCode")));

        WebRequest wr = new WebRequest(UrlController._API_get_activity, RequestSender._POST, _MainPage, new WebRequest.ResponseListener() {
            @Override
            public void gotResponse(RequestSender rs, String _result) {
                // View updates are posted to the UI thread because lblState is changed from this
                // callback.
                _MainPage.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject obj = null;
                        try {
                            obj = new JSONObject (_result);
                            // The cache is only overwritten after the new reply parses as JSON, so
                            // a bad reply never replaces good cached data.
                            SettingsManager.getInstance(_MainPage).saveString("ACTIVITY_OBJECT", _result);
                        } catch (JSONException | NullPointerException e) {
                            // Fall back to the last cached activity data
                            String result = SettingsManager.getInstance(_MainPage).getStringValue("ACTIVITY_OBJECT");
                            try {
                                // If the cached value is also missing or invalid, the error is
                                // swallowed and obj stays null.
                                obj = new JSONObject (result);
                            } catch (JSONException | NullPointerException ex){}
                        }

                        // Each counter defaults to 0 when absent.
                        int activity_enroll_more_three = Utils.getAttributeInt(obj, NameStrings.activity_enroll_more_three, 0);
                        int activity_enroll_once = Utils.getAttributeInt(obj, NameStrings.activity_enroll_once, 0);
                        int activity_short_story = Utils.getAttributeInt(obj, NameStrings.activity_short_story, 0);
                        int activity_solve_tests = Utils.getAttributeInt(obj, NameStrings.activity_solve_tests, 0);

                        // The four counters are summed, not averaged; for example, 10 + 5 + 0 + 20
                        // shows "35 %".
                        int val = activity_enroll_more_three + activity_enroll_once + activity_short_story + activity_solve_tests;
                        lblState.setText(val + " " + "%");
                    }
                });
            }
        }, params);
        // The label stays at its layout default until the reply arrives.
        wr.start();
    }

    private void initBtn(Button btn, float minLeft){
        RelativeLayout.LayoutParams btnParams = (RelativeLayout.LayoutParams) btn.getLayoutParams();
        btnParams.width = btnW;
        btnParams.height = btnH;
        btnParams.leftMargin = (int)minLeft;
        // Top and bottom margins are each 6% of button height; for example, 261 px gives 15 px.
        btnParams.topMargin = (int)(btnParams.height * 0.06f);
        btnParams.bottomMargin = btnParams.topMargin;

        btn.setLayoutParams(btnParams);
        // All four buttons share this fragment's onClick, which tells them apart by view id.
        btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.btnSolveExams){
            _MainPage.addFragment(new TestListFragment(_MainPage, "1"), "");
        }
        else if (id == R.id.btnPassCourse){
            _MainPage.addFragment(new NewLessonFragment(_MainPage), "");
        }
        else if (id == R.id.btnReadAndListen){
            // Opens the read-and-listen screen only when UrlController.checkLevel passes for level
            // "5"; otherwise this click does nothing here.
            boolean check = UrlController.checkLevel(String.valueOf(5), _MainPage);
            if (check)
                _MainPage.addFragment(new ReadAndListenFragment(_MainPage), "");
        }
        else if (id == R.id.btnErmaniaCompleted){
            _MainPage.addFragment(new ComplementaryFragment(_MainPage), "");
        }
    }
    /**
     * Shared by the percentage label and the side image, so tapping either one opens the plans
     * screen.
     */
    private View.OnClickListener lblState_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            _MainPage.addFragmentOnce(new PlansFragment(_MainPage), "");
        }
    };
    /**
     * Tapping the logo opens the same screen type as btnErmaniaCompleted, but through
     * addFragmentOnce instead of addFragment.
     */
    private View.OnClickListener ivAlarm_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            _MainPage.addFragmentOnce(new ComplementaryFragment(_MainPage), "");
        }
    };
}
