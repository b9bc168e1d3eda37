/*
 * Shows two plan tiles with their prices and turns a tap into either a purchase prompt or the test
 * list for that plan. Both prices are read from SettingsManager, formatted as currency, converted
 * to Persian digits and followed by the currency word. onClick takes the plan id from the tapped
 * view's tag and checks it against the "levels" shared preference. Plan "1" not owned asks to buy
 * it; plan "2" not owned is offered only when "1" is owned; an owned plan opens TestListFragment.
 */
package com.elvodor.tabs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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
public class CompletePackagesFragment extends BaseFragment implements View.OnClickListener
{
	// Constructor
	public CompletePackagesFragment()
	{
		// The framework's no-argument path uses MainActivity._instance as the host activity.
		this(MainActivity._instance);
	}

	// Constructor
	public CompletePackagesFragment(BaseActivity mainPage)
	{
		super(mainPage, R.layout.fragment_complete_packages);
	}

	@Override
	protected void loadViews(final View rootView)
	{
		// Silver Plan
		rootView.findViewById(R.id.rlFirstPlan).setOnClickListener(this);
		// Gold Plan
		rootView.findViewById(R.id.rlSecondPlan).setOnClickListener(this);
		// Price
		TextView lblLevel1 = (TextView) rootView.findViewById(R.id.lblLevel1);
		String price = StringUtils.getPersianNumber(Convertor.toCurrency(SettingsManager.newInstance(_MainPage).getStringValue(NameStrings.package_price_silver)));
		price = price + " " + _MainPage.getString(R.string.tomans);
		lblLevel1.setText(price);
		// Price 2
		String price2 = SettingsManager.newInstance(_MainPage).getStringValue(NameStrings.package_price_gold);
		TextView lblLevel2 = (TextView) rootView.findViewById(R.id.lblLevel2);
		lblLevel2.setText(StringUtils.getPersianNumber(Convertor.toCurrency(price2)) + " " + _MainPage.getString(R.string.tomans));
		// Top image margin
		ImageView tabTop = (ImageView) rootView.findViewById(R.id.ivTop);
		LinearLayout.LayoutParams mnLayoutParam = (LinearLayout.LayoutParams) tabTop.getLayoutParams();
		// 3% of screen height, so a 1920-pixel screen gives (int) 57.6 = 57.
		mnLayoutParam.topMargin = (int) (ConfigurationUtils.getScreenHeight(_MainPage) * 0.03f);
		tabTop.setLayoutParams(mnLayoutParam);
	}

	@Override
	public void onClick(View v)
	{
		// The tag string is also the plan id passed to buy and to TestListFragment.
		final String shouldBuy = v.getTag().toString();
		String levels = ConfigurationUtils.getSharedPreferenceValue(_MainPage, "levels");
		// Gold needs silver first: with no saved levels, or none containing "2", the user is
		// either offered gold (when "1" is present) or sent to buy level 1.
		if (shouldBuy.compareTo("2") == 0 && (levels == null || levels.length() <= 0 || !levels.contains(shouldBuy)))
		{
			if (levels != null && levels.length() > 0 && levels.contains("1"))
			{
				String price = StringUtils.getPersianNumber(Convertor.toCurrency(SettingsManager.newInstance(_MainPage).getStringValue(NameStrings.package_price_gold)));
				price = price + " " + _MainPage.getString(R.string.tomans);
				_MainPage.showMessageBox(_MainPage.getString(R.string.msg_buy_2).replace("x", price), "", new OnOkDialogListener()
				{
					@Override
					public void onOkClick(Dialog arg0)
					{
						UrlController.buy(_MainPage, shouldBuy);
					}
				});
			}
			else
			{
				_MainPage.showMessage(_MainPage.getString(R.string.msg_please_buy_level1));
			}

		}
		else if (shouldBuy.compareTo("1") == 0 && (levels == null || levels.length() <= 0 || !levels.contains(shouldBuy)))
		{
			String price = StringUtils.getPersianNumber(Convertor.toCurrency(SettingsManager.newInstance(_MainPage).getStringValue(NameStrings.package_price_silver)));
			price = price + " " + _MainPage.getString(R.string.tomans);
			_MainPage.showMessageBox(_MainPage.getString(R.string.msg_buy_1).replace("x", price), "", new OnOkDialogListener()
			{
				@Override
				public void onOkClick(Dialog arg0)
				{
					UrlController.buy(_MainPage, shouldBuy);
				}
			});
		}
		else
		{
			// Also reached for any tag other than "1" or "2", which opens without a purchase
			// check.
			_MainPage.addFragment(new TestListFragment(_MainPage, shouldBuy), "");
		}
	}
}
