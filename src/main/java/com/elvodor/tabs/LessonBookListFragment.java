/*
 * Lists the stories for one level and lesson as titled rows and opens the chosen one in a
 * LessonBookFragment. Records are loaded once from QuestionsController when views load, filtered
 * by level, lesson and type 2, and the adapter reads that vector directly, so row positions match
 * record indexes.
 */
package com.elvodor.tabs;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welrivo.utils.config.ConfigurationUtils;
import com.welrivo.utils.database.StorableObject;
import com.elvodor.BaseActivity;
import com.elvodor.MainActivity;
import com.elvodor.R;
import com.elvodor.data.QuestionsController;
import com.elvodor.data.QuestionsInfo;

import java.util.Vector;

import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class LessonBookListFragment extends BaseFragment implements
		AdapterView.OnItemClickListener {

	private ListView gvList;
	private Vector<StorableObject> items;
	private MenuSelectAdapter _adapter;
	private float _titleW;
	private int _lastReadIndex = 0;
	private static JSONObject fileObj;
	public int _lesson;
	public int _level;

	public LessonBookListFragment(BaseActivity pMainPage, int pLesson, int pLevel) {
		super(pMainPage,
				com.elvodor.R.layout.fragment_story_list);
		_lesson = pLesson;
		_level =pLevel;
	}

	@Override
	protected void loadViews(final View view) {

		// Loaded before the adapter is attached, so the first draw already has rows.
		getData();

		// Titles take 74% of screen width; a 1080 px screen gives (int) 799.2 = 799 px.
		_titleW = ConfigurationUtils.getScreenWidth(_MainPage) * .74f;

		gvList = (ListView) view.findViewById(R.id.gvList);
		_adapter = new MenuSelectAdapter();
		gvList.setAdapter(_adapter);

		gvList.setOnItemClickListener(this);
	}

	/**
	 * The filter string is built from the two integer fields, so only whole numbers reach it.
	 */
	private void getData() {
		items = QuestionsController.getInstance(_MainPage).getItems("level="+
				_level+" AND lesson="+_lesson+" AND type=2");
	}

	private class MenuSelectAdapter extends ArrayAdapter {

		public MenuSelectAdapter() {
			super(_MainPage, R.layout.messages_item);
		}

		public int getCount() {

			if (items == null)
				return 0;
			return items.size();
		}

		/**
		 * Font, text size and title width are applied only when a row is inflated; background,
		 * colour, icon and title are set on every call so recycled rows show the new record.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {

			TextView tvTitle;
			ImageView imagethumb;
			if (convertView == null) {

				convertView = _MainPage.getLayoutInflater().inflate(
						R.layout.lay_story_item, null);

				ConfigurationUtils.initTypefacesAndSize((ViewGroup) convertView,
						ConfigurationUtils.getLabelFont(_MainPage),
						(_textSizeDif) * ConfigurationUtils.START_SIZE);

				tvTitle = (TextView) convertView.findViewById(R.id.lblTitle);
				imagethumb = (ImageView) convertView.findViewById(R.id.iv);

				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tvTitle
						.getLayoutParams();
				lp.width = (int) _titleW;
				tvTitle.setLayoutParams(lp);

			} else {
				tvTitle = (TextView) convertView.findViewById(R.id.lblTitle);
				imagethumb = (ImageView) convertView.findViewById(R.id.iv);
			}

			tvTitle.setBackgroundResource(com.elvodor.R.drawable.btn_bg);

			tvTitle.setTextColor(_MainPage
					.getResources().getColor(R.color.default_text_color));
			imagethumb.setBackgroundResource(R.drawable.book_on);

			tvTitle.setText(((QuestionsInfo) items.get(position))._title);

			return convertView;

		}
	}

	@Override
	public void onItemClick(AdapterView<?> pParent, View view, int pPosition,
			long pId) {
		// The clicked position indexes the same vector the adapter draws from, so it is the record
		// shown in that row.
		QuestionsInfo item = (QuestionsInfo) items.get(pPosition);

		// The activity is cast to MainActivity because LessonBookFragment's constructor requires
		// one.
		_MainPage.addFragment(new LessonBookFragment((MainActivity) _MainPage, item),
				"");
	}

}
