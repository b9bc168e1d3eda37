/*
 * Replaces the "notification_sound" table with a JSON array from the server and fetches each
 * listed sound file into the app's notification-sound directory. Each item is inserted and then
 * downloaded before the next item starts, on the calling thread. getSoundId checks whether an id
 * is stored.
 */
package com.elvodor.data;

import android.content.ContentValues;
import android.content.Context;

import com.welrivo.utils.database.StorableController;
import com.welrivo.utils.database.StorableObject;
import com.elvodor.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationSoundController extends StorableController implements TableSaver {

    private static NotificationSoundController Instance;

    public static NotificationSoundController getInstance( Context ctx )
    {
        if(Instance == null )
            Instance = new NotificationSoundController(ctx);
        return Instance;
    }

    public NotificationSoundController( Context ctx)
    {
        super("notification_sound", "id", new NotificationSoundInfo(), ctx);

    }

    @Override
    protected int putUpdates(ContentValues values, Object object) {
        NotificationSoundInfo info = (NotificationSoundInfo) object;

        // Unlike the integer-keyed tables, the server's string id is written into the "id" column
        // itself.
        values.put("id", info._id);
        values.put("title", info._title);
        values.put("sound", info._sound);
        values.put("url", info._url);
        values.put("dateValue", info._date);
        // Returns 0 rather than a row key.
        return 0;
    }

    @Override
    public void saveUrlResult(String result) {
        try {
            JSONArray items = new JSONArray(result);
            // Reached only once the array parses, so bad input keeps the previous rows.
            runQuery("DELETE FROM " + _TableName);

            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                NotificationSoundInfo info = new NotificationSoundInfo();
                info._id = Utils.getAttribute(item, "_id");
                info._title = Utils.getAttribute(item, "title");
                info._sound = Utils.getAttribute(item, "sound");
                info._url = Utils.getAttribute(item, "url");
                info._date = Utils.getAttribute(item, "createdAt");
                insertSimple(info);
                // Download errors are caught inside downloadNotificationSound, so one failed file
                // does not stop the import.
                downloadNotificationSound(info._sound);

            }
        } catch (JSONException e) {

        }
    }

    private void downloadNotificationSound (String soundName) {
        try {
            String downloadUrl = "https://api.lessons.example/cdn/static/sound/" + soundName;
            URL url = new URL(downloadUrl);
            final HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.connect();
            // mkdir creates only the last directory level, so its parent must already exist.
            String PATH = Utils.getNotificationSoundDir(context);
            File file = new File(PATH);
            if(!file.exists()){
                file.mkdir();
            }
            File outputFile = new File(file, soundName);
            // Resolves the target path and skips the download if it falls outside the sound
            // directory. For example, a name such as "../x" resolves one level up and is rejected.
            if (!outputFile.getCanonicalPath().startsWith(file.getCanonicalPath() + File.separator)) {
                connection.disconnect();
                return;
            }
            FileOutputStream fos = new FileOutputStream(outputFile);
            InputStream is = connection.getInputStream();

            byte[] buffer = new byte[1024];
            int len1 = 0;
            // read returns -1 at end of stream, which ends the loop; data arrives in blocks of up
            // to 1024 bytes.
            while ((len1 = is.read(buffer)) > 0) {
                fos.write(buffer, 0, len1);
            }
            fos.close();
        } catch (IOException e) {

        }
    }

    /**
     * Returns the argument's matching stored id, or "" when there is no such row, so it serves as
     * an existence check.
     */
    public String getSoundId (String imageName) {
        // quotes are doubled so the id cannot break out of the SQL literal
        Vector<StorableObject> vec = getItems("id='" + String.valueOf(imageName).replace("'", "''") + "'");
        if (vec != null && vec.size() > 0) {
            NotificationSoundInfo info = (NotificationSoundInfo) vec.elementAt(0);
            return info._id;
        }
        return "";
    }

}
