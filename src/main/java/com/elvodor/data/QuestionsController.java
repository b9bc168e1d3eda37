/*
 * Stores and queries question rows in the questions table through the StorableController base.
 * Both imports parse a JSON array, number each question within its lesson and level, carry checked
 * counts over from MarksController by server id, and insert rows one at a time. getNext, getBack
 * and getLastItem build one SQL where clause from three comma lists: purchased levels from shared
 * preferences, and selected levels and an extra lesson range from settings. They then append
 * specialPackageCondition and a copy of the clause run through clearOriginalWhere. One instance is
 * shared through getInstance, and its context must be an Activity whenever progress is shown.
 */
package com.elvodor.data;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.widget.ProgressBar;

import com.welrivo.utils.config.ConfigurationUtils;
import com.welrivo.utils.convertors.Convertor;
import com.welrivo.utils.database.SettingsManager;
import com.welrivo.utils.database.StorableController;
import com.welrivo.utils.database.StorableObject;
import com.welrivo.utils.string.StringUtils;
import com.elvodor.Splash;
import com.elvodor.utils.NameStrings;
import com.elvodor.utils.Utils;

import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionsController extends StorableController implements TableSaver
{
	private static QuestionsController instance=null;
	/**
	 * Updated during saveUrlResult. When it is null there, it is taken from the Splash screen if
	 * one exists; with neither, no progress is posted.
	 */
	public ProgressBar _progressBar;
	
	/**
	 * Filter appended after the base clause by the three navigation queries. Rows of levels 2 and
	 * 101 to 105 pass only for the lesson groups listed here. It opens two parentheses and closes
	 * one, so each caller must follow it with text ending in two closing parentheses. The OR that
	 * follows, with the base clause stripped of those levels, lets the other levels through.
	 */
	private String specialPackageCondition=" AND ((level = 105 AND lesson != 3) OR (level = 104 AND lesson = 1) OR (level = 103 AND lesson = 1) OR (level = 102 AND lesson < 3) OR (level = 101 AND lesson < 3) OR (level = 2 AND lesson > 8)";

	public QuestionsController(Context context)
	{
		// Binds the base class to table questions with key column id, and passes an empty
		// QuestionsInfo as the row type.
		super("questions", "id", new QuestionsInfo(), context);
	}

	public static QuestionsController getInstance(Context context)
	{
		// A later call with another context still gets the first instance, along with that first
		// context.
		if(instance==null)
			instance=new QuestionsController(context);
		return instance;
	}

	@Override
	protected int putUpdates(ContentValues v, Object obj)
	{
		// Maps fields to columns. The server id __id goes into rowNumber, which getAsId searches,
		// while _id is returned rather than written.
		QuestionsInfo questionsInfo=(QuestionsInfo) obj;
		v.put("lesson",questionsInfo._lesson);
		v.put("level", questionsInfo._level);
		v.put("question",questionsInfo._question);
		v.put("answer", questionsInfo._answer);
		v.put("rowNumber", questionsInfo.__id);
		v.put("checkedCount", questionsInfo._checkedCount);
		v.put("num", questionsInfo._num);
		v.put("s1", questionsInfo._s1);
		v.put("s2", questionsInfo._s2);
		v.put("title", questionsInfo._title);
		v.put("content", questionsInfo._content);
		v.put("image", questionsInfo._image);
		v.put("type", questionsInfo._type);
		return questionsInfo._id;
	}
	
	@Override
	public void saveUrlResult(String result) {
		// Read before any insert. Both deletes below compare the key column against it: rows at or
		// under it are dropped on success, and rows over it are dropped on failure.
		int maxLastLessonDownloaded=getMaxAsWhere("level=1 OR level=2");
		try {
			if(_progressBar==null && Splash._Instance!=null)
				_progressBar=Splash._Instance.getProgressBar();
			
			// Saved checked counts keyed by server id, so a reimport keeps the counts stored
			// there.
			Hashtable<String,String> checkedCountSave=MarksController.getInstance(context).getItemsHash();
			JSONArray arr=new JSONArray(result);
			int count=arr.length();
			int currentLesson=0,currentLevel=0,currentNumber=0;
			for (int i = 0; i < arr.length(); i++) {
				JSONObject obj = arr.getJSONObject(i);
				
				QuestionsInfo questionsInfo=new QuestionsInfo();
				questionsInfo._question=Utils.getAttribute(obj,"q");
				questionsInfo._s1=Utils.getAttribute(obj,"s1");
				questionsInfo._s2=Utils.getAttribute(obj,"s2");
				questionsInfo._level=Convertor.toInt32(Utils.getAttribute(obj,"lev"));
				questionsInfo._answer=Utils.getAttribute(obj,"a");
				questionsInfo.__id=Utils.getAttribute(obj,"_id");
				questionsInfo._lesson=Convertor.toInt32(Utils.getAttribute(obj,"les"));
				// _num counts rows within a run of equal lesson and level and restarts at 1 on any
				// change, so it relies on the array being grouped. For example, rows (les 1, lev
				// 1), (1, 1), (2, 1), (1, 1) get 1, 2, 1, 1.
				if(questionsInfo._lesson==currentLesson && questionsInfo._level==currentLevel)
					currentNumber++;
				else{
					currentLesson=questionsInfo._lesson;
					currentLevel=questionsInfo._level;
					currentNumber=1;
				}
				questionsInfo._num=currentNumber;
				// A server id missing from the saved counts starts at 0.
				String sCnt=checkedCountSave.get(questionsInfo.__id);
				if(sCnt!=null)
					questionsInfo._checkedCount=Convertor.toInt32(sCnt);
				else
					questionsInfo._checkedCount=0;
				insertSimple(questionsInfo);
				// Posts (int)(100f*i/count). With 200 rows, i = 49 gives 24 and the last row gives
				// 99, so the bar never reaches 100 here.
				if(_progressBar!=null)
					setProgressState((int)(100f*i/count));
			}
			runQuery("DELETE FROM "+ _TableName+ " WHERE "+ _KeyFieldName +"<="+maxLastLessonDownloaded+" AND (level=1 OR level=2)");
		}
		catch (JSONException e) {
			// On a parse failure partway through, level 1 and 2 rows with keys above the earlier
			// maximum are removed instead. Rows of other levels inserted so far stay.
			runQuery("DELETE FROM "+ _TableName+ " WHERE "+ _KeyFieldName +">"+maxLastLessonDownloaded+" AND (level=1 OR level=2)");
		}
	}
	
	/**
	 * Reloads the level 1, lesson 1 questions without progress. Every element is inserted with the
	 * same numbering and count carry-over as saveUrlResult, whatever its level. A JSONException
	 * ends the import silently and keeps the rows already inserted.
	 */
	public void saveQuestionLevelOne(String result) {
		try {
			Hashtable<String,String> checkedCountSave=MarksController.getInstance(context).getItemsHash();
			JSONArray arr=new JSONArray(result);
			int count=arr.length();		
			// The old rows are deleted only when the array is non-empty, so an empty result leaves
			// them in place.
			if(count > 0)
				runQuery("DELETE FROM "+ _TableName+ " WHERE (level=1 AND lesson =1)");
			int currentLesson=0,currentLevel=0,currentNumber=0;
			for (int i = 0; i < arr.length(); i++) {
				JSONObject obj = arr.getJSONObject(i);				
				QuestionsInfo questionsInfo=new QuestionsInfo();
				questionsInfo._question=Utils.getAttribute(obj,"q");
				questionsInfo._s1=Utils.getAttribute(obj,"s1");
				questionsInfo._s2=Utils.getAttribute(obj,"s2");
				questionsInfo._level=Convertor.toInt32(Utils.getAttribute(obj,"lev"));
				questionsInfo._answer=Utils.getAttribute(obj,"a");
				questionsInfo.__id=Utils.getAttribute(obj,"_id");
				questionsInfo._lesson=Convertor.toInt32(Utils.getAttribute(obj,"les"));
				if(questionsInfo._lesson==currentLesson && questionsInfo._level==currentLevel)
					currentNumber++;
				else{
					currentLesson=questionsInfo._lesson;
					currentLevel=questionsInfo._level;
					currentNumber=1;
				}
				questionsInfo._num=currentNumber;
				String sCnt=checkedCountSave.get(questionsInfo.__id);
				if(sCnt!=null)
					questionsInfo._checkedCount=Convertor.toInt32(sCnt);
				else
					questionsInfo._checkedCount=0;
				insertSimple(questionsInfo);
			}			
		}
		catch (JSONException e) {}
	}

	public void setProgressState(final int progress)
	{
		((Activity)context).runOnUiThread(new Runnable() {			
			@Override
			public void run() {
				_progressBar.setProgress(progress);
			}
		});
	}

	public int getMaxLessonRead()
	{
		return getMaxLessonRead("");
	}
	/**
	 * level is a comma list of level numbers placed raw into an IN clause; null or empty means all
	 * levels.
	 */
	public int getMaxLessonRead(String level)
	{
		if(level!=null && level.length()>0)
			level=" AND level IN ("+level+")";
		Cursor cRead=select("max(lesson) as c" ,"checkedCount>0" + level , "");
		int maxLessonRead=0;
		if(cRead.moveToNext())
			maxLessonRead=cRead.getInt(0);
		cRead.close();
		closeDB();
		
		cRead=select("min(lesson) as c" ,"checkedCount<=0" + level , "");
		int minLessonUnread=0;
		if(cRead.moveToNext())
			minLessonUnread=cRead.getInt(0);
		cRead.close();
		// Returns the lowest unchecked lesson unless a higher lesson is checked. Max read 3 and
		// min unread 5 give 5; max read 4 and min unread 2 give 4; both 0 give 0. 1 comes back
		// only when min unread is below a max read that is 0 or less.
		if(minLessonUnread==maxLessonRead)
			return minLessonUnread;
		else
			if(minLessonUnread>maxLessonRead)
				return minLessonUnread;
			else
				if(maxLessonRead>0)
					return maxLessonRead;
				else
					return 1;
	}

	/**
	 * Both arguments are comma lists placed raw into IN clauses. A null or "0" lesson resets every
	 * lesson of the given levels.
	 */
	public void setCheckedCount0(String lesson,String level)
	{
		if(lesson==null || lesson.compareTo("0")==0)
			runQuery("update "+ _TableName +" set checkedCount=0 WHERE level IN ("+level+")");
		else
			runQuery("update "+ _TableName +" set checkedCount=0 WHERE level IN ("+level+") AND lesson IN ("+lesson+")");
	}

	public QuestionsInfo getNext(int num,int level,int lesson)
	{
		// Finds the question at per-lesson position num, the _num set on import. The LIMIT rides
		// in the where text to keep one row.
		String where=" num = "+ num + " AND level =" + level + " AND lesson =" + lesson;
		Vector<StorableObject> objects= getItems(where+" LIMIT 0,1");
		if(objects!=null && objects.size()>0)
			return (QuestionsInfo) objects.elementAt(0);
		return null;
	}
	
	/**
	 * Returns the first visible question with id above nextId, or null. With level 8 not selected
	 * and nothing bought, only level 1, lesson 1 qualifies. Otherwise the clause lists levels 4,
	 * 3, 2 and 101 to 105 that are both bought and selected, plus levels 8 and 12 when selected
	 * alone. When a lesson range is set, it also adds those lessons for levels 1, 2 and 101 to 105
	 * that are bought and selected.
	 */
	public QuestionsInfo getNext(int nextId)
	{
		SettingsManager setting=SettingsManager.newInstance(context);
		String questionAdd=setting.getStringValue(NameStrings.settings_question_range);
		
		String levelBought = ConfigurationUtils.getSharedPreferenceValue(context, "levels");
		String where="";
		String level1IsAdded="1";
		String level2IsAdded="2";
		String levelSelect=setting.getStringValue(NameStrings.settings_level_select);
		// contains is a substring test, unlike the exact token match of hasBoughtAndSelect, so any
		// selected value holding the digit 8 counts here.
		if(!levelSelect.contains(String.valueOf(8)) && (levelBought==null || levelBought.length()<=0)){
			where=" level=1 AND lesson=1";
		}else{
			String level4IsAdded=String.valueOf(4);
			String level4NewDavaratIsAdded=String.valueOf(3);
			String level8IsAdded=String.valueOf(8);
			String level12IsAdded=String.valueOf(12);
			String level101IsAdded=String.valueOf(101);
			String level102IsAdded=String.valueOf(102);
			String level103IsAdded=String.valueOf(103);
			String level104IsAdded=String.valueOf(104);
			String level105IsAdded=String.valueOf(105);
			StringBuilder str=new StringBuilder();
			if(hasBoughtAndSelect(levelBought, levelSelect, level4IsAdded))
				str.append(","+level4IsAdded);
			if(levelSelect.contains(level8IsAdded))
				str.append(","+level8IsAdded);
			if(levelSelect.contains(level12IsAdded))
				str.append(","+level12IsAdded);
			if(hasBoughtAndSelect(levelBought, levelSelect, level4NewDavaratIsAdded))
				str.append(","+level4NewDavaratIsAdded);
			if(hasBoughtAndSelect(levelBought, levelSelect, level2IsAdded))
				str.append(","+level2IsAdded);
			if(hasBoughtAndSelect(levelBought, levelSelect, level101IsAdded))
				str.append(","+level101IsAdded);
			if(hasBoughtAndSelect(levelBought, levelSelect, level102IsAdded))
				str.append(","+level102IsAdded);
			if(hasBoughtAndSelect(levelBought, levelSelect, level103IsAdded))
				str.append(","+level103IsAdded);
			if(hasBoughtAndSelect(levelBought, levelSelect, level104IsAdded))
				str.append(","+level104IsAdded);
			if(hasBoughtAndSelect(levelBought, levelSelect, level105IsAdded))
				str.append(","+level105IsAdded);
			
			if(str.length()>0)
				where=" ( level IN ("+str.toString().substring(1)+")";
			else
				where=" ( 1=0 ";
			if(questionAdd!=null && questionAdd.length()>0){
				str=new StringBuilder();
				if(hasBoughtAndSelect(levelBought, levelSelect, level1IsAdded))
					str.append(","+level1IsAdded);
				if(hasBoughtAndSelect(levelBought, levelSelect, level2IsAdded))
					str.append(","+level2IsAdded);
				if(hasBoughtAndSelect(levelBought, levelSelect, level101IsAdded))
					str.append(","+level101IsAdded);
				if(hasBoughtAndSelect(levelBought, levelSelect, level102IsAdded))
					str.append(","+level102IsAdded);
				if(hasBoughtAndSelect(levelBought, levelSelect, level103IsAdded))
					str.append(","+level103IsAdded);
				if(hasBoughtAndSelect(levelBought, levelSelect, level104IsAdded))
					str.append(","+level104IsAdded);
				if(hasBoughtAndSelect(levelBought, levelSelect, level105IsAdded))
					str.append(","+level105IsAdded);
				if(str.length()>0)
					where+=" OR (lesson IN ("+questionAdd+")  AND level IN ("+str.toString().substring(1)+"))";
			}
			where+=")";
		}
		where += " AND id > "+nextId + specialPackageCondition +  " OR ( id > "+nextId + " AND " + clearOriginalWhere(where) + ")) ";
		Vector<StorableObject> objects= getItems(where+" LIMIT 0,1");
		if(objects!=null && objects.size()>0)
			return (QuestionsInfo) objects.elementAt(0);
		return null;
	}
	
	/**
	 * Plain text removal inside each "level IN (...)" list of the built clause; "( level IN (4,2,101)"
	 * becomes "( level IN (4)" and a lesson list stays whole. Any new level number added to the
	 * clauses must be checked against these patterns.
	 */
	private String clearOriginalWhere(String whrToClear){
		Matcher levelList=Pattern.compile("level IN \\([^)]*\\)").matcher(whrToClear);
		StringBuffer cleared=new StringBuffer();
		// Each match is rewritten alone: (2,101) ends as () and (1,2) as (1), while 1, 3, 4, 8 and
		// 12 stay. The replacement holds only digits, commas and parentheses, which matters
		// because appendReplacement would read $ or a backslash specially.
		while(levelList.find())
			levelList.appendReplacement(cleared, levelList.group().replaceAll(",2", "").replaceAll("\\(2,", "(").replaceAll("\\(2\\)", "()")
				.replaceAll(",101", "").replaceAll("101,", "").replaceAll("101", "")
				.replaceAll(",102", "").replaceAll("102,", "").replaceAll("102", "")
				.replaceAll(",103", "").replaceAll("103,", "").replaceAll("103", "")
				.replaceAll(",104", "").replaceAll("104,", "").replaceAll("104", "")
				.replaceAll(",105", "").replaceAll("105,", "").replaceAll("105", ""));
		// Keeps the text after the last list, such as the closing parentheses.
		levelList.appendTail(cleared);
		return cleared.toString();
	}

	/**
	 * Mirror of getNext(int) that steps backwards, taking the highest id below nextId. The level
	 * 1, lesson 1 fallback here depends only on an empty purchase list, and the selection is read
	 * only when something is bought. Selecting level 8 with no purchase therefore does not widen
	 * this clause as it does in getNext.
	 */
	public QuestionsInfo getBack(int nextId)
	{
		SettingsManager setting=SettingsManager.newInstance(context);
		String questionAdd=setting.getStringValue(NameStrings.settings_question_range);
		String where="";
		String level1IsAdded="1";
		String level2IsAdded="2";
		String levelBought = ConfigurationUtils.getSharedPreferenceValue(context, "levels");
		if(levelBought!=null && levelBought.length()>0){
			
		String levelSelect=setting.getStringValue(NameStrings.settings_level_select);
			StringBuilder str=new StringBuilder();
			String level4IsAdded=String.valueOf(4);
			String level4NewDavaratIsAdded=String.valueOf(3);
			String level8IsAdded=String.valueOf(8);
			String level12IsAdded=String.valueOf(12);
			String level101IsAdded=String.valueOf(101);
			String level102IsAdded=String.valueOf(102);
			String level103IsAdded=String.valueOf(103);
			String level104IsAdded=String.valueOf(104);
			String level105IsAdded=String.valueOf(105);
			if(hasBoughtAndSelect(levelBought, levelSelect, level4IsAdded))
				str.append(","+level4IsAdded);
			if(levelSelect.contains(level8IsAdded))
				str.append(","+level8IsAdded);
			if(levelSelect.contains(level12IsAdded))
				str.append(","+level12IsAdded);
			if(hasBoughtAndSelect(levelBought, levelSelect, level4NewDavaratIsAdded))
				str.append(","+level4NewDavaratIsAdded);
			if(hasBoughtAndSelect(levelBought, levelSelect, level2IsAdded))
				str.append(","+level2IsAdded);
			if(hasBoughtAndSelect(levelBought, levelSelect, level101IsAdded))
				str.append(","+level101IsAdded);
			if(hasBoughtAndSelect(levelBought, levelSelect, level102IsAdded))
				str.append(","+level102IsAdded);
			if(hasBoughtAndSelect(levelBought, levelSelect, level103IsAdded))
				str.append(","+level103IsAdded);
			if(hasBoughtAndSelect(levelBought, levelSelect, level104IsAdded))
				str.append(","+level104IsAdded);
			if(hasBoughtAndSelect(levelBought, levelSelect, level105IsAdded))
				str.append(","+level105IsAdded);
			
			if(str.length()>0)
				where=" ( level IN ("+str.toString().substring(1)+")";
			else
				where=" ( 1=0 ";
			if(questionAdd!=null && questionAdd.length()>0){
				str=new StringBuilder();
				if(hasBoughtAndSelect(levelBought, levelSelect, level1IsAdded))
					str.append(","+level1IsAdded);
				if(hasBoughtAndSelect(levelBought, levelSelect, level2IsAdded))
					str.append(","+level2IsAdded);
				if(hasBoughtAndSelect(levelBought, levelSelect, level101IsAdded))
					str.append(","+level101IsAdded);
				if(hasBoughtAndSelect(levelBought, levelSelect, level102IsAdded))
					str.append(","+level102IsAdded);
				if(hasBoughtAndSelect(levelBought, levelSelect, level103IsAdded))
					str.append(","+level103IsAdded);
				if(hasBoughtAndSelect(levelBought, levelSelect, level104IsAdded))
					str.append(","+level104IsAdded);
				if(hasBoughtAndSelect(levelBought, levelSelect, level105IsAdded))
					str.append(","+level105IsAdded);
				if(str.length()>0)
					where+=" OR (lesson IN ("+questionAdd+")  AND level IN ("+str.toString().substring(1)+"))";
			}
			where+=")";
		}else
			where=" level=1 AND lesson=1";
		where+=" AND id < "+nextId + specialPackageCondition +  " OR ( id < "+nextId + " AND " + clearOriginalWhere(where) + ")) ";
		// With matching ids 3, 7 and 9 and nextId 9, the descending order returns 7.
		Vector<StorableObject> objects= getItems(where+" ORDER BY id DESC LIMIT 0,1 ");
		if(objects!=null && objects.size()>0)
			return (QuestionsInfo) objects.elementAt(0);
		return null;
	}

	/**
	 * Compares levTarget against both comma lists by exact token. Bought "2,101" with selected
	 * "101,4" gives true for 101 and false for 2, which is bought but not selected. A null or
	 * empty bought list always gives false.
	 */
	private boolean hasBoughtAndSelect(String levBought, String levSelect, String levTarget) {
		if(levBought!=null && levBought.length()>0){
			String []bought=StringUtils.Split(levBought,",");
			boolean ok=false;
			for (String str : bought){
				if(str.compareTo(levTarget)==0){
					ok=true;
					break;
				}
			}
			if(ok){
				String []selected=StringUtils.Split(levSelect,",");
				ok=false;
				for (String str : selected){
					if(str.compareTo(levTarget)==0){
						ok=true;
						break;
					}
				}
				return ok;
			}
			return ok;
		}
		return false;
	}
	
	public QuestionsInfo getLastItem(Context context)
	{
		return getLastItem(context ,0);
	}
	public QuestionsInfo getLastItem(Context context ,int num)
	{
		return getLastItem(context, num, true);
	}
	/**
	 * Picks a question to show. With check0Count only rows with checkedCount<=0 qualify. A
	 * positive num with random mode off replaces that filter with the row of that per-lesson
	 * number. The level clause is built as in getNext(int) but without an id bound.
	 */
	public QuestionsInfo getLastItem(Context context ,int num,boolean check0Count)
	{
		SettingsManager setting=SettingsManager.newInstance(context);
		String levelBought = ConfigurationUtils.getSharedPreferenceValue(context, "levels");
		String where="";
		if(check0Count)
			where="checkedCount<=0";
		String show_random = setting.getStringValue(NameStrings.settings_show_random);
		if(num>0 && (show_random==null ||show_random.length()<=0))
			where=" num = "+ num;
		
		String level1IsAdded="1";
		String level2IsAdded="2";
		String levelSelect=setting.getStringValue(NameStrings.settings_level_select);
		// Each branch prefixes AND only when a filter already exists, so an empty where never
		// starts with AND.
		if(!levelSelect.contains(String.valueOf(8)) && (levelBought==null || levelBought.length()<=0)){
			where+=(where.length()>0?" AND ":"")+"level=1 AND lesson=1";
		}else{
			String level4IsAdded=String.valueOf(4);
			String level4NewDavaratIsAdded=String.valueOf(3);
			String level8IsAdded=String.valueOf(8);
			String level12IsAdded=String.valueOf(12);
			String level101IsAdded=String.valueOf(101);
			String level102IsAdded=String.valueOf(102);
			String level103IsAdded=String.valueOf(103);
			String level104IsAdded=String.valueOf(104);
			String level105IsAdded=String.valueOf(105);
			StringBuilder str=new StringBuilder();
			if(hasBoughtAndSelect(levelBought, levelSelect, level4IsAdded))
				str.append(","+level4IsAdded);
			if(levelSelect.contains(level8IsAdded))
				str.append(","+level8IsAdded);
			if(levelSelect.contains(level12IsAdded))
				str.append(","+level12IsAdded);
			if(hasBoughtAndSelect(levelBought, levelSelect, level4NewDavaratIsAdded))
				str.append(","+level4NewDavaratIsAdded);
			if(hasBoughtAndSelect(levelBought, levelSelect, level2IsAdded))
				str.append(","+level2IsAdded);
			if(hasBoughtAndSelect(levelBought, levelSelect, level101IsAdded))
				str.append(","+level101IsAdded);
			if(hasBoughtAndSelect(levelBought, levelSelect, level102IsAdded))
				str.append(","+level102IsAdded);
			if(hasBoughtAndSelect(levelBought, levelSelect, level103IsAdded))
				str.append(","+level103IsAdded);
			if(hasBoughtAndSelect(levelBought, levelSelect, level104IsAdded))
				str.append(","+level104IsAdded);
			if(hasBoughtAndSelect(levelBought, levelSelect, level105IsAdded))
				str.append(","+level105IsAdded);
			if(str.length()>0)
				where+=(where.length()>0?" AND ":"")+"( level IN ("+str.toString().substring(1)+")";
			else
				where+=(where.length()>0?" AND ":"")+"( 1=0 ";
			
			String questionAdd=setting.getStringValue(NameStrings.settings_question_range);
			if(questionAdd!=null && questionAdd.length()>0){
				str=new StringBuilder();
				if(hasBoughtAndSelect(levelBought, levelSelect, level1IsAdded))
					str.append(","+level1IsAdded);
				if(hasBoughtAndSelect(levelBought, levelSelect, level2IsAdded))
					str.append(","+level2IsAdded);
				if(hasBoughtAndSelect(levelBought, levelSelect, level101IsAdded))
					str.append(","+level101IsAdded);
				if(hasBoughtAndSelect(levelBought, levelSelect, level102IsAdded))
					str.append(","+level102IsAdded);
				if(hasBoughtAndSelect(levelBought, levelSelect, level103IsAdded))
					str.append(","+level103IsAdded);
				if(hasBoughtAndSelect(levelBought, levelSelect, level104IsAdded))
					str.append(","+level104IsAdded);
				if(hasBoughtAndSelect(levelBought, levelSelect, level105IsAdded))
					str.append(","+level105IsAdded);
				if(str.length()>0)
					where+=" OR (lesson IN ("+questionAdd+")  AND level IN ("+str.toString().substring(1)+"))";
			}
			where+=")";
		}
		where+=specialPackageCondition + " OR (" + clearOriginalWhere(where) +")) ";
		int rowCount=1;
		String limitPart="";
		// Random mode counts the matches and picks a random offset. Seven matches give an offset
		// from 0 to 6, so LIMIT 3,1 returns the fourth.
		if(show_random!=null && show_random.length()>0){
			Cursor c=select("count(*) as c" ,where, "");
			if(c.moveToNext()){
				rowCount=c.getInt(0);
				// A zero count returns null here, before the retry at the end is reached.
				if(rowCount<=0)
					return null;
				else if(rowCount==1)
					limitPart=" LIMIT 0,1";
				else{
					Random random=new Random();
					int start=random.nextInt(rowCount);
					limitPart=" LIMIT "+start+",1";
				}
			}
			c.close();
			closeDB();
		}else
			limitPart=" LIMIT 0,1";

		Vector<StorableObject> objects= getItems(where + limitPart);
		if(objects!=null && objects.size()>0)
			return (QuestionsInfo) objects.elementAt(0);
		
		// When no unchecked row matches, it retries once without the checkedCount filter so
		// checked questions are served again. The retry passes false, which ends the recursion.
		if(check0Count)
			return getLastItem(context ,num, false);
		else
			return null;
	}

	public QuestionsInfo getAsId(String id)
	{
		// quotes are doubled so the id stays a single SQL string literal
		String where="rowNumber='"+ (id==null ? null : id.replace("'", "''")) +"'";
		// rowNumber holds the server id written by putUpdates. A null id searches for the text
		// null.
		Vector<StorableObject> objects= getItems(where);
		if(objects!=null && objects.size()>0)
			return (QuestionsInfo) objects.elementAt(0);
		return null;
	}
}
