/*
 * Wraps one SQLite database file whose full path is the given directory plus name. open() opens or
 * creates that file and keeps the handle for isOpen() and closeDB(); initDatabaseHelper first
 * probes a file and, only if opening it fails, hands creation to DataBaseHelper.
 */
package com.welrivo.utils.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.IOException;

public class DBAdapterManage {
    
    protected SQLiteDatabase DBManager;
    protected String databasePath;
    protected String databaseName;
    protected Context context;

    
    public DBAdapterManage(String dataBaseName, String dataBasePath) {
	databaseName = dataBaseName;
	// Plain concatenation, so dataBasePath needs its trailing separator: "dir/" plus "app.db"
	// gives "dir/app.db".
	databasePath = dataBasePath + getDatabaseName();
	
    }
    
    public DBAdapterManage(Context context) {
	this.context = context;
    }
    
    public DBAdapterManage open(){
	
	try {
	    DBManager = SQLiteDatabase.openDatabase(getDatabasePath(), null,
		    SQLiteDatabase.CREATE_IF_NECESSARY);
	} catch (Exception e) {
	    // Any failure yields null instead of this, so callers must check before chaining calls.
	    return null;
	}
	
	return this;
    }
    
    public void closeDB(){
	try{
	    
	    DBManager.close();
	    
	}catch (Exception e){}
	
    }
    
    public boolean isOpen(){
	// DBManager is assigned only by open() in this class, so open() must have succeeded first.
	return DBManager.isOpen();
    }
    
    
    public  String getDatabaseName() {
	return this.databaseName;
    }

    public  String getDatabasePath() {
	return this.databasePath;
    }

	public void initDatabaseHelper(Context context, String path, String dbname) {
		try {

			// The handle is closed at once; any exception here is read as the file being missing.
			SQLiteDatabase.openDatabase((path +dbname), null,
					SQLiteDatabase.OPEN_READWRITE).close();
		} catch (Exception e) {

			DataBaseHelper myDbHelper = new DataBaseHelper(context, path, dbname);

			try {
				myDbHelper.createDataBase();
			} catch (IOException ioe) {
				throw new Error("Unable to create database");
			}
		}

	}


    }
