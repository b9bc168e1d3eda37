package com.elvodor.data;

/**
 * TableSaver, Callback interface for UrlResult save action.
 *
 */
public interface TableSaver
{
	/**
	 * Receives the raw downloaded text to be parsed and stored.
	 */
	void saveUrlResult(String urlResult);
}
