/*
 * Shows a plan screen with four progress tiles. The header image, the plan strip and the tiles are
 * sized from the screen dimensions. A JSON object stored in settings under "ACTIVITY_OBJECT"
 * supplies four activity percentages. Each tile's label shows one percentage, and its step image
 * turns blue once a threshold is reached: 30 for tests and short stories, 20 for the two enroll
 * counts. The plan label shows the sum of all four. loadViews must compute btnW and btnH before
 * initBtn uses them.
 */
package com.elvodor.tabs;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welrivo.utils.config.ConfigurationUtils;
import com.welrivo.utils.convertors.Convertor;
import com.welrivo.utils.database.SettingsManager;
import com.elvodor.BaseActivity;
import com.elvodor.MainActivity;
import com.elvodor.R;
import com.elvodor.utils.NameStrings;
import com.elvodor.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class PlansFragment extends BaseFragment implements View.OnClickListener {

	private LinearLayout llSpPlan;

	private RelativeLayout btn1;
	private RelativeLayout btn2;
	private RelativeLayout btn3;
	private RelativeLayout btn4;

	/**
	 * Tile size in pixels, set in loadViews and read by initBtn.
	 */
	private int btnW;
	private int btnH;

	private TextView lblPlan;

	private ImageView iv1;
	private ImageView iv2;
	private ImageView iv3;
	private ImageView iv4;

	private TextView lbl1;
	private TextView lbl2;
	private TextView lbl3;
	private TextView lbl4;

	public PlansFragment() {
		this(MainActivity._instance);
	}

	public PlansFragment(BaseActivity activity) {
		super(activity, R.layout.fragment_plan);
	}

	@Override
	protected void loadViews(View view) {

		ImageView ivTop = (ImageView) view.findViewById(R.id.ivTop);
		LinearLayout.LayoutParams topParams = (LinearLayout.LayoutParams) ivTop.getLayoutParams();
		// The top margin is 1% of the screen height, for example 19 px on a 1920 px screen.
		topParams.topMargin = (int) (0.01f * ConfigurationUtils.getScreenHeight(_MainPage));
		ivTop.setLayoutParams(topParams);

		int sw = ConfigurationUtils.getScreenWidth(_MainPage);

		llSpPlan = (LinearLayout) view.findViewById(R.id.llSpPlan);
		LinearLayout.LayoutParams llSpPlanParams = (LinearLayout.LayoutParams) llSpPlan.getLayoutParams();
		// The strip is 55% of the screen width, with height kept at 323:82. For sw = 1080, the
		// width is 594 and the height is (int)(594 / 323 * 82) = 150.
		llSpPlanParams.width = (int) (sw * 0.55f);
		llSpPlanParams.height = (int) (llSpPlanParams.width / 323f * 82f);
		llSpPlan.setLayoutParams(llSpPlanParams);

		// Tiles are 65% of the screen width, with height kept at 493:162. For sw = 1080, btnW =
		// 702 and btnH = (int)(702 / 493 * 162) = 230.
		btnW = (int) (sw * 0.65f);
		btnH = (int) (btnW / 493f * 162f);

		btn1 = (RelativeLayout) view.findViewById(R.id.btn1);
		initBtn(btn1);

		btn2 = (RelativeLayout) view.findViewById(R.id.btn2);
		initBtn(btn2);

		btn3 = (RelativeLayout) view.findViewById(R.id.btn3);
		initBtn(btn3);

		btn4 = (RelativeLayout) view.findViewById(R.id.btn4);
		initBtn(btn4);

		lblPlan = (TextView) view.findViewById(R.id.lblPlan);
		iv1 = (ImageView) view.findViewById(R.id.iv1);
		iv2 = (ImageView) view.findViewById(R.id.iv2);
		iv3 = (ImageView) view.findViewById(R.id.iv3);
		iv4 = (ImageView) view.findViewById(R.id.iv4);
		lbl1 = (TextView) view.findViewById(R.id.lbl1);
		lbl2 = (TextView) view.findViewById(R.id.lbl2);
		lbl3 = (TextView) view.findViewById(R.id.lbl3);
		lbl4 = (TextView) view.findViewById(R.id.lbl4);

		// The label and image views are looked up before this, so loadItems can write to them.
		_MainPage.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				loadItems();
			}
		});
	}

	@Override
	protected Typeface getFont() {
		return ConfigurationUtils.getLabelFont2(_MainPage);
	}

	private void loadItems() {
		JSONObject obj = null;
		try {
			// A stored string that is not valid JSON is ignored and obj stays null. Each read
			// below then passes a default of 0 to getAttributeInt.
			obj = new JSONObject(SettingsManager.getInstance(_MainPage).getStringValue(
					"ACTIVITY_OBJECT"));
		} catch (JSONException e) {

		}

		int activity_enroll_more_three = Utils.getAttributeInt(obj, NameStrings.activity_enroll_more_three, 0);
		int activity_enroll_once = Utils.getAttributeInt(obj, NameStrings.activity_enroll_once, 0);
		int activity_short_story = Utils.getAttributeInt(obj, NameStrings.activity_short_story, 0);
		int activity_solve_tests = Utils.getAttributeInt(obj, NameStrings.activity_solve_tests, 0);

		// The blue image is only ever set, never reset. Each image keeps its layout background
		// until its threshold is reached.
		if (activity_solve_tests >= 30) {
			iv1.setBackgroundResource(R.drawable.b_step_blue);
		}
		lbl1.setText(activity_solve_tests + "%");

		if (activity_enroll_more_three >= 20) {
			iv2.setBackgroundResource(R.drawable.b_step_blue);
		}
		lbl2.setText(activity_enroll_more_three + "%");

		if (activity_short_story >= 30) {
			iv3.setBackgroundResource(R.drawable.b_step_blue);
		}
		lbl3.setText(activity_short_story + "%");

		if (activity_enroll_once >= 20) {
			iv4.setBackgroundResource(R.drawable.b_step_blue);
		}
		lbl4.setText(activity_enroll_once + "%");

		// A plain sum with no percent sign. For example, 30, 20, 10 and 5 give "65".
		lblPlan.setText(String.valueOf(activity_enroll_more_three + activity_enroll_once + activity_short_story
				+ activity_solve_tests));
	}

	@Override
	protected float getFontSize() {
		return super.getFontSize();
	}

	/**
	 * Expects each tile's first three children to be image, image, text, in that order, because
	 * the casts depend on it. For btnW = 702 and btnH = 230, child 0 gets width 63 and left margin
	 * 98, child 1 gets 702 x 230 with a 3 dp margin, and the text sits at left 393 and top 128,
	 * starting as "0%".
	 */
	private void initBtn(RelativeLayout relative) {
		ImageView iv = (ImageView) relative.getChildAt(0);
		RelativeLayout.LayoutParams ivParams = (RelativeLayout.LayoutParams) iv.getLayoutParams();
		ivParams.height = btnH;
		ivParams.width = (int) (btnW * 0.09f);
		ivParams.leftMargin = (int) (btnW * 0.14f);
		iv.setLayoutParams(ivParams);

		iv = (ImageView) relative.getChildAt(1);
		ivParams = (RelativeLayout.LayoutParams) iv.getLayoutParams();
		ivParams.height = btnH;
		ivParams.width = btnW;
		ivParams.leftMargin = Convertor.dp2px(3, _MainPage);
		iv.setLayoutParams(ivParams);

		TextView txt = (TextView) relative.getChildAt(2);
		RelativeLayout.LayoutParams txtParams = (RelativeLayout.LayoutParams) txt.getLayoutParams();
		txtParams.leftMargin = (int) (btnW * 0.56f);
		txtParams.topMargin = (int) (btnH * 0.56f);
		txt.setLayoutParams(txtParams);
		txt.setText("0%");

		relative.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn1 || id == R.id.btn2)
			;
		else if (id == R.id.btn3)
			;
		else
			;
	}
}
