package com.welrivo.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

/**
 * Static helpers for connectivity checks and simple blocking page reads; every method returns
 * false or null instead of throwing.
 */
public class NetworkUtil
{
	/**
	 * Check if device connected to internet
	 *
	 * @param context Android context and global states
	 * @return true if connected, otherwise false
	 */
	public static boolean checkInternet(Context context)
	{
		if (context == null) return false;

		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager == null) return false;

		NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
		// A null active network means no connection at all, so it counts as offline.
		return (activeNetwork != null && activeNetwork.isConnected());
	}

	/**
	 * Check if device connected to Wifi
	 *
	 * @param context Android context and global states
	 * @return true if connected, otherwise false
	 */
	public static boolean isWifiConnected(Context context)
	{
		if (context == null) return false;

		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager == null) return false;

		// Asks for the Wi-Fi network by type, so this can be true even when another network is the
		// active one.
		NetworkInfo activeNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (activeNetwork == null) return false;

		return activeNetwork.isConnected();
	}

	/**
	 * Get content page URL
	 *
	 * @param url URL of page to fetch
	 * @return Return content of URL page
	 */
	public static String getURLContent (URL url)
	{
		StringBuffer content = new StringBuffer("");
		try (BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream(), "UTF-8"), 1024))
		{
			String line;
			// Lines are appended without their line breaks, so a two-line page "a" and "b" comes
			// back as "ab".
			content = new StringBuffer();
			while ((line = in.readLine()) != null)
			{
				content.append(line);
			}
		}
		catch (IOException e)
		{

		}

		// An empty body and a read failure both give null, so callers cannot tell them apart.
		return (content.length() <= 0) ? null : (content.toString());
	}

	/**
	 * Read content of URL page (same as getURLContent)
	 *
	 * @param url URL of page to fetch
	 * @return Return content of URL page
	 */
	public static String postURLContent (URL url)
	{
		StringBuffer content = new StringBuffer("");
		try (BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream(), "UTF-8"), 1024))
		{
			String line;
			content = new StringBuffer();
			while ((line = in.readLine()) != null)
			{
				content.append(line);
			}
		}
		catch (IOException e)
		{

		}

		return (content.length() <= 0) ? null : (content.toString());
	}
}
