package com.welrivo.utils.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Base of the table managers. Every manager works on one shared connection to the database file
 * that DataBaseHelper copies and migrates; it is opened on first use and stays open, because
 * managers are used from several threads at once.
 */
public abstract class DBM {

	protected Context context;
	protected SQLiteDatabase _DB;
	protected String _TableName;
	protected String _KeyFieldName;

	private static SQLiteDatabase _SharedDB;

	public DBM(Context context) {
		this.context = context;
	}

	/**
	 * Puts the item's columns into values and returns its key value, used by update.
	 */
	protected abstract int putUpdates(ContentValues values, Object item);

	protected void open() {
		// Locked on the class so two threads never open two connections. A shared connection that
		// was closed is opened again.
		synchronized (DBM.class) {
			if (_SharedDB == null || !_SharedDB.isOpen()) {
				DataBaseHelper helper = DataBaseHelper.getInstance(context);
				_SharedDB = SQLiteDatabase.openDatabase(helper.getDB_PATH() + helper.getDB_NAME(), null,
						SQLiteDatabase.OPEN_READWRITE);
			}
			_DB = _SharedDB;
		}
	}

	/**
	 * The connection is shared with the other managers, so it is left open for them.
	 */
	public void closeDB() {
	}

	public boolean isDBOpen() {
		return _DB != null && _DB.isOpen();
	}

	/**
	 * The where text is appended as given and may carry its own ORDER BY and LIMIT.
	 */
	public Cursor select(String fields, String where, String orderBy) {
		return select(fields, where, orderBy, "");
	}

	public Cursor select(String fields, String where, String orderBy, String limit) {
		open();
		// The parts go into the SQL text as given; null or empty parts are left out.
		StringBuilder sql = new StringBuilder("SELECT " + fields + " FROM " + _TableName);
		if (where != null && where.length() > 0)
			sql.append(" WHERE ").append(where);
		if (orderBy != null && orderBy.length() > 0)
			sql.append(" ORDER BY ").append(orderBy);
		if (limit != null && limit.length() > 0)
			sql.append(" LIMIT ").append(limit);
		// The caller closes the cursor; the connection stays open.
		return _DB.rawQuery(sql.toString(), null);
	}

	public void runQuery(String sql) {
		open();
		_DB.execSQL(sql);
		closeDB();
	}

	public void deleteRow(int keyValue) {
		open();
		// The key is passed as a bound argument, not joined into the SQL text.
		_DB.delete(_TableName, _KeyFieldName + "=?", new String[]{String.valueOf(keyValue)});
		closeDB();
	}

	public void deleteRows(String where) {
		open();
		// A null where deletes every row of the table.
		_DB.delete(_TableName, where, null);
		closeDB();
	}

	public void insert(Object item) {
		insertSimple(item);
		closeDB();
	}

	/**
	 * Insert for bulk loops: the caller closes once at the end.
	 */
	public void insertSimple(Object item) {
		ContentValues values = new ContentValues();
		putUpdates(values, item);
		open();
		_DB.insert(_TableName, null, values);
	}

	public void update(Object item) {
		ContentValues values = new ContentValues();
		// The key that putUpdates returns picks the row, so the item's own key column decides what
		// is updated.
		int key = putUpdates(values, item);
		open();
		_DB.update(_TableName, values, _KeyFieldName + "=?", new String[]{String.valueOf(key)});
		closeDB();
	}
}
