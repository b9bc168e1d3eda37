/*
 * Stores a checked count, an update stamp and a send state per item id, and uploads unsent
 * entries. Ids containing "SPP" go through updateLogsStories; all others go through updateLogs.
 * Each upload marks its rows hasSent=2 before the request. The response listener then sets them to
 * 1 on a reply of exactly "true", or back to 0 so the next call sends them again. getItemsHash
 * gives the question importers an id-to-count map.
 */
package com.elvodor.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.welrivo.network.RequestSender;
import com.welrivo.network.WebRequestParam;
import com.welrivo.utils.database.SettingsManager;
import com.welrivo.utils.database.StorableController;
import com.welrivo.utils.database.StorableObject;
import com.elvodor.utils.NameStrings;
import com.elvodor.webRequest.WebRequest;

import java.util.Hashtable;
import java.util.Vector;

public class MarksController extends StorableController 
{
	private static MarksController Instance;

	/**
	 * Unlike the other controllers, this builds a new instance on every call with a non-null
	 * Context. A null Context returns the last one created, which is null if none was ever made.
	 */
	public static MarksController getInstance( Context ctx )
	{
		if(ctx != null)
			Instance = new MarksController(ctx);
		return Instance;
	}

	public MarksController(Context ctx)
	{
		super("marks", "id", new MarksInfo(), ctx);
	}

	protected int putUpdates( ContentValues values, Object object )
	{
		MarksInfo info = ((MarksInfo)object);

		values.put("_id", info.__id );
		values.put("checkedCount", info._checkedCount );
		values.put("UpdateD", info._UpdateD );
		values.put("hasSent", info._hasSent );

		return info._id;
	}
	
	public Hashtable<String, String> getItemsHash()
	{
		Hashtable<String, String> idsHash = new Hashtable<>();
		// Columns follow MarksInfo.getFieldsSelect: 0 id, 1 _id, 2 checkedCount; that is why
		// indexes 1 and 2 are read below.
		Cursor c = select(_storableObject.getFieldsSelect(), "", "");

		while(c.moveToNext())
		{
			// If an _id occurs twice, the later row's count replaces the earlier one.
			idsHash.put( c.getString(1), String.valueOf(c.getInt(2)));
		}
		
		c.close();
		closeDB();
		
		return idsHash;
	}	
	
	/**
	 * Returns the first row whose _id equals the argument, or null when there is none.
	 */
	public MarksInfo getAs_id( String __id )
	{
		// quotes are doubled so the id cannot break out of the SQL literal
		Vector<StorableObject> vec = getItems("_id='"+String.valueOf(__id).replace("'", "''")+"'");
		
		if(vec != null && vec.size()>0)
			return (MarksInfo)vec.elementAt(0);
		
		return null;
	}

	public void updateLogs()
	{
		// Only unsent rows (hasSent 0 or below) with a positive count and an id without "SPP" are
		// collected.
		Vector<StorableObject> items = getItems("hasSent<=0 AND checkedCount>0 AND _id NOT like '%SPP%'");

		StringBuilder marks = new StringBuilder();
		if( items!=null && items.size()>0 )
		{
			for(int i=0; items!=null && i<items.size(); i++)
			{
				MarksInfo info = (MarksInfo)items.elementAt(i);
				// Payload is id;stamp pairs run together, e.g. "a;d1;b;d2;".
				marks.append(info.__id + ";" + info._UpdateD + ";");
			}

			Vector<WebRequestParam> params = new Vector<>();

			SettingsManager manager = SettingsManager.newInstance(context);

			params.addElement(new WebRequestParam("mobile",  manager.getStringValue("savedEmailLogin")));
			params.addElement(new WebRequestParam("code",  manager.getStringValue("activeCode")));
			params.addElement(new WebRequestParam(NameStrings.log, marks.toString() ));

			// Moves rows to the in-flight state 2 before the request, so only these rows are
			// settled by the response below.
			runQuery("update " + _TableName+ " set hasSent=2 WHERE hasSent<=0 AND _id NOT like '%SPP%'");

			new WebRequest( "https://api.lessons.example/mapi/log/save", RequestSender._POST, context,
					new WebRequest.ResponseListener() {
						@Override
						public void gotResponse(RequestSender sender, String response) {
							// Any other reply, including null, returns the rows to 0 for a later
							// retry.
							if (response != null && response.compareTo("true") == 0) {
								runQuery("update " + _TableName + " set hasSent=1 WHERE hasSent=2 AND _id NOT like '%SPP%'");
							}
							else
								runQuery("update " + _TableName + " set hasSent=0 WHERE hasSent=2 AND _id NOT like '%SPP%'");
						}
					}, params ).start();
		}
	}

	public void updateLogsStories()
	{
		// Same selection as updateLogs but only for ids containing "SPP".
		Vector<StorableObject> items = getItems("hasSent<=0 AND checkedCount>0 AND _id like '%SPP%'");

		StringBuilder marks = new StringBuilder();
		if( items!=null && items.size()>0 )
		{
			for(int i=0; items!=null && i<items.size(); i++)
			{
				MarksInfo info = (MarksInfo)items.elementAt(i);
				// The marker is stripped before sending, so "SPP42" goes out as "42".
				marks.append(info.__id.replace("SPP","") + ";" + info._UpdateD + ";");
			}

			Vector<WebRequestParam> params = new Vector<>();

			SettingsManager manager = SettingsManager.newInstance(context);

			params.addElement(new WebRequestParam("mobile",  manager.getStringValue("savedEmailLogin")));
			params.addElement(new WebRequestParam("code",  manager.getStringValue("activeCode")));
			params.addElement(new WebRequestParam(NameStrings.log, marks.toString() ));

			runQuery("update " + _TableName + " set hasSent=2 WHERE hasSent<=0 AND _id like '%SPP%'");

			new WebRequest( "https://api.lessons.example/mapi/log/story", RequestSender._POST, context,
					new WebRequest.ResponseListener() {
						@Override
						public void gotResponse(RequestSender sender, String response) {
							if (response != null && response.compareTo("true") == 0) {
								runQuery("update " + _TableName + " set hasSent=1 WHERE hasSent=2 AND _id like '%SPP%'");
							}
							else
								runQuery("update " + _TableName + " set hasSent=0 WHERE hasSent=2 AND _id like '%SPP%'");
						}
					}, params ).start();
		}
	}

	public static int _STORY_CHECKED_COUNT = -10;
	public static int _STORY_SENT = 10;
	public static int _STORY_NOT_SENT = 20;
}
