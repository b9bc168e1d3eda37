/*
 * Handles incoming Firebase Cloud Messaging messages and turns them into system notifications. For
 * data messages, the JSON payload under the "data" key goes to sendNotify. sendNotify reads the
 * subject, content and image id and records in SettingsManager that a notification arrived. It
 * then asks a running MainActivity, on its UI thread, to check notifications and builds the
 * notification. Messages without that key pass their title and body to
 * CheckValid.showNotification. showMaterialNotificationWithLink adds an optional big picture and
 * an intent that reopens MainActivity. When a notification sound has been chosen, it also adds a
 * sound-specific channel on API 26 and later.
 */
package com.elvodor.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.welrivo.network.CheckValid;
import com.welrivo.utils.config.ConfigurationUtils;
import com.welrivo.utils.convertors.ImageUtils;
import com.welrivo.utils.database.SettingsManager;
import com.welrivo.utils.file.FileUtils;
import com.elvodor.MainActivity;
import com.elvodor.R;
import com.elvodor.data.NotificationSoundController;
import com.elvodor.data.NotificationSoundInfo;
import com.elvodor.utils.Utils;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Public static flag that sendNotify sets to true on each data message.
     */
    public static boolean _CheckStartMessage = true;


    private static final String NOTIFICATION_CHANNEL_ID = "NOTIFICATION_CHANNEL_ID";

    /**
     * Used both as the core channel's ID and as its user-visible name.
     */
    private static final String NOTIFICATION_CORE_CHANNEL_ID = "ErmaniaNotificationCoreChannel";

    public MyFirebaseMessagingService() {
        super();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        JSONObject obj = null;
        // A message without a "data" entry is a notification message.
        if (remoteMessage.getData().get("data") != null) {
            Map<String, String> data = remoteMessage.getData();
            try {
                // Literal backslash-n sequences in the payload text are swapped for a placeholder
                // before parsing; if parsing fails, obj stays null and is still handed to
                // sendNotify.
                obj = new JSONObject(data.get("data").replace("\\n", "xxxxxx"));

            } catch (JSONException e) {
                e.printStackTrace();
            }
            sendNotify(obj);


        } else {
            RemoteMessage.Notification notification = remoteMessage.getNotification();
            String title = notification.getTitle();
            String message = notification.getBody();
            CheckValid.showNotification(title, "", "", 0, "", "", "", "", this, null, message);
            SettingsManager sm = SettingsManager.newInstance(MyFirebaseMessagingService.this);
            // Same key and value as sendNotify stores, so both kinds of message mark that a
            // notification arrived.
            sm.saveString("HAS_HOTIFY", "x");
        }
    }

    private void sendNotify(JSONObject data) {
        // A present, non-empty content id is appended to a fixed image base path to form the
        // picture address.
        String imageUrl = Utils.getAttribute(data, "content_id");
        if (imageUrl != null && imageUrl.length() > 0) {
            imageUrl = "https://api.lessons-host.example/mapi/../cdn/static/images/" + imageUrl;
        }
        SettingsManager sm = SettingsManager.newInstance(MyFirebaseMessagingService.this);
        sm.saveString("HAS_HOTIFY", "x");
        // Static reference to the activity; when it is null only the system notification is
        // posted.
        final MainActivity main = MainActivity._instance;
        if(main != null) {
            // Messages arrive on a worker thread; the list is opened on the UI thread.
            main.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    main.checkNotification();
                }
            });
        }
        MyFirebaseMessagingService._CheckStartMessage = true;
        showMaterialNotificationWithLink(this,
                Utils.getAttribute(data, "subject"),
                Utils.getAttribute(data, "msg_content"), imageUrl);
    }

    /**
     * Does nothing below API 26, where notifications have no channels.
     */
    public static void createNotificationSimpleChannel(Context context) {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(
                    NOTIFICATION_CORE_CHANNEL_ID,
                    NOTIFICATION_CORE_CHANNEL_ID,
                    importance);
            channel.setDescription("");
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }


    public static void showMaterialNotificationWithLink(Context context, String title, String message, String imgUrl) {
        // On API 26 and later this channel must already exist for the notification to appear,
        // unless the sound branch below moves the builder to another channel.
        NotificationCompat.Builder notification = new NotificationCompat.Builder(context, NOTIFICATION_CORE_CHANNEL_ID);

        notification.setSmallIcon(R.drawable.logo_notificaion);
        notification.setContentTitle(title);
        notification.setContentText(message);

        //if there is an image to show, display it as a big picture
        if (null != imgUrl && imgUrl.length() > 0) {
            // The bitmap fetched for the address becomes the expanded picture, with the app logo
            // as the large icon while expanded.
            Bitmap bmp = ImageUtils.getImageByURL(imgUrl);
            Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo_notificaion);
            NotificationCompat.BigPictureStyle notificationStyle = new NotificationCompat.BigPictureStyle()
                    .bigPicture(bmp)
                    .bigLargeIcon(largeIcon);
            notification.setStyle(notificationStyle);
        }


        Intent notificationIntent = new Intent(context, MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity to the front and delivers the
        // intent to it instead of stacking a new copy; NEW_TASK lets it start from this
        // non-activity context.
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION |
                Intent.FLAG_ACTIVITY_NEW_TASK);

        // Request code 0 and no flags mean an equal earlier PendingIntent is reused as it is.
        PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
        notification.setContentIntent(intent);

        notification.setAutoCancel(true);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // When nothing is stored, the notification keeps the core channel and the default sound.
        String sound_id = SettingsManager.getInstance(context).getStringValue(NOTIFICATION_SOUND_KEY);
        if (sound_id != null && sound_id.length() > 0) {
            // The stored sound id picks records from NotificationSoundController by an id filter
            // string; only the first result is used, and its _sound gives the file's relative
            // path.
            NotificationSoundInfo info = (NotificationSoundInfo) NotificationSoundController
                    .getInstance(context).getItems("id='" + sound_id + "'").get(0);
            String sound_core_path = info._sound;
            String sound_work_path = Utils.getNotificationSoundDir(context) + sound_core_path;

            // the sound is copied to the cache folder and played from there
            String cacheFolder = context.getCacheDir() + "/" + sound_core_path;
            Uri uri = ConfigurationUtils.getFileURI(new File(cacheFolder), context);
            File file = new File(cacheFolder);
            if (file.exists()) {
                notification.setSound(uri);
            } else {
                try {
                    // A failed copy is ignored, and then setSound is skipped for the builder.
                    FileUtils.copyFile(sound_work_path, cacheFolder);
                    notification.setSound(uri);
                } catch (IOException ignored) {
                }

            }


            // A channel's sound cannot be changed after it is created, so the URI string itself
            // serves as the channel ID, giving each chosen sound its own high-importance channel
            // with alarm usage; the builder is then switched to that channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (uri != null) {
                    int importance = NotificationManager.IMPORTANCE_HIGH;
                    NotificationChannel channel = new NotificationChannel(
                            uri.toString(),
                            NOTIFICATION_CORE_CHANNEL_ID,
                            importance);
                    channel.setSound(uri, new AudioAttributes.Builder()
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                            .setUsage(AudioAttributes.USAGE_ALARM)
                            .build());
                    notification.setChannelId(uri.toString());
                    notificationManager.createNotificationChannel(channel);
                }
            }
        }

        // With the fixed ID 0, each new notification replaces the previous one posted with that
        // ID.
        notificationManager.notify(0, notification.build());
    }

    /**
     * Settings key under which the chosen sound's id is stored.
     */
    private static final String NOTIFICATION_SOUND_KEY = "SELECTED_NOTIFICATION_SOUND";

}
