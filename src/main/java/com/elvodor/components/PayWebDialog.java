/*
 * Shows a payment page in a WebView inside a dialog and reports the outcome to a Payed listener.
 * The constructor configures the window and then builds the WebView, which loads either the given
 * address or the given HTML. The address of each finished page is shown in tvLg and checked for
 * the markers "failed_pay" and "ok_pay"; a match sets _isPayed, calls the listener and closes the
 * dialog. A back press closes the dialog only after the user confirms.
 */
package com.elvodor.components;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.http.SslError;
import android.os.Build;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrivo.utils.config.ConfigurationUtils;
import com.elvodor.R;
import com.elvodor.utils.Utils;

public class PayWebDialog extends Dialog {
    /**
     * Set just before the matching listener call, so the listener can read it from the dialog it
     * receives.
     */
    protected boolean _isPayed;
    private float _wPercent;
    private Activity context;
    private WebView _wvPay;
    private String _url;
    private Payed _payed;
    private String firstContent;
private TextView tvLg;
    public PayWebDialog(@NonNull Activity _context,String url , Payed payed,String _firstContent) {
        super(_context);
        context = _context;
        this._url = url;
        this._payed = payed;
        this.firstContent = _firstContent;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_pay_webview);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.setCanceledOnTouchOutside(false);
        // tvLg is looked up before initWebView because initWebView writes the address into it.
        tvLg = (TextView) findViewById(R.id.tvLg);
        initWebView();
        getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        ConfigurationUtils.setDimAmount(this);

    }
    @SuppressLint("NewApi")
    private void initWebView(){
        _wvPay = new WebView(context);
        LinearLayout ll = (LinearLayout) findViewById(R.id.llPay);
        ll.addView(_wvPay);
        LinearLayout.LayoutParams ll_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        // The WebView takes 90% of screen width and height on tablets and the full screen size
        // otherwise.
        if (Utils.isTablet(context)) {
            _wPercent = 0.90f;
        } else {
            _wPercent = 1.0f;
        }
        ll_params.height = (int) (ConfigurationUtils.getScreenHeight(context) * _wPercent);
        ll_params.width = (int) (ConfigurationUtils.getScreenWidth(context) * _wPercent);
        ll_params.gravity=Gravity.TOP;
        _wvPay.setLayoutParams(ll_params);
        _wvPay.getSettings().setJavaScriptEnabled(true);
        _wvPay.getSettings().setUseWideViewPort(true);
        _wvPay.getSettings().setLoadWithOverviewMode(true);
        _wvPay.getSettings().setDomStorageEnabled(true);
        _wvPay.getSettings().setRenderPriority(WebSettings.RenderPriority.LOW);
        _wvPay.getSettings().setSupportMultipleWindows(true);
        tvLg.setText(_url);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
             _wvPay.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

        // Every link loads in this same WebView, so onPageFinished sees each page of the flow.
        _wvPay.setWebViewClient(new WebViewClient(){

            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the load instead of proceeding.
                handler.cancel();
            }

            // the result page URL tells whether the payment succeeded
            @Override
            public void onPageFinished(WebView v,  String url) {
            tvLg.setText(url);
                if(_payed!=null) {
                    // indexOf must be above 0, so a marker at the very start of the address does
                    // not count. Failure is checked first, so an address that contains both
                    // markers reports failure.
                    if (url.indexOf("failed_pay")>0) {
                        _isPayed = false;
                        _payed.isNotPayed(PayWebDialog.this);
                        PayWebDialog.this.dismiss();
                    }
                    else if(url.indexOf("ok_pay")>0)
                    {
                        _isPayed = true;
                        _payed.isPayed(PayWebDialog.this);
                        // Only the success branch clears _payed, so after success any later page
                        // finish skips these checks.
                        _payed = null;
                        dismiss();
                    }
                    }
                }
            });

        // Without an address, the page the server gave is shown.
        if (_url.length() > 0)
            _wvPay.loadUrl(_url);
        else
            _wvPay.loadDataWithBaseURL(null, firstContent, "text/html", "UTF-8", null);

    }
    /**
     * The dialog closes through Dialog's own back handling only from the confirm action; without
     * that action it stays open.
     */
    @Override
    public void onBackPressed() {
        Utils.confirm(context.getString(R.string.confirm_will_close_pay), "", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PayWebDialog.super.onBackPressed();
            }
        }, context);
    }
    /**
     * Outcome callbacks, each given this dialog; both run before the dialog is dismissed.
     */
    public interface Payed {
        public void isPayed(PayWebDialog payWebDialog);
        public void isNotPayed(PayWebDialog payWebDialog);
    }
}
