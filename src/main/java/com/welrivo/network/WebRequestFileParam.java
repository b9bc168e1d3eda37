package com.welrivo.network;

import java.io.File;

/**
 * One form field that carries a file.
 */
public class WebRequestFileParam
{
	private final String _Name;
	private final File _File;

	/**
	 * Neither value is checked; a null is stored as given.
	 */
	public WebRequestFileParam(String name, File file)
	{
		_Name = name;
		_File = file;
	}

	public String getName()
	{
		return _Name;
	}

	public File getFile()
	{
		return _File;
	}
}
