/*
 * Shows a long-duration toast whose view is the custom_toast layout, filled with the caller's icon
 * resource and message in the given typeface.
 */
package com.welrivo.UI.widget.dialog;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welrivo.R;

public class GeneralToastView {

    public static void showSimpleToast(Activity activity, String message, int img, Typeface font) {
        ViewGroup root = (ViewGroup) activity.findViewById(R.id.custom_toast_root);
        LayoutInflater li = activity.getLayoutInflater();
        // If custom_toast_root exists in the activity, inflate attaches the layout to it and
        // returns that root. If it is absent, the newly inflated layout is returned. Either way,
        // the image and text ids are then found beneath the returned view.
        View layout = li.inflate(R.layout.custom_toast, root);
        ImageView iv = ((ImageView) layout.findViewById(R.id.image));
        iv.setImageResource(img);
        TextView tvmsg = (TextView) layout.findViewById(R.id.text);
        tvmsg.setTypeface(font);
        tvmsg.setText(message);
        Toast toast = new Toast(activity);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }
}
