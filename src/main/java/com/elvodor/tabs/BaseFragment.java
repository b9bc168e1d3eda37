/*
 * Abstract base for fragments that hold their host activity and a layout id. onCreateView inflates
 * that layout, sizes it to the screen width, computes the font size, applies the label font and
 * then calls the subclass's loadViews with the root view. By the time loadViews runs, _rootview,
 * _textSizeDif and fontSize are set.
 */
package com.elvodor.tabs;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.welrivo.utils.config.ConfigurationUtils;
import com.elvodor.BaseActivity;

public abstract class BaseFragment extends Fragment {
	protected BaseActivity _MainPage;
	protected View _rootview;
	protected int layout_id;

	protected float fontSize;
	protected float _textSizeDif;

	/**
	 * This constructor leaves _MainPage null and layout_id zero, and onCreateView relies on both.
	 */
	public BaseFragment() {

	}

	public BaseFragment(BaseActivity _appPage, int id) {
		super();
		this._MainPage = _appPage;
		this.layout_id = id;

	}

	public void onBackPress() {

	}

	/**
	 * get Font size for this screen
	 */
	protected float getFontSize() {
		// For example, START_SIZE 20 and a factor of 1.2 give 24.
		float s = ConfigurationUtils.START_SIZE * _textSizeDif;
		return s;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so the container is ignored and the layout params are set
		// explicitly below.
		_rootview = _MainPage.getLayoutInflater().inflate(layout_id, null);

		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				ConfigurationUtils.getScreenWidth(_MainPage),
				FrameLayout.LayoutParams.MATCH_PARENT);
		_rootview.setLayoutParams(lp);

		_textSizeDif = ConfigurationUtils.getTextSizeDiferent(_MainPage);

		// The empty listener makes the root clickable, so taps on its empty areas are consumed
		// instead of reaching views underneath.
		_rootview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});

		// Must come after _textSizeDif is set, because getFontSize reads it, and before loadViews,
		// so subclasses see the final value.
		fontSize = getFontSize();
		initFonts();
		loadViews(_rootview);
		return _rootview;
	}

	/**
	 * set Fonts for all views
	 */
	protected void initFonts() {
		ConfigurationUtils.initTypefacesAndSize((ViewGroup) _rootview, getFont(), fontSize);
	}

	/**
	 * get Font for this screen
	 * 
	 * @return Typeface
	 */
	protected Typeface getFont() {
		return ConfigurationUtils.getLabelFont(_MainPage);
	}

	/**
	 * set all controls
	 * 
	 * @param rootView
	 */
	protected abstract void loadViews(View rootView);
}
