/*
 * Holds one row of the "ostan" table. load reads the cursor by position in the order
 * getFieldsSelect gives, and clone copies all seven fields.
 */
package com.elvodor.data;

import android.database.Cursor;

import com.welrivo.utils.database.StorableObject;

public class OstanInfo extends StorableObject
{
    public int _city_id;
    public int _city_approve;
    public String _city_name;
    public String _city_latin;
    public String _city_title;
    public String _city_description;
    public int _id;

    public OstanInfo()
    {
    }


    @Override
    public void load(Cursor c) {
        int index = 0;

        // Order is id, city_name, city_id, city_approve, city_latin, city_title, city_description.
        // Title comes before description both here and in getFieldsSelect, while putUpdates lists
        // them the other way; only this read order and the select list must agree.
        _id = c.getInt(index++);
        _city_name = c.getString(index++);
        _city_id = c.getInt(index++);
        _city_approve=c.getInt(index++);
        _city_latin=c.getString(index++);
        _city_title=c.getString(index++);
        _city_description=c.getString(index++);
    }

    @Override
    public StorableObject clone() {
        OstanInfo item = new OstanInfo();
        item._id = _id;
        item._city_id = _city_id;
        item._city_approve=_city_approve;
        item._city_name = _city_name;
        item._city_latin = _city_latin;
        item._city_title=_city_title;
        item._city_description=_city_description;
        return item;
    }

    public String getFieldsSelect() {
        // Changing this order means changing load to match, since load reads by index.
        return "id,city_name,city_id,city_approve,city_latin,city_title,city_description";
    }
}
