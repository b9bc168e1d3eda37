/*
 * Robolectric tests for the reminder: its settings screen, the alarm that opens the pop-up card in
 * MessageActivity, the ongoing notification with its switch broadcasts, the chosen notification
 * sound, and what happens after a reboot. The helpers seed three cards across lessons 1 and 2,
 * find the alarm aimed at the reminder receiver, take started activities in order until one of a
 * given kind turns up, and render notification 1's custom view to read its title. Most tests
 * change settings through the app, then check the stored values, the scheduled alarm, the
 * activities started and what the server received. started consumes the intents it reads, so a
 * test that looks for a card depends on no earlier call having used that intent up.
 */
package com.elvodor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.elvodor.activity.FlashLight;
import com.elvodor.activity.MessageActivity;
import com.elvodor.components.MessageActivityHelper;
import com.elvodor.components.ToggleButton;
import com.elvodor.data.QuestionsController;
import com.elvodor.tabs.MessageSettingFragment;
import com.elvodor.utils.BootCompletedReceiver;
import com.elvodor.utils.QuestionNotifyReceiveBroadcast;
import com.elvodor.utils.SwitchButtonClick;
import com.elvodor.utils.SwitchButtonListenerDisabled;
import com.elvodor.utils.SwitchButtonListenerEnabled;
import com.elvodor.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import com.welrivo.utils.file.FileUtils;
import java.lang.reflect.Field;

import java.io.File;
import java.io.FileOutputStream;

/** The reminder settings, the pop-up card the alarm opens, the ongoing notification and boot. */
public class ReminderTest extends AppTestBase {

    private void cards() {
        // All three cards are level 1; apple and book are in lesson 1 and cat is in lesson 2, so
        // choosing only lesson 2 leaves cat alone.
        server.addQuestion(1, 1, "apple", "سیب", "", "");
        server.addQuestion(1, 1, "book", "کتاب", "", "");
        server.addQuestion(1, 2, "cat", "گربه", "", "");
    }

    private AlarmManager alarms() {
        return app.getSystemService(AlarmManager.class);
    }

    private ShadowAlarmManager.ScheduledAlarm reminder() {
        // Returns the first scheduled alarm whose pending intent targets the reminder receiver, or
        // null when none is scheduled.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms()).getScheduledAlarms())
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName()
                    .equals(QuestionNotifyReceiveBroadcast.class.getName()))
                return alarm;
        return null;
    }

    /** The activity the app started last, if it is of the given kind. */
    private Intent started(Class<?> kind) {
        // Each getNextStartedActivity call removes one intent, so intents that do not match are
        // gone for later calls, and when nothing matches every pending intent has been drained.
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null)
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(kind.getName()))
                return intent;
        return null;
    }

    private String notificationText() {
        // Notification id 1 is the ongoing reminder notification, and its custom content view is
        // inflated into a spare frame so lblTitle can be read.
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1);
        View shown = notification.contentView.apply(app, new FrameLayout(app));
        return ((TextView) shown.findViewById(R.id.lblTitle)).getText().toString();
    }

    /** A signed-in holder of these packages, with the cards, opens the reminder settings from the header. */
    private void reminderSettingsOfAHolderOf(String levels) {
        signedIn();
        holds(levels);
        cards();
        main = launch();
        click(main.findViewById(R.id.btnSettings));
    }

    /** Unticks lesson 1 and ticks lesson 2. */
    private void onlyLessonTwo() {
        ((CheckBox) ((ViewGroup) view(R.id.llCh1)).getChildAt(0)).setChecked(false);
        ((CheckBox) ((ViewGroup) view(R.id.llCh1)).getChildAt(1)).setChecked(true);
    }

    @Test
    public void savingTheReminderSettingsStoresThemSchedulesTheAlarmAndShowsACard() {
        reminderSettingsOfAHolderOf("1,3");
        assertTrue(main.getVisibleFragment() instanceof MessageSettingFragment);
        // Holding levels 1 and 3 but not 4 leaves the expressions source disabled while the
        // two-word verbs source can be chosen.
        assertFalse(view(R.id.rbFromExpressions).isEnabled());
        assertTrue(view(R.id.rbFrom2Words).isEnabled());
        ((Spinner) view(R.id.spTime)).setSelection(1);
        ((EditText) view(R.id.etFrom1)).setText("8");
        ((ToggleButton) view(R.id.rbRandom1)).setToggleOn();
        ((ToggleButton) view(R.id.rbFrom2Words)).setToggleOn();
        onlyLessonTwo();
        // The time is taken before the save so the alarm time can be checked against both a lower
        // and an upper bound.
        long before = System.currentTimeMillis();
        click(view(R.id.btnStart));

        // Spinner position 1 is stored as a 20-minute interval, the typed 8 is stored as 08:00,
        // and with only lesson 2 ticked the question range is 2.
        assertEquals("20", settings().getStringValue("settings_time_interval"));
        assertEquals("08:00", settings().getStringValue("settings_from1"));
        assertEquals("2", settings().getStringValue("settings_question_range"));
        assertEquals("1,3", settings().getStringValue("settings_level_select"));
        // The random toggle is stored as x, and the levels the user holds are stored as given.
        assertEquals("x", settings().getStringValue("settings_show_random"));
        assertEquals(main.getString(R.string.save_successfully), toast());
        long at = reminder().triggerAtTime;
        // The alarm must fall 20 minutes after the save, no earlier than before plus 1,200,000 ms
        // and no later than now plus the same amount.
        assertTrue(at >= before + 20 * 60000 && at <= System.currentTimeMillis() + 20 * 60000);
        // Saving closes the main activity, opens a card right away and changes the notification
        // title to start with lesson 2 in Persian digits.
        assertTrue(main.isFinishing());
        assertNotNull(started(MessageActivity.class));
        assertTrue(notificationText().startsWith("Lesson ۲"));
        // The settings are also sent to the server, with the two-word verbs choice stored as true.
        waitFor("the settings on the server", () -> "20".equals(server.getUser(PHONE).settings.optString("settings_time_interval"))
                && "true".equals(server.getUser(PHONE).settings.optString("settings_From2Words")));
    }

    @Test
    public void theCardAndItsNextAndBackStayWithinTheChosenLessons() {
        reminderSettingsOfAHolderOf("1");
        onlyLessonTwo();
        click(view(R.id.btnStart));
        // With only lesson 2 chosen, the card built from the started intent shows cat, the one
        // card in lesson 2.
        Activity popup = Robolectric.buildActivity(MessageActivity.class, started(MessageActivity.class)).setup().get();
        assertEquals("cat", ((TextView) popup.findViewById(R.id.lblText)).getText().toString().trim());

        // Widening the range to lessons 1 and 2 makes a new card start at apple; back from the
        // first card wraps round to cat, the last one, and next from cat wraps round to apple.
        settings().saveString("settings_question_range", "1,2");
        popup = Robolectric.buildActivity(MessageActivity.class).setup().get();
        TextView text = popup.findViewById(R.id.lblText);
        assertEquals("apple", text.getText().toString().trim());
        click(popup.findViewById(R.id.btnBack));
        assertEquals("cat", text.getText().toString().trim());
        click(popup.findViewById(R.id.btnNext));
        assertEquals("apple", text.getText().toString().trim());
    }

    @Test
    public void aSaveWithNoLessonAndNoSourceIsRefused() {
        // Without sign-in, unticking lesson 1 leaves neither a lesson nor a source, so the save is
        // refused with a toast and main stays open.
        main = launch();
        click(main.findViewById(R.id.btnSettings));
        ((CheckBox) ((ViewGroup) view(R.id.llCh1)).getChildAt(0)).setChecked(false);
        click(view(R.id.btnStart));
        assertEquals(main.getString(R.string.fill_form_plz), toast());
        assertFalse(main.isFinishing());
    }

    @Test
    public void theAlarmOpensACardThatCanBeTurnedFavouredSnoozedAndClosed() throws Exception {
        signedIn();
        cards();
        main = launch();
        // Only the two lesson 1 cards are expected locally, so the card moves between apple and
        // book.
        waitFor("the sample lesson", () -> QuestionsController.getInstance(app).getItems("level=1").size() == 2);
        // SHOW_SCREEN_DIALOG set to x lets the alarm open a card; the ongoing-notification test
        // shows that an empty value stops it.
        settings().saveString("SHOW_SCREEN_DIALOG", "x");
        QuestionNotifyReceiveBroadcast.scheduleAlarm(app);
        // Sending the pending intent runs the receiver, which is expected to open a card and to
        // leave an alarm scheduled, so reminder() still finds one.
        reminder().operation.send();
        idle();
        Intent card = started(MessageActivity.class);
        assertNotNull(card);
        assertNotNull(reminder());

        Activity popup = Robolectric.buildActivity(MessageActivity.class, card).setup().get();
        TextView text = popup.findViewById(R.id.lblText);
        assertEquals("apple", text.getText().toString().trim());
        // Turning the card shows the meaning of the current word.
        click(popup.findViewById(R.id.btnTurn));
        assertEquals("سیب", text.getText().toString().trim());
        click(popup.findViewById(R.id.btnNext));
        assertEquals("book", text.getText().toString().trim());
        click(popup.findViewById(R.id.btnBack));
        assertEquals("apple", text.getText().toString().trim());
        click(popup.findViewById(R.id.btnFavorite));
        // Favouring the card should add one bookmark for the user on the server.
        waitFor("the favourite", () -> server.getUser(PHONE).bookmarks.size() == 1);
        click(popup.findViewById(R.id.btnSettings));
        long before = System.currentTimeMillis();
        // The third snooze button moves the next alarm at least an hour away, 3,600,000 ms after
        // the click, and closes the card.
        click(popup.findViewById(R.id.btnSnooz3));
        assertTrue(reminder().triggerAtTime >= before + 60 * 60000);
        assertTrue(popup.isFinishing());

        // A second card started from the same intent closes through its exit button.
        Activity another = Robolectric.buildActivity(MessageActivity.class, card).setup().get();
        click(another.findViewById(R.id.btnExit));
        assertTrue(another.isFinishing());
    }

    @Test
    public void eachSoundButtonPlaysItsOwnFileAndTheEndOfTheCardsStillResizes() throws Exception {
        // Every media file reports a length of 1000 ms and no preparation delay, so the player can
        // be prepared and started.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        signedIn();
        server.addQuestion(1, 1, "apple", "سیب", "https://api.lessons.example/cdn/static/sound/a1.mp3", "https://api.lessons.example/cdn/static/sound/a2.mp3");
        main = launch();
        waitFor("the sample lesson", () -> QuestionsController.getInstance(app).getItems("level=1").size() == 1);
        // The sound files are written into the pack storage folder under the last part of each
        // sound address.
        for (String name : new String[]{"a1.mp3", "a2.mp3"})
            try (FileOutputStream out = new FileOutputStream(FileUtils.getPackStorageFolder(app) + name)) {
                out.write(new byte[]{1, 2, 3});
            }
        Activity popup = Robolectric.buildActivity(MessageActivity.class).setup().get();
        // The helper field is private, so it is read through reflection to get at its player.
        Field helper = MessageActivity.class.getDeclaredField("helper");
        helper.setAccessible(true);
        MessageActivityHelper sounds = (MessageActivityHelper) helper.get(popup);
        // The first button is pressed twice and then the second, and the player must end on the
        // second file and be playing, so each button switches to its own file.
        click(popup.findViewById(R.id.btnPlaySound));
        click(popup.findViewById(R.id.btnPlaySound));
        click(popup.findViewById(R.id.btnPlaySound2));
        assertEquals("a2.mp3", sounds.getMyPlayer()._fileName);
        assertTrue(sounds.getMyPlayer().isPlaying());

        // With one card, next reaches the end, and resizing with btnPlus afterwards must still
        // show the lesson-finished text in brackets.
        click(popup.findViewById(R.id.btnNext));
        click(popup.findViewById(R.id.btnPlus));
        assertEquals("[ " + app.getString(R.string.msg_lesson_finished) + " ]", ((TextView) popup.findViewById(R.id.lblText)).getText().toString());
    }

    @Test
    public void theCardClosesItselfAfterItsTime() {
        // An interval of 0 gives the card no time to stay open, so it is expected to finish by
        // itself.
        settings().saveString("settings_time_interval", "0");
        Activity popup = Robolectric.buildActivity(MessageActivity.class).setup().get();
        waitFor("the card to close", popup::isFinishing);
    }

    @Test
    public void theOngoingNotificationShowsTheLessonsAndItsButtonsWork() throws Exception {
        main = launch();
        // With default settings, the notification lists lesson 1 followed by a newline.
        assertEquals("Lesson ۱\n", notificationText());

        // The disable broadcast empties SHOW_SCREEN_DIALOG, and the earlier starts are cleared so
        // that the check sees only whether the receiver opens a card, which it must not.
        app.sendBroadcast(new Intent(app, SwitchButtonListenerDisabled.class));
        idle();
        assertEquals("", settings().getStringValue("SHOW_SCREEN_DIALOG"));
        shadowOf(app).clearNextStartedActivities();
        new QuestionNotifyReceiveBroadcast().onReceive(app, new Intent());
        assertEquals(null, started(MessageActivity.class));

        // The enable broadcast sets the value back to x, schedules the alarm and opens a card at
        // once.
        app.sendBroadcast(new Intent(app, SwitchButtonListenerEnabled.class));
        idle();
        assertEquals("x", settings().getStringValue("SHOW_SCREEN_DIALOG"));
        assertNotNull(reminder());
        assertNotNull(started(MessageActivity.class));

        // The click broadcast should also open a card.
        app.sendBroadcast(new Intent(app, SwitchButtonClick.class));
        idle();
        assertNotNull(started(MessageActivity.class));

        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1);
        // Tapping the notification goes to FlashLight, which finishes at once and starts Splash.
        assertEquals(FlashLight.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        Activity tap = Robolectric.buildActivity(FlashLight.class).setup().get();
        assertTrue(tap.isFinishing());
        assertNotNull(started(Splash.class));
    }

    @Test
    public void theChosenNotificationSoundIsUsed() throws Exception {
        // The value returned for the added sound is stored as the selection, and starting the
        // notification must attach a sound and copy bell.mp3 into the cache folder.
        String bell = server.addNotificationSound("زنگ", "bell.mp3", new byte[]{1, 2, 3});
        main = launch();
        settings().saveString("SELECTED_NOTIFICATION_SOUND", bell);
        SwitchButtonListenerEnabled.startNotification(main);
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1);
        assertNotNull(notification.sound);
        assertTrue(new File(app.getCacheDir(), "bell.mp3").exists());
    }

    @Test
    public void afterARebootTheNotificationAndTheAlarmAreBack() {
        settings();
        // A boot broadcast must bring back the ongoing notification and the alarm, and it must
        // also open a card.
        new BootCompletedReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertNotNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1));
        assertNotNull(reminder());
        assertNotNull(started(MessageActivity.class));
    }

    @Test
    public void aSessionTheServerNoLongerKnowsIsSignedOut() {
        signedIn();
        // Changing the server's code for the user makes the stored session unknown, so launching
        // must sign out and close main.
        server.getUser(PHONE).code = "other";
        main = launch();
        waitFor("the sign-out", () -> !Utils.isCustomerLoggedIn(main) && main.isFinishing());

        signedIn();
        server.getUser(PHONE).code = "other";
        // A boot with an unknown session must also sign out, which empties savedEmailLogin.
        new BootCompletedReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        waitFor("the sign-out", () -> "".equals(settings().getStringValue("savedEmailLogin")));
    }
}
