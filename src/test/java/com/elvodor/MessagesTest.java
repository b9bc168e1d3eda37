/*
 * Robolectric tests for the messages screen, push messages, push-token registration and the
 * background check for a new app version. Each test prepares the fake server, launches the main
 * activity into the shared main field, and then acts on views or starts a service or receiver
 * directly. Work that finishes later is checked through waitFor, which reads views, settings,
 * notifications or the server's stored user. openMessages and row are shared by the list tests:
 * the first opens the messages tab and returns its list, and the second renders one adapter row
 * and reads one text field from it.
 */
package com.elvodor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elvodor.fcm.MyFirebaseInstanceIDService;
import com.elvodor.fcm.MyFirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.elvodor.tabs.FirstFragment;
import com.elvodor.tabs.NotificationListFragment;
import com.elvodor.tabs.SupportFragment;
import com.google.firebase.iid.FirebaseInstanceId;
import com.welrivo.network.CheckConnectionService;
import com.welrivo.network.CheckValidReceiveBroadcast;
import com.welrivo.network.CheckValidService;

import org.junit.Test;

import java.util.HashMap;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

/** The messages list, push messages and tokens, and the background check for a new version. */
public class MessagesTest extends AppTestBase {

    /**
     * Taps the news button in the header, checks that the messages fragment became the visible
     * one, and returns that fragment's list view, so main must already be launched.
     */
    private ListView openMessages() {
        click(main.findViewById(R.id.btnNews));
        assertTrue(main.getVisibleFragment() instanceof NotificationListFragment);
        return main.getVisibleFragment().getView().findViewById(R.id.gvList);
    }

    /**
     * Builds a fresh row view for the position with no recycled view and reads the text of the
     * child with the given id, so it checks what the adapter binds rather than what is on screen.
     */
    private String row(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void messagesListTheServersMessagesAndFallBackToTheLastList() {
        signedIn();
        // Exactly one message is seeded, so the list should end with one row whose title,
        // description and date match these fields.
        server.addMessage("خبر تازه", "درس جدید اضافه شد", "1403/01/20", "news.png");
        main = launch();
        ListView list = openMessages();
        // The list fills after loading, so the test waits for the count instead of asserting it
        // right away.
        waitFor("the messages", () -> list.getAdapter().getCount() == 1);
        assertEquals("خبر تازه", row(list, 0, R.id.title));
        assertEquals("درس جدید اضافه شد", row(list, 0, R.id.lblDes));
        assertEquals("1403/01/20", row(list, 0, R.id.lblDate));
        // A message with an image name is expected to show the sender image.
        assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.imgSender).getVisibility());
        // Clicking a row's date should leave the messages and bring back the first tab.
        list.getAdapter().getView(0, null, list).findViewById(R.id.lblDate).performClick();
        idle();
        assertTrue(main.getVisibleFragment() instanceof FirstFragment);

        // With the server down, reopening the messages must still show the one row loaded earlier,
        // so this checks that the last list is kept.
        server.setDown(true);
        ListView cached = openMessages();
        waitFor("the last list", () -> cached.getAdapter().getCount() == 1);
    }

    @Test
    public void withNoMessagesTheListSaysSo() {
        signedIn();
        main = launch();
        // Three support fragments are added first, so the test can check that opening the messages
        // removes every one of them.
        for (int i = 0; i < 3; i++)
            main.addFragment(new SupportFragment(main), "");
        openMessages();
        assertTrue(main.getFragmentManager().getFragments().stream().noneMatch(f -> f instanceof SupportFragment));
        View none = main.getVisibleFragment().getView().findViewById(R.id.lblMessageNoPost);
        // No messages were seeded, so the empty-list label should become visible.
        waitFor("the empty list", () -> none.getVisibility() == View.VISIBLE);
    }

    @Test
    public void aPushMessageIsNotifiedAndOpensTheMessages() {
        signedIn();
        // The file is served under the same id as the content_id in the push payload below.
        server.addFile("images/42", new byte[]{1});
        main = launch();
        // The push arrives as a data extra holding a JSON object with subject, msg_content and
        // content_id, and is delivered by starting the messaging service with this intent.
        Intent push = new Intent().putExtra("data", "{\"subject\":\"خبر\",\"msg_content\":\"درس جدید\",\"content_id\":\"42\"}");
        Robolectric.buildService(MyFirebaseMessagingService.class, push).create().startCommand(0, 1);
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // Notification id 0 carries the message, and the app should also switch to the messages
        // fragment.
        waitFor("the notification", () -> shadowOf(notifications).getNotification(0) != null
                && main.getVisibleFragment() instanceof NotificationListFragment);
        Notification notification = shadowOf(notifications).getNotification(0);
        assertEquals("خبر", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("", settings().getStringValue("HAS_HOTIFY"));

        main.backToHome();
        settings().saveString("HAS_HOTIFY", "x");
        // The tap is replayed by starting a new MainActivity from the notification's saved content
        // intent, which should open the messages fragment.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        MainActivity opened = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        idle();
        assertTrue(opened.getVisibleFragment() instanceof NotificationListFragment);

        // HAS_HOTIFY is emptied here, so the x read afterwards can only come from
        // onMessageReceived.
        settings().saveString("HAS_HOTIFY", "");
        // Unlike the first push, this message has an empty data map and only a notification title
        // and body, and it is passed straight to onMessageReceived.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage(new HashMap<>(), new RemoteMessage.Notification("خبر", "درس جدید")));
        assertEquals("x", settings().getStringValue("HAS_HOTIFY"));
    }

    @Test
    public void aNewPushTokenIsKeptAndRegistered() {
        signedIn();
        // Starting the instance-id service should store the current Firebase token under the token
        // setting and send it to the server, where it appears as the user's pushToken.
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().startCommand(0, 1);
        String token = FirebaseInstanceId.getInstance().getToken();
        assertEquals(token, settings().getStringValue("token"));
        waitFor("the registration", () -> token.equals(server.getUser(PHONE).pushToken));
    }

    @Test
    public void theBackgroundCheckFindsANewVersionWhichTheNextStartOffers() throws Exception {
        // The server offers version 4.0 with its flag set to true and serves the APK file at the
        // path used in the download address.
        server.setAppUpdate("4.0", true, "http://api.langapp.example/cdn/static/apk/langapp.apk");
        server.addFile("apk/langapp.apk", new byte[]{1, 2, 3, 4});
        main = launch();
        ShadowAlarmManager.ScheduledAlarm check = null;
        // Finds the alarm whose pending intent targets the validity-check receiver; if there are
        // several, the last match is kept.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms())
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(CheckValidReceiveBroadcast.class.getName()))
                check = alarm;
        assertNotNull(check);
        // Sending the pending intent does what the alarm would do, and the receiver is then
        // expected to start the check service.
        check.operation.send();
        idle();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(CheckValidService.class.getName(), service.getComponent().getClassName());
        // The service built from that intent is expected to stop itself.
        assertTrue(shadowOf(Robolectric.buildService(CheckValidService.class, service).create().get()).isStoppedBySelf());
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // Notification id 3 is the update notification, and the download address from the server
        // is stored in DOWNLOAD_NEW_APP_URL for the next start.
        waitFor("the update notification", () -> shadowOf(notifications).getNotification(3) != null);
        assertEquals("http://api.langapp.example/cdn/static/apk/langapp.apk", settings().getStringValue("DOWNLOAD_NEW_APP_URL"));

        // The second launch is expected to offer the stored update in a confirmation box, and
        // confirming it should start an installer.
        main = launch();
        Dialog offer = messageBox();
        click(offer.findViewById(com.welrivo.R.id.btnConfirmOk));
        waitFor("the installer", () -> {
            Intent next = shadowOf(app).getNextStartedActivity();
            // Skips any started activity without the APK MIME type, because other activities may
            // have been started before the installer.
            while (next != null && !"application/vnd.android.package-archive".equals(next.getType()))
                next = shadowOf(app).getNextStartedActivity();
            // The installer has to receive a content URI, not a file path.
            return next != null && "content".equals(next.getData().getScheme());
        });
    }

    @Test
    public void aCheckMissedOfflineRunsOnceTheDeviceIsOnline() {
        settings();
        // Marks the last update check as failed, so the connection service has a missed check to
        // run.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("lastUpdateFailed", true).commit();
        Robolectric.buildService(CheckConnectionService.class).create().startCommand(0, 1);
        // The service should call api_last_update and then clear the flag; reading with a default
        // of true makes a missing key fail as well.
        waitFor("the check", () -> server.requests().contains("api_last_update"));
        assertEquals(false, PreferenceManager.getDefaultSharedPreferences(app).getBoolean("lastUpdateFailed", true));
    }
}
