/*
 * Holds one row of a complementary-info table. load copies nine cursor columns by position into
 * the public fields, clone makes a field-by-field copy, and getFieldsSelect gives the column list
 * a query must select. The order of that list must match the indexes load reads, from id at 0 to
 * image at 8.
 */
package com.elvodor.data;

import android.database.Cursor;

import com.welrivo.utils.database.StorableObject;

public class QuestionComplementaryInfo extends StorableObject
{
	public String _id;
	public String _text;
	public String _sound;
	public int _lesson;
	public int _level;
	public int _type;
	public String _title;
	public String _content;
	public String _image;
	
	public QuestionComplementaryInfo()
	{}
	/**
	 * Fills every field except _id, which stays null until load sets it from column 0.
	 */
	public QuestionComplementaryInfo(String text , String sound ,  int lesson , int level , int type , String title , String content , String image)
	{
		_text=  text;
		_sound = sound;
		_lesson=lesson;
		_level=level;
		_type=type;
		_title=title;
		_content=content;
		_image=image;
	}
	@Override
	public void load(Cursor cursor)
	{
		_id= cursor.getString(0);
		_text= cursor.getString(1);
		_sound= cursor.getString(2);
		_lesson= cursor.getInt(3);
		_level= cursor.getInt(4);
		_type= cursor.getInt(5);
		_title= cursor.getString(6);
		_content= cursor.getString(7);
		_image= cursor.getString(8);
		
	}

	@Override
	public StorableObject clone()
	{
		QuestionComplementaryInfo info=new QuestionComplementaryInfo();
		info._id		=		_id;
		info._text	=		_text;
		info._sound	=		_sound;
		info._lesson =		_lesson;
		info._level	=		_level;
		info._type	=		_type;
		info._title	=		_title;
		info._content=		_content;
		info._image	=		_image;
		return info;
	}

	@Override
	public String getFieldsSelect()
	{
		return "id,text,sound,lesson,level,type,title,content,image";
	}
	
	
}
