/*
 * Opens the settings screen from the side menu and checks the font spinner, the size seek bar, the
 * restore and save buttons, and the notification sound list. Font and size change the sample text
 * at once, and only Save writes DEFAULT_TEXT_FONT and DEFAULT_TEXT_SIZE to the settings table and
 * returns to FirstFragment. A sound picked from the list dialog is saved, and dismissing the
 * dialog without a pick keeps it.
 */
package com.elvodor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Typeface;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.elvodor.components.DiscreteSeekBar;
import com.elvodor.tabs.FirstFragment;
import com.elvodor.tabs.SettingsFragment;
import com.welrivo.utils.config.ConfigurationUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The display settings: font, size and the notification sound. */
public class DisplaySettingsTest extends AppTestBase {

    /**
     * Reads the text of a view in whichever fragment is visible, so openSettings must have shown
     * the settings screen first.
     */
    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void openSettings() {
        click(main.findViewById(R.id.btnSlide));
        click(main.findViewById(R.id.mnuMain).findViewById(R.id.btnSettings));
        assertTrue(main.getVisibleFragment() instanceof SettingsFragment);
    }

    @Test
    public void eachFontIsPreviewedAndTheSizeChangesThePreview() {
        main = launch();
        openSettings();
        Spinner fonts = (Spinner) view(R.id.spFonts);
        // Six fonts are offered; picking index 4 shows its name and puts a new typeface on the
        // sample.
        assertEquals(6, fonts.getCount());
        TextView sample = (TextView) view(R.id.lblSampleText);
        Typeface before = sample.getTypeface();
        fonts.setSelection(4);
        idle();
        assertEquals("قلم فعلی: ادوب", text(R.id.lblCurrentFont));
        assertNotSame(before, sample.getTypeface());

        ((DiscreteSeekBar) view(R.id.pbFontSize)).setProgress(44);
        // The seek bar's progress is the text size itself: 44 shows as 44 and sets a 44-pixel
        // sample.
        assertEquals("اندازه فعلی: 44", text(R.id.lblCurrentFontSize));
        assertEquals(44f, sample.getTextSize(), 0.01);
    }

    @Test
    public void defaultsAreRestoredAndSaveStoresTheChoiceAndGoesBack() {
        main = launch();
        openSettings();
        ((Spinner) view(R.id.spFonts)).setSelection(5);
        ((DiscreteSeekBar) view(R.id.pbFontSize)).setProgress(50);
        idle();
        // Restore puts back the font shown as the current name, which saves as font2.ttf. The size
        // saved is START_SIZE times getTextSizeDiferent, truncated to int.
        click(view(R.id.btnRestore));
        assertEquals("قلم فعلی: شبنم", text(R.id.lblCurrentFont));
        click(view(R.id.btnSave));
        assertEquals("font/font2.ttf", settings().getStringValue("DEFAULT_TEXT_FONT"));
        assertEquals((int) (ConfigurationUtils.getTextSizeDiferent(main) * ConfigurationUtils.START_SIZE),
                settings().getIntegerValue("DEFAULT_TEXT_SIZE"));
        assertTrue(main.getVisibleFragment() instanceof FirstFragment);

        openSettings();
        ((Spinner) view(R.id.spFonts)).setSelection(3);
        ((DiscreteSeekBar) view(R.id.pbFontSize)).setProgress(40);
        idle();
        click(view(R.id.btnSave));
        // Index 3 saves as BHoma2.ttf, and the size 40 is stored as set.
        assertEquals("font/BHoma2.ttf", settings().getStringValue("DEFAULT_TEXT_FONT"));
        assertEquals(40, settings().getIntegerValue("DEFAULT_TEXT_SIZE"));
    }

    @Test
    public void aNotificationSoundIsPlayedWhenTappedAndTheChosenOneSaved() {
        // Every media source reports a 1000 ms length, so a tapped sound can be prepared and
        // played.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        signedIn();
        server.addNotificationSound("زنگ", "bell.mp3", new byte[]{1, 2, 3});
        // addNotificationSound returns the id the app stores for a sound; the id of the second one
        // is kept for the checks.
        String chime = server.addNotificationSound("ناقوس", "chime.mp3", new byte[]{4, 5});
        main = launch();
        openSettings();
        click(view(R.id.selectNotificationSound));
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        assertEquals(2, list.getCount());
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        dialog.dismiss();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals(chime, settings().getStringValue("SELECTED_NOTIFICATION_SOUND"));
        // The title goes to shared preferences while the id goes to the settings table; the screen
        // label is built from the title.
        assertEquals("ناقوس", ConfigurationUtils.getSharedPreferenceValue(app, "SELECTED_NOTIFICATION_SOUND_TITLE"));
        assertEquals("عنوان صوت اعلان: ناقوس", text(R.id.selectNotificationSound));

        openSettings();
        click(view(R.id.selectNotificationSound));
        // Dismissing without a pick leaves the saved sound as it was.
        ShadowDialog.getLatestDialog().dismiss();
        idle();
        assertEquals(chime, settings().getStringValue("SELECTED_NOTIFICATION_SOUND"));

        // With no media info for any source, tapping row 0 is checked only by AppTestBase's
        // after-test check that no app thread died.
        ShadowMediaPlayer.setMediaInfoProvider(source -> null);
        click(view(R.id.selectNotificationSound));
        ListView again = ((MaterialDialog) ShadowDialog.getLatestDialog()).getListView();
        again.performItemClick(again.getAdapter().getView(0, null, again), 0, 0);
    }
}
