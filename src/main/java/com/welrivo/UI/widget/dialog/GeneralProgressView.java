/*
 * Keeps at most one non-cancelable progress dialog for the whole app in a static slot. Showing a
 * new one replaces the current one, and dismissing closes the one shown last.
 */
package com.welrivo.UI.widget.dialog;

import android.app.ProgressDialog;
import android.content.Context;

public class GeneralProgressView {

    /**
     * One shared slot; a second show dismisses the dialog it replaces.
     */
    private static ProgressDialog _pd;

    public static void showSimpleProgressView(Context context, String text) {
        if (_pd != null)
            _pd.dismiss();
        _pd = new ProgressDialog(context);
        _pd.setMessage(text);
        _pd.setCancelable(false);
        _pd.show();
    }

    public static void dismissSimpleProgressView() {
        // Needs an earlier showSimpleProgressView call, because _pd starts as null.
        _pd.dismiss();
    }
}
