/*
 * A non-cancelable progress dialog with a header, a message and a progress bar, shown on a
 * transparent window. The header can be given at construction, while the message is taken from
 * _Message when the dialog is created. The bar's range and value are set through setMax and
 * setProgressValue.
 */
package com.welrivo.UI.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welrivo.R;
import com.welrivo.utils.config.ConfigurationUtils;

public class ProgressDialog extends Dialog {
    /**
     * It is read only in onCreate, so it has to be set before the dialog is first shown to have
     * any effect.
     */
    public String _Message;
    public TextView _lblHead;
    private ProgressBar progressBar1;
    private TextView lblMessage;

    public ProgressDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_progress0);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        lblMessage = (TextView) findViewById(R.id.lblMessage);
        lblMessage.setTypeface(ConfigurationUtils.getLabelFont(context));
        progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);
        _lblHead = (TextView) findViewById(R.id.lblhead);
        _lblHead.setTypeface(ConfigurationUtils.getLabelFont(context));

        setCanceledOnTouchOutside(false);
        // Neither back presses nor outside touches close the dialog; only an explicit dismiss
        // does.
        setCancelable(false);


        ConfigurationUtils.initFontSize((LinearLayout) findViewById(R.id.llProgress),
                ConfigurationUtils.START_SIZE);

        ConfigurationUtils.setDimAmount(this);
    }

    public ProgressDialog(Context context, String header) {
        this(context);
        _lblHead.setText(header);

        ConfigurationUtils.setDimAmount(this);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null or empty message falls back to a fixed default text.
        if (_Message != null && _Message.length() > 0)
            lblMessage.setText(this._Message);
        else
            lblMessage.setText("در حال دریافت اطلاعات");
    }

    public ProgressBar getProgressBar() {
        return progressBar1;
    }

    /**
     * The value counts against the range set by setMax.
     */
    public void setProgressValue(int value) {
        progressBar1.setProgress(value);
    }

    public void setMax(int value) {
        progressBar1.setMax(value);
    }
}
