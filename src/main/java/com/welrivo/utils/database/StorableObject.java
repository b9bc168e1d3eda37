/*
 * Contract for row objects: getFieldsSelect names the columns, load fills an instance from a
 * cursor, and clone yields a fresh instance per row.
 */
package com.welrivo.utils.database;

import android.database.Cursor;

import java.io.Serializable;

public abstract class StorableObject implements Serializable{
	
	public abstract String getFieldsSelect();
    
	public abstract void load(Cursor cursor);
	
	public abstract StorableObject clone();

}
