/*
 * Static helpers that start other activities through intents: share sheets, email, web links,
 * dialer, gallery and file pickers, camera capture, app launch and APK install. File-backed
 * actions get their URIs from ConfigurationUtils.getFileURI and add a read or write grant flag, so
 * the receiving app can open the file. It also holds a manifest permission lookup, keyboard
 * hiding, a process restart, and notification posting. showNotification chooses what a tap opens
 * and then either builds a compat notification directly or delegates to initNotification.
 */
package com.welrivo.utils.intent;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RemoteViews;

import com.welrivo.R;
import com.welrivo.utils.config.ConfigurationUtils;
import com.welrivo.utils.log.BaseLog;

import java.io.File;
import java.util.Calendar;

public class IntentUtils {
    /**
     * @param activity current class
     * @param dialog   title of dialog that show to user
     * @param subject  subject of dialog
     * @param message  message for share in dialog
     */
    public static void share(Activity activity, final String dialog,
                             final String subject, final String message) {
        // The chooser built from this intent lets the user pick any app that accepts plain text,
        // with the subject and message prefilled.
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, message);
        activity.startActivity(Intent.createChooser(intent, dialog));
    }

    /**
     * @param activity      current class
     * @param dailogTitle   not used; the chooser always shows "Send email..."
     * @param dialogSubject subject of dialog
     * @param dialogText    text for share in dialog
     * @param userEmail     email that will receive by user
     */
    public static void shareEmail(Activity activity,
                                  final String dailogTitle, final String dialogSubject,
                                  final String dialogText, final String userEmail) {
        // The mailto URI makes only email apps match ACTION_SENDTO; the recipient is set both in
        // the URI and in EXTRA_EMAIL.
        Intent i = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto",
                userEmail, null));
        i.putExtra(Intent.EXTRA_SUBJECT, dialogSubject);
        i.putExtra(Intent.EXTRA_TEXT, dialogText);
        i.putExtra(Intent.EXTRA_EMAIL, userEmail);
        activity.startActivity(Intent.createChooser(i, "Send email..."));
    }

    /**
     * @param activity   current class
     * @param filePath   file that will shared
     * @param message    subject of share and title of the chooser dialog
     * @param dialogText not used
     */
    public static void shareFile(Activity activity, final String message,
                                 final String dialogText, final String filePath) {
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("*/*");
        // EXTRA_EMAIL is filled with a fixed one-element string array rather than an address from
        // the parameters.
        i.putExtra(android.content.Intent.EXTRA_EMAIL,
                new String[]{"\u0628\u0647 \u0627\u0634\u062a\u0631\u0627\u06a9 \u06af\u0630\u0627\u0631\u06cc"});
        i.putExtra(android.content.Intent.EXTRA_SUBJECT, message);
        // The content URI comes from ConfigurationUtils, and the read grant on the next lines lets
        // the chosen app open the file behind it.
        Uri uri = ConfigurationUtils.getFileURI(new File(filePath), activity);
        i.putExtra(Intent.EXTRA_STREAM, uri);
        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(i, message));
    }

    /**
     * @param url link of web page that will show to user
     */
    public static void startUrl(String url, Context context) {
        if (!url.contains("http://") && !url.contains("https://"))
            url = "http://" + url;

        Intent webIntent = new Intent(Intent.ACTION_VIEW);
        webIntent.setData(Uri.parse(url.trim()));
        context.startActivity(webIntent);

    }

    /**
     * @param imagePath address of image
     * @param context   current context
     */
    public static void showImage(String imagePath, Context context) {
        Intent intent = new Intent();
        intent.setAction(android.content.Intent.ACTION_VIEW);
        File f = new File(imagePath);

        intent.setDataAndType(ConfigurationUtils.getFileURI(f, context), "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    public static void restartApp(final Activity activity) {
        if (activity == null)
            return;

        // The launch intent is started before the process is killed, so the system brings the app
        // up again in a new process; System.exit follows the kill call.
        Intent i = activity.getPackageManager()
                .getLaunchIntentForPackage(activity.getPackageName());
        activity.startActivity(i);
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    public static void callNumberApp(String number, Activity activity) {
        Intent callIntent = new Intent(Intent.ACTION_VIEW);
        callIntent.setData(Uri.parse("tel:" + number));
        activity.startActivity(callIntent);
    }

    public static boolean hasPermission(final Context context,
                                        final String permissionName) {
        // A null context is reported as having the permission, without any lookup.
        if (context == null)
            return true;
        try {
            // Only the permissions declared in the manifest are read, so true means the permission
            // is requested, not that the user granted it at runtime. A lookup failure is printed
            // and gives false.
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(),
                            PackageManager.GET_PERMISSIONS);
            if (packageInfo.requestedPermissions != null)
                for (String permission : packageInfo.requestedPermissions) {
                    if (permission.equals(permissionName)) {
                        return true;
                    }
                }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static void hideKeyboard(View view, final Activity activity) {

        // A null view skips the call; hiding uses the view's window token, so the view must be
        // attached to the activity's window.
        if (view != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) activity
                    .getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void chooseGalleryImage(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        activity.startActivityForResult(intent, requestCode);
    }

    public static void chooseGalleryImageFromFragment(Fragment fragment, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        // Starting through the fragment sends the result to the fragment's onActivityResult rather
        // than only to its activity.
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * Returns the URI the camera was told to write to; callers must keep it because the
     * result intent may not carry it.
     */
    public static Uri openCameraIntentFromFragment(Fragment fragment, int requestCode) {
        Intent cameraIntent = new Intent(
                android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        // The target file sits in the public Pictures directory, named from the current time, so a
        // capture at millis 1000 writes Pic1000.jpg. The name changes with every call, so captures
        // at different milliseconds do not overwrite each other.
        File photo = new File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Pic" + Calendar.getInstance().getTimeInMillis() + ".jpg");
        Uri tempUri = ConfigurationUtils.getFileURI(photo, fragment.getActivity());
        cameraIntent
                .putExtra(MediaStore.EXTRA_OUTPUT, tempUri);
        // The write grant lets the camera app write the image to the content URI it was given.
        cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        fragment.startActivityForResult(cameraIntent, requestCode);
        return tempUri;
    }

    public static Uri openCameraIntent(Activity activity, int requestCode) {
        Intent cameraIntent = new Intent(
                android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        // The target URI comes from getImageContentUri, so it points into the app's own folder on
        // external storage.
        Uri photo = getImageContentUri(activity);
        cameraIntent
                .putExtra(MediaStore.Images.Media.DATA, photo);

        cameraIntent
                .putExtra(MediaStore.EXTRA_OUTPUT, photo);

        activity.startActivityForResult(cameraIntent, requestCode);
        return photo;
    }


    public static Uri getImageContentUri(Activity activity) {

        // The folder is created on first use; the mkdir result is not checked.
        File root = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + "/armani");
        if (!root.exists())
            root.mkdir();
        // Each call yields a new tmp_ name from the current millis, for example tmp_1000.jpg. The
        // URI is logged before it is returned.
        File photo = new File(root, "tmp_"
                + String.valueOf(System.currentTimeMillis()) + ".jpg");
        Uri mImageCaptureUri = ConfigurationUtils
                .getFileURI(photo, activity);
        BaseLog.log(mImageCaptureUri.toString());
        return mImageCaptureUri;
    }


    public static Uri openCameraIntent2(Activity activity, int requestCode) {
        Intent cameraIntent = new Intent(
                android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        // Same as the fragment variant, but the result is delivered to the activity.
        File photo = new File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Pic" + Calendar.getInstance().getTimeInMillis() + ".jpg");
        Uri tempUri = ConfigurationUtils.getFileURI(photo, activity);
        cameraIntent
                .putExtra(MediaStore.EXTRA_OUTPUT, tempUri);
        cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        activity.startActivityForResult(cameraIntent, requestCode);
        return tempUri;
    }

    public static void getFileIntentFromFragment(Fragment fragment, int requestCode) {
        Intent intent = new Intent(
                Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        fragment.startActivityForResult(intent, requestCode);

    }

    public static void getFileIntent(Activity activity, int requestCode) {
        Intent intent = new Intent(
                Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        activity.startActivityForResult(intent, requestCode);

    }

    public static void callPhone(Context context, String phoneNumber) {
        // ACTION_DIAL only fills the dialer with the number and places no call. The number is
        // concatenated into the tel: URI without encoding.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + phoneNumber));

        context.startActivity(intent);
    }

    public static void showNotification(String message, String imgUrl,
                                        int notificationId, String title, String subtitle, String Cid,
                                        Context context, Activity activity, String nMessage, boolean dropContent, Bitmap b) {
        // Delegates with a null sound.
        showNotification(message, imgUrl, notificationId, title,
                subtitle, Cid, context, activity, nMessage, dropContent, b, null);
    }

    public static void showNotification(String message, String imgUrl,
                                        int notificationId, String title, String subtitle, String Cid,
                                        Context context, Activity activity, String nMessage, boolean dropContent, Bitmap b,
                                        final Uri sound) {
        Intent notifyIntent;

        int icon = R.drawable.ic_launcher_96;

        NotificationCompat.Builder newNotification = new NotificationCompat.Builder(context, "ErmaniaNotificationCoreChannel");

        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Context applicationContext = context.getApplicationContext();
        // Tap target, in order: a non-empty imgUrl opens that URL in a viewer; a bitmap or Cid
        // equal to 1 opens the app's launch activity. If title or subtitle is null, the launch
        // activity also gets the message as the notificationMessage extra; otherwise it gets plain
        // launch.
        if (imgUrl != null && imgUrl.length() > 0) {
            notifyIntent = new Intent(Intent.ACTION_VIEW);
            notifyIntent.setData(Uri.parse(imgUrl));
        } else if (b != null || (Cid != null && Cid.equals("1"))) {
            notifyIntent = applicationContext
                    .getPackageManager()
                    .getLaunchIntentForPackage(applicationContext.getPackageName());

        } else if (title == null || subtitle == null) {
            notifyIntent = applicationContext
                    .getPackageManager()
                    .getLaunchIntentForPackage(applicationContext.getPackageName());
            notifyIntent.putExtra("notificationMessage", message);
        } else {
            notifyIntent = applicationContext
                    .getPackageManager()
                    .getLaunchIntentForPackage(applicationContext.getPackageName());

        }

        // Using notificationId as the request code keeps one PendingIntent per notification id.
        // FLAG_UPDATE_CURRENT replaces the extras when the same id is posted again.
        PendingIntent intent = PendingIntent.getActivity(context, notificationId,
                notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // With dropContent set, the notification built through initNotification has no tap action.
        // The branch for the model check below ignores this flag.
        if(dropContent)
            intent = null;


        // When the lowercased device model contains the checked substring, the notification is
        // built with NotificationCompat on the builder's channel id. It uses message as title and
        // nMessage as text, and a tap sends a broadcast with request code 0 instead of starting
        // the activity.
        if(Build.MODEL.toLowerCase().contains("huawei")){
            PendingIntent intent3 = PendingIntent.getBroadcast(context, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            newNotification
                    .setAutoCancel(true)
                    .setContentTitle(message)
                    .setContentText(nMessage)
                    .setContentIntent(intent3)
                    .setSmallIcon(icon).setWhen(System.currentTimeMillis())
                    .build();

            notificationManager.notify(notificationId, newNotification.build());
        }else{
            // Here the roles swap in the parameter list: nMessage is passed as the subtitle and
            // message as the title.
            Notification notification = initNotification(intent, nMessage,
                    message, context, b, sound);

            // The defaults and flags are OR-ed onto whatever the builder already set, so nothing
            // initNotification configured is cleared.
            notification.defaults |= Notification.DEFAULT_LIGHTS;
            notification.defaults |= 8;
            notification.defaults |= Notification.DEFAULT_SOUND;
            notification.flags |= 0x8000010;
            notification.defaults |= Notification.DEFAULT_VIBRATE;

            // On API 26 and later a channel must exist before a notification can show. The channel
            // is created just before notify, and re-creating it with the same id on later calls is
            // allowed.
            if (Build.VERSION.SDK_INT >= 26) {

                NotificationChannel channel = new NotificationChannel("ErmaniaNotificationCoreChannel",
                        "ErmaniaNotificationCoreChannel",
                        NotificationManager.IMPORTANCE_DEFAULT);

                channel.setDescription("");
                NotificationManager notificationManager1 = applicationContext.getSystemService(NotificationManager.class);
                notificationManager1.createNotificationChannel(channel);
            }
            notificationManager.notify(notificationId, notification);
        }
    }

    @SuppressLint("NewApi")
    private static Notification initNotification(PendingIntent intent,
                                                 CharSequence subtitle, CharSequence title, Context context,
                                                 Bitmap b, Uri sound) {
        Notification n;
        // This older builder, which takes no channel id, is used only in the branches below API
        // 26.
        Notification.Builder builder = new Notification.Builder(context);
        builder.setAutoCancel(true);
        // the passed sound is ignored; the default notification sound is always used
        sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // title and subtitle must be non-null, since each is converted with toString; newlines in
        // both are replaced by spaces for the collapsed view.
        if (b != null) {
            if (Build.VERSION.SDK_INT >= 26){

                n = new Notification.Builder(context, context.getPackageName().replace(".",""))
                        .setContentTitle(title.toString().replace("\n", " "))
                        .setContentText(subtitle.toString().replace("\n", " "))
                        .setSmallIcon(R.drawable.ic_launcher_96)
                        .setSound(sound)
                        .setLargeIcon(b)
                        .setAutoCancel(true)
                        .setContentIntent(intent)
                        .setOnlyAlertOnce(true)
                        .build();
            }else{
                n = builder.setContentTitle(title.toString().replace("\n", " "))
                        .setContentText(subtitle.toString().replace("\n", " "))
                        .setSmallIcon(R.drawable.ic_launcher_96)
                        .setSound(sound)
                        .setLargeIcon(b)
                        .setAutoCancel(true)
                        .setContentIntent(intent)
                        .setOnlyAlertOnce(true)
                        .build();
            }
        } else {
            if (Build.VERSION.SDK_INT >= 26){
                n = new Notification.Builder(context, context.getPackageName().replace(".",""))
                        .setContentTitle(title.toString().replace("\n", " "))
                        .setContentText(subtitle.toString().replace("\n", " "))
                        .setSmallIcon(R.drawable.ic_launcher_96)
                        .setSound(sound)
                        .setAutoCancel(true)
                        .setContentIntent(intent)
                        .setOnlyAlertOnce(true)
                        .build();
            }else {
                n = builder.setContentTitle(title.toString().replace("\n", " "))
                        .setContentText(subtitle.toString().replace("\n", " "))
                        .setSmallIcon(R.drawable.ic_launcher_96)
                        .setSound(sound)
                        .setAutoCancel(true)
                        .setContentIntent(intent)
                        .setOnlyAlertOnce(true)
                        .build();
            }
        }

        // The expanded view is replaced by a custom layout that shows the bitmap when one is
        // given. Its text is the single-line title, a newline, then the subtitle with its newlines
        // kept.
        RemoteViews legacyView = new RemoteViews(context.getPackageName(),
                R.layout.notify_msg);
        if (b != null)
            legacyView.setImageViewBitmap(R.id.ivNotifyMessage, b);
        legacyView.setTextViewText(R.id.tvNotifyTitle, title.toString().replace("\n", " ")
                + "\n" + subtitle);

        n.bigContentView = legacyView;

        return n;
    }

    public static boolean startApp(Activity context, String packageAddress) {
        PackageManager manager = context.getPackageManager();
        // The launch intent is null when the package is not installed or has no launcher activity,
        // and that case gives false without starting anything.
        Intent appIntent = manager.getLaunchIntentForPackage(packageAddress);
        if (appIntent == null)
            return false;
        context.startActivity(appIntent);
        return true;
    }

    public static boolean installApk(String apkAddress, Activity activity) {

        File apkfile = new File(apkAddress);
        // A missing path or a directory gives false before any intent is built.
        if (!apkfile.isFile())
            return false;
        Intent promptInstall = new Intent(Intent.ACTION_VIEW).setDataAndType(
                ConfigurationUtils.getFileURI(apkfile, activity),
                "application/vnd.android.package-archive");
        // setFlags replaces any flags set before; NEW_TASK starts the installer in its own task,
        // and the read grant lets it open the APK through the content URI.
        promptInstall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(promptInstall);
        return true;

    }
}
