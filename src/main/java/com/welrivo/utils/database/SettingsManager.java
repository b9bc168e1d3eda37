/*
 * Reads and writes key/value rows of the "settings" table through DBM, with a static Hashtable
 * cache shared by every instance. Reads check the cache first, and on a miss query the table and
 * store what they find. Writes go to the table and to the cache. Most methods open the database
 * themselves and close it when done. getInstance keeps one shared manager, while newInstance
 * returns a fresh one for each non-null context.
 */
package com.welrivo.utils.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.welrivo.utils.convertors.Convertor;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class SettingsManager extends DBM {

	protected static SettingsManager instance;
	/**
	 * Being a Hashtable, it cannot hold null keys or values; writers store String.valueOf(value),
	 * so a null value is stored as the text "null".
	 */
	private static final Hashtable<String, String> _KeyValues = new Hashtable<String, String>();


	@Override
    protected int putUpdates(ContentValues cv, Object obj) {
		// Settings writes build their own ContentValues, so this hook adds nothing.
		return 0;
	}



	/**
	 * A null context returns the shared instance, which is still null if getInstance never ran.
	 */
	public static SettingsManager newInstance(Context context){
		
		 if (context != null) {

			 SettingsManager result = new SettingsManager(context);

				return result;

			} else {
				return instance;
			}
		
	}
	

	/**
	 * The shared manager is rebuilt whenever its database is no longer open, and it always takes
	 * the latest non-null context.
	 */
	public static SettingsManager getInstance(Context context) {

		if (instance == null) {
			instance = new SettingsManager(context);
			
		} else if(!instance.isDBOpen()){
			instance = new SettingsManager(context);
		}

		if (context != null) {
			instance.context = context;
		}

		return instance;
	}

	/**
	 * @param context
	 *            Context Activity
	 */
	public SettingsManager(Context context) {
		super(context);

		// These names are what DBM's select and update calls use for this table.
		_KeyFieldName = "id";
		_TableName = "settings";
	}
	/**
	 * For each item, a key with no stored value is inserted and any other key is updated, each
	 * through a fresh manager.
	 */
	public void saveAllByDefalutFirstSimple(Vector<SettingsItem> settings){
		 for(SettingsItem si: settings){
			 if(new SettingsManager(context).getStringValue(si._id)==null){
				 new SettingsManager(context).insert(si);
			 }else
				 new SettingsManager(context).update(si);
		 }
	}
	/**
	 * Cache hits are converted directly; on a miss the row value is cached and converted, and -1
	 * is returned when no row holds the key.
	 */
	public int getIntegerValue(String key){

		if(_KeyValues.get(key)!=null)
			return Convertor.toInt32(_KeyValues.get(key));
		else{
			Cursor cursor = select("value", "id='" +key +"'", "");

			if (cursor.moveToNext()) {
				String val =  cursor.getString(0);
				_KeyValues.put(key, val);
				cursor.close();
				this.closeDB();
				return
						Convertor.toInt32(val);
			}
			cursor.close();
			this.closeDB();
			return -1;
		}
	}

	public String getStringValue(String key){

		if(_KeyValues.get(key)!=null)
			 return _KeyValues.get(key);
		else{
			// A found row is cached and returned at once; when nothing matches, control falls
			// through to close the database and return null.
			Cursor cursor = this.select("value", "id='" +key +"'", "");

			if (cursor.moveToNext()) {
				String val =  cursor.getString(0);
				_KeyValues.put(key, val);
				return val;
			}
		}

		this.closeDB();
		return null;
	}

	public Hashtable<String, String> getAllSettings(){

		// An empty cache is filled from the database.
		if(_KeyValues == null || _KeyValues.size()<=0)
			 return loadAllSettings();
		 else 
			 return _KeyValues;
		 
	 }

	/**
	 * Adds every row to the cache without clearing it first, so keys already cached keep their
	 * entries unless a row overwrites them.
	 */
	public Hashtable<String, String> loadAllSettings(){
			 Vector<SettingsItem> vecTem = new Vector<SettingsItem>();


		 Cursor cursor = select("id,value", "", "");

		 


		  while (cursor.moveToNext()) {

			   String id =  cursor.getString(0);

			   String val =  cursor.getString(1);

			   vecTem.addElement(new SettingsItem(id,val));
			   _KeyValues.put(id,val);
			   

		  }

		  cursor.close();

		  this.closeDB();

		  
		  
		  return _KeyValues;


	  }


	 /**
	  * An empty or null vector writes nothing; otherwise the table is written first, then the
	  * cache.
	  */
	 public void saveAllByDefalutFirst(Vector<SettingsItem> settings){

			 if(settings!=null && settings.size()>0){
				  saveAllInThread(settings);
				  putSettingKV(settings);
				  
			 }
			 
			 
		}

	public void putSettingKV(Vector<SettingsItem> settings){

		Enumeration<SettingsItem> em = settings.elements();

		while(em.hasMoreElements()){

			SettingsItem item = em.nextElement();
			_KeyValues.put(item._id, String.valueOf(item._value));

		}
	}

	 /**
	  * The first item's key decides the strategy: if it is missing, a first save is assumed and
	  * inserts are tried first, otherwise updates are. Runs on the caller's thread, keeping one
	  * open database for the whole batch.
	  */
	 private void saveAllInThread(
			 Vector<SettingsItem> settings) {

		 String test = getStringValue(settings.elementAt(0)._id);

		  if(test ==null){
		
			  //It is fist saving
		
			  open();
		
		
		
			  Enumeration<SettingsItem> em = settings.elements();
		
		
		
			  while(em.hasMoreElements()){
		
				  SettingsItem item = em.nextElement();
		
				  try{
		
					  // insertItem throws when the key already exists, so the catch turns that
					  // item into an update.
					  insertItem(item);
		
				  }catch(Exception ex){
		
					  updateItem(item);
		
				  }
		
		
		
		
			  }
		
			  closeDB();
		
		
		  }else{
		//Update
		  open();
		
			  Enumeration<SettingsItem> em = settings.elements();
		
			  while(em.hasMoreElements()){
		
				  SettingsItem item = em.nextElement();
		
				  try{
		
						// updateItem throws when no row matched; the insert in the catch then adds
						// the key.
						updateItem(item);
		
		
					}catch(Exception ex){
		
						insertItem(item);
		
		
		
					}
		
			  }
		
			  closeDB();
		
		  }

	 }

	  private void updateItem(SettingsItem item){


		   ContentValues values = new ContentValues();

		   values.put("value", String.valueOf(item._value));

		   // No row updated means the key is new; the caller then inserts it.
		   if (_DB.update(_TableName, values, _KeyFieldName +"='"+item._id+"'" , null) == 0)
			   throw new SQLException("no setting " + item._id);



	  }

	  private void insertItem(SettingsItem item){


		   ContentValues values = new ContentValues();

		   values.put("id", item._id);

		   values.put("value", String.valueOf(item._value));

		   // A key that exists already fails the insert; the caller then updates it.
		   if (_DB.insert(_TableName, "id,value", values) == -1)
			   throw new SQLException("setting exists " + item._id);



	  }

	  public void update(SettingsItem item){

		  open();

		  ContentValues values = new ContentValues();

		  values.put("value", String.valueOf(item._value));

		  _DB.update(_TableName, values, _KeyFieldName +"='"+item._id+"'" , null);

		  _KeyValues.put(item._id, String.valueOf(item._value));

		  this.closeDB();

	  }

	  public void insert(SettingsItem item){

		  open();

		  ContentValues values = new ContentValues();

		  values.put("id", item._id);

		  values.put("value", String.valueOf(item._value));

		  _DB.insert(_TableName, "id,value", values);

		  _KeyValues.put(item._id, String.valueOf(item._value));

		  this.closeDB();

	  }

	 /**
	  * The lookup runs before the cache write, so test reflects the earlier state and chooses
	  * insert versus update.
	  */
	 public synchronized void saveInteger(String id, int value){

		 String test = getStringValue(id);

		  // The cache gets the new value before the table write, so readers see it even while the
		  // write is pending.
		  _KeyValues.put(id, String.valueOf(value));



		  this.open();

		  ContentValues values = new ContentValues();



		  if(test==null){
			  values.put("id", id);

			  values.put("value", String.valueOf(value));


			  _DB.insert(_TableName, "id,value", values);
		  }else{

			  values.put("value", String.valueOf(value));

			  _DB.update(_TableName, values, _KeyFieldName+"='"+id+"'" , null);
		  }



		  this.closeDB();


	  }
	  public void saveIntInThread(
				final String key, final int value, String className){

		// Runs on a new thread; saves on one manager run one at a time. className is not used.
		new Thread(new Runnable(){

			@Override
			public void run() {
				saveInteger(key, value);
			}
		}).start();

		
	}

	/**
	 * Unlike saveInteger, this opens only if needed and updates the cache after closing.
	 */
	public synchronized void saveString(String id, String value){

		String test = getStringValue(id);


		if (_DB==null || !_DB.isOpen())
	           open();

		 ContentValues values = new ContentValues();



		 if(test==null){
			  values.put("id", id);

			  values.put("value", String.valueOf(value));


			  _DB.insert(_TableName, "id,value", values);
		  }else{

			  values.put("value", String.valueOf(value));

			  _DB.update(_TableName, values, _KeyFieldName+"='"+id+"'" , null);
		  }



		 this.closeDB();
		 
		 ///add to hashtable
		 
		 _KeyValues.put(id, String.valueOf(value));


	}

	/**
	 * Runs saveString on a new thread; className is not used.
	 */
	public void saveStrInThread(
			final String key, final String value, String className){

		new Thread(new Runnable(){

			@Override
			public void run() {
				saveString(key, value);
			}
		}).start();

	}

	/**
	 * Deletes every row, then empties the cache so later reads go back to the table.
	 */
	public void clear(){
		String cls = "DELETE FROM "+this._TableName;
		runQuery(cls);
		_KeyValues.clear();
	}


	@Override
	public void deleteRows(String where) {
		super.deleteRows(where);
		// Clears the cache after deleting; getAllSettings then reloads it from the database.
		_KeyValues.clear();
		getAllSettings();
	}







}
