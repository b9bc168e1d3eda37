/*
 * Posts this install's push token to GCM_SERVER_URL, together with the values stored under
 * savedEmailLogin (sent as mobile) and activeCode (sent as code). register returns once the
 * request has started, and the reply is not acted on.
 */
package com.elvodor.fcm;

import android.content.Context;

import com.welrivo.network.RequestSender;
import com.welrivo.network.WebRequestParam;
import com.welrivo.utils.database.SettingsManager;
import com.elvodor.webRequest.UrlController;
import com.elvodor.webRequest.WebRequest;

import java.util.Vector;

/**
 * Tells the server the push token of this install, with the signed-in user's phone and code.
 */
public class ServerUtilities {

	public static void register(Context context, String token) {
		SettingsManager settingsManager = SettingsManager.newInstance(context);
		Vector<WebRequestParam> params = new Vector<WebRequestParam>();
		params.addElement(new WebRequestParam("regId", token));
		params.addElement(new WebRequestParam("mobile", settingsManager.getStringValue("savedEmailLogin")));
		params.addElement(new WebRequestParam("code", settingsManager.getStringValue("activeCode")));
		new WebRequest(UrlController.GCM_SERVER_URL, RequestSender._POST, context, new WebRequest.ResponseListener() {
			@Override
			public void gotResponse(RequestSender sender, String response) {
			}
		}, params).start();
	}
}
