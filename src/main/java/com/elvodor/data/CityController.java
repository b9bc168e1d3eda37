/*
 * Keeps a local "city" table in step with a JSON array of cities and looks up a city's ostan id.
 * saveUrlResult empties the table and inserts one CityInfo per array element through the base
 * controller's insertSimple. putUpdates maps a CityInfo to column values for the base class.
 * getOstanId reads the table back through getItems.
 */
package com.elvodor.data;

import android.content.ContentValues;
import android.content.Context;

import com.welrivo.utils.convertors.Convertor;
import com.welrivo.utils.database.StorableController;
import com.welrivo.utils.database.StorableObject;
import com.elvodor.utils.Utils;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CityController extends StorableController implements TableSaver
{
    /**
     * Shared instance that getInstance creates once and returns on every later call.
     */
    private static CityController Instance;

    /**
     * Only the Context from the first call is used, because later calls return the stored instance
     * unchanged.
     */
    public static CityController getInstance( Context ctx )
    {
        if(Instance == null )
            Instance = new CityController(ctx);
        return Instance;
    }

    public CityController(Context ctx)
    {
        // Table "city" with key column "id"; the CityInfo passed here is the prototype the base
        // class works from.
        super("city", "id", new CityInfo(), ctx);
    }

    /**
     * Fills the four data columns but not "id", and hands the row's _id back to the caller.
     */
    protected int putUpdates(ContentValues values, Object object) {
        CityInfo info = (CityInfo) object;

        values.put("city_id", info._city_id);
        values.put("ostan_id", info._ostan_id);
        values.put("city_name", info._city_name);
        values.put("city_latin", info._city_latin);
        return info._id;
    }

    @Override
    public void saveUrlResult(String result) {
        try {
            JSONArray items = new JSONArray(result);
            // Runs only after the whole string parses as a JSON array, so unparseable input leaves
            // the old rows in place.
            runQuery("DELETE FROM " + _TableName);

            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                CityInfo info = new CityInfo();
                info._city_name = Utils.getAttribute(item, "city_name");
                info._ostan_id = Convertor.toInt32(Utils.getAttribute(item, "ostan_id"));
                info._city_id = Convertor.toInt32(Utils.getAttribute(item, "city_id"));
                info._city_latin = Utils.getAttribute(item, "city_latin");
                // If a later element is not an object, getJSONObject throws and the swallowed
                // exception leaves only the rows inserted so far.
                insertSimple(info);
            }

        } catch (JSONException e) {

        }
    }

    public String getOstanId( String city_id )
    {
        // Returns the first matching row's ostan id as text, or "" when nothing matches. For
        // example, a city 12 stored with ostan 3 gives "3".
        Vector<StorableObject> vec = getItems("city_id=" + city_id );
        if (vec != null && vec.size() > 0){
            CityInfo info = (CityInfo) vec.elementAt(0);
            return info._ostan_id + "";
        }
        return "";
    }

}
