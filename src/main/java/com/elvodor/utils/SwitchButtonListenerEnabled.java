/*
 * Shows and refreshes a persistent notification whose custom layout carries an on/off button, a
 * title built from saved settings and an optional custom sound. When this receiver gets a
 * broadcast, it redraws the notification with the second button image, points the button at
 * SwitchButtonListenerDisabled and writes the SHOW_SCREEN_DIALOG settings that the one-argument
 * startNotification later reads to choose the same state. The three-argument startNotification
 * builds the whole notification each time and posts it under id 1, so each call replaces the one
 * already shown.
 */
package com.elvodor.utils;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.TypedValue;
import android.widget.RemoteViews;

import com.welrivo.utils.config.ConfigurationUtils;
import com.welrivo.utils.database.SettingsManager;
import com.welrivo.utils.file.FileUtils;
import com.welrivo.utils.string.StringUtils;
import com.elvodor.R;
import com.elvodor.activity.FlashLight;
import com.elvodor.data.NotificationSoundController;
import com.elvodor.data.NotificationSoundInfo;
import com.elvodor.webRequest.UrlController;

import java.io.File;
import java.io.IOException;

public class SwitchButtonListenerEnabled extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The rebuilt button now sends its broadcast to SwitchButtonListenerDisabled, so the next
        // tap goes to that receiver and not back here.
        Intent intent2 = new Intent(context, SwitchButtonListenerDisabled.class);
        startNotification(context, R.drawable.button_no_2, intent2);
        SettingsManager.newInstance(context).saveString("SHOW_SCREEN_DIALOG_DAY", "");
        // A non-empty value here makes a later startNotification(Context) take its else branch, so
        // a refresh keeps button_no_2 and the Disabled target chosen above.
        SettingsManager.newInstance(context).saveString("SHOW_SCREEN_DIALOG", "x");
        QuestionNotifyReceiveBroadcast.scheduleAlarm(context);
        QuestionNotifyReceiveBroadcast.checkTest(context,false);
    }

    /**
     * A null or empty SHOW_SCREEN_DIALOG gives button_no_1 with this receiver as the tap target;
     * any other value gives button_no_2 with SwitchButtonListenerDisabled. In both cases
     * updateSettings runs after the notification is posted.
     */
    public static void startNotification(Context context) {
        String dialogState = SettingsManager.newInstance(context).getStringValue("SHOW_SCREEN_DIALOG");
        if (dialogState == null || dialogState.length() <= 0) {
            Intent intent = new Intent(context, SwitchButtonListenerEnabled.class);
            startNotification(context, R.drawable.button_no_1, intent);
        } else {
            Intent intent = new Intent(context, SwitchButtonListenerDisabled.class);
            startNotification(context, R.drawable.button_no_2, intent);

        }
        new UrlController().updateSettings(context);
    }

    /**
     * Builds the notification from settings on every call and posts it under id 1, replacing any
     * earlier one. drawableId is the button image and intent is the broadcast the button sends.
     */
    protected static void startNotification(Context context, int drawableId, Intent intent) {
        Notification.Builder builder = null;


        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // On API 26 and above the builder needs a channel id; the channel with this same id is
        // created near the end, before notify.
        if (Build.VERSION.SDK_INT >= 26) {
            String CHANNEL_ID = "my_channel_01";

            builder = new Notification.Builder(context, CHANNEL_ID)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setPriority(Notification.PRIORITY_MAX);

        } else {
            builder = new Notification.Builder(context)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setPriority(Notification.PRIORITY_MAX);


        }
        // On Lollipop and above this replaces the small icon chosen above with ic_launcher_96 and
        // tints the notification with the red colour resource.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            builder.setSmallIcon(R.drawable.ic_launcher_96);
            int color = context.getResources().getColor(R.color.red);


            builder.setColor(color);

        } else {
            builder.setSmallIcon(R.drawable.ic_launcher);

        }


        final SettingsManager settingsManager = SettingsManager.getInstance(context);

        String selectedSound = settingsManager.getStringValue("SELECTED_NOTIFICATION_SOUND");

        if (selectedSound!=null && selectedSound.length()>0){


            NotificationSoundController controller = NotificationSoundController.getInstance(context);

            // The saved value is used as an item id in the query, and the first item returned is
            // taken as the sound.
            NotificationSoundInfo info = (NotificationSoundInfo) controller.getItems("id='"+selectedSound+"'").get(0);

            String notificationSoundPath = Utils.getNotificationSoundDir(context) + info._sound;

            File soundFile = null;

            // the sound is played from a copy in the cache directory
            String cacheDir = context.getCacheDir() + "/" + info._sound;

            // An existing cache copy is reused, so the file is copied from the sound directory
            // only on the first use of each sound name.
            if (new File(cacheDir).exists()) {
                soundFile = new File(cacheDir);
            } else {

                // If the copy fails, soundFile stays null and the notification is built with no
                // custom sound.
                try {
                    FileUtils.copyFile(notificationSoundPath, cacheDir);
                    soundFile = new File(cacheDir);

                } catch (IOException e) {
                }


            }

            if (soundFile!=null) {


                Uri fileURI = ConfigurationUtils.getFileURI(soundFile, context);


                builder.setSound(fileURI);
            }

        }


        // The layout, content intent and flags are set directly on the built Notification object
        // and not through the builder.
        Notification notification = builder.build();

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.mynotification_1);
        Intent notifyIntent = new Intent(context, FlashLight.class);
        PendingIntent notificationIntent;

        // Tapping the notification body opens the FlashLight activity.
        notificationIntent = PendingIntent.getActivity(context, 0, notifyIntent, 0);


        notification.contentView = views;
        notification.contentIntent = notificationIntent;
        // FLAG_NO_CLEAR keeps the notification from being removed when the user clears all
        // notifications.
        notification.flags |= Notification.FLAG_NO_CLEAR;

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        views.setOnClickPendingIntent(R.id.btnChangeEnabled, pendingIntent);


        String qRange = SettingsManager.newInstance(context).getStringValue(NameStrings.settings_question_range);
        String[] arrStr;

        StringBuilder sb = new StringBuilder();

        // A range of "0" adds no lesson line; any other value, for example "5", adds "Lesson 5"
        // and a newline.
        if (qRange.compareTo("0") != 0) {
            sb.append("Lesson " + qRange + "\n");
        }

        // The level setting is a comma-separated list of ids, and each known id adds a label that
        // starts with a comma. For example "2,101" adds the id 2 text and then ",EPT".
        qRange = SettingsManager.getInstance(context).getStringValue(NameStrings.settings_level_select);
        arrStr = qRange.split(",");

        if (containsLevel(arrStr, 2)) {

            sb.append(",\u067e\u06a9\u06cc\u062c \u06f1\u06f0\u06f0\u06f0");
        }
        if (containsLevel(arrStr, 12)) {

            sb.append(",\u0639\u0644\u0627\u0642\u0647\u200c\u0645\u0646\u062f\u06cc\u200c\u0647\u0627");
        }

        if (containsLevel(arrStr, 3)) {
            sb.append(",\u062f\u0648\u200c\u06a9\u0644\u0645\u0647\u200c\u0627\u06cc\u200c\u0647\u0627");
        }
        if (containsLevel(arrStr, 8)) {
            sb.append(",\u0628\u0627\u0647\u0645\u200c\u200c\u06af\u0630\u0627\u0631\u06cc\u200c\u0647\u0627");
        }

        if (containsLevel(arrStr, 101)) {
            sb.append(",EPT");
        }
        if (containsLevel(arrStr, 102)) {
            sb.append(",MSRT");
        }
        if (containsLevel(arrStr, 103)) {
            sb.append(",\u06a9\u0646\u06a9\u0648\u0631");
        }

        if (containsLevel(arrStr, 104)) {
            sb.append(",MHLE");
        }

        if (containsLevel(arrStr, 105)) {
            sb.append(",Vocab");
        }
        if (sb.length() > 0) {
            // With no lesson line the text starts with a comma, and substring(1) drops the first
            // character, so ",EPT,MSRT" is shown as "EPT,MSRT". With a lesson line the text starts
            // with "Lesson" and is shown whole.
            if (sb.charAt(0) == ',') {
                views.setTextViewText(R.id.lblTitle, StringUtils.getPersianNumber(sb.toString()).substring(1));
            } else {
                views.setTextViewText(R.id.lblTitle, StringUtils.getPersianNumber(sb.toString()));
            }
        } else {
            views.setTextViewText(R.id.lblTitle, StringUtils.getPersianNumber(sb.toString()));
        }


        // The title size is scaled only when the context is an Activity; it is set in pixels as
        // getTextSizeDiferent times START_SIZE times 0.8. A receiver context keeps the layout's
        // own size.
        if (Activity.class.isAssignableFrom(context.getClass())){
            views.setTextViewTextSize(R.id.lblTitle, TypedValue.COMPLEX_UNIT_PX, (float) (ConfigurationUtils.getTextSizeDiferent((Activity) context)*ConfigurationUtils.START_SIZE*.8));

        }

        views.setImageViewResource(R.id.btnChangeEnabled, drawableId);

        // A tap on the icon view or on the title sends a broadcast to SwitchButtonClick, which is
        // separate from the on/off button.
        Intent showSoundIntent = new Intent(context, SwitchButtonClick.class);
        PendingIntent pendingSoundIntent = PendingIntent.getBroadcast(context, 0, showSoundIntent, 0);
        views.setOnClickPendingIntent(R.id.iv, pendingSoundIntent);
        views.setOnClickPendingIntent(R.id.lblTitle, pendingSoundIntent);

        if (Build.VERSION.SDK_INT >= 26) {

            String CHANNEL_ID = "my_channel_01";
            // The channel is created on every call with low importance and with its sound set to
            // null.
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_LOW);
            mChannel.setSound(null,null);

            mNotificationManager.createNotificationChannel(mChannel);
        }

        mNotificationManager.notify(1, notification);

    }

    /**
     * Compares each entry as a string with the decimal form of v, so an entry must match exactly;
     * " 2" or "02" does not count as 2.
     */
    private static boolean containsLevel(String[] array, int v) {
        for (String e : array)
            if (e.equals(String.valueOf(v)))
                return true;
        return false;
    }
}
