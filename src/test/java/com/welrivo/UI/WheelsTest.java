package com.welrivo.UI;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.welrivo.R;
import com.welrivo.UI.widget.calendar.WheelPersianDatePicker;
import com.welrivo.UI.widget.calendar.widget.WheelView;
import com.welrivo.UI.widget.calendar.widget.adapters.NumericWheelAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The wheels and the Shamsi date picker built on them. */
@RunWith(RobolectricTestRunner.class)
public class WheelsTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void aWheelTurnsToItsItemsAndTellsItsListeners() {
        WheelView wheel = new WheelView(activity, null);
        wheel.setViewAdapter(new NumericWheelAdapter(activity, 1, 12, "%02d"));
        final List<String> changes = new ArrayList<>();
        wheel.addChangingListener((w, oldValue, newValue) -> changes.add(oldValue + ">" + newValue));

        wheel.setCurrentItem(20);
        assertEquals(11, wheel.getCurrentItem());
        wheel.setCyclic(true);
        wheel.setCurrentItem(13);
        assertEquals(1, wheel.getCurrentItem());

        wheel.measure(100, 300);
        wheel.layout(0, 0, 100, 300);
        long now = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 250, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now + 400, MotionEvent.ACTION_MOVE, 50, 140, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now + 800, MotionEvent.ACTION_MOVE, 50, 40, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now + 1200, MotionEvent.ACTION_UP, 50, 40, 0));
        assertEquals(3, wheel.getCurrentItem());
        assertEquals("0>11", changes.get(0));
        assertEquals("11>1", changes.get(1));
    }

    @Test
    public void theDatePickerGivesTheShamsiDateItsWheelsShow() {
        WheelPersianDatePicker picker = new WheelPersianDatePicker(activity, "تاریخ تولد");
        picker.setText("1380/05/12");
        picker.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        WheelView month = dialog.findViewById(R.id.wvMonth);
        assertEquals(4, month.getCurrentItem());

        month.setCurrentItem(6);
        dialog.findViewById(R.id.btnOk).performClick();
        assertEquals("1380/07/12", picker.getText().toString());
    }
}
