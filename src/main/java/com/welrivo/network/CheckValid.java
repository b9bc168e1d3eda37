package com.welrivo.network;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.welrivo.UI.widget.dialog.ConfirmDialog;
import com.welrivo.UI.widget.dialog.OnOkDialogListener;
import com.welrivo.utils.config.ConfigurationUtils;
import com.welrivo.utils.database.SettingsManager;
import com.welrivo.utils.file.FileUtils;
import com.welrivo.utils.intent.IntentUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The background check for a new version of the app: it asks the server's update data and, when
 * an update is due, keeps its address and tells the user with a notification. The next start
 * offers the kept update through checkLastPachUpdate.
 */
public class CheckValid extends Thread {

	private static final String _API_LAST_UPDATE = "https://api.langapp.example/mapi/api_last_update";
	private static final String DOWNLOAD_NEW_APP_URL = "DOWNLOAD_NEW_APP_URL";
	private static final int UPDATE_NOTIFICATION_ID = 3;

	private final Context _Context;

	public CheckValid(Activity activity, Context context) {
		_Context = context;
	}

	@Override
	public void run() {
		// The reply text is in response[0]. No reply, or a reply with no body, ends the check
		// without a notice.
		String[] response = new RequestSender(_API_LAST_UPDATE + "?version=" + ConfigurationUtils.getVesionCode(_Context),
				RequestSender._GET, _Context).getUrl();
		if (response == null || response[0] == null)
			return;
		// Bad JSON, or a version that is not a number, ends the check without a notice.
		try {
			JSONObject update = new JSONObject(response[0]);
			// The same rule as the start-up sync: enabled, and a newer version than this one.
			int newVersion = Integer.valueOf(update.getString("android_app_version").replace(".", ""));
			// Versions are compared as their digits with the dots dropped: 1.2.3 becomes 123.
			int versionNumber = Integer.valueOf(ConfigurationUtils.getVesionName(_Context).replace(".", ""));
			// optString gives "" when the key is absent, and that blocks the notice below.
			String url = update.optString("UPDATE_APP_PATH");
			if (update.optBoolean("android_app_update_enable") && versionNumber < newVersion && url.length() > 0) {
				// The address is kept so that a later start can offer it through
				// checkLastPachUpdate.
				SettingsManager.newInstance(_Context).saveString(DOWNLOAD_NEW_APP_URL, url);
				// A fixed id makes a new notice replace an earlier update notice instead of adding
				// another.
				showNotification("نسخه جدید برنامه", "", "", UPDATE_NOTIFICATION_ID, "1", "", "", "", _Context, null,
						"برای دریافت نسخه " + update.getString("android_app_version") + " برنامه را باز کنید");
			}
		} catch (JSONException | NumberFormatException e) {
		}
	}

	/**
	 * Offers a kept update to the user; on yes it is downloaded and handed to the installer.
	 */
	public static void checkLastPachUpdate(final Activity activity) {
		// An absent or empty address means no update was kept, so no dialog is shown.
		final String url = SettingsManager.newInstance(activity).getStringValue(DOWNLOAD_NEW_APP_URL);
		if (url == null || url.length() <= 0)
			return;
		new ConfirmDialog(activity, "نسخه جدید برنامه آماده است. دریافت و نصب شود؟", "", new OnOkDialogListener() {
			@Override
			public void onOkClick(Dialog dialog) {
				dialog.dismiss();
				download(url, activity);
			}
		}).show();
	}

	private static void download(String url, final Activity activity) {
		// Saved in the pack folder under the url's last segment; a file with that name is
		// overwritten.
		final String path = FileUtils.getPackStorageFolder(activity) + FileUtils.getFileName(url);
		new RequestSender(url, RequestSender._GET, activity) {
			@Override
			protected String readContent(HttpURLConnection connection, InputStream input) throws IOException {
				OutputStream output = new FileOutputStream(path);
				byte[] buffer = new byte[4096];
				int count;
				while ((count = input.read(buffer)) > 0)
					output.write(buffer, 0, count);
				output.close();
				input.close();
				// The installer starts on the UI thread, only after the whole file has been
				// written and closed.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						IntentUtils.installApk(path, activity);
					}
				});
				return path;
			}
		}.start();
	}

	/**
	 * A notification with a title and a message; a tap opens the app. The texts after cid are not shown.
	 */
	public static void showNotification(String title, String subtitle, String imgUrl, int notificationId, String cid,
										String text6, String text7, String text8, Context context, Activity activity, String message) {
		IntentUtils.showNotification(title, imgUrl, notificationId, title, subtitle, cid, context, activity, message, false, null);
	}
}
