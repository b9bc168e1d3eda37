/*
 * Keeps the "questions_complementary" table in step with a JSON array from the server.
 * saveUrlResult deletes every row and inserts one QuestionComplementaryInfo per element. It reads
 * text fields with Utils.getAttribute and lesson, level and type with Utils.getAttributeInt.
 * putUpdates supplies the eight data columns to the base controller's insert.
 */
package com.elvodor.data;

import android.content.ContentValues;
import android.content.Context;

import com.welrivo.utils.database.StorableController;
import com.elvodor.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionComplementaryController extends StorableController implements TableSaver
{
    private static QuestionComplementaryController Instance;
    public static QuestionComplementaryController getInstance( Context ctx )
    {
        if(Instance == null )
            Instance = new QuestionComplementaryController(ctx);
        return Instance;
    }

    public QuestionComplementaryController( Context ctx)
    {
        // Table "questions_complementary" with key column "id".
        super("questions_complementary", "id", new QuestionComplementaryInfo(), ctx);
    }

    protected int putUpdates(ContentValues values, Object object) {
        QuestionComplementaryInfo info = (QuestionComplementaryInfo) object;

        // The parsed _id is not among the columns written here, so it is not stored by this
        // method; the method returns 0 instead of a key.
        values.put("text", info._text);
        values.put("sound", info._sound);
        values.put("lesson", info._lesson);
        values.put("level", info._level);
        values.put("type", info._type);
        values.put("title", info._title);
        values.put("content", info._content);
        values.put("image", info._image);
        return 0;
    }

    @Override
    public void saveUrlResult(String result) {
        try {
            JSONArray items = new JSONArray(result);
            // Executed only after the whole string parses, so a malformed response leaves the
            // previous rows.
            runQuery("DELETE FROM " + _TableName);

            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                QuestionComplementaryInfo info = new QuestionComplementaryInfo();
                info._id = Utils.getAttribute(item, "_id");
                info._text = Utils.getAttribute(item, "text");
                info._sound = Utils.getAttribute(item, "sound");
                // Numeric fields go through getAttributeInt; all the others stay strings.
                info._lesson = Utils.getAttributeInt(item, "lesson");
                info._level = Utils.getAttributeInt(item, "level");
                info._type = Utils.getAttributeInt(item, "type");
                info._title = Utils.getAttribute(item, "title");
                info._content = Utils.getAttribute(item, "content");
                info._image = Utils.getAttribute(item, "image");
                // A non-object element throws mid-loop, and the empty catch leaves the rows
                // inserted up to that point.
                insertSimple(info);

            }
        } catch (JSONException e) {

        }
    }
}
