/*
 * Shows one lesson of a level, with a title, a start button and three extra step buttons that are
 * made visible only for level "1". The constructor saves the lesson index, title and level to
 * settings as soon as the fragment is built. Each step button looks up complementary items of type
 * 1, 2 or 3 for that lesson and opens them in a ComplementaryBookFragment. Steps 2 and 3 first
 * need code "106" or "107" in the comma-separated "levels" preference. The start button checks the
 * lesson has questions, stores the random option, level and lesson in settings, then opens
 * MessageFragment.
 */
package com.elvodor.tabs;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrivo.utils.config.ConfigurationUtils;
import com.welrivo.utils.database.SettingsManager;
import com.welrivo.utils.database.StorableObject;
import com.welrivo.utils.string.StringUtils;
import com.elvodor.BaseActivity;
import com.elvodor.R;
import com.elvodor.components.ToggleButton;
import com.elvodor.data.QuestionComplementaryController;
import com.elvodor.data.QuestionsController;
import com.elvodor.utils.NameStrings;

import java.util.Vector;

@SuppressLint("ValidFragment")
public class TestDetailFragment extends BaseFragment implements AdapterView.OnItemSelectedListener {

	/**
	 * Settings keys written by the constructor.
	 */
	private final String TestDetailFragmentidx = "TestDetailFragmentidx";
	private final String TestDetailFragmenthead = "TestDetailFragmenthead";
	private final String TestDetailFragmentlevel = "TestDetailFragmentlevel";

	/**
	 * Zero-based index: every query uses it plus one, so index 0 asks for lesson = 1.
	 */
	private final int _lessonIndex;
	private final String _head;
	private final String _level;
	/**
	 * Only forwarded to the MessageFragment opened by the start button.
	 */
	private final boolean favorite;

	private View btnInApp;
	private View rlRandom1;
	private ToggleButton rbRandom1;
	private LinearLayout llItems;
	private View btnStart;

	public TestDetailFragment(BaseActivity mainPage, int lessonIndex, String head, String level, boolean favorite) {
		super(mainPage, R.layout.fragment_starttest_list);

		_lessonIndex = lessonIndex;
		_head = head;
		_level = level;
		this.favorite = favorite;

		// Written in the constructor, so they are stored even before the view is created.
		SettingsManager settingsMgr = SettingsManager.newInstance(mainPage);
		settingsMgr.saveInteger(TestDetailFragmentidx, lessonIndex);
		settingsMgr.saveString(TestDetailFragmenthead, head);
		settingsMgr.saveString(TestDetailFragmentlevel, level);
	}

	public TestDetailFragment(BaseActivity mainPage, int lessonIndex, String head, String level) {
		this(mainPage, lessonIndex, head, level, false);
	}

	private View.OnClickListener btnInApp_click = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// Showing this panel also decides whether the start button writes the random flag.
			rlRandom1.setVisibility(View.VISIBLE);
		}
	};

	@Override
	protected void loadViews(View view) {
		TextView lblTitle = (TextView) view.findViewById(R.id.lblTitle);
		lblTitle.setText(_head);
		btnInApp = view.findViewById(R.id.btnInApp);
		btnInApp.setOnClickListener(btnInApp_click);
		rlRandom1 = view.findViewById(R.id.rlRandom1);
		rbRandom1 = (ToggleButton) view.findViewById(R.id.rbRandom1);

		btnStart = view.findViewById(R.id.btnStart);
		btnStart.setOnClickListener(btnStart_click);

		view.findViewById(R.id.btnStep1).setOnClickListener(btnStep1Click);
		view.findViewById(R.id.btnStep2).setOnClickListener(btnStep2Click);
		view.findViewById(R.id.btnStep3).setOnClickListener(btnStep3Click);

		// Level is compared as text; any level other than "1" leaves the step buttons at their
		// layout visibility.
		if (_level.equals("" + 1)) {
			view.findViewById(R.id.btnStep1).setVisibility(View.VISIBLE);
			view.findViewById(R.id.btnStep2).setVisibility(View.VISIBLE);
			view.findViewById(R.id.btnStep3).setVisibility(View.VISIBLE);
		}
	}

	private View.OnClickListener btnOutApp_click = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			rlRandom1.setVisibility(View.GONE);
		}
	};

	private View.OnClickListener btnStep1Click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int lessonNumber = _lessonIndex + 1;
			// Step 1 needs no purchase check; only missing content stops it.
			Vector<StorableObject> complementaries = QuestionComplementaryController.getInstance(_MainPage).getItems("level = 0 AND lesson = " + lessonNumber + " AND type = 1");
			if (complementaries.size() > 0) {
				_MainPage.addFragment(new ComplementaryBookFragment(_MainPage, complementaries, 0), "");
			} else {
				_MainPage.showMessage("محتوای این بخش در حال تکمیل شدن می\u200cباشد");
			}
		}
	};

	private View.OnClickListener btnStep2Click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int lessonNumber = _lessonIndex + 1;

			Vector<StorableObject> complementaries = QuestionComplementaryController.getInstance(_MainPage).getItems("level = 0 AND lesson = " + lessonNumber + " AND type = 2");
			String sharedPreferenceValue = ConfigurationUtils.getSharedPreferenceValue(_MainPage, "levels");
			// The purchase check runs after the query, so a locked step still runs the lookup
			// before refusing.
			if (!hasBoughtAndSelect(sharedPreferenceValue, "106")) {
				_MainPage.showMessage("لطفا جهت فعال\u200cسازی این بخش با مدیریت تماس بگیرید");
				return;
			}
			if (complementaries.size() > 0) {
				_MainPage.addFragment(new ComplementaryBookFragment(_MainPage, complementaries, 0), "");
			} else {
				_MainPage.showMessage("محتوای این بخش در حال تکمیل شدن می\u200cباشد");
			}
		}
	};
	private View.OnClickListener btnStep3Click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int lessonNumber = _lessonIndex + 1;
			Vector<StorableObject> complementaries = QuestionComplementaryController.getInstance(_MainPage).getItems("level = 0 AND lesson = " + lessonNumber + " AND type = 3");
			String sharedPreferenceValue = ConfigurationUtils.getSharedPreferenceValue(_MainPage, "levels");
			if (!hasBoughtAndSelect(sharedPreferenceValue, "107")) {
				_MainPage.showMessage("لطفا جهت فعال\u200cسازی این بخش با مدیریت تماس بگیرید");
				return;
			}
			if (complementaries.size() > 0) {
				_MainPage.addFragment(new ComplementaryBookFragment(_MainPage, complementaries, 0), "");
			} else {
				_MainPage.showMessage("محتوای این بخش در حال تکمیل شدن می\u200cباشد");
			}
		}
	};

	// true if selectCode is one of the comma-separated purchased codes
	private boolean hasBoughtAndSelect(String sharedPreferenceValue, String selectCode) {
		boolean res = false;
		// A null or empty preference means nothing is bought, so the result is false.
		if (sharedPreferenceValue != null && sharedPreferenceValue.length() > 0) {
			String[] levels = StringUtils.Split(sharedPreferenceValue, ",");
			for (String strID : levels) {
				// Each piece must equal the code exactly: "101,106" matches "106", while a piece
				// "1060" does not.
				if (strID.compareTo(selectCode) == 0) {
					return true;
				}
			}
		}
		return res;
	}

	private View.OnClickListener btnStart_click = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			int lessonNumber = _lessonIndex + 1;
			// Only the count is used, to detect a lesson with no questions.
			int count = QuestionsController.getInstance(_MainPage).getItems("level = " + _level + " AND lesson = " + lessonNumber).size();
			if (count == 0) {
				// Level "12" gets its own empty-state message; every other level gets a shared
				// one.
				if (_level.equals(String.valueOf(12))) {
					_MainPage.showMessage("شما هیچ سوالی را به این بخش اضافه نکرده\u200cاید");
				} else {
					_MainPage.showMessage("محتوای این درس در حال تکمیل شدن می\u200cباشد");
				}
				return;
			}
			SettingsManager settingsMgr = SettingsManager.newInstance(_MainPage);
			// The flag is saved only while the random panel is visible: "x" for on, "" for off.
			// Otherwise the previously stored value is kept.
			if (rlRandom1.getVisibility() == View.VISIBLE) {
				if (rbRandom1.isToggleOn()) {
					settingsMgr.saveString(NameStrings.settings_show_random_internal, "x");
				} else {
					settingsMgr.saveString(NameStrings.settings_show_random_internal, "");
				}
			}
			// Level and range are saved before MessageFragment is added; the range holds the
			// single lesson number, e.g. "3" for index 2.
			settingsMgr.saveString(NameStrings.settings_level_select_internal, _level);
			settingsMgr.saveString(NameStrings.settings_question_range_internal, String.valueOf(lessonNumber));

			_MainPage.addFragment(new MessageFragment(_MainPage, favorite), "");
		}
	};

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}
}
