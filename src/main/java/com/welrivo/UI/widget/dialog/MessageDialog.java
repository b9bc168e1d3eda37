/*
 * Shows a modal message box with a header, body text and one OK button on a transparent window,
 * sized to 80% of the screen width. The main constructor stores the text and listener and inflates
 * the layout. It then runs initComponents to find the views and set fonts and sizes, and
 * initGraphics to wire the button and fill in the text. That order matters because initGraphics
 * uses the views initComponents looks up. The shorter constructors pass the default layout, a zero
 * font size and a null typeface.
 */
package com.welrivo.UI.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrivo.R;
import com.welrivo.utils.config.ConfigurationUtils;

public class MessageDialog extends Dialog {

    /**
     * Null means the OK button only dismisses the dialog.
     */
    protected OnOkDialogListener okClick;
    protected String header;
    protected String text;
    public TextView lblConfirmHeader;
    public Button btnConfirmOk;
    public TextView lblConfirmText;
    private Typeface font = null;
    /**
     * Zero means the size comes from the configuration scale instead of a fixed pixel size.
     */
    private int fontSize = 0;
    private Context _context;

    public MessageDialog(Context context, String text, String header,
                         OnOkDialogListener okClick) {
        this(context, text, header, okClick, R.layout.dialog_message);
    }

    public MessageDialog(Context context, String text, String header,
                         OnOkDialogListener okClick, int layout) {
        this(context, text, header, okClick, layout, 0, null);
    }

    public MessageDialog(Context context, String text, String header,
                         OnOkDialogListener okClick, int fontSizePixel, Typeface customFont) {
        this(context, text, header, okClick, R.layout.dialog_message, fontSizePixel, customFont);
    }


    /**
     * Any layout passed here must contain views with the ids llConfirm, lblConfirmHeader,
     * lblConfirmText and btnConfirmOk, because each of them is looked up and used.
     */
    public MessageDialog(Context context, String text, String header,
                         OnOkDialogListener okClick, int layoutID, int fontSizePixel, Typeface customFont) {
        super(context);
        _context = context;
        fontSize = fontSizePixel;
        font = customFont;
        // The title feature has to be requested before setContentView, because the window rejects
        // feature requests once content is added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.text = text;
        this.header = header;
        this.okClick = okClick;
        setContentView(layoutID);
        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        // For example, a 1080-pixel-wide screen gives a content width of 864 pixels, while the
        // height still wraps its content.
        param.width = (int) (ConfigurationUtils.getScreenWidth(_context) * 0.8f);
        LinearLayout li = (LinearLayout) findViewById(R.id.llConfirm);
        li.setLayoutParams(param);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // These protected steps run inside the constructor, so a subclass override runs before the
        // subclass's own fields are initialized.
        initComponents();
        initGraphics();
        this.setCanceledOnTouchOutside(false);
        ConfigurationUtils.setDimAmount(this);
    }

    protected void initGraphics() {
        // When a listener is set, clicking OK only calls it with this dialog, so the listener has
        // to dismiss the dialog itself if it should close.
        if (okClick != null) {
            btnConfirmOk.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    okClick.onOkClick(MessageDialog.this);
                }
            });
        } else {
            btnConfirmOk.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        lblConfirmHeader.setText(header);
        lblConfirmText.setText(text);
    }

    protected void initComponents() {
        lblConfirmHeader = (TextView) findViewById(R.id.lblConfirmHeader);
        lblConfirmText = (TextView) findViewById(R.id.lblConfirmText);
        btnConfirmOk = (Button) findViewById(R.id.btnConfirmOk);
        ViewGroup li = (ViewGroup) findViewById(R.id.llConfirm);
        // The typeface is applied to the whole llConfirm group, and the configured label font is
        // used when no custom font was given.
        if (font == null) {
            ConfigurationUtils.initTypefaces(li, ConfigurationUtils.getLabelFont(getContext()));
        } else {
            ConfigurationUtils.initTypefaces(li, font);
        }

        float d = 1;
        // The size factor is computed from the Activity when the context is one, and from null
        // otherwise.
        if (Activity.class.isAssignableFrom(_context.getClass()))
            d = ConfigurationUtils.getTextSizeDiferent((Activity) _context);
        else
            d = ConfigurationUtils.getTextSizeDiferent(null);
        float startSize = 0;
        // For example, a fontSize of 20 gives the body and button 20 px and the header 26 px; with
        // zero, the base size is d times START_SIZE.
        if (fontSize == 0) {
            startSize = d * ConfigurationUtils.START_SIZE;
        } else {
            startSize = fontSize;
        }
        // header text is drawn 30% larger than the body
        lblConfirmHeader.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (startSize * 1.3));
        lblConfirmText.setTextSize(TypedValue.COMPLEX_UNIT_PX, startSize);
        btnConfirmOk.setTextSize(TypedValue.COMPLEX_UNIT_PX, startSize);


    }

}
