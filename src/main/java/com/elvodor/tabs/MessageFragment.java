/*
 * Hosts the question screen, whose content is built by MessageFragmentHelper in loadViews. The
 * fragment itself only sizes the main panel and caps the title scroll height. On back press it
 * stops and releases the helper's two players.
 */
package com.elvodor.tabs;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.RelativeLayout;

import com.welrivo.utils.config.ConfigurationUtils;
import com.elvodor.BaseActivity;
import com.elvodor.MainActivity;
import com.elvodor.R;
import com.elvodor.components.MaxHeightScrollView;
import com.elvodor.components.MessageFragmentHelper;

@SuppressLint("ValidFragment")
public class MessageFragment extends BaseFragment {
	private MessageFragmentHelper msh;
	private boolean fromFavorite;

	/**
	 * Falls back to the static MainActivity._instance, with fromFavorite left false.
	 */
	public MessageFragment() {
		this(MainActivity._instance);
	}

	public MessageFragment(BaseActivity _MainPage) {
		super(_MainPage, R.layout.fragment_message);
	}
	
	public MessageFragment(BaseActivity _MainPage, boolean fromFavorite) {
		super(_MainPage, R.layout.fragment_message);
		this.fromFavorite = fromFavorite;
	}

	@Override
	protected void loadViews(View view) {
		msh = new MessageFragmentHelper();
		msh.onCreate(_MainPage, view, 1.0f, fromFavorite);
		RelativeLayout rlMain0 = (RelativeLayout) view.findViewById(R.id.rlMain0);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rlMain0.getLayoutParams();
		lp.width = ConfigurationUtils.getScreenWidth(_MainPage);
		// The top margin is 65% of MainActivity's slide-button height. The cast requires the host
		// to be a MainActivity.
		lp.topMargin = (int) (0.65f * ((MainActivity) _MainPage).getbtnSlideH());
		lp.height = RelativeLayout.LayoutParams.WRAP_CONTENT; 
		rlMain0.setLayoutParams(lp);

		MaxHeightScrollView sv = (MaxHeightScrollView) view.findViewById(R.id.svTitles);
		// The maximum height is 37% of the screen height minus the sound_width dimension; on a
		// 2000 px screen that is 740 px minus that dimension.
		int maxHeight = (int) (0.37f * ConfigurationUtils.getScreenHeight(_MainPage));
		maxHeight -= _MainPage.getResources().getDimensionPixelSize(R.dimen.sound_width);
		sv.setMaxHeight(maxHeight);
	}

	@Override
	public void onBackPress() {
		super.onBackPress();
		// msh is created in loadViews, so this relies on the views having been loaded. Each player
		// is null-checked because either may not exist.
		if (msh.getMyPlayer() != null) {
			msh.getMyPlayer().stop();
			msh.getMyPlayer().release();
		}
		if (msh.getMyPlayer2() != null) {
			msh.getMyPlayer2().stop();
			msh.getMyPlayer2().release();
		}
	}
}
