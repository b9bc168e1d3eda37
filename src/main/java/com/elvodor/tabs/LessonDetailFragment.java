/*
 * Shows the detail screen for one lesson and starts its questions. The constructor stores the
 * lesson index, title and level in fields and also saves them to settings. loadViews shows the
 * title and wires two buttons: one reveals the random-order panel, the other starts the lesson.
 * The start handler first asks QuestionsController whether this level and lesson have any
 * questions. If they do, it writes the level, the lesson number and possibly the random flag into
 * settings, then opens MessageFragment.
 */
package com.elvodor.tabs;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrivo.utils.database.SettingsManager;
import com.elvodor.BaseActivity;
import com.elvodor.R;
import com.elvodor.components.ToggleButton;
import com.elvodor.data.QuestionsController;
import com.elvodor.utils.NameStrings;

@SuppressLint("ValidFragment")
public class LessonDetailFragment extends BaseFragment implements AdapterView.OnItemSelectedListener {
	private LinearLayout llItems;
	private final int _lessonIndex;
	private final String _head;
	private final int _level;
	private View btnInApp, btnStart;
	private ToggleButton rbRandom1;
	private View rlRandom1;
	private final String TestDetailFragmentidx = "TestDetailFragmentidx";
	private final String TestDetailFragmenthead = "TestDetailFragmenthead";
	private final String TestDetailFragmentlevel = "TestDetailFragmentlevel";

	/**
	 * The values go both into the fields and into settings under fixed keys. The fields are what
	 * loadViews and the start handler read later.
	 */
	public LessonDetailFragment(BaseActivity main, int lessonIndex, String head, int level) {
		super(main, R.layout.fragment_starttest_list);
		_lessonIndex = lessonIndex;
		_head = head;
		_level = level;
		SettingsManager sm = SettingsManager.newInstance(main);
		sm.saveInteger(TestDetailFragmentidx, lessonIndex);
		sm.saveString(TestDetailFragmenthead, head);
		sm.saveInteger(TestDetailFragmentlevel, level);
	}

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
	}

	private View.OnClickListener btnInApp_click = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			rlRandom1.setVisibility(View.VISIBLE);
		}
	};
	private View.OnClickListener btnOutApp_click = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			rlRandom1.setVisibility(View.GONE);
		}
	};
	private View.OnClickListener btnStart_click = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// Lesson numbers in the question store are one-based, so index 0 becomes lesson 1. For
			// example, level 101 with index 0 gives the criteria "level = 101 AND lesson = 1".
			int pos = _lessonIndex + 1;
			String criteria = "level = " + _level + " AND lesson = " + pos;
			// An empty result means the lesson has no questions yet, so the handler shows a notice
			// and opens nothing.
			if (QuestionsController.getInstance(_MainPage).getItems(criteria).size() == 0) {
				_MainPage.showMessage("محتوای این درس در حال تکمیل شدن می‌باشد");
				return;
			}
			SettingsManager sm = SettingsManager.newInstance(_MainPage);
			// The random flag is written only if btnInApp has revealed the panel: "x" when the
			// toggle is on, an empty string when off. Otherwise the previously saved value is left
			// as it was.
			if (rlRandom1.getVisibility() == View.VISIBLE) {
				if (rbRandom1.isToggleOn())
					sm.saveString(NameStrings.settings_show_random_internal, "x");
				else
					sm.saveString(NameStrings.settings_show_random_internal, "");
			}
			// Level and lesson number are stored as strings, so level 102 with index 1 saves "102"
			// and "2".
			sm.saveString(NameStrings.settings_level_select_internal, _level + "");
			sm.saveString(NameStrings.settings_question_range_internal, pos + "");
			_MainPage.addFragment(new MessageFragment(_MainPage), "");
		}
	};

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
