/* Stand-in for material-dialogs' GravityEnum: where a dialog part's text sits. */
package com.afollestad.materialdialogs;

import android.view.Gravity;

public enum GravityEnum {
    START(Gravity.START), CENTER(Gravity.CENTER_HORIZONTAL), END(Gravity.END);

    final int gravity;

    GravityEnum(int gravity) {
        this.gravity = gravity | Gravity.CENTER_VERTICAL;
    }
}
