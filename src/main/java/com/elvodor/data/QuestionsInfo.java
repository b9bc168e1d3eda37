/*
 * Holds one question record as public fields, filled either by the constructor or by load from a
 * cursor whose columns must come in the order getFieldsSelect lists. The constructor leaves _id,
 * _num and _checkedCount at 0, and clone returns a new empty instance that callers load into.
 */
package com.elvodor.data;

import android.database.Cursor;

import com.welrivo.utils.database.StorableObject;

public class QuestionsInfo extends StorableObject 
{
	public int _id;
	public int _num;
	
	public String _s1;
	public String _s2;
	
	public String _question;
	public int _lesson;
	public int _level;
	public int _checkedCount;
	public String _answer;
	public String __id;
	
	public String _title;
	public String _content;
	public String _image;
	public int _type;
	
	public QuestionsInfo()
	{
		
	}
	
	public QuestionsInfo(int lesson , int level , String q , String a , String ids,
			String s1,String s2,
			String title , String content,String image,int type)
	{
		this.__id = ids;
		this._lesson = lesson;
		this._level = level;
		this._question = q;
		this._answer = a;
		this._s1 = s1;
		this._s2 = s2;
		this._title = title;
		this._content = content;
		this._image = image;
		this._type = type;
	}
	
	@Override
	public void load(Cursor cur)
	{
		// Reads by position only, so index 5 (rowNumber) lands in __id and index 7 in _num;
		// reordering the select list breaks this mapping.
		this._id = cur.getInt(0);
		this._question = cur.getString(1);
		this._lesson = cur.getInt(2);
		this._level = cur.getInt(3);
		this._answer = cur.getString(4);
		this.__id = cur.getString(5);
		this._checkedCount = cur.getInt(6);
		this._num = cur.getInt(7);
		
		this._s1 = cur.getString(8);
		this._s2 = cur.getString(9);
		
		this._title = cur.getString(10);
		this._content = cur.getString(11);
		this._image = cur.getString(12);
		this._type = cur.getInt(13);
	}

	@Override
	public StorableObject clone()
	{
		return new QuestionsInfo();
	}

	@Override
	public String getFieldsSelect() 
	{
		return "id,question,lesson,level,answer,rowNumber,checkedCount,num,s1,s2,title,content,image,type";
	}

}
