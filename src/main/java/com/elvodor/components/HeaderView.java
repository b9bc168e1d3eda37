/*
 * Header bar that inflates header_view and wires two buttons. The back button forwards to the
 * hosting Activity's onBackPressed, and the slide button opens MainActivity's menu drawer. The
 * context is cast to Activity, and for the slide button to MainActivity, so the view must be
 * inflated in such a host. setTitle also sets the slide button's icon font and size, so it should
 * be called before the header is shown.
 */
package com.elvodor.components;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welrivo.utils.config.ConfigurationUtils;
import com.elvodor.MainActivity;
import com.elvodor.R;
import com.elvodor.utils.Utils;

public class HeaderView extends RelativeLayout {

	private final TextView btnSlide;
	private TextView tvHeader;
	private View _rootView;

	public HeaderView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public HeaderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The inflated layout is added as the single child, stretched to full width.
		_rootView = ((Activity)context).getLayoutInflater().inflate(R.layout.header_view, null);
		_rootView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		this.addView(_rootView);
		btnSlide = (TextView) _rootView.findViewById(R.id.btnSlide);
		btnSlide.setOnClickListener(btnSlide_click);
		tvHeader = (TextView) _rootView.findViewById(R.id.tvHeader);
		View btnBack = _rootView.findViewById(R.id.btnBack);
		btnBack.setOnClickListener(btnBack_click);
	}
	
	public void setTitle(int title) {
		setTitle(getContext().getString(title));
	}

	public void setTitle(String title) {
		tvHeader.setText(title);
		// The icon is 1.6 times the scaled base text size. For example, a base of 20px with ratio
		// 1.0 gives a 32px icon.
		float size = ConfigurationUtils.START_SIZE * ConfigurationUtils.getTextSizeDiferent((Activity) getContext());
		btnSlide.setTextSize(TypedValue.COMPLEX_UNIT_PX, size * 1.6f);
		btnSlide.setTypeface(Utils.getIconFont(getContext()));
	}

	private final OnClickListener btnBack_click = new OnClickListener() {

		@Override
		public void onClick(View v) {
			((Activity)getContext()).onBackPressed();
		}
	};
	
	@SuppressWarnings("deprecation")
	public void setRootBg(Drawable drawable) {
		_rootView.setBackgroundDrawable(drawable);
	}

	private OnClickListener btnSlide_click = new OnClickListener() {

		@Override
		public void onClick(View v) {
			((MainActivity)getContext()).openMenuDrawer();
		}
	};

	/**
	 * Shrinking the text to 1px and making it INVISIBLE hides the icon while the button still
	 * occupies layout space. A later setTitle restores the size but not the visibility.
	 */
	public void hideSlide() {
		this.btnSlide.setTextSize(TypedValue.COMPLEX_UNIT_PX, 1);
		btnSlide.setVisibility(View.INVISIBLE);
	}
}
