/*
 * Shows four buttons sized from the screen and turns each tap into a test screen or a purchase
 * prompt. btn1 goes through byBigPath, which reads the "levels" shared preference and either
 * pushes a TestListFragment for level "2" or asks the user to buy it. The other three buttons
 * first call UrlController.checkLevel with a level code and, only when it returns true, push a
 * TestDetailFragment with a localized subtitle and a category code.
 */
package com.elvodor.tabs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.welrivo.UI.widget.dialog.OnOkDialogListener;
import com.welrivo.utils.config.ConfigurationUtils;
import com.welrivo.utils.convertors.Convertor;
import com.welrivo.utils.database.SettingsManager;
import com.welrivo.utils.string.StringUtils;
import com.elvodor.BaseActivity;
import com.elvodor.MainActivity;
import com.elvodor.R;
import com.elvodor.utils.NameStrings;
import com.elvodor.webRequest.UrlController;

@SuppressLint("ValidFragment")
public class ComplementaryFragment extends BaseFragment implements View.OnClickListener
{
	private Button	btn1, btn2, btn3, btn4;
	/**
	 * Computed once in loadViews and read by every initBtn call, so they must be set before the
	 * first initBtn.
	 */
	private int		btnW, btnH;

	// Constructor
	public ComplementaryFragment()
	{
		// Android recreates fragments through the public no-argument constructor, so this falls
		// back to the shared MainActivity._instance as the host.
		this(MainActivity._instance);
	}

	// Constructor
	public ComplementaryFragment(BaseActivity mainPage)
	{
		super(mainPage, R.layout.fragment_complementary);
	}

	@Override
	protected void loadViews(View rootView)
	{
		ImageView ivTop = (ImageView) rootView.findViewById(R.id.ivTopx);
		RelativeLayout.LayoutParams mnLayoutParam = (RelativeLayout.LayoutParams) ivTop.getLayoutParams();
		// Top margin is 1% of screen height; on a 1920-pixel-tall screen that is (int) 19.2 = 19.
		mnLayoutParam.topMargin = (int) (ConfigurationUtils.getScreenHeight(_MainPage) * 0.01f);
		ivTop.setLayoutParams(mnLayoutParam);
		// Set width & Height
		btnW = (int) (ConfigurationUtils.getScreenWidth(_MainPage) * 0.92f);
		// Keeps a 628:167 width-to-height ratio; on a 1080-wide screen btnW = (int) 993.6 = 993
		// and btnH = (int) (993 / 628 * 167) = 264.
		btnH = (int) (btnW / 628.0f * 167.0f);
		btn1 = (Button) rootView.findViewById(R.id.btn1);
		initBtn(btn1);
		btn2 = (Button) rootView.findViewById(R.id.btn2);
		initBtn(btn2);
		btn3 = (Button) rootView.findViewById(R.id.btn3);
		initBtn(btn3);
		// 2 Word
		btn4 = (Button) rootView.findViewById(R.id.btn4);
		initBtn(btn4);
	}

	// Sizes the button and registers the click listener
	private void initBtn(Button btnPram)
	{
		LinearLayout.LayoutParams mnLayoutParam = (LinearLayout.LayoutParams) btnPram.getLayoutParams();
		mnLayoutParam.width = btnW;
		mnLayoutParam.height = btnH;
		// Vertical margins are 6% of the height on each side: for 264 that is (int) 15.84 = 15, so
		// each button takes 294 pixels of the column.
		mnLayoutParam.topMargin = (int) (mnLayoutParam.height * 0.06f);
		mnLayoutParam.bottomMargin = mnLayoutParam.topMargin;
		btnPram.setLayoutParams(mnLayoutParam);
		// The fragment itself handles all four clicks, and onClick tells the buttons apart by view
		// id.
		btnPram.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		if (id == R.id.btn1)
		{
			byBigPath();
		}
		else if (id == R.id.btn2)
		{
			// checkLevel decides whether this category may open; when it returns false nothing is
			// pushed here.
			if (UrlController.checkLevel("4", _MainPage))
			{
				String sub_title = _MainPage.getString(R.string.msg_from_expressions);
				_MainPage.addFragment(new TestDetailFragment(_MainPage, -1, sub_title, "4"), "");
			}
		}
		else if (id == R.id.btn3)
		{
			if (UrlController.checkLevel("6", _MainPage))
			{
				String sub_title = _MainPage.getString(R.string.msg_from_advanced_grammar);
				_MainPage.addFragment(new TestDetailFragment(_MainPage, -1, sub_title, "8"), "");
			}
		}
		else if (id == R.id.btn4)
		{
			if (UrlController.checkLevel("3", _MainPage))
			{
				String sub_title = _MainPage.getString(R.string.msg_from_2_words);
				_MainPage.addFragment(new TestDetailFragment(_MainPage, -1, sub_title, "3"), "");
			}
		}
	}

	private void byBigPath()
	{
		String levels = ConfigurationUtils.getSharedPreferenceValue(_MainPage, "levels");
		String buyLevel = String.valueOf(2);
		// buyLevel is always "2", so this reduces to: no saved levels, or a levels string without
		// "2"; contains is a substring test, so a string like "12" counts as owning both "1" and
		// "2".
		if (buyLevel.compareTo("2") == 0 && (levels == null || levels.length() <= 0 || !levels.contains(buyLevel)))
		{
			// Level 2 is only offered once "1" is in the saved levels; otherwise the user is told
			// to buy level 1 first.
			if (levels != null && levels.length() > 0 && levels.contains("1"))
			{
				String price = StringUtils.getPersianNumber(Convertor.toCurrency(SettingsManager.newInstance(_MainPage).getStringValue(NameStrings.package_price_gold)));
				price = price + " " + _MainPage.getString(R.string.tomans);
				// Every "x" in the message template is replaced by the formatted gold price, and
				// buy runs only when OK is pressed.
				_MainPage.showMessageBox(_MainPage.getString(R.string.msg_buy_2).replace("x", price), "", new OnOkDialogListener()
				{
					@Override
					public void onOkClick(Dialog arg0)
					{
						UrlController.buy(_MainPage, String.valueOf(2));
					}
				});
			}
			else
			{
				_MainPage.showMessage(_MainPage.getString(R.string.msg_please_buy_level1));
			}

		}
		else
		{
			// Reached when "2" is already in the saved levels.
			_MainPage.addFragment(new TestListFragment(_MainPage, "2"), "");
		}
	}
}
