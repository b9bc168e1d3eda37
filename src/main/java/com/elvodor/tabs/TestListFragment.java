/*
 * Builds the test list: ten rows titled from SmalTableController._TEST_LEVELS(), then a start
 * button at the bottom. Rows are either unlocked, opening TestDetailFragment for that row, or
 * locked, showing a purchase prompt. Unlocked rows are drawn in gold when the current level
 * contains "2". The level string is saved to SettingsManager whenever the two-argument constructor
 * runs. The no-argument constructor reads it back from there. Each row's index is kept in its view
 * tag so the shared click handler can tell the rows apart.
 */
package com.elvodor.tabs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welrivo.UI.widget.dialog.OnOkDialogListener;
import com.welrivo.utils.config.ConfigurationUtils;
import com.welrivo.utils.convertors.Convertor;
import com.welrivo.utils.database.SettingsManager;
import com.welrivo.utils.string.StringUtils;
import com.elvodor.BaseActivity;
import com.elvodor.MainActivity;
import com.elvodor.R;
import com.elvodor.data.SmalTableController;
import com.elvodor.utils.NameStrings;
import com.elvodor.webRequest.UrlController;

@SuppressLint("ValidFragment")
public class TestListFragment extends BaseFragment implements View.OnClickListener
{
    private LinearLayout llItems;
    private View btnStart;
    /**
     * Settings key that both constructors share, so a fragment built with no arguments restores
     * the level last saved by the two-argument constructor.
     */
    private final String TestListFragmentLevel = "TestListFragmentLevel";
    private String _level;

    public TestListFragment()
    {
        super(MainActivity._instance, R.layout.fragment_test_list);
        _level = SettingsManager.newInstance(MainActivity._instance).getStringValue(TestListFragmentLevel);
    }

    public TestListFragment(BaseActivity mainPage,String level)
    {
        super(mainPage, R.layout.fragment_test_list);
        this._level = level;
        SettingsManager.newInstance(mainPage).saveString(TestListFragmentLevel, level);
    }

    @Override
    protected void loadViews(View v)
    {
        // Shrinks the inherited label size by 10% for this list; every row and the start button
        // read the reduced value.
        fontSize*=0.9f;
        // Label width is 57% of the screen, e.g. a 1080 px wide screen gives (int) 615.6 = 615 px.
        int width = (int) (ConfigurationUtils.getScreenWidth(_MainPage) * 0.57f);
        llItems = (LinearLayout) v.findViewById(R.id.llItems);
        ScrollView sv = (ScrollView) v.findViewById(R.id.svItems);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) sv.getLayoutParams();
        // Pushes the list down by 10% of screen height, e.g. 192 px on a 1920 px tall screen.
        params.topMargin = (int) (ConfigurationUtils.getScreenHeight(_MainPage) * 0.10f);
        sv.setLayoutParams(params);
        String levels = ConfigurationUtils.getSharedPreferenceValue(_MainPage, "levels");
        // The loop below indexes entries 0 to 9, so this array must hold at least ten titles.
        String[] lList = SmalTableController._TEST_LEVELS();
        // with level 1 or 2 bought, all ten tests are open; otherwise only the first one
        int hasFree = 0;
        // The check is a substring test on the stored "levels" string. With hasFree = 9, every
        // index 0..9 satisfies hasFree >= index in addItem.
        if (levels != null && (levels.contains("1") || levels.contains("2"))) hasFree = 9;
        for (int i = 0; i < 10; i++)
        {
            addItem(width, hasFree, i, lList[i]);
        }
        btnStart = _MainPage.getLayoutInflater().inflate(R.layout.lay_list_item, null);
        TextView lbl = (TextView) btnStart.findViewById(R.id.lblTitle);
        lbl.setText(R.string.start_ask);
        lbl.setTypeface(ConfigurationUtils.getLabelFont(_MainPage));
        lbl.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) lbl.getLayoutParams();
        // The start button is 30 dp wider than the row labels, so it stands out below them.
        lParams.width = width + Convertor.dp2px(30, _MainPage);
        lbl.setLayoutParams(lParams);
        lbl.setTextColor(_MainPage.getResources().getColor(R.color.default_text_color));
        lbl.setGravity(Gravity.CENTER);
        lbl.setBackgroundResource(R.drawable.btn_bg_black);
        btnStart.setOnClickListener(btnStart_click);
        // The row layout is reused for the button, so its icon is hidden.
        btnStart.findViewById(R.id.iv).setVisibility(View.GONE);
        llItems.addView(btnStart);
    }

    /**
     * Inflates one row and appends it to llItems. A row is unlocked when index <= hasFree. For
     * example, with hasFree = 0 only index 0 gets the tick and the detail handler, and indices 1
     * to 9 get the buy handler.
     */
    private View addItem(int width, int hasFree, int index, String title)
    {
        View item = _MainPage.getLayoutInflater().inflate(R.layout.lay_list_item, null);
        TextView lbl = (TextView) item.findViewById(R.id.lblTitle);
        lbl.setText(title);
        lbl.setTypeface(ConfigurationUtils.getLabelFont(_MainPage));
        lbl.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        if (hasFree >= index)
        {

            item.findViewById(R.id.iv).setBackgroundResource(R.drawable.tick);
            if (_level.contains("2"))
            {
                lbl.setBackgroundResource(R.drawable.btn_gold);
                lbl.setTextColor(_MainPage.getResources().getColor(R.color.black));
            } else
            {
                lbl.setBackgroundResource(R.drawable.btn_bg);
                lbl.setTextColor(_MainPage.getResources().getColor(R.color.default_text_color));

            }
            item.setOnClickListener(this);
        } else item.setOnClickListener(btnBuy_click);

        LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) lbl.getLayoutParams();
        lParams.width = width;
        lbl.setLayoutParams(lParams);
        // onClick casts this tag back to int to pass the row number to TestDetailFragment.
        item.setTag(index);
        llItems.addView(item);
        return item;
    }

    /**
     * Opens MessageSettingFragment and does not depend on which tests are unlocked.
     */
    private View.OnClickListener btnStart_click = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            _MainPage.addFragment( new MessageSettingFragment(_MainPage), "");
        }
    };

    /**
     * Only unlocked rows use this listener. It passes the row index from the tag, the label text
     * and the current level to the detail screen.
     */
    @Override
    public void onClick(View v)
    {
        int id = (int) v.getTag();
        TextView lbl = (TextView) v.findViewById(R.id.lblTitle);
        _MainPage.addFragment(new TestDetailFragment(_MainPage, id, lbl.getText().toString(),_level), "");

    }

    private View.OnClickListener btnBuy_click = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            // Reads the silver package price from settings, formats it as currency, converts it to
            // Persian digits and appends the tomans label.
            String p = StringUtils.getPersianNumber(Convertor.toCurrency(SettingsManager.newInstance(_MainPage).getStringValue(NameStrings.package_price_silver)))+" "+_MainPage.getString(R.string.tomans);
            // String.replace substitutes every "x" in the message template with the price text.
            String m = _MainPage.getString(R.string.msg_buy_1).replace("x", p);
            _MainPage.showMessageBox(m, "", new OnOkDialogListener()
            {
                @Override
                public void onOkClick(Dialog dlg)
                {
                    // Starts the purchase for the current level once the user confirms.
                    UrlController.buy(_MainPage,_level);
                }
            });
        }
    };


}
