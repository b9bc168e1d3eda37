/*
 * Replaces the level-3 question rows with those in a JSON array text: each element becomes a
 * QuestionsInfo inserted beside the old rows, and only once all are in are the old level-3 rows
 * deleted by key; a parse error instead deletes the rows added in this run. Checked counts are
 * seeded from the marks lookup by each item's _id.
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

public class TwoWordsController extends QuestionsController
{	private static TwoWordsController instance;
	public static TwoWordsController getInstance(Context context)
	{
		if (instance == null)
			instance = new TwoWordsController(context);
		
		return instance;
	}
	
	public TwoWordsController(Context context)
	{
		super(context);
	}

	@Override
	public void saveUrlResult(String urlResult)
	{
		// Key boundary taken before any insert; both cleanup deletes rely on rows inserted here
		// getting keys above it.
		int removeMax = getMaxAsWhere("level=3");
		
		try
		{
			if (_progressBar == null && Splash._Instance != null)
				_progressBar = Splash._Instance.getProgressBar();
			
			Hashtable<String, String> marks = MarksController.getInstance(context).getItemsHash();
			JSONArray jArray = new JSONArray(urlResult);
			int totalProgResult = jArray.length();

			int lastLevel = 0; 
			int lastlesson = 0;
			int num = 0;
			for (int i = 0 ; i < jArray.length() ; i++)
			{
				JSONObject item = jArray.getJSONObject(i);
				QuestionsInfo question = new QuestionsInfo();
				question._question = Utils.getAttribute(item, "q");
				question._s1 = Utils.getAttribute(item, "s1");
				question._s2 = Utils.getAttribute(item, "s2");
				question._level = 3;
				question._answer = Utils.getAttribute(item, "a");
				question.__id = Utils.getAttribute(item, "_id");
				question._lesson = 0;
				// Lesson and level are fixed at 0 and 3, so the first element takes the else
				// branch and _num then counts 1, 2, 3 through the array.
				if(question._lesson == lastlesson && question._level == lastLevel){
					num++;
				}else{
					lastlesson = question._lesson;
					lastLevel = question._level;
					num = 1;
				}
				question._num = num;
				String checkedCount = marks.get(question.__id);
				if (checkedCount != null)
					question._checkedCount = Convertor.toInt32(checkedCount);
				else
					question._checkedCount = 0;
				
				insertSimple(question);
				
				if (_progressBar != null)
					setProgressState((int) (i * 100 / (float) totalProgResult));
			}
			
			// New rows are in; drop the previous level-3 rows
			runQuery("DELETE FROM " + _TableName + " WHERE " + _KeyFieldName + "<=" + removeMax +" AND level=3");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			// Parsing failed; roll back the partially inserted rows
			runQuery("DELETE FROM " + _TableName + " WHERE " + _KeyFieldName + ">" + removeMax +" AND level=3");
		}

	}


}
