/*
 * Holds one row of the "notification_sound" table, every column as text. load reads by position in
 * getFieldsSelect's order, and clone copies all five fields.
 */
package com.elvodor.data;

import android.database.Cursor;

import com.welrivo.utils.database.StorableObject;

public class NotificationSoundInfo extends StorableObject {

    public String _id;
    public String _title;
    public String _sound;
    public String _url;
    public String _date;

    @Override
    public void load(Cursor c) {
        int index = 0;
        // The order id, title, sound, url, dateValue must match getFieldsSelect; _date is stored
        // in the column dateValue.
        _id = c.getString(index++);
        _title = c.getString(index++);
        _sound = c.getString(index++);
        _url = c.getString(index++);
        _date = c.getString(index++);
    }

    @Override
    public StorableObject clone() {
        NotificationSoundInfo item = new NotificationSoundInfo();
        item._id = _id;
        item._title = _title;
        item._sound = _sound;
        item._url = _url;
        item._date = _date;
        return item;
    }

    public String getFieldsSelect() {
        return "id" +
                ",title" +
                ",sound" +
                ",url" +
                ",dateValue";
    }
}
