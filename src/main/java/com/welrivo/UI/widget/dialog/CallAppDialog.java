/*
 * Shows a title-less dialog that offers three ways to call one number: Viber, Skype and the
 * phone's own dialer. The constructor sets up the window and inflates dialog_call. onCreate then
 * adds one tappable row per option into the llCalls container through addItem. Each row launches
 * its own intent using the stored activity.
 */
package com.welrivo.UI.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrivo.R;
import com.welrivo.utils.config.ConfigurationUtils;

public class CallAppDialog extends Dialog {

    private Activity _context;
    private String _dialNumber;

    public CallAppDialog(Activity context, String dialNumber) {
        super(context);
        _context = context;
        this._dialNumber = dialNumber;

        // The no-title feature must be requested before setContentView; Android rejects the
        // request once content has been set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.dialog_call);
        // A transparent window background lets only the layout's own drawn shape show around the
        // dialog.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.setCanceledOnTouchOutside(false);
        ConfigurationUtils.setDimAmount(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LinearLayout llcalls = (LinearLayout) findViewById(R.id.llCalls);
        addItem(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Uri call = Uri.parse("tel:" + Uri.encode(_dialNumber));
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    // This is an explicit target for the Viber welcome activity. If that app is
                    // missing, startActivity throws and the empty catch swallows it, so the tap
                    // does nothing.
                    i.setClassName("com.viber.voip", "com.viber.voip.WelcomeActivity");
                    i.setData(call);
                    _context.startActivity(i);
                } catch (Exception ex) {
                }
            }
        }, "Viber", llcalls, R.drawable.viber);
        addItem(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent sky = new Intent(Intent.ACTION_VIEW);
                    sky.setData(Uri.parse("skype:" + _dialNumber));
                    _context.startActivity(sky);
                } catch (Exception ex) {
                }
            }
        }, "Skype", llcalls, R.drawable.skype);
        addItem(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // ACTION_CALL dials straight away rather than opening the dialer. Without the
                    // CALL_PHONE permission it throws a SecurityException, which is swallowed here
                    // like the other failures.
                    Intent phone = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
                            + _dialNumber));
                    _context.startActivity(phone);
                } catch (Exception ex) {
                }
            }
        }, "Other dial ... ", llcalls, 0);
        // This runs after all three rows are added, so the font sizing is given the filled
        // container.
        ConfigurationUtils.initFontSize(llcalls, ConfigurationUtils.START_SIZE);
    }

    /**
     * Inflates one layout_dial row with no parent, sets its title and icon, and appends it to the
     * container. An iconId of 0, as passed for the dialer row, leaves the icon empty.
     */
    private void addItem(View.OnClickListener click, String title, LinearLayout llcalls, int iconId) {
        LinearLayout callItem = (LinearLayout) _context.getLayoutInflater().inflate(
                R.layout.layout_dial, null);
        ((TextView) callItem.findViewById(R.id.tvTitle)).setText(title);
        ((ImageView) callItem.findViewById(R.id.ivIcon)).setImageResource(iconId);
        callItem.setOnClickListener(click);
        llcalls.addView(callItem);
    }
}
