/*
 * Callback that runs when a message dialog's OK button is clicked.
 */
package com.welrivo.UI.widget.dialog;

import android.app.Dialog;

public interface OnOkDialogListener {
    public void onOkClick(Dialog dialog);
}
