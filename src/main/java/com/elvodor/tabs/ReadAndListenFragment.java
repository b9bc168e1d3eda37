/*
 * Sizes the header image and four buttons from the screen dimensions. Each button opens a
 * StoryListFragment for the story level held in that button's tag.
 */
package com.elvodor.tabs;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.welrivo.utils.config.ConfigurationUtils;
import com.elvodor.BaseActivity;
import com.elvodor.MainActivity;
import com.elvodor.R;

@SuppressLint("ValidFragment")
public class ReadAndListenFragment extends BaseFragment implements View.OnClickListener {

	private Button btn1;
	private Button btn2;
	private Button btn3;
	private Button btn4;

	private int btnW;
	private int btnH;

	public ReadAndListenFragment() {
		this(MainActivity._instance);
	}

	public ReadAndListenFragment(BaseActivity activity) {
		super(activity, R.layout.fragment_read_listen);
	}

	@Override
	protected void loadViews(View view) {

		ImageView ivTop = (ImageView) view.findViewById(R.id.ivTop);
		RelativeLayout.LayoutParams topParams = (RelativeLayout.LayoutParams) ivTop.getLayoutParams();
		topParams.topMargin = (int) (0.01f * ConfigurationUtils.getScreenHeight(_MainPage));
		ivTop.setLayoutParams(topParams);

		int sw = ConfigurationUtils.getScreenWidth(_MainPage);

		// Buttons are 73% of the screen width, with height kept at 547:213. For sw = 1080, btnW =
		// 788 and btnH = (int)(788 / 547 * 213) = 306.
		btnW = (int) (sw * 0.73f);
		btnH = (int) (btnW / 547f * 213f);

		btn1 = (Button) view.findViewById(R.id.btn1);
		initBtn(btn1);

		btn2 = (Button) view.findViewById(R.id.btn2);
		initBtn(btn2);

		btn3 = (Button) view.findViewById(R.id.btn3);
		initBtn(btn3);

		btn4 = (Button) view.findViewById(R.id.btn4);
		initBtn(btn4);
	}

	private void initBtn(Button btn) {
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) btn.getLayoutParams();
		params.width = btnW;
		params.height = btnH;
		// The top and bottom margins are each 3% of the height, for example 9 px for a height of
		// 306.
		params.topMargin = (int) (params.height * 0.03f);
		params.bottomMargin = params.topMargin;

		btn.setLayoutParams(params);

		btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// the button's tag holds the story level
		String level = v.getTag().toString();
		// Every button needs a tag in the layout, because a null tag makes toString throw a
		// NullPointerException.
		_MainPage.addFragment(new StoryListFragment(_MainPage, level), "");
	}
}
