/*
 * Holds one settings row: a key and its string value.
 */
package com.welrivo.utils.database;

public class SettingsItem {

	public String _id;
	public String _value;
	

	public SettingsItem(){
		
	}
	public SettingsItem(String id, String value){
		_id = id;
		_value = value;
	}
}
