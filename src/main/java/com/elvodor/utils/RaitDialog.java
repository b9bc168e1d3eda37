/*
 * Shows a modal rating form with a header, a prefilled text field, a name field, a star bar and
 * two buttons. The main constructor inflates the layout, then initComponents binds and styles the
 * views and initGraphics wires the buttons and fills in the header and text. The shorter
 * constructors pass the default dialog_rait layout or no cancel listener. Button listeners receive
 * the dialog itself, so callers read getRank, getText and getName from it and decide when to
 * dismiss it. hideRange and hideTexts let a caller trim the form after construction.
 */
package com.elvodor.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.welrivo.UI.widget.dialog.OnOkDialogListener;
import com.welrivo.utils.config.ConfigurationUtils;
import com.elvodor.R;

public class RaitDialog extends Dialog {
	
	protected OnOkDialogListener okClick;
	private OnOkDialogListener cancelClick;
	private String header;
	private String text;
	private TextView lblConfirmHeader;
	private EditText etText;
	private EditText etName;
	private Button btnConfirmOk;
	private Button btnConfirmCancel;
	private Context _context;
	private RatingBar rbRankPrice;
	
	public RaitDialog(Context context, String text, String header, OnOkDialogListener okClick, OnOkDialogListener cancelClick) {
		this(context, text, header, okClick, cancelClick, R.layout.dialog_rait);
	}
	
	public RaitDialog(Context context, String text, String header, OnOkDialogListener okClick, int layoutResId) {
		this(context, text, header, okClick, null, layoutResId);
	}
	
	public RaitDialog(Context context, String text, String header, OnOkDialogListener okClick) {
		this(context, text, header, okClick, R.layout.dialog_rait);
	}
	
	/**
	 * Any layoutResId must contain every id looked up in initComponents and the hide methods, or
	 * the calls on the missing views fail.
	 */
	public RaitDialog(Context context, String text, String header, OnOkDialogListener okClick, OnOkDialogListener cancelClick, int layoutResId) {
		super(context);
		
		this._context = context;
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.text = text;
		this.header = header;
		this.okClick = okClick;
		this.cancelClick = cancelClick;
		
		// Must come before initComponents, because findViewById searches only the inflated
		// content.
		this.setContentView(layoutResId);
		// A transparent window background means only the layout's own backgrounds are drawn.
		this.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		
		this.initComponents();
		this.initGraphics();
		
		// Touches outside the dialog do not dismiss it, so the buttons or the back key must close
		// it.
		this.setCanceledOnTouchOutside(false);
		ConfigurationUtils.setDimAmount(this);
	}
	
	protected void initGraphics() {
		// Without a cancel listener the button simply dismisses the dialog; with one, dismissing
		// is left to that listener.
		if (cancelClick != null) {
			this.btnConfirmCancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					cancelClick.onOkClick(RaitDialog.this);
				}
			});
		} else {
			this.btnConfirmCancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}
		
		this.setOnOkClick();
		
		this.lblConfirmHeader.setText(this.header);
		this.etText.setText(this.text);
	}
	
	protected void setOnOkClick() {
		if (okClick != null)
			this.btnConfirmOk.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The listener gets the dialog rather than the clicked view, and the dialog
					// stays open unless the listener dismisses it.
					okClick.onOkClick(RaitDialog.this);
				}
			});
		else
			this.btnConfirmOk.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
	}
	
	public float getRank() {
		return rbRankPrice.getRating();
	}
	
	protected void initComponents() {
		this.rbRankPrice = findViewById(R.id.rbRankPrice);
		// The cast requires the bar's progress drawable to be a LayerDrawable with at least three
		// layers, because indexes 0 to 2 are tinted below.
		LayerDrawable stars = (LayerDrawable) rbRankPrice.getProgressDrawable();
		stars.getDrawable(2).setColorFilter(getContext().getResources().getColor(R.color.star_bg), PorterDuff.Mode.SRC_ATOP);
		stars.getDrawable(1).setColorFilter(getContext().getResources().getColor(R.color.yellow2), PorterDuff.Mode.SRC_ATOP);
		stars.getDrawable(0).setColorFilter(getContext().getResources().getColor(R.color.yellow2), PorterDuff.Mode.SRC_ATOP);
		
		this.lblConfirmHeader = findViewById(R.id.lblConfirmHeader);
		this.etText = findViewById(R.id.etText);
		this.etName = findViewById(R.id.etName);
		this.btnConfirmOk = findViewById(R.id.btnConfirmOk);
		this.btnConfirmCancel = findViewById(R.id.btnConfirmCancel);
		
		ConfigurationUtils.initTypefaces((ViewGroup) findViewById(R.id.llConfirm), ConfigurationUtils.getLabelFont(getContext()));
		
		Activity a = null;
		// a stays null when the dialog was built from a non-Activity context, and that null is
		// passed to getTextSizeDiferent.
		if (Activity.class.isAssignableFrom(_context.getClass()))
			a = (Activity) _context;
		
		float sizeDiff = ConfigurationUtils.getTextSizeDiferent(a);
		// All five views get this same size in pixels: with a factor of 1.5, every label is 1.5
		// times START_SIZE pixels.
		float startSize = ConfigurationUtils.START_SIZE * sizeDiff;
		
		this.lblConfirmHeader.setTextSize(TypedValue.COMPLEX_UNIT_PX, startSize);
		this.etText.setTextSize(TypedValue.COMPLEX_UNIT_PX, startSize);
		this.etName.setTextSize(TypedValue.COMPLEX_UNIT_PX, startSize);
		this.btnConfirmOk.setTextSize(TypedValue.COMPLEX_UNIT_PX, startSize);
		this.btnConfirmCancel.setTextSize(TypedValue.COMPLEX_UNIT_PX, startSize);
	}
	
	public String getText() {
		// Returns the prefilled text unless the user edited it, and still works after hideTexts
		// has hidden the field.
		return etText.getText().toString();
	}
	
	public String getName() {
		return etName.getText().toString();
	}
	
	public void hideRange() {
		findViewById(R.id.lblRankPrice).setVisibility(View.GONE);
		findViewById(R.id.rbRankPrice).setVisibility(View.GONE);
	}
	
	public void hideTexts() {
		findViewById(R.id.etName).setVisibility(View.GONE);
		findViewById(R.id.etText).setVisibility(View.GONE);
		// The star bar stays visible; call hideRange as well to hide it.
		findViewById(R.id.lblRankPrice).setVisibility(View.GONE);
	}
}
