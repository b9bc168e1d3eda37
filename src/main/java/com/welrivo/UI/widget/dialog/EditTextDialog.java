package com.welrivo.UI.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.InputType;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.welrivo.R;
import com.welrivo.utils.config.ConfigurationUtils;

/**
 * The Class EditTextDialog.
 */
public class EditTextDialog extends Dialog {


    /**
     * The header.
     */
    private String header;
    /**
     * The text.
     */
    private String text;
    /**
     * The ok click.
     */
    protected OnOkDialogListener okClick;
    /**
     * The edit text.
     */
    private EditText etText;
    /**
     * The lbl confirm header.
     */
    private TextView lblConfirmHeader;
    private Button btnConfirmOk;
    private Button btnConfirmCancel;

    private OnOkDialogListener cancelClick;

    private Context _context;

    /**
     * Instantiates a new edit text dialog.
     *
     * @param context  the context
     * @param text     the text
     * @param header   the header
     * @param ok       the ok
     * @param cancel   the cancel click
     * @param layoutId the layout id
     */
    public EditTextDialog(Context context, String text, String header, OnOkDialogListener ok,
                          OnOkDialogListener cancel, int layoutId) {
        super(context);
        this._context = context;
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.text = text;
        this.header = header;
        this.okClick = ok;
        this.cancelClick = cancel;
        // The layout must contain lblConfirmHeader, etText, btnConfirmOk, btnConfirmCancel and
        // llConfirm, or the lookups below return null.
        this.setContentView(layoutId);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        initComponents();
        initGraphics();
        this.setCanceledOnTouchOutside(false);
        ConfigurationUtils.setDimAmount(this);
    }

    /**
     * Instantiates a new edit text dialog.
     *
     * @param context        the context
     * @param confirmMessage the initial text
     * @param dialogTitle    the dialog title
     * @param ok             the ok click
     * @param layoutId       the layout id
     */
    public EditTextDialog(Context context, String confirmMessage, String dialogTitle,
                          OnOkDialogListener ok, int layoutId) {
        this(context, confirmMessage, dialogTitle, ok, null, layoutId);
    }

    /**
     * Instantiates a new edit text dialog.
     *
     * @param context        the context
     * @param confirmMessage the initial text
     * @param dialogTitle    the dialog title
     * @param ok             the ok click
     */
    public EditTextDialog(Context context, String confirmMessage, String dialogTitle,
                          OnOkDialogListener ok) {
        this(context, confirmMessage, dialogTitle, ok, R.layout.dialog_edit_text);
    }

    /**
     * Instantiates a new edittext dialog.
     *
     * @param context        the context
     * @param confirmMessage the initial text
     * @param dialogTitle    the dialog title
     * @param ok             the ok click
     * @param cancelClick    the cancel click
     */
    public EditTextDialog(Context context, String confirmMessage, String dialogTitle,
                          OnOkDialogListener ok, OnOkDialogListener cancelClick) {
        this(context, confirmMessage, dialogTitle, ok, cancelClick, R.layout.dialog_edit_text);
    }

    protected void initGraphics() {
        // Cancel with no listener only dismisses; with a listener, closing the dialog is left to
        // that listener.
        if (cancelClick != null) {
            btnConfirmCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelClick.onOkClick(EditTextDialog.this);
                }
            });
        } else {
            this.btnConfirmCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EditTextDialog.this.dismiss();
                }
            });
        }

        setOnOkClick();
        this.lblConfirmHeader.setText(header);
        this.etText.setText(text);
    }

    /**
     * Kept as its own method so subclasses can change how OK is handled without rewriting
     * initGraphics.
     */
    protected void setOnOkClick() {
        if (okClick != null) {
            this.btnConfirmOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    okClick.onOkClick(EditTextDialog.this);
                }
            });
        } else {
            this.btnConfirmOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EditTextDialog.this.dismiss();
                }
            });
        }
    }

    protected void initComponents() {
        this.lblConfirmHeader = (TextView) findViewById(R.id.lblConfirmHeader);
        this.etText = (EditText) findViewById(R.id.etText);
        this.btnConfirmOk = (Button) findViewById(R.id.btnConfirmOk);
        this.btnConfirmCancel = (Button) findViewById(R.id.btnConfirmCancel);
        ViewGroup llConfirm = (ViewGroup) findViewById(R.id.llConfirm);
        ConfigurationUtils.initTypefaces(llConfirm, ConfigurationUtils.getLabelFont(getContext()));
        Activity act = null;
        // act stays null when the context is not an Activity, and that null is passed to
        // getTextSizeDiferent as it is.
        if (Activity.class.isAssignableFrom(this._context.getClass()))
            act = (Activity) this._context;
        float confsize = ConfigurationUtils.getTextSizeDiferent(act);
        confsize = ConfigurationUtils.START_SIZE * confsize;
        // Sizes are in pixels because the START_SIZE times factor result is not given in sp.
        this.lblConfirmHeader.setTextSize(TypedValue.COMPLEX_UNIT_PX, confsize);
        this.etText.setTextSize(TypedValue.COMPLEX_UNIT_PX, confsize);
        this.btnConfirmOk.setTextSize(TypedValue.COMPLEX_UNIT_PX, confsize);
        this.btnConfirmCancel.setTextSize(TypedValue.COMPLEX_UNIT_PX, confsize);
    }

    public void setSingleLine(boolean single) {
        this.etText.setSingleLine(single);
    }

    public String getText() {
        return this.etText.getText().toString();
    }

    /**
     * Passing false does not restore the previous input type; the field simply keeps its current
     * one.
     */
    public void setNumberMod(boolean isNumber) {
        if (isNumber)
            this.etText.setInputType(InputType.TYPE_CLASS_NUMBER);
    }
}
