/*
 * Holds one text message's id, address, body, read state and time, all as strings set through the
 * setters or the public fields, as a StorableObject subtype.
 */
package com.welrivo.utils.sms;

import android.database.Cursor;

import com.welrivo.utils.database.StorableObject;

public class Sms extends StorableObject {

	public String _id;
	public String _address;
	public String _msg;
	public String _readState;
	public String _time;

	public StorableObject clone() {
		return null;
	}

	public Sms() {

	}

	@Override
	public void load(Cursor cursor) {

	}

	public void setId(String id) {
		_id = id;
	}

	public void setAddress(String address) {
		_address = address;
	}

	public void setMsg(String msg) {
		_msg = msg;
	}

	public void setReadState(String readState) {
		_readState = readState;
	}

	public void setTime(String date) {
		_time = date;
	}

	@Override
	public String getFieldsSelect() {
		return null;
	}
}
