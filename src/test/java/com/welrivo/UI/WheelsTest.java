/*
 * Exercises the wheel view, the two Shamsi date pickers built on it, the file picker dialog and
 * two list adapters, each on a plain Activity built by Robolectric. The date pickers open their
 * dialog on click, so the main looper is idled for the dialog to exist. The test then changes its
 * wheels or step buttons, and btnOk writes the result back into the picker's text.
 */
package com.welrivo.UI;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welrivo.R;
import com.welrivo.UI.widget.adapter.SimpleArrayAdapter;
import com.welrivo.UI.widget.adapter.SimpleItem;
import com.welrivo.UI.widget.calendar.PersianDatePicker;
import com.welrivo.UI.widget.calendar.WheelPersianDatePicker;
import com.welrivo.UI.widget.calendar.widget.WheelView;
import com.welrivo.UI.widget.calendar.widget.adapters.DayArrayAdapter;
import com.welrivo.UI.widget.calendar.widget.adapters.NumericWheelAdapter;
import com.welrivo.UI.widget.file.OpenFileDialog;
import com.welrivo.utils.convertors.Convertor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Vector;

/** The wheels and the Shamsi date picker built on them. */
@RunWith(RobolectricTestRunner.class)
public class WheelsTest {

    /**
     * JUnit makes a new test instance for each test, so every test gets its own Activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void aWheelTurnsToItsItemsAndTellsItsListeners() {
        WheelView wheel = new WheelView(activity, null);
        // Values 1 to 12 give twelve items, indices 0 to 11.
        wheel.setViewAdapter(new NumericWheelAdapter(activity, 1, 12, "%02d"));
        final List<String> changes = new ArrayList<>();
        wheel.addChangingListener((w, oldValue, newValue) -> changes.add(oldValue + ">" + newValue));

        // Not cyclic, 20 is clamped to the last index, 11; once cyclic, 13 wraps to 13 - 12 = 1.
        wheel.setCurrentItem(20);
        assertEquals(11, wheel.getCurrentItem());
        wheel.setCyclic(true);
        wheel.setCurrentItem(13);
        assertEquals(1, wheel.getCurrentItem());

        // The wheel is measured and laid out first so the touch events have a size to scroll
        // within.
        wheel.measure(100, 300);
        wheel.layout(0, 0, 100, 300);
        long now = SystemClock.uptimeMillis();
        // A drag 210 px upward over 1.2 s is expected to move the wheel from item 1 to item 3.
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 250, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now + 400, MotionEvent.ACTION_MOVE, 50, 140, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now + 800, MotionEvent.ACTION_MOVE, 50, 40, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now + 1200, MotionEvent.ACTION_UP, 50, 40, 0));
        assertEquals(3, wheel.getCurrentItem());
        // The listener saw each setCurrentItem change in order: 0 to 11, then 11 to 1.
        assertEquals("0>11", changes.get(0));
        assertEquals("11>1", changes.get(1));
    }

    @Test
    public void theDatePickerGivesTheShamsiDateItsWheelsShow() {
        WheelPersianDatePicker picker = new WheelPersianDatePicker(activity, "تاریخ تولد");
        picker.setText("1380/05/31");
        picker.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        WheelView month = dialog.findViewById(R.id.wvMonth);
        // The month wheel is zero-based, so month 05 shows as index 4.
        assertEquals(4, month.getCurrentItem());

        // Index 6 is month 7, and day 31 comes back as 30 because that month has only 30 days.
        month.setCurrentItem(6);
        dialog.findViewById(R.id.btnOk).performClick();
        assertEquals("1380/07/30", picker.getText().toString());
    }

    @Test
    public void theButtonDatePickerStepsItsFieldsAndWritesTheDate() {
        PersianDatePicker picker = new PersianDatePicker(activity, null);
        picker.setText("1380/05/12");
        picker.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Month up from 05 gives 06 and day down from 12 gives 11, written as 1380/06/11.
        dialog.findViewById(R.id.btnUpMonth).performClick();
        dialog.findViewById(R.id.btnDownDay).performClick();
        dialog.findViewById(R.id.btnOk).performClick();
        assertEquals("1380/06/11", picker.getText().toString());
    }

    @Test
    public void theFilePickerListsAFolderAndHandsBackTheFileChosen() throws Exception {
        File folder = java.nio.file.Files.createTempDirectory("files").toFile();
        new File(folder, "notes.txt").createNewFile();
        final String[] chosen = new String[1];
        Vector<String> filters = new Vector<>();
        filters.add("txt");
        OpenFileDialog files = new OpenFileDialog(activity, folder.getPath(), path -> chosen[0] = path, filters);
        files.show();
        ListView list = files.findViewById(R.id.lvFileExplorer);
        // The file is expected in the last row, and the click is made with a null view.
        int row = list.getCount() - 1;
        assertEquals("notes.txt", ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.lblItemPath)).getText().toString());
        list.performItemClick(null, row, row);
        assertEquals(new File(folder, "notes.txt").getAbsolutePath(), chosen[0]);
        // A missing start folder must still let the dialog show without throwing.
        new OpenFileDialog(activity, new File(folder, "missing").getPath(), path -> chosen[0] = path, filters).show();
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void listsShowTheirItemsInTheirRows() {
        Vector<SimpleItem> items = new Vector<>();
        items.add(new SimpleItem(1, "تهران", "THR"));
        SimpleArrayAdapter adapter = new SimpleArrayAdapter(activity, items);
        View row = adapter.getView(0, null, null);
        assertEquals("تهران", ((TextView) row.findViewById(R.id.tvSimple)).getText().toString());
        assertEquals("THR", row.getTag());
        // At xhdpi 14 dp is 28 px, the expected text size within 0.5.
        assertEquals(Convertor.dp2px(14, activity), ((TextView) row.findViewById(R.id.tvSimple)).getTextSize(), 0.5);

        WheelView days = new WheelView(activity, null);
        Calendar march = Calendar.getInstance();
        march.set(2024, Calendar.MARCH, 20);
        days.setViewAdapter(new DayArrayAdapter(activity, march));
        // With item 182 current on a wheel built from the given calendar, the second child is
        // expected to show that day's month and day.
        days.setCurrentItem(182);
        TextView shown = ((View) days.getChildAt(1)).findViewById(R.id.time2_monthday);
        assertEquals("3 月 20 日", shown.getText().toString());
    }
}
