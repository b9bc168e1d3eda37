/*
 * A Button that shows a date as text and opens an editing dialog when tapped. The dialog fills its
 * year, month and day fields from the button text, but only if ArmanDateUtils.isValidDate accepts
 * it. The user can type into the fields or step them with up/down buttons. Text watchers cut a
 * month above 12 or a day above 31 back to its first digit. OK completes a short year, forces
 * month and day into range, writes "year/MM/dd" back to the button and closes the dialog.
 */
package com.welrivo.UI.widget.calendar;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.welrivo.R;
import com.welrivo.utils.calendar.ArmanDateUtils;
import com.welrivo.utils.config.ConfigurationUtils;
import com.welrivo.utils.convertors.Convertor;

public class PersianDatePicker extends Button implements View.OnClickListener {
	private class DateDialog extends Dialog {
		private EditText etDay;
		private EditText etMonth;
		private EditText etYear;

		public DateDialog(Context context) {
			super(context);
			// Window features have to be requested before content is set, so this call must stay
			// ahead of setContentView.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.dialog_date);
			// A transparent window background replaces the default dialog frame, so only what the
			// layout draws is visible.
			getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			ConfigurationUtils
					.initTypefaces((ViewGroup) findViewById(R.id.llDate));
			findViewById(R.id.btnUpYear).setOnClickListener(btnUpYearClick);
			findViewById(R.id.btnUpDay).setOnClickListener(btnUpDayClick);
			findViewById(R.id.btnUpMonth).setOnClickListener(btnUpMonthClick);
			findViewById(R.id.btnDownYear)
					.setOnClickListener(btnDownYearClick);
			findViewById(R.id.btnDownDay).setOnClickListener(btnDownDayClick);
			findViewById(R.id.btnDownMonth).setOnClickListener(
					btnDownMonthClick);
			findViewById(R.id.btnOk).setOnClickListener(btnOkClick);
			findViewById(R.id.btnCancel).setOnClickListener(btnCancelClick);
			this.etDay = (EditText) findViewById(R.id.etDay);
			this.etDay.addTextChangedListener(etDayTextChange);

			this.etMonth = (EditText) findViewById(R.id.etMonth);
			this.etMonth.addTextChangedListener(etMonthTextChange);

			// The year field gets no watcher; its length and prefix are handled only when OK is
			// pressed.
			this.etYear = (EditText) findViewById(R.id.etYear);
			// This runs after all three fields are looked up, because it writes into them.
			initText();
		}

		private void initText() {
			String date = PersianDatePicker.this.getText().toString();
			if (ArmanDateUtils.isValidDate(date)) {
				// Valid text is split as year/month/day. If the text is not valid, the fields keep
				// whatever the layout gives them.
				String[] parts = date.split("/");
				this.etYear.setText(parts[0]);
				this.etMonth.setText(parts[1]);
				this.etDay.setText(parts[2]);
			}

		}

		private View.OnClickListener btnUpYearClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stepping the year up has no upper limit. Stepping it down stops at 1.
				int year = Convertor.toInt32(etYear.getText().toString());
				year++;
				etYear.setText(year + "");
			}
		};
		private View.OnClickListener btnUpDayClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int day = Convertor.toInt32(etDay.getText().toString());
				// The day is capped at 31 whatever the month is. It is never checked against the
				// month's real length.
				if (day >= 31)
					return;
				day++;
				etDay.setText(day + "");
			}
		};
		private View.OnClickListener btnUpMonthClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int month = Convertor.toInt32(etMonth.getText().toString());
				if (month >= 12)
					return;
				month++;
				etMonth.setText(month + "");
			}
		};
		private View.OnClickListener btnDownYearClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int year = Convertor.toInt32(etYear.getText().toString());
				if (year <= 1)
					return;
				year--;
				etYear.setText(year + "");
			}
		};
		private View.OnClickListener btnDownDayClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int day = Convertor.toInt32(etDay.getText().toString());
				if (day <= 1)
					return;
				day--;
				etDay.setText(day + "");
			}
		};
		private View.OnClickListener btnDownMonthClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int month = Convertor.toInt32(etMonth.getText().toString());
				if (month <= 1)
					return;
				month--;
				etMonth.setText(month + "");
			}
		};
		private View.OnClickListener btnOkClick = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String sYear = etYear.getText().toString();
				// A short year gets a prefix so that it reaches four digits. For example "5"
				// becomes "1395", "95" becomes "1395" and "395" becomes "1395". Empty text becomes
				// "139".
				if (sYear.length() < 2)
					sYear = "139" + sYear;
				else if (sYear.length() < 3)
					sYear = "13" + sYear;
				else if (sYear.length() < 4)
					sYear = "1" + sYear;

				int year = Convertor.toInt32(sYear);

				int month = Convertor.toInt32(etMonth.getText().toString());
				// An out-of-range month falls back to 1. The day below is checked only against
				// 1..31.
				if (month > 12 || month < 1)
					month = 1;

				int day = Convertor.toInt32(etDay.getText().toString());

				if (day > 31 || day < 1)
					day = 1;

				// Month and day are padded to two digits and the year is not. For example 1395, 3
				// and 7 give "1395/03/07".
				PersianDatePicker.this
						.setText(year
								+ "/"
								+ (month > 9 ? month : ("0" + month))
								+ "/"
								+ (day > 9 ? day
										: ("0" + day)));
				DateDialog.this.dismiss();
			}
		};
		private View.OnClickListener btnCancelClick = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DateDialog.this.dismiss();
			}
		};
		private TextWatcher etMonthTextChange = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String sMonth = etMonth.getText().toString();

				// The default of 0 means empty or non-numeric text is left alone. Typing "13"
				// becomes "1". The watcher is detached around setText so the change does not call
				// this watcher again.
				if (Convertor.toInt32(sMonth, 0) > 12) {
					etMonth.removeTextChangedListener(etMonthTextChange);
					etMonth.setText(sMonth.substring(0, 1));
					etMonth.addTextChangedListener(etMonthTextChange);
				}
			}
		};
		private TextWatcher etDayTextChange = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String sDay = etDay.getText().toString();

				// Same trimming as for the month, with a limit of 31. For example "45" becomes
				// "4".
				if (Convertor.toInt32(sDay, 0) > 31) {
					etDay.removeTextChangedListener(etDayTextChange);
					etDay.setText(sDay.substring(0, 1));
					etDay.addTextChangedListener(etDayTextChange);
				}
			}
		};
	}

	/**
	 * The layout-inflated constructor keeps the XML background. Only the code constructor below
	 * applies btn_bg.
	 */
	public PersianDatePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(this);
	}

	public PersianDatePicker(Context context) {
		super(context);
		setOnClickListener(this);
		setBackgroundResource(R.drawable.btn_bg);
	}

	@Override
	public void onClick(View v) {
		// A fresh dialog is built on every tap, so its fields are always reloaded from the
		// button's current text.
		new DateDialog(getContext()).show();
	}
}
