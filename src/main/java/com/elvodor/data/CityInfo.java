/*
 * Holds one row of the "city" table. load reads the cursor by position in exactly the column order
 * that getFieldsSelect lists, and clone copies every field into a new instance.
 */
package com.elvodor.data;

import android.database.Cursor;

import com.welrivo.utils.database.StorableObject;

public class CityInfo extends StorableObject
{
    public int _city_id;
    public int _ostan_id;
    public String _city_name;
    public String _city_latin;
    public int _id;

    public CityInfo()
    {
    }


    @Override
    public void load(Cursor c) {
        // Columns are read in order id, city_name, city_id, ostan_id, city_latin; reordering them
        // here or in getFieldsSelect alone puts values into the wrong fields.
        int index = 0;

        _id = c.getInt(index++);
        _city_name = c.getString(index++);
        _city_id = c.getInt(index++);
        _ostan_id = c.getInt(index++);
        _city_latin = c.getString(index++);
    }

    @Override
    public StorableObject clone() {
        CityInfo item = new CityInfo();
        item._id = _id;
        item._city_id = _city_id;
        item._ostan_id = _ostan_id;
        item._city_name = _city_name;
        item._city_latin = _city_latin;
        return item;
    }

    public String getFieldsSelect() {
        return "id"
                + ",city_name"
                + ",city_id"
                + ",ostan_id"
                + ",city_latin";
    }
}
