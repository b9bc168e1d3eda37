/*
 * A Button that opens a dialog of three cyclic wheels: day 1–31, month 1–12, and a year range
 * covering the 70 years up to the current Persian year. An optional message is shown as the dialog
 * heading and hidden when null or empty. When the button text passes ArmanDateUtils.isValidDate,
 * the wheels are positioned from it. OK converts the wheel indexes back to values, caps the day at
 * the month length from PersianCalendar, writes "year/MM/dd" to the button and closes the dialog.
 */
package com.welrivo.UI.widget.calendar;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.welrivo.R;
import com.welrivo.UI.widget.calendar.widget.WheelView;
import com.welrivo.UI.widget.calendar.widget.adapters.NumericWheelAdapter;
import com.welrivo.utils.calendar.ArmanDateUtils;
import com.welrivo.utils.calendar.PersianCalendar;
import com.welrivo.utils.calendar.PersianDate;
import com.welrivo.utils.config.ConfigurationUtils;
import com.welrivo.utils.convertors.Convertor;

public class WheelPersianDatePicker extends Button implements View.OnClickListener {
	private class DateDialog extends Dialog {
		private WheelView etDay;
		private WheelView etMonth;
		private WheelView etYear;
		/**
		 * This is the lowest year on the year wheel, so a wheel index equals the year minus this
		 * value.
		 */
		private int _minYearValue;

		public DateDialog(Context context) {
			super(context);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.dialog_date_layout);
			TextView txt = ((TextView) findViewById(R.id.lblHead));

			// The heading is hidden for a null or empty message. setText still runs afterwards in
			// both cases.
			if (messageString == null || messageString.length() <= 0) {
				txt.setVisibility(View.GONE);
			}
			txt.setText(messageString);
			getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			// The outer context field is assigned only by the (Activity, String) constructor.
			float diferent = ConfigurationUtils
					.getTextSizeDiferent(WheelPersianDatePicker.this.context);

			float fontSize = ConfigurationUtils.START_SIZE * diferent;

			// find day
			this.etDay = (WheelView) findViewById(R.id.wvDay);
			NumericWheelAdapter dayAdapter = new NumericWheelAdapter(
					getContext(), 1, 31, "%2d");
			dayAdapter.setItemResource(R.layout.wheel_text_item);
			dayAdapter.setItemTextResource(R.id.text);
			dayAdapter.setTextSize((int) fontSize);
			this.etDay.setViewAdapter(dayAdapter);
			this.etDay.setCyclic(true);

			// find month
			this.etMonth = (WheelView) findViewById(R.id.wvMonth);
			NumericWheelAdapter monthAdapter = new NumericWheelAdapter(
					getContext(), 1, 12, "%02d");
			monthAdapter.setTextSize((int) fontSize);
			monthAdapter.setItemResource(R.layout.wheel_text_item);
			monthAdapter.setItemTextResource(R.id.text);
			this.etMonth.setViewAdapter(monthAdapter);
			this.etMonth.setCyclic(true);

			// find year
			this.etYear = (WheelView) findViewById(R.id.wvYear);
			PersianDate pd = new PersianDate();
			// The wheel spans pd.year - 70 through pd.year, which is 71 entries. For example, a
			// current year of 1403 gives 1333..1403.
			_minYearValue = pd.year - 70;
			NumericWheelAdapter yearAdapter = new NumericWheelAdapter(
					getContext(), _minYearValue, pd.year, "%02d");
			yearAdapter.setItemResource(R.layout.wheel_text_item);
			yearAdapter.setItemTextResource(R.id.text);
			yearAdapter.setTextSize((int) fontSize);
			this.etYear.setViewAdapter(yearAdapter);
			this.etYear.setCyclic(true);
			// Index 35 selects the year 35 before the current one, for example 1368 when the
			// current year is 1403. initText may override this right after.
			this.etYear.setCurrentItem(35);

			// btn events
			findViewById(R.id.btnOk).setOnClickListener(btnOkClick);
			findViewById(R.id.btnCancel).setOnClickListener(btnCancelClick);
			// initText must run after all adapters are attached, so that setCurrentItem has items
			// to select.
			initText();

			ConfigurationUtils.initTypefacesAndSize(
					(ViewGroup) findViewById(R.id.ll),
					ConfigurationUtils.getLabelFont(getContext()), fontSize);
		}

		private void initText() {
			String date = WheelPersianDatePicker.this.getText().toString();
			if (ArmanDateUtils.isValidDate(date)) {
				String[] parts = date.split("/");
				// Text values are mapped to wheel indexes. With a minimum of 1333, "1380/05/09"
				// selects year index 47, month index 4 and day index 8. An unparsable year
				// defaults to 1.
				etYear.setCurrentItem(Convertor.toInt32(parts[0], 1)
						- _minYearValue);
				etMonth.setCurrentItem(Convertor.toInt32(parts[1]) - 1);
				etDay.setCurrentItem(Convertor.toInt32(parts[2]) - 1);
			}

		}

		private View.OnClickListener btnOkClick = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int year = etYear.getCurrentItem() + _minYearValue;
				// Month and day wheel indexes start at 0, so 1 is added to each to get the real
				// value.
				int month = etMonth.getCurrentItem() + 1;

				if (month > 12 || month < 1)
					month = 1;

				int day = etDay.getCurrentItem() + 1;

				if (day > 31 || day < 1)
					day = 1;
				// The day is capped at the month's length. For example, picking 31 in a month for
				// which getMonthDaysNum returns 30 yields 30.
				day = Math.min(day, PersianCalendar.getMonthDaysNum(year, month));

				// Month and day are padded to two digits. For example 1380, 5 and 9 give
				// "1380/05/09".
				String monthStr = (month > 9 ? month : ("0" + month)) + "";
				String dayStr = (day > 9 ? day : ("0" + day)) + "";

				WheelPersianDatePicker.this.setText(year + "/" + monthStr
						+ "/" + dayStr);
				DateDialog.this.dismiss();
			}
		};
		private View.OnClickListener btnCancelClick = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DateDialog.this.dismiss();
			}
		};
	}

	/**
	 * This stays null when the view is inflated through the AttributeSet constructor.
	 */
	private Activity context;
	private String messageString;

	public WheelPersianDatePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(this);
	}

	/**
	 * Only this constructor stores the heading message and applies the btn_bg background.
	 */
	public WheelPersianDatePicker(Activity context, String message) {
		super(context);
		this.context = context;
		this.messageString = message;
		setOnClickListener(this);
		setBackgroundResource(R.drawable.btn_bg);
	}

	@Override
	public void onClick(View v) {
		// Each tap builds a new dialog, so the wheels are re-positioned from the current button
		// text.
		new DateDialog(getContext()).show();
	}
}
