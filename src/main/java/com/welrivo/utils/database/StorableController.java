/*
 * Maps rows of one table to StorableObject instances. The prototype passed in supplies the column
 * list, and for each row a clone of it is filled by load. Query methods open the database if it is
 * closed and close it once the cursor is read. Table and key names come from the constructor and
 * feed DBM's select and runQuery.
 */
package com.welrivo.utils.database;

import android.content.Context;
import android.database.Cursor;

import java.util.Vector;

public  abstract class StorableController extends DBM{
	
	/**
	 * The prototype; callers receive clones of it, never this object.
	 */
	protected StorableObject _storableObject;
	
	public StorableController(String tableName ,String keyFieldName , StorableObject storableObject , Context ctx) {
		
		super(ctx);		
		
		_TableName = tableName;
		
		_KeyFieldName = keyFieldName;
		
		_storableObject= storableObject;
		
	
	}
	/**
	 * Return list of BaseObjects
	 * @param where
	 * @param orderby
	 * @return
	 */
	 public Vector<StorableObject>  getItems(String where, String orderby){
		
		if (_DB==null || !_DB.isOpen())
	           open();
		
		 Vector<StorableObject> vecTem = new Vector<StorableObject>();
		 	
		 Cursor cursor = select(_storableObject.getFieldsSelect(), where, orderby);
		
		while (cursor.moveToNext()) {
			
			// A clone per row keeps each vector element a separate object.
			StorableObject s = _storableObject.clone();
			
			
			s.load(cursor);
			vecTem.add(s);
			
			
			
		}
		  
		  cursor.close();
		  
		  this.closeDB();
		 
		return vecTem;
		
	}
	 
	 public Vector<StorableObject>  getItems(String where){
			
		 return getItems(where, "");
	 }
	
	 
	
	
	public StorableObject getItem(int mainID){
		
		 if (_DB==null || !_DB.isOpen())
	           open();
		 
		 StorableObject baseObject=null;
		 
		 // The key is not quoted, so it must be numeric: mainID 5 gives the clause "id=5" when the
		 // key is "id".
		 Cursor cursor = select(_storableObject.getFieldsSelect(), _KeyFieldName +"=" + mainID, "");
		
		// The clone is dropped and null is returned when no row matches.
		baseObject = _storableObject.clone();
		  if (cursor.moveToNext()) {
			  
			 
			  baseObject.load(cursor);
			
			  cursor.close();
			  
			  this.closeDB();
			  
			  return baseObject;
		  }
		  
		  cursor.close();
		  
		  this.closeDB();
		
		return null;
		
	}
	
	public int getMaxId(){
		return getMax(_KeyFieldName);
	}
	
	public int getMax(String id){
		
		if (_DB==null || !_DB.isOpen())
	           open();
		
		int max = 0;
		
		// On an empty table, max() yields one row holding NULL, not zero rows, so moveToNext still
		// succeeds.
		Cursor cursor = select("max("+id+") as c", "", "");
		if (cursor.moveToNext()) {
			  max =  cursor.getInt(0);
		  }
		
		 cursor.close();
		  
		  this.closeDB();
		return max;
		
	}
	
	
	public int getMaxAsWhere(String where){
		
		
		if (_DB==null || !_DB.isOpen())
	           open();
		
		int max = 0;
		
		Cursor cursor = select("max("+_KeyFieldName+") as c", where, "");
		if (cursor.moveToNext()) 
			  max =  cursor.getInt(0);
		  
		
		 cursor.close();
		  
		  this.closeDB();
		
		return max;
		
	}


    public StorableObject getItemAtIndex(int index){
		
		 if (_DB==null || !_DB.isOpen())
	           open();
		 
		 StorableObject baseObject=null;
		 
		 // The limit "index,1" skips index rows and returns one: index 3 gives the fourth row, in
		 // whatever order SQLite returns with no orderby.
		 Cursor cursor = select(_storableObject.getFieldsSelect(), "", "", index +",1");
		
		baseObject = _storableObject.clone();
		  if (cursor.moveToNext()) {
			  
			  baseObject.load(cursor);
			 
			  return baseObject;
		  }
		  
		   cursor.close();
		  
		  this.closeDB();
		
		return null;
		
	}
	/**
	 * The cursor is returned open; the caller must close it.
	 */
	public Cursor getCursor(){
		Cursor cursor = 
				select(_storableObject.getFieldsSelect(), "", "", "");
		
		return cursor;
	}
	public void deleteItemAtIndex(int index){
		// The subquery picks the key at position index, and the outer DELETE removes every row
		// holding that key; index 0 targets the first row SQLite returns.
		String query = "DELETE FROM "+_TableName+" WHERE "+_KeyFieldName+" = (SELECT "+_KeyFieldName+" FROM "+_TableName+" LIMIT "+index+",1 )";
		
		runQuery(query);
		
	}
	
	
	public void addColumnIfNotExists(String column){

		if (_DB==null || !_DB.isOpen())
	           open();
		
			// Even an empty result carries the column names, so getColumnIndex works on an empty
			// table and returns -1 for a missing column.
			Cursor c = select("*", "", "", "0,1");
			int intColumn = c.getColumnIndex(column);
			
			if(intColumn<0){
				String query = "ALTER TABLE "+_TableName+" ADD COLUMN "+column+" TEXT;";
				_DB.execSQL(query);
			}

		c.close();
	}

}
