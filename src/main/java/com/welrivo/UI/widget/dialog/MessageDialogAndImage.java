/*
 * Extends the message dialog with a square image in the image layout, and hides the image view
 * when no bitmap is given.
 */
package com.welrivo.UI.widget.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welrivo.R;
import com.welrivo.utils.config.ConfigurationUtils;

public class MessageDialogAndImage extends MessageDialog {
    public MessageDialogAndImage(Context context, String text, String header, OnOkDialogListener okClick, Bitmap image) {
        // This layout must provide ivImage in addition to the views MessageDialog looks up.
        super(context, text, header, okClick, R.layout.dialog_message_and_image, 0, null);
        ImageView imageView = (ImageView) findViewById(R.id.ivImage);
        if (image == null) {
            imageView.setVisibility(View.GONE);
        } else {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageView.getLayoutParams();
            // The image side is 60% of the screen width, so a 1080-pixel screen gives a 648 by 648
            // view.
            params.width = (int) (ConfigurationUtils.getScreenWidth(context) * 0.6f);
            params.height = (int) params.width;
            imageView.setLayoutParams(params);
            imageView.setBackgroundDrawable(new BitmapDrawable(image));
            ConfigurationUtils.setDimAmount(this);
        }

    }

}
