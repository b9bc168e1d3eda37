/*
 * Keeps small JSON payloads in one shared database table, each row tagged with a logical table
 * name. getItem is the common read path: it selects rows by that name, parses each payload and can
 * filter on one object key. The favorite helpers and getJArray build on it, and the favorite
 * helpers write back through the inherited update, insert and deleteRow.
 */
package com.elvodor.data;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.welrivo.utils.calendar.ArmanDate;
import com.welrivo.utils.calendar.PersianCalendar;
import com.welrivo.utils.database.StorableController;
import com.elvodor.R;
import com.elvodor.utils.Utils;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SmalTableController extends StorableController
{
	private static SmalTableController instance;
	private static String _LastSeeTableName = "basketLastSee"; 
	/**
	 * Logical name written into the tableName column to mark temporary favorite rows;
	 * getTempFavorites selects by it.
	 */
	private static String _TempFavoriteTableName = "_TempFavoriteTableName";
	
	/**
	 * Six display titles paired by index with the six font paths in _FONTS_NAME, so both arrays
	 * must keep the same length and order.
	 */
	public static String _FONTS_TITLE[] = new String [] {"\u067e\u06cc\u0634\u0641\u0631\u0636" , "\u0634\u0628\u0646\u0645" , "\u0646\u0627\u0632\u0646\u06cc\u0646" , "\u0647\u0645\u0627" , "\u0627\u062f\u0648\u0628" , "\u0645\u062d\u0631\u0645"};
	public static String _FONTS_NAME[] = new String [] {"font/font.ttf" , 
		"font/font2.ttf" , "font/BNazaninB2.ttf" , "font/BHoma2.ttf" , "font/adobe2.ttf" , "font/Moharram2.ttf" 
	};
	
	/**
	 * Builds a new array on each call: twelve labels when Utils._CODE_VERSION is above 1,
	 * otherwise only the first ten of those same labels.
	 */
	public static String [] _TEST_LEVELS(){
		String target[] = null;
		if(Utils._CODE_VERSION>1){
			target = new String[]{"\u0622\u0632\u0645\u0648\u0646\u0647\u0627\u06cc \u062f\u0631\u0633 \u0646\u062e\u0633\u062a" , "\u0622\u0632\u0645\u0648\u0646\u0647\u0627\u06cc \u062f\u0631\u0633 \u062f\u0648\u0645" , "\u0622\u0632\u0645\u0648\u0646\u0647\u0627\u06cc \u062f\u0631\u0633 \u0633\u0648\u0645"  , "\u0622\u0632\u0645\u0648\u0646\u0647\u0627\u06cc \u062f\u0631\u0633 \u0686\u0647\u0627\u0631\u0645"
					, "\u0622\u0632\u0645\u0648\u0646\u0647\u0627\u06cc \u062f\u0631\u0633 \u067e\u0646\u062c\u0645" , "\u0622\u0632\u0645\u0648\u0646\u0647\u0627\u06cc \u062f\u0631\u0633 \u0634\u0634\u0645" , "\u0622\u0632\u0645\u0648\u0646\u0647\u0627\u06cc \u062f\u0631\u0633 \u0647\u0641\u062a\u0645", "\u0622\u0632\u0645\u0648\u0646\u0647\u0627\u06cc \u062f\u0631\u0633 \u0647\u0634\u062a\u0645" ,
					"\u0622\u0632\u0645\u0648\u0646\u0647\u0627\u06cc \u062f\u0631\u0633 \u0646\u0647\u0645" , "\u0622\u0632\u0645\u0648\u0646\u0647\u0627\u06cc \u062f\u0631\u0633 \u062f\u0647\u0645","\u0627\u0635\u0637\u0644\u0627\u062d\u0627\u062a","\u0646\u0634\u0627\u0646 \u0634\u062f\u0647 \u0647\u0627"};
		}else{
			target = new String[]{"\u0622\u0632\u0645\u0648\u0646\u0647\u0627\u06cc \u062f\u0631\u0633 \u0646\u062e\u0633\u062a" , "\u0622\u0632\u0645\u0648\u0646\u0647\u0627\u06cc \u062f\u0631\u0633 \u062f\u0648\u0645" , "\u0622\u0632\u0645\u0648\u0646\u0647\u0627\u06cc \u062f\u0631\u0633 \u0633\u0648\u0645"  , "\u0622\u0632\u0645\u0648\u0646\u0647\u0627\u06cc \u062f\u0631\u0633 \u0686\u0647\u0627\u0631\u0645"
					, "\u0622\u0632\u0645\u0648\u0646\u0647\u0627\u06cc \u062f\u0631\u0633 \u067e\u0646\u062c\u0645" , "\u0622\u0632\u0645\u0648\u0646\u0647\u0627\u06cc \u062f\u0631\u0633 \u0634\u0634\u0645" , "\u0622\u0632\u0645\u0648\u0646\u0647\u0627\u06cc \u062f\u0631\u0633 \u0647\u0641\u062a\u0645", "\u0622\u0632\u0645\u0648\u0646\u0647\u0627\u06cc \u062f\u0631\u0633 \u0647\u0634\u062a\u0645" ,
					"\u0622\u0632\u0645\u0648\u0646\u0647\u0627\u06cc \u062f\u0631\u0633 \u0646\u0647\u0645" , "\u0622\u0632\u0645\u0648\u0646\u0647\u0627\u06cc \u062f\u0631\u0633 \u062f\u0647\u0645"};
		}
		
		
		return target; 
	}
	
	private static String [] years;
	// First entry is a "please select" prompt, followed by the last 50 years
	public static String [] getYears(Activity activity){
		// After the first call the cached array is returned and activity goes unused, so the
		// prompt text stays the one resolved then.
		if(years!=null)return years;
		ArmanDate today = PersianCalendar.getToday();
		years = new String [51];
		years[0] = activity.getString(R.string.please_select_an_item);
		for(int i= 1 ; i < years.length ; i++)
			years[i] = (today.year - i + 1) + "";
		return years; 
	}
	
	public static int getYearPos(String year , Activity activity){
		String years[] = getYears(activity);
		for(int i= 0 ; i < years.length ; i++)
			if(years[i].compareTo(year) == 0)
				return i;
		// An unmatched year falls back to position 0, the prompt entry.
		return 0;
	}
	
	public static String getYear(int pos){
		ArmanDate today = PersianCalendar.getToday();
		// Computed from the current date without the cache; pos 1 gives the current year, matching
		// getYears for positions 1 to 50.
		return (today.year - pos + 1) + "";
	}
	
	public static SmalTableController getInstance(Context context)
	{
		// Created lazily on the first call; the context passed to later calls is ignored.
		if (instance == null)
			instance = new SmalTableController(context);
		
		return instance;
	}
	
	public SmalTableController(Context context)
	{
		super("smalTables", "id" ,new SmalTableInfo() ,context);
		
	}
	
	@Override
	protected int putUpdates(ContentValues values, Object obj) 
	{
		SmalTableInfo item = (SmalTableInfo) obj;
		values.put("fieldsValues", item._fieldsValues);
		values.put("tableName", item._tableName);
		// Only fieldsValues and tableName go into values; the id is returned to the caller
		// instead.
		return item._id ;
	}
	
	public Vector<SmalTableInfo> getItem(String t_name , String key , String val)
	{
		return getItem(t_name, key, val, "");
	}
	public Vector<SmalTableInfo> getItem(String t_name , String key , String val , String order)
	{
		Vector<SmalTableInfo> items = new Vector<SmalTableInfo>();
		SmalTableInfo sampleItem = new SmalTableInfo();
		Cursor cursor = select(sampleItem.getFieldsSelect() , "tableName='" + t_name + "'" , order);
		while (cursor.moveToNext())
		{
			SmalTableInfo temp = (SmalTableInfo) sampleItem.clone();
			temp.load(cursor);
			
			try {
				// Rows with no payload are skipped entirely, even when no key filter is requested.
				if(temp._fieldsValues==null ) continue ;
				// A payload starting with [ becomes an array, anything else an object; on a parse
				// error both stay null and the row still reaches the filter below.
				if(temp._fieldsValues.startsWith("[") )
					temp._fieldsValuesArray = new JSONArray(temp._fieldsValues);
				else
					temp._fieldsValuesObject = new JSONObject(temp._fieldsValues);
				
			} catch (JSONException e) {
				
			}
			// With a non-empty key, a row is kept only if its payload parsed as an object holding
			// key with text equal to val; a missing key throws and drops the row. Without a key
			// the else keeps every row.
			if( key != null && key.length() > 0 )
			try{
				if( temp._fieldsValuesObject != null && temp._fieldsValuesObject.getString(key).compareTo(val)==0 )
					items.addElement(temp);
			}catch(JSONException e){
		
			}
			else
				items.addElement(temp);
				
		}
		cursor.close();
		closeDB();
		return items;
	}
	
	public boolean addTempFavorite(String id , int level , String type){
		Vector<SmalTableInfo> smalTables = getTempFavorites();
		JSONObject fieldsObject = new JSONObject();
		try {
			fieldsObject.put("id", id);
			fieldsObject.put("type", type);
			fieldsObject.put("level",level);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// When favorites exist, every row whose id attribute equals id is overwritten with the new
		// payload, and a new row is inserted only if none matched; this branch returns false.
		if(smalTables.size() > 0){
			boolean isChanged = false;
			for(int i = 0 ; i < smalTables.size() ; i++ ){
				SmalTableInfo smalTable = smalTables.elementAt(i);
				String cuuId = Utils.getAttribute(smalTable._fieldsValuesObject, "id");
				if(cuuId!=null && cuuId.compareTo(id)==0){
					smalTable._fieldsValues = fieldsObject.toString();
					update(smalTable);
					isChanged = true;
				}
			}
			
			if(!isChanged){
				SmalTableInfo newObject = new SmalTableInfo();
				newObject._tableName = _TempFavoriteTableName;
				newObject._fieldsValues = fieldsObject.toString();
				insert(newObject);
			}
			
			return false;		
		}else{
			// True is returned only when the favorite list was empty before this insert.
			SmalTableInfo newObject = new SmalTableInfo();
			newObject._tableName = _TempFavoriteTableName;
			newObject._fieldsValues = fieldsObject.toString();
			insert(newObject);
			
			return true;
		}			
	}
	
	public boolean deleteTempFavorite(String id){
		Vector<SmalTableInfo> smalTables = getTempFavorites();
		// Every row matching id is deleted, duplicates included; the result is false either way.
		for(int i = 0 ; i < smalTables.size() ; i++){
			SmalTableInfo smalTable = smalTables.elementAt(i);
			String cuuId = Utils.getAttribute(smalTable._fieldsValuesObject, "id");
			if(cuuId!=null && cuuId.compareTo(id)==0){
				deleteRow(smalTable._id);
			}
		}
		return false;
	}
	
	public Vector<SmalTableInfo> getTempFavorites(){		
		return getItem(_TempFavoriteTableName, null, null);
	}
	
	
	
	public JSONArray getJArray(String tName)
	{
		Vector<SmalTableInfo> items = getItem(tName, null, null);
		if( items != null && items.size() > 0 )
			return items.elementAt(0)._fieldsValuesArray;
		return null;
	}
	
}
