/*
 * Base request that adds an app-wide session to the superclass sender. A static cookie is attached
 * to each new request and refreshed from responses, and a static token is kept alongside it. The
 * request registers itself as the sender's listener, so replies pass through gotResponse. That
 * method stores any cookie before handing the body to the caller's ResponseListener. Helpers join
 * parameter lists into a query string and turn a JSON reply into a message for the user.
 */
package com.elvodor.webRequest;

import android.app.Activity;
import android.content.Context;

import com.welrivo.network.RequestSender;
import com.welrivo.network.WebRequestParam;
import com.elvodor.R;
import com.elvodor.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class WebRequest extends RequestSender implements RequestSender.RequestListener {

	public interface ResponseListener {
		void gotResponse(RequestSender sender, String response);
	}
	private static String _cookie = null;
	private static String _token = null;
	private ResponseListener _webListener = null;
	/**
	 * Shared by all requests, and each readContent override here resets it to 0.
	 */
	protected static int showMessageCount = 0;

	public WebRequest(String path, Context activity, ResponseListener listener) {
		// Passes method code 1 and an empty parameter list.
		this(path, 1, activity, listener);
	}

	public static String getCookie() {
		return _cookie;
	}

	public WebRequest(String path, int method, Context activity, ResponseListener listener, Vector<WebRequestParam> props) {
		super(path, method, activity);
		this.params = makeParams(props);
		_webListener = listener;
		this.listener = this;
		// Copied at construction, so a cookie stored later only reaches requests built afterwards.
		this.cookie = getCookie();
	}
	
	public WebRequest(String path, int method, Context activity, ResponseListener listener) {
		this(path, method, activity, listener, new Vector<WebRequestParam>());
	}
	
	@Override
	protected String readContent(HttpURLConnection connection, InputStream input) throws UnsupportedEncodingException, IOException {
		String content = super.readContent(connection, input);
		showMessageCount = 0;
		return content;
	}

	public static void setCookie(String cookie) {
		_cookie = cookie;
	}

	@Override
	public void gotResponse(RequestSender requestSender, String responseData, String cookie) {
		// A null cookie keeps the stored one.
		if (cookie!=null)
			setCookie(cookie);
		_webListener.gotResponse(requestSender, responseData);
	}

	public static String getToken() {
		return _token;
	}

	public static void setToken(String token) {
		_token = token;
	}
	
	
	public static String makeParams(Vector<WebRequestParam> props) {
		StringBuilder params = new StringBuilder();
		for (WebRequestParam prop: props)
			params.append("&"+prop.toString());
		if (params.length() > 0)
			return params.substring(1);
		return "";
	}
	
	public static void clear() {
		showMessageCount = 0;
	}
	
	public void setParams(String params) {
		this.params = params;
	}
	
	public void setCancel(boolean cancel) {
		// The file subclasses poll this inherited flag after each chunk.
		_Canceled = cancel;
	}

	/**
	 * Shows the reply's msg and returns its success flag. Empty data shows the generic error
	 * string, and unparsable JSON returns false with no message. The context must be an Activity
	 * for the casts.
	 */
	public boolean handleSimpleMessage(String data) {
		if (data==null || data.length()==0) {
			Utils.showMessage(_Activity.getString(R.string.an_error), (Activity) _Activity);
			return false;
		}
		try {
			JSONObject json = new JSONObject(data);
			if (Utils.getAttributBool(json, "success")) {
				Utils.showMessage(Utils.getAttribute(json, "msg"), (Activity)_Activity);
				return true;
			} else
				Utils.showMessage(Utils.getAttribute(json, "msg"), (Activity)_Activity);
		} catch (JSONException ex){
		}
		return false;
	}

}
