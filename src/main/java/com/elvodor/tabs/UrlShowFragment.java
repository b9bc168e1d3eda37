/*
 * Shows a single WebView that fills its container and loads a URL. The URL is saved to
 * SettingsManager whenever the two-argument constructor runs. The no-argument constructor reads it
 * back from there.
 */
package com.elvodor.tabs;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.welrivo.utils.database.SettingsManager;
import com.elvodor.BaseActivity;
import com.elvodor.MainActivity;

@SuppressLint({"NewApi", "ValidFragment"})
public class UrlShowFragment extends Fragment
{
	protected WebView _webView;
	private final String UrlShowFragmentUrl = "UrlShowFragmentUrl";
	private String _url;
	// Defaults to the shared main activity; the two-argument constructor overrides it.
	protected BaseActivity _MainActivity = MainActivity._instance;

	public UrlShowFragment()
	{
		this._url = SettingsManager.newInstance(MainActivity._instance).getStringValue(UrlShowFragmentUrl);
	}

	public UrlShowFragment( BaseActivity mainActivity , String url)
	{
		this._MainActivity = mainActivity;
		this._url = url;
		SettingsManager.newInstance(mainActivity).saveString(UrlShowFragmentUrl, url);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater , ViewGroup container,Bundle savedInstanceState)
	{
		this._webView = new WebView(_MainActivity);
        // An empty URL leaves the WebView blank instead of loading anything.
        if (_url.length()>0) this._webView.loadUrl(_url);
		// An empty click listener makes the WebView clickable but does nothing on click.
		this._webView.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View arg0)
			{

			}
		});
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		_webView.setLayoutParams(params);
		return _webView;
	}
}
