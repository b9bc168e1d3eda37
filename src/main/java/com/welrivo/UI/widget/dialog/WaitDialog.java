/*
 * Shows a wait dialog with a message label, choosing between a plain layout and an animated-image
 * layout based on a string resource. Every constructor routes through the three-argument init,
 * which picks the layout, sets the font and dim amount, and starts the frame animation when the
 * animated layout is used. setText updates the message from any thread through the owning
 * Activity. dismiss records that dismissal has begun.
 */
package com.welrivo.UI.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrivo.R;
import com.welrivo.utils.config.ConfigurationUtils;

public class WaitDialog extends Dialog {
    private TextView lblMessage;
    /**
     * Kept so that setText can reach the Activity's UI thread.
     */
    private Context context =null;

    public WaitDialog(Context context) {
        super(context);
        this.context = context;
        init(context);
    }

    public WaitDialog(Context context, float startFontSize,Typeface font) {
        super(context);
        this.context = context;
        init(context, startFontSize,font);
    }

    private void init(Context context, float startFontSize,Typeface customFont) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // "1" selects the layout with the animated image instead of the default one
        String sp = context.getString(R.string.sp_wait_dialog);
        if(sp.equals("1"))
            setContentView(R.layout.dialog_wait_custom);
        else
            setContentView(R.layout.dialog_wait);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        lblMessage = (TextView) findViewById(R.id.lblMessage);
        // A null custom font falls back to the configured label font.
        if(customFont!=null)
            lblMessage.setTypeface(customFont);
        else
            lblMessage.setTypeface(ConfigurationUtils.getLabelFont(context));
        setCanceledOnTouchOutside(false);

        lblMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        ConfigurationUtils.setDimAmount(this);

        // In the animated layout, progressBar1 is an ImageView whose drawable must be an
        // AnimationDrawable for the cast below. Its side is a quarter of the screen width, for
        // example 270 pixels on a 1080-pixel screen.
        if(sp.equals("1")){
            ImageView img=(ImageView)findViewById(R.id.progressBar1);
            LinearLayout.LayoutParams params=(LinearLayout.LayoutParams)img.getLayoutParams();
            params.width=ConfigurationUtils.getScreenWidth(context)/4;
            params.height=params.width;
            AnimationDrawable frameAnimation =
                    (AnimationDrawable) img.getDrawable();
            // The callback and visibility are set before start so that the frames redraw on the
            // image view.
            frameAnimation.setCallback(img);
            frameAnimation.setVisible(true, true);
            frameAnimation.start();
        }
    }

    protected void init(Context context, float startFontSize) {
        init(context, startFontSize,null);
    }

    protected void init(Context context) {
        init(context, ConfigurationUtils.START_SIZE);
    }

    /**
     * Set by dismiss and never cleared, so it stays true even if the dialog is shown again.
     */
    private boolean _dismising = false;

    @Override
    public void dismiss() {
        _dismising = true;
        super.dismiss();
    }


    public boolean isDismising() {
        return _dismising;
    }


    public void setText(final String message) {

        // When the context is not an Activity, the text is left unchanged.
        if (Activity.class.isAssignableFrom(context.getClass())) {
            Activity act = (Activity) context;
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    lblMessage.setText(message);
                }
            });
        }

    }
}
