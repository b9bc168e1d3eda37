package com.elvodor.data;

import android.content.Context;

import com.welrivo.utils.convertors.Convertor;
import com.elvodor.Splash;
import com.elvodor.utils.Utils;

import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GrammarsController extends QuestionsController
{
	private static GrammarsController Instance;
	public static GrammarsController getInstance( Context ctx )
	{
		if(Instance == null )
			Instance = new GrammarsController(ctx);
		return Instance;
	}

	public GrammarsController(Context ctx)
	{
		super(ctx);
	}

	private static final int LEVEL = 8;	

	@Override
	public void saveUrlResult(String result) {
		// Every inserted row is expected to get a key above this value, which both DELETE queries
		// below depend on.
		int lastId = getMaxAsWhere("level="+LEVEL);
		
		try {
			if( _progressBar == null && Splash._Instance != null ) 
				_progressBar = Splash._Instance.getProgressBar();

			Hashtable<String, String> totalMarks = MarksController.getInstance(context).getItemsHash();
			
			JSONArray items = new JSONArray(result);
			int itemsCount = items.length();
			int lastLesson = 0;
			int lastLevel = 0;
			int num = 0;
			for (int i = 0; i < items.length(); i++) {
				JSONObject item = items.getJSONObject(i);
				QuestionsInfo info = new QuestionsInfo();
				info._question = Utils.getAttribute(item, "q");
				info._s1 = Utils.getAttribute(item, "s1");
				info._s2 = Utils.getAttribute(item, "s2");
				info._level = LEVEL;
				info._answer = Utils.getAttribute(item, "a");
				info.__id = Utils.getAttribute(item, "_id");
				info._lesson = 0;

				// Lesson and level never change between items, so num runs 1, 2, 3… in array
				// order.
				if( (info._lesson==lastLesson) && (info._level == lastLevel))
					num++;
				else
				{
					lastLesson =  info._lesson;
					lastLevel =  info._level;
					num=1;
				}

				info._num = num;
				// Marks are keyed by the question's _id string; an absent mark gives 0.
				String mark = totalMarks.get(info.__id);
				if( mark != null )
					info._checkedCount = Convertor.toInt32(mark);
				else
					info._checkedCount = 0;
				insertSimple(info);
				
				if( _progressBar != null )
					setProgressState(  (int) (i *100f / itemsCount) );
			}

			runQuery("DELETE FROM " + _TableName
					+ " WHERE " + _KeyFieldName + "<=" + lastId
			+" AND level="+LEVEL);			

		} catch (JSONException e) {
			e.printStackTrace();
			// Removes only the rows this failed import added for level 8, keeping the earlier set.
			runQuery("DELETE FROM " + _TableName
					+ " WHERE " + _KeyFieldName + ">" + lastId
			+" AND level="+LEVEL);
		}
	}
	
}
