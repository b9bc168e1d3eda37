/*
 * Runs one HTTP request on its own thread and hands the listener the response text and the
 * Set-Cookie header. run picks GET or POST, and both go through connect, which adds the cookie and
 * bearer header, and then readContent, which turns the body into a string. One wait dialog, the
 * static _WaitClosed flag and the stored "cookie" preference are shared by every sender, while
 * _Canceled belongs to each instance. The cancel flags are checked before connecting, after
 * connecting and between lines read, and a cancelled request returns null. Subclasses replace
 * readContent and the dialog methods to handle the body differently.
 */
package com.welrivo.network;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.welrivo.UI.widget.dialog.WaitDialog;
import com.welrivo.utils.config.ConfigurationUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.ProtocolException;
import java.net.URL;

public class RequestSender extends Thread
{
	protected Context _Activity;	
	/**
	 * A single dialog for all senders; showWaitDialog and dismissWaitDialog guard it with the
	 * RequestSender.class lock.
	 */
	protected static WaitDialog _WaitDialog;
	/**
	 * Set by a dialog cancel and read by every sender, so one cancel aborts all requests in
	 * progress; each new sender's constructor clears it again.
	 */
	protected static boolean _WaitClosed;
	/**
	 * run treats any action other than these two as no request and reports two empty strings.
	 */
	public static final int _GET = 0;
	public static final int _POST = 1;

	public interface RequestListener
	{
		public void gotResponse(RequestSender requestSender, String response, String cookies);
	}
	public String url;
	/**
	 * GET appends this as a query string, and POST writes it as a UTF-8 body; a POST with null or
	 * empty params is sent as a GET.
	 */
	public String params;
	public RequestListener listener;
	/**
	 * Sent as the Cookie header; when empty, connect loads it from the "cookie" preference, and a
	 * non-empty Set-Cookie in the response replaces it.
	 */
	public String cookie;
	public int action;
	public Object _tag;
	/**
	 * Always sent, so an empty token gives the header "Bearer ".
	 */
	protected String AuthorizationToken = "";
	public String _AuthenticatorUserName;
	public String _AuthenticatorPassword;
	protected String cookieURL;//this URL is optional and is used when cookies be saved to webview
	/**
	 * When true, run passes a newly stored cookie to ConfigurationUtils.syncCookies with
	 * cookieURL.
	 */
	protected boolean saveCookie;
	protected boolean syncCookie;

	protected final static int DEFAULT_BUFER_SIZE = 1024;

	/**
	 * Size in characters of the reader buffer that readContent uses.
	 */
	protected static int _BUFFER = DEFAULT_BUFER_SIZE;

	public RequestSender(String url, int action, Context context)
	{
		if (context != null)
		{
			_Activity = context;
		}
		this.url = url;
		this.action = action;
		// Clears the shared cancel flag, which also affects senders already running.
		_WaitClosed = false;
		_Canceled = false;
	}

	public RequestSender(String url, String params, int action, RequestListener listener, Context context)
	{
		this(url, action, context);
		this.params = params;
		this.listener = listener;
	}

	public RequestSender(String url, String params, int action, RequestListener listener, Context context, String cookie)
	{
		this(url, params, action, listener, context);
		this.cookie = cookie;
	}

	public void run()
	{
		String[] out = null;
		if (action == _GET)
		{
			out = getUrl();
		}
		else if (action == _POST)
		{
			if (params != null && params.length() > 0)
			{
				out = postUrl();
			}
			else
			{
				out = getUrl();
			}
		}
		// Lets the listener always receive two values; when a request completes, either value can
		// still be null, for an empty or cancelled body or a missing Set-Cookie header.
		if (out == null)
		{
			out = new String[] {"", ""};
		}
		if (listener != null)
		{
			// cookie now holds the Set-Cookie value or the preference value loaded in connect, so
			// the preference is written only when it changed.
			if (cookie != null &&  cookie.length() > 0)
			{
				String savedCookie = ConfigurationUtils.getSharedPreferenceValue(_Activity, "cookie");
				if (!savedCookie.equals(cookie))
				{
					ConfigurationUtils.setSharedPreferenceValue(_Activity, "cookie", cookie);
					if (saveCookie)
					{//passing cookie to webview
						ConfigurationUtils.syncCookies(_Activity, cookieURL);					
					}
				}
			}
			// The callback runs on this sender's thread, not the UI thread.
			listener.gotResponse(this, out[0], out[1]);
		}
	}

	/**
	 * Set only by the cancel listener attached in this instance's showWaitDialog.
	 */
	protected boolean _Canceled = false;



	public void dismissWaitDialog()
	{
		synchronized (RequestSender.class)
		{
			if (_WaitDialog != null)
			{
				_WaitDialog.dismiss();
			}
			_WaitDialog = null;
		}
	}
	/**
	 * Same behaviour as dismissWaitDialog.
	 */
	public void dismisWaitDialog()
	{
		synchronized (RequestSender.class)
		{
			if (_WaitDialog != null)
			{
				_WaitDialog.dismiss();
			}
			_WaitDialog = null;
		}
	}

		/**
		 * Returns at once if the context is not an Activity. Otherwise it reuses the shared dialog
		 * if one exists, but replaces its cancel listener, so a cancel sets _Canceled only on the
		 * most recent caller.
		 */
		public void showWaitDialog()
	{
		if (!(Activity.class.isAssignableFrom(_Activity.getClass())))
		{
			return ;
		}
		((Activity)_Activity).runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					// The dialog is shared with senders that dismiss it from their own threads.
					synchronized (RequestSender.class)
					{
						if (_WaitDialog == null)
						{
							_WaitDialog = new WaitDialog(_Activity);
							_WaitDialog.setCanceledOnTouchOutside(false);
						}
						_WaitDialog.setOnCancelListener(
							new DialogInterface.OnCancelListener(){
								@Override
								public void onCancel(DialogInterface dialog)
								{
									_WaitClosed = true;
									_Canceled = true;
								}
							});
						if (!_WaitDialog.isDismising())
						{
							_WaitDialog.show();
						}
					}
				}
			});
	}
	/**
	 * Returns {body, Set-Cookie}, or null on cancel or an IO error; for a status other than 200 it
	 * reads the error stream, falling back to the input stream when there is none.
	 */
	public String[] postUrl()
	{
		try
		{
			HttpURLConnection connection = null;
			if (_WaitClosed)
			{
				dismissWaitDialog();
				return null;
			}
			connection = connect("POST", url);
			if (_WaitClosed || _Canceled)
			{
				connection.disconnect();
				dismissWaitDialog();
				return null;
			}
			connection.getOutputStream().write(params.getBytes("UTF-8"));
			InputStream input;
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK)
			{
				input = connection.getInputStream();
			}
			else
			{
				input = connection.getErrorStream();
				if (input == null)
				{
					input = connection.getInputStream();
				}
			}
			// Storing the header in cookie lets run compare it with the saved preference.
			String sCookie = connection.getHeaderField("set-cookie");
			if (sCookie != null && sCookie.length() > 0)
			{
				cookie = sCookie;
			}
			return new String[]{readContent(connection, input),sCookie};
		}
		catch (MalformedURLException e)
		{
		}
		catch (IOException e)
		{
			Log.e("eee", e.toString());
		}
		return null;
	}

	/**
	 * readLine drops line breaks, so "a\nb" comes back as "ab". The connection is disconnected
	 * both at the end and on a cancel between lines, and an empty body gives null.
	 */
	protected String readContent(HttpURLConnection connection, InputStream input)
		throws UnsupportedEncodingException, IOException
	{
		if (input == null)
		{
			return null;
		}
		BufferedReader in = new BufferedReader(new InputStreamReader(input,"UTF-8"), _BUFFER);
		String line;
		StringBuffer content = new StringBuffer();
		while ((line = in.readLine()) != null)
		{
			if (_WaitClosed || _Canceled)
			{
				dismissWaitDialog();
				connection.disconnect();
				return null;
			}
			content.append(line);
		}
		connection.disconnect();
		return (content.length() <= 0) ? null: content.toString();		
	}

	protected HttpURLConnection connect(String method, String sUrl)
		throws IOException, MalformedURLException, ProtocolException
	{
		// Installs a process-wide default Authenticator, which answers only this sender's server.
		if (_AuthenticatorUserName != null)
		{
			// A null password is sent as an empty one.
			if (_AuthenticatorPassword == null)
			{
				_AuthenticatorPassword = "";
			}
			final String host = new URL(sUrl).getHost();
			Authenticator.setDefault( new Authenticator()
				{
					protected PasswordAuthentication getPasswordAuthentication()
					{
						// Answers only server challenges, not proxy ones, and only from the
						// request's host, compared without regard to case.
						if (getRequestorType() != RequestorType.SERVER || !host.equalsIgnoreCase(getRequestingHost()))
							return null;
						return new PasswordAuthentication(_AuthenticatorUserName, _AuthenticatorPassword.toCharArray());
					}
				});
		}
		URL address = new URL(sUrl);
		HttpURLConnection  connection = (HttpURLConnection) address.openConnection();
		if (cookie != null && cookie.length() > 0)
		{
			connection.setRequestProperty("Cookie", cookie);
		}
		else
		{
			// The loaded value stays in cookie, so run later compares it with the same preference.
			cookie = ConfigurationUtils.getSharedPreferenceValue(_Activity, "cookie");
			if (cookie.length() > 0)
			{
				connection.setRequestProperty("Cookie", cookie);
			}
		}
		connection.setRequestProperty("Authorization", "Bearer " + AuthorizationToken);
		connection.setRequestMethod(method);
		setTimeout(connection);
		// Any method other than GET enables output so postUrl can write the body.
		if (method.compareTo("GET") != 0)
		{
			connection.setDoInput(true);
			connection.setDoOutput(true);
		}
		connection.connect();      
		return connection;
	}

	/**
	 * Connect timeout is 30 s and read timeout 60 s; subclasses can override this method.
	 */
	protected void setTimeout(final HttpURLConnection connection)
	{
		connection.setConnectTimeout(30000);
		connection.setReadTimeout(60000);
	}

	public String[] getUrl()
	{
		try
		{
			String url_ = url;
			if (params != null && params.length() > 0)
			{
				url_ += "?" + params;
			}
			if (_WaitClosed)
			{
				dismissWaitDialog();
				return null;
			}
			HttpURLConnection connection = connect("GET", url_);
			if (_WaitClosed || _Canceled)
			{
				dismissWaitDialog();
				connection.disconnect();
				return null;
			}
			InputStream input;
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK)
			{
				input = connection.getInputStream();
			}
			else
			{
				input = connection.getErrorStream();
			}
			String sCookie = connection.getHeaderField("set-cookie");
			if (sCookie != null && sCookie.length() > 0)
			{
				cookie = sCookie;
			}
			return new String[]{readContent(connection, input),sCookie};
		}
		catch (MalformedURLException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Set the flag for saving cookies
	 *
	 * @param b true to enable, otherwise false
	 */
	public void setEnableCookie(boolean b)
	{
		this.saveCookie = b;
	}

	/**
	 * Passed to ConfigurationUtils.syncCookies when saveCookie is set.
	 */
	public void setCookieURL(String url)
	{
		cookieURL = url;
	}

	public Context getContext()
	{
		return _Activity;
	}
}
