/*
 * Lists the sections of one level and routes a tap to the next screen. The level code (101 to 105)
 * picks a fixed title array. Each title becomes an inflated row whose tag is its index, and a
 * final start row opens MessageSettingFragment. Tapping a row sends index 0 or 1 to
 * LessonDetailFragment with the row's title, and higher indexes to LessonBookListFragment with
 * index + 1. The level is saved to settings by the two-argument constructor and read back by the
 * no-argument one, so a fragment rebuilt without arguments shows the same level.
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
import com.elvodor.utils.NameStrings;

@SuppressLint("ValidFragment")
public class LessonListFragment extends BaseFragment implements View.OnClickListener {
	private LinearLayout llItems;
	private int _level;
	private final String LessonListFragmentLevel = "TestListFragmentLevel";
	private View btnStart;

	/**
	 * Uses the static MainActivity._instance as host and restores the level saved under
	 * LessonListFragmentLevel.
	 */
	public LessonListFragment() {
		super(MainActivity._instance, R.layout.fragment_test_list);
		_level = SettingsManager.newInstance(MainActivity._instance).getIntegerValue(LessonListFragmentLevel);
	}

	/**
	 * Saves the level under the same key that the no-argument constructor reads.
	 */
	public LessonListFragment(BaseActivity main, int level) {
		super(main, R.layout.fragment_test_list);
		_level = level;
		SettingsManager sm = SettingsManager.newInstance(main);
		sm.saveInteger(LessonListFragmentLevel, level);
	}

	@Override
	protected void loadViews(View view) {
		// Text is drawn at 90% of the inherited fontSize, and the start row shares this size with
		// the section rows.
		fontSize *= 0.9f;
		// Section rows are 57% of the screen width; on a 1080 px screen that is (int) 615.6 = 615
		// px.
		int selectedViewWidth = (int) (0.57f * ConfigurationUtils.getScreenWidth(_MainPage));
		llItems = (LinearLayout) view.findViewById(R.id.llItems);
		ScrollView sv = (ScrollView) view.findViewById(R.id.svItems);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) sv.getLayoutParams();
		// Pushes the scroll view down by 10% of the screen height.
		layoutParams.topMargin = (int) (0.10f * ConfigurationUtils.getScreenHeight(_MainPage));
		sv.setLayoutParams(layoutParams);
		String[] items101 = { "تست‌های گرامر", "تست‌های لغات", "Reading" };
		String[] items102 = { "تست‌های گرامر", "Reading", "Listening" };
		String[] items103 = { "تست‌های گرامر", "تست‌های لغات", "Reading" };
		String[] items104 = {"تست‌های گرامر", "تست‌های لغات", "Reading", "Listening" };
		String[] items105 = {"۵۰۴ لغات ضروری", "کدینگ لغات"};
		// size matches the array for the level: 4 for 104, 2 for 105, 3 otherwise. A level outside
		// 101 to 105 still runs three times, with empty titles.
		int size = 3;
		if (_level == 104)
			size = 4;
		if (_level == 105)
			size = 2;
		for (int i = 0; i < size; i++) {
			String title = "";
			if (_level == 101)
				title = items101[i];
			if (_level == 102)
				title = items102[i];
			if (_level == 103)
				title = items103[i];
			if (_level == 104)
				title = items104[i];
			if (_level == 105)
				title = items105[i];
			addItem(selectedViewWidth, 0, i, title);
		}

		// The start row reuses the list-item layout but hides its icon. It is 30 dp wider than a
		// section row, centred, has a dark background and uses its own listener rather than
		// onClick.
		btnStart = _MainPage.getLayoutInflater().inflate(R.layout.lay_list_item, null);
		TextView lblTitle = (TextView) btnStart.findViewById(R.id.lblTitle);
		lblTitle.setText(R.string.start_ask);
		lblTitle.setTypeface(ConfigurationUtils.getLabelFont(_MainPage));
		lblTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
		LinearLayout.LayoutParams lp3 = (LinearLayout.LayoutParams) lblTitle.getLayoutParams();
		lp3.width = selectedViewWidth + Convertor.dp2px(30, _MainPage);
		lblTitle.setLayoutParams(lp3);
		lblTitle.setTextColor(_MainPage.getResources().getColor(R.color.default_text_color));
		lblTitle.setGravity(Gravity.CENTER);
		lblTitle.setBackgroundResource(R.drawable.btn_bg_black);
		btnStart.setOnClickListener(btnStart_click);
		View iv = btnStart.findViewById(R.id.iv);
		iv.setVisibility(View.GONE);
		llItems.addView(btnStart);
	}

	private View.OnClickListener btnStart_click = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			_MainPage.addFragment(new MessageSettingFragment(_MainPage), "");
		}
	};
	private View.OnClickListener btnBuy_click = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			String price = StringUtils.getPersianNumber(Convertor.toCurrency(SettingsManager.newInstance(_MainPage).getStringValue(NameStrings.package_price_silver)));
			price += (" " + _MainPage.getString(R.string.tomans));
			price = _MainPage.getString(R.string.msg_buy_1).replace("x", price);
			_MainPage.showMessageBox(price, "", new OnOkDialogListener() {
				@Override
				public void onOkClick(Dialog dialog) {
				}
			});
		}
	};

	/**
	 * Inflates one section row with a tick icon and the given label width, tags it with index and
	 * appends it to llItems. It also returns the row.
	 */
	private View addItem(int width, int position, int index, String text) {
		View layout = _MainPage.getLayoutInflater().inflate(R.layout.lay_list_item, null);
		TextView lblTitle = (TextView) layout.findViewById(R.id.lblTitle);
		lblTitle.setText(text);
		lblTitle.setTypeface(ConfigurationUtils.getLabelFont(_MainPage));
		lblTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
		View iv = layout.findViewById(R.id.iv);
		iv.setBackgroundResource(R.drawable.tick);
		LinearLayout.LayoutParams cb_lparams = (LinearLayout.LayoutParams) lblTitle.getLayoutParams();
		cb_lparams.width = width;
		lblTitle.setBackgroundResource(R.drawable.btn_bg);
		lblTitle.setTextColor(_MainPage.getResources().getColor(R.color.default_text_color));
		layout.setOnClickListener(LessonListFragment.this);
		lblTitle.setLayoutParams(cb_lparams);
		// onClick reads this tag back as an Integer, so it must stay an Integer index.
		layout.setTag(index);
		llItems.addView(layout);
		return layout;
	}

	@Override
	public void onClick(View v) {
		// Only section rows reach this method; the start row has its own listener and no tag.
		int position = (Integer) v.getTag();
		TextView lblTitle = (TextView) v.findViewById(R.id.lblTitle);
		// Index 2 and above go to the book list with index + 1. For level 104, "Reading" at index
		// 2 passes 3 and "Listening" passes 4. Index 0 or 1 opens the detail screen with the row's
		// visible title as its heading.
		if (position > 1)
			_MainPage.addFragment(new LessonBookListFragment(_MainPage, position + 1, _level), "");
		else
			_MainPage.addFragment(new LessonDetailFragment(_MainPage, position, lblTitle.getText().toString(), _level), "");
	}
}
