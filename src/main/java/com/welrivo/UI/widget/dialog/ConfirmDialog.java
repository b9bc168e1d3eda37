/*
 * Shows a title-less confirmation dialog with a header, a message and OK/Cancel buttons. Every
 * constructor ends up in one of two: one inflates a layout id, the other takes a ready view. Both
 * set the content first, then call initComponents to find the views and apply font and size, then
 * initGraphics to wire the buttons and fill in the texts. That order matters because initGraphics
 * uses the fields that initComponents sets. Any layout passed in must contain the
 * lblConfirmHeader, lblConfirmText, btnConfirmOk, btnConfirmCancel and llConfirm ids.
 */
package com.welrivo.UI.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.welrivo.R;
import com.welrivo.utils.config.ConfigurationUtils;

/**
 * The Class ConfirmDialog.
 */
public class ConfirmDialog extends Dialog {

    /**
     * The header.
     */
    protected String header;

    /**
     * Read only once, inside initComponents during construction. Assigning font or fontSize later
     * does not restyle the views.
     */
    public Typeface font = null;
    public float fontSize = 0;
    /**
     * The text.
     */
    protected String text;
    /**
     * The ok click.
     */
    protected OnOkDialogListener okClick;
    /**
     * The lbl confirm text.
     */
    protected TextView lblConfirmText;
    public ViewGroup llConfirm;
    public Button btnConfirmCancel;
    public Button btnConfirmOk;
    /**
     * The lbl confirm header.
     */
    protected TextView lblConfirmHeader;

    public Object _Tag;
    private OnOkDialogListener cancelClick;

    private Context context;

    /**
     * Instantiates a new confirm dialog.
     *
     * @param context     the context
     * @param text        the text
     * @param header      the header
     * @param ok          the ok
     * @param cancelClick the cancel click
     * @param layoutId    the layout id
     */
    public ConfirmDialog(Context context, String text, String header, OnOkDialogListener ok,
                         OnOkDialogListener cancelClick, int layoutId, int fontSize, Typeface font) {
        super(context);
        this.fontSize = fontSize;
        // A size of 0 or below selects the configured size: START_SIZE times the factor from
        // getTextSizeDiferent. This path casts the context to Activity, so the context must be an
        // Activity.
        if (fontSize <= 0) {
            float confsize = ConfigurationUtils.getTextSizeDiferent((Activity) context);
            this.fontSize = ConfigurationUtils.START_SIZE * confsize;
        }
        this.font = font;
        this.context = context;
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.text = text;
        this.header = header;
        this.okClick = ok;
        this.cancelClick = cancelClick;
        // The content must be set before initComponents, because findViewById searches the
        // dialog's content.
        this.setContentView(layoutId);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        initComponents();
        initGraphics();
        this.setCanceledOnTouchOutside(false);
        // Only this constructor sets the window animation; the view-based constructor leaves the
        // default.
        this.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        ConfigurationUtils.setDimAmount(this);
    }

    /**
     * Here font stays null and fontSize stays 0, so initComponents uses the label font and passes
     * 0 to initFontSize.
     */
    public ConfirmDialog(Context context, String text, String header, OnOkDialogListener ok,
                         OnOkDialogListener cancelClick, View view, ViewGroup.LayoutParams param) {
        super(context);
        this.context = context;
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.text = text;
        this.header = header;
        this.okClick = ok;
        this.cancelClick = cancelClick;
        this.setContentView(view);
        view.setLayoutParams(param);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        initComponents();
        initGraphics();
        this.setCanceledOnTouchOutside(false);
        ConfigurationUtils.setDimAmount(this);
    }

    public ConfirmDialog(Context context, String text, String header, OnOkDialogListener ok) {
        // A null cancel listener makes the Cancel button simply dismiss.
        this(context, text, header, ok, null);
    }

    /**
     * Instantiates a new confirm dialog.
     *
     * @param context     the context
     * @param text        the text
     * @param header      the header
     * @param ok          the ok
     * @param cancelClick the cancel click
     */
    public ConfirmDialog(Context context, String text, String header, OnOkDialogListener ok,
                         OnOkDialogListener cancelClick) {
        // A font size of 0 and a null font select the configured size and the label font.
        this(context, text, header, ok, cancelClick, R.layout.dialog_confirm, 0, null);
    }

    public ConfirmDialog(Context context, String text, String header, OnOkDialogListener ok,
                         OnOkDialogListener cancelClick, int fontSize, Typeface font) {
        this(context, text, header, ok, cancelClick, R.layout.dialog_confirm, fontSize, font);
    }

    public ConfirmDialog(Context context, String text, String header, OnOkDialogListener ok,
                         OnOkDialogListener cancelClick, int layoutId) {
        this(context, text, header, ok, cancelClick, layoutId, 0, null);
    }

    protected void initGraphics() {
        this.btnConfirmCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When a listener is given, the dialog does not dismiss itself. The listener
                // receives this dialog and must close it if it wants to.
                if (cancelClick != null)
                    cancelClick.onOkClick(ConfirmDialog.this);
                else
                    ConfirmDialog.this.dismiss();
            }
        });
        this.btnConfirmOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (okClick != null)
                    okClick.onOkClick(ConfirmDialog.this);
                else
                    ConfirmDialog.this.dismiss();
            }
        });
        this.lblConfirmHeader.setText(header);
        this.lblConfirmText.setText(text);
    }

    protected void initComponents() {
        this.lblConfirmHeader = (TextView) findViewById(R.id.lblConfirmHeader);
        this.lblConfirmText = (TextView) findViewById(R.id.lblConfirmText);
        this.btnConfirmCancel = (Button) findViewById(R.id.btnConfirmCancel);
        this.btnConfirmOk = (Button) findViewById(R.id.btnConfirmOk);
        this.llConfirm = (ViewGroup) findViewById(R.id.llConfirm);
        // A local copy, so falling back to the label font never overwrites the font field.
        Typeface font = this.font;
        if (font == null)
            font = ConfigurationUtils.getLabelFont(getContext());
        ConfigurationUtils.initTypefaces(llConfirm, font);
        Activity act = null;
        if (Activity.class.isAssignableFrom(this.context.getClass()))
            act = (Activity) this.context;
        ConfigurationUtils.initFontSize(llConfirm, this.fontSize);
    }

    /**
     * Works any time after construction, since the buttons are looked up in the constructor.
     */
    public void setCancelText(String text) {
        btnConfirmCancel.setText(text);
    }

    public void setOkText(String text) {
        btnConfirmOk.setText(text);
    }

    /**
     * Replaces the background of the llConfirm container, not the window.
     */
    public void setBg(Drawable drawable) {
        llConfirm.setBackgroundDrawable(drawable);
    }
}
