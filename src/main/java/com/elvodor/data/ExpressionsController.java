/*
 * Imports level 4 questions from a JSON array into the shared questions table inherited from
 * QuestionsController. Before inserting, it records the highest key already stored for that level.
 * On success it deletes the rows at or below that key, leaving only the new set; if parsing fails
 * it deletes the rows above it, dropping a partial import. Each question gets its saved checked
 * count from MarksController, and import progress goes to the splash screen's progress bar when
 * one exists.
 */
package com.elvodor.data;

import android.content.Context;

import com.welrivo.utils.convertors.Convertor;
import com.elvodor.Splash;
import com.elvodor.utils.Utils;

import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExpressionsController extends QuestionsController
{
	private static ExpressionsController Instance;
	public static ExpressionsController getInstance( Context ctx )
	{
		if(Instance == null )
			Instance = new ExpressionsController(ctx);
		return Instance;
	}

	public ExpressionsController(Context ctx)
	{
		super(ctx);
	}

	private static final int LEVEL = 4;	

	@Override
	public void saveUrlResult(String result) {
		// Taken before any insert; the cleanup queries below rely on new rows getting keys above
		// this value.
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
			// _lesson is always 0 and _level always LEVEL, so the first item resets num to 1
			// (lastLevel starts at 0) and each later item adds 1: items are numbered 1..n in array
			// order.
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

				if( (info._lesson==lastLesson) && (info._level == lastLevel))
					num++;
				else
				{
					lastLesson =  info._lesson;
					lastLevel =  info._level;
					num=1;
				}

				info._num = num;
				// A question with no stored mark starts with a checked count of 0.
				String mark = totalMarks.get(info.__id);
				if( mark != null )
					info._checkedCount = Convertor.toInt32(mark);
				else
					info._checkedCount = 0;
				insertSimple(info);
				
				// Percent done before this item; for 20 items, i=5 reports 25 and the last item
				// reports 95.
				if( _progressBar != null )
					setProgressState(  (int) (i *100f / itemsCount) );
			}

			// For example, with old keys up to 120 and new rows 121..150, this removes 1..120.
			runQuery("DELETE FROM " + _TableName
					+ " WHERE " + _KeyFieldName + "<=" + lastId
			+" AND level="+LEVEL);			

		} catch (JSONException e) {
			e.printStackTrace();
			
			runQuery("DELETE FROM " + _TableName
					+ " WHERE " + _KeyFieldName + ">" + lastId
			+" AND level="+LEVEL);
		}
	}
}
