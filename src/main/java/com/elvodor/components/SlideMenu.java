/*
 * Side drawer menu that shows the signed-in user's name, phone, photo and app version, and opens
 * app screens when a menu row is tapped. load must be called once with the hosting activity before
 * anything else. It inflates the layout, sizes the header and rows from the screen width, applies
 * fonts, publishes this view as the static instance and subscribes to user-updated notifications.
 * User details come from the rud settings value and the saved login, and both refresh and that
 * notification read them again. Each tap is dispatched by view id, and the drawer is closed
 * afterwards.
 */
package com.elvodor.components;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welrivo.utils.config.ConfigurationUtils;
import com.welrivo.utils.database.SettingsManager;
import com.welrivo.utils.string.StringUtils;
import com.elvodor.BaseActivity;
import com.elvodor.MainActivity;
import com.elvodor.R;
import com.elvodor.data.SmalTableController;
import com.elvodor.tabs.AboutUsUrl;
import com.elvodor.tabs.EnrollFragment;
import com.elvodor.tabs.FeedbackFragment;
import com.elvodor.tabs.NotificationListFragment;
import com.elvodor.tabs.PlansFragment;
import com.elvodor.tabs.RegisterFragment;
import com.elvodor.tabs.SettingsFragment;
import com.elvodor.tabs.SupportFragment;
import com.elvodor.tabs.TestDetailFragment;
import com.elvodor.tabs.UrlShowFragment;
import com.elvodor.utils.NotificationCenter;
import com.elvodor.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class SlideMenu extends FrameLayout implements View.OnClickListener, NotificationCenter.NotificationCenterDelegate {

    private BaseActivity _activity;
    private boolean _logined;
    private float fSize;
    private View _rootView;
    /**
     * Set by load, so getInstance returns null until a menu has been loaded, and the last loaded
     * menu after that.
     */
    private static SlideMenu _instance;
    private ProfileImageAsCatch ivUser;

    public static SlideMenu getInstance() {
        return _instance;
    }

    public SlideMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void load(BaseActivity activity) {
        _instance = this;
        // Registering here lets didReceivedNotification run as soon as load starts.
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.didUserUpdated);
        _activity = activity;
        LayoutInflater inflater = _activity.getLayoutInflater();
        _rootView = inflater.inflate(R.layout.slide_menu, null);
        _rootView.findViewById(R.id.btnmy_info).setOnClickListener(this);

        RelativeLayout rlHeader = (RelativeLayout) _rootView.findViewById(R.id.ivHeader);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rlHeader.getLayoutParams();
        // The header is 80% of the screen width and 35% of that in height: a 1080 px screen gives
        // 864 by 302 px.
        int requiredW = (int) (ConfigurationUtils.getScreenWidth(_activity) * 0.8f);
        int requiredH = (int) (requiredW * 0.35f);
        layoutParams.width = requiredW;
        layoutParams.height = requiredH;

        rlHeader.setLayoutParams(layoutParams);
        LayoutParams layoutParams2 = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        _rootView.setLayoutParams(layoutParams2);
        this.addView(_rootView);
        float font_difference = ConfigurationUtils
                .getTextSizeDiferent(activity);
        fSize = ConfigurationUtils.START_SIZE * font_difference;

        initTypefacesAndSize((ViewGroup) _rootView,
                ConfigurationUtils.getLabelFont2(activity), fSize,
                Utils.getIconFont(activity));

        LinearLayout llMenu = (LinearLayout) _rootView.findViewById(R.id.llMnuChild);

        // Each direct child of llMnuChild is cast to LinearLayout, given 60% of the screen width
        // (648 px on a 1080 px screen) and routed to onClick.
        for (int i = 0; i < llMenu.getChildCount(); i++) {
            LinearLayout lay = (LinearLayout) llMenu.getChildAt(i);
            LinearLayout.LayoutParams layoutParamsInner = (LinearLayout.LayoutParams) lay.getLayoutParams();
            layoutParamsInner.width = (int) (ConfigurationUtils.getScreenWidth(_activity) * 0.6f);
            lay.setLayoutParams(layoutParamsInner);
            lay.setOnClickListener(this);
        }

        ivUser = (ProfileImageAsCatch) _rootView.findViewById(R.id.ivUser);
        TextView lblVersion = (TextView) _rootView.findViewById(R.id.lblVersion);

        // The digits of the version name are converted to Persian numerals and shown under the
        // version label.
        lblVersion.setText(_activity.getText(R.string.version_) + "\n" +
                StringUtils.getPersianNumber(ConfigurationUtils.getVesionName(_activity)));
        loadUserInfo();
    }

    /**
     * Reads the name and phone again, then reloads the profile photo only when the saved picture
     * name is longer than five characters. The image URL is built by appending that name to the
     * static images path.
     */
    public void refresh() {
        loadUserInfo();
        final String pic = SettingsManager.getInstance(_activity).getStringValue("SAVED_PROFILE_PICTURE");

        if (pic != null && pic.length() > 5) {
            _activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ivUser.setImageUrl("https://api.learning.example/mapi/../cdn/static/images/" + pic);
                }
            });
        }
    }

    /**
     * The name comes from the JSON saved under rud, and the phone from the saved login. Text that
     * does not parse leaves both labels as they were.
     */
    private void loadUserInfo() {
        try {
            TextView lblFullName = (TextView) _rootView.findViewById(R.id.lblFullName);
            String json = SettingsManager.getInstance(_activity).getStringValue("rud");
            JSONObject obj = new JSONObject(json);
            String fullName = Utils.getAttribute(obj, "name");
            lblFullName.setText(fullName);
            TextView lblPhone = (TextView) _rootView.findViewById(R.id.lblPhone);
            lblPhone.setText(SettingsManager.getInstance(_activity).getStringValue("savedEmailLogin"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // text views tagged "i" get the icon font at a larger size
    private void initTypefacesAndSize(ViewGroup viewTree,
                                      Typeface typeface, float textSize, Typeface icon_typeface) {
        // Walks the tree depth-first. A ViewGroup is only descended into, while any TextView
        // subclass, such as a Button, gets styled. Icon text is 1.7 times the base size; for
        // example, 30 px becomes 51 px.
        for (int i = 0, childCount = viewTree.getChildCount(); i < childCount; ++i) {

            View child = viewTree.getChildAt(i);
            if (ViewGroup.class.isAssignableFrom(child.getClass())) {
                initTypefacesAndSize((ViewGroup) child, typeface,
                        textSize, icon_typeface);
            } else if (TextView.class.isAssignableFrom(child.getClass())) {
                if (child.getTag() != null
                        && child.getTag().toString().compareTo("i") == 0) {
                    TextView tv = ((TextView) child);
                    tv.setTypeface(icon_typeface);
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize * 1.7f);
                } else {
                    TextView tv = ((TextView) child);
                    tv.setTypeface(typeface);
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // An id that matches none of the branches still reaches the drawer close at the end.
        int i = v.getId();

        if (i == R.id.btnAbout) {
            openAboutUs();

        } else if (i == R.id.btnMain) {
            ((MainActivity) _activity).backToHome();

        } else if (i == R.id.btnFavorite) {
            // Opens the test detail screen for the last entry of the test level list.
            String[] lvls = SmalTableController._TEST_LEVELS();
            String lvl = lvls[lvls.length - 1];
            TestDetailFragment af = new TestDetailFragment(_activity, -1, lvl, "12", true);
            _activity.addFragment(af, "");

        } else if (i == R.id.btnmy_info) {
            RegisterFragment frm = new RegisterFragment(_activity);
            // addFragmentOnce defers to the activity's addFragmentOnceOpened, whereas openMessages
            // calls addFragmentOnce on the activity directly.
            addFragmentOnce(frm, _activity.getString(R.string.mnu_my_info));

        } else if (i == R.id.btnSettings) {
            SettingsFragment frm = new SettingsFragment(_activity);
            addFragmentOnce(frm, _activity.getString(R.string.settings));
        } else if (i == R.id.btnmessages) {
            openMessages();

        } else if (i == R.id.btnEnroll) {
            EnrollFragment frm = new EnrollFragment(_activity);
            addFragmentOnce(frm, _activity.getString(R.string.mnu_introduction));

        } else if (i == R.id.btnContacts) {
            FeedbackFragment frm = new FeedbackFragment(_activity);
            addFragmentOnce(frm, _activity.getString(R.string.mnu_feed_back));
        } else if (i == R.id.btnSupports) {
            SupportFragment frm = new SupportFragment(_activity);
            addFragmentOnce(frm, _activity.getString(R.string.mnu_supports));
        } else if (i == R.id.btnbuys) {
            addFragmentOnce(new PlansFragment(_activity), _activity.getString(R.string.buy_charge));
        } else if (i == R.id.btnHelp) {
            addFragmentOnce(new UrlShowFragment(_activity, "https://api.learning.example/mapi/help_a"), _activity.getString(R.string.about));
        }
        // Runs after every branch, matched or not.
        _activity.closeMenuDrawer();
    }

    public void openAboutUs() {

        // Opened with an empty title.
        addFragmentOnce(new AboutUsUrl(_activity), "");
    }

    public void openMessages() {
        // A logged-in user gets the message list at once. Anyone else goes through login first,
        // and the login callback opens the list on the UI thread.
        if (Utils.isCustomerLoggedIn(_activity)) {
            _activity.addFragmentOnce(new NotificationListFragment(_activity), _activity.getResources().getString(R.string.mnu_messages));
        } else {
            Utils.doLogin(_activity, new LoginView.OnOkDialogListener() {
                @Override
                public void onOkClick(LoginView loginView) {
                    _activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            _activity.addFragmentOnce(new NotificationListFragment(_activity), _activity.getResources().getString(R.string.mnu_messages));
                        }
                    });
                }
            });
        }
    }

    private void addFragmentOnce(Fragment frm, String title) {
        _activity.addFragmentOnceOpened(frm, title);
    }

    @Override
    public void didReceivedNotification(int id, Object... args) {
        // Other notification ids are ignored. Posting to the UI thread lets this notification
        // arrive from any thread.
        if (id == NotificationCenter.didUserUpdated) {
            _activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadUserInfo();
                }
            });
        }
    }
}
