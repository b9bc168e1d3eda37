package com.welrivo.network;

/**
 * One name and value pair of a request query or form body.
 */
public class WebRequestParam
{
	public String _Name;
	public String _Value;
	
	public WebRequestParam(String name, String value)
	{
		_Name = name;
		_Value = value;
	}
	
	// Override the toString() method so the string will not be a hash code when printed out
    public String toString()
	{
		// Joins the raw name and value with no encoding.
		return _Name + "=" + _Value;
	}
}
