/*
 * Keeps a local "ostan" table in step with a JSON array from the server. saveUrlResult deletes
 * every row and then inserts one OstanInfo per element, reading the city_-prefixed keys.
 * putUpdates turns an OstanInfo into column values for the base controller's insert.
 */
package com.elvodor.data;

import android.content.ContentValues;
import android.content.Context;

import com.welrivo.utils.convertors.Convertor;
import com.welrivo.utils.database.StorableController;
import com.elvodor.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OstanController extends StorableController implements TableSaver
{
    private static OstanController Instance;

    public static OstanController getInstance( Context ctx )
    {
        if(Instance == null )
            Instance = new OstanController(ctx);
        return Instance;
    }

    public OstanController(Context ctx)
    {
        // Table "ostan", key column "id", with OstanInfo as the row prototype.
        super("ostan", "id", new OstanInfo(), ctx);
    }

    protected int putUpdates(ContentValues values, Object object) {
        OstanInfo info = (OstanInfo) object;

        // Six data columns are written; "id" is left out, and the row's _id is returned to the
        // caller.
        values.put("city_id", info._city_id);
        values.put("city_approve", info._city_approve);
        values.put("city_name", info._city_name);
        values.put("city_latin", info._city_latin);
        values.put("city_description", info._city_description);
        values.put("city_title", info._city_title);
        return info._id;
    }

    @Override
    public void saveUrlResult(String result) {
        try {
            JSONArray items = new JSONArray(result);
            // Runs only after a successful parse, so malformed input keeps the old rows.
            runQuery("DELETE FROM " + _TableName);

            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                OstanInfo info = new OstanInfo();
                info._city_name = Utils.getAttribute(item, "city_name");
                info._city_approve = Convertor.toInt32(Utils.getAttribute(item, "city_approve"));
                info._city_id = Convertor.toInt32(Utils.getAttribute(item, "city_id"));
                info._city_latin = Utils.getAttribute(item, "city_latin");
                info._city_description = Utils.getAttribute(item, "city_description");
                info._city_title = Utils.getAttribute(item, "city_title");
                // A non-object element throws partway through, and the swallowed exception leaves
                // only the rows inserted before it.
                insertSimple(info);
            }

        } catch (JSONException e) {

        }
    }
}
