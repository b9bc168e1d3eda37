/*
 * Sends a free-text comment to the server together with the stored login phone, push token and
 * active code. loadViews keeps the comment field, wires the send button and applies the label
 * font, at a size scaled from START_SIZE, to the views under the root. The click handler rejects
 * an empty comment with a prompt. Otherwise it posts the form behind a wait dialog and reports
 * success, rejection or connection failure from the reply. showError and hideError change the
 * visibility of an error view found under _rootview.
 */
package com.elvodor.tabs;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.welrivo.network.RequestSender;
import com.welrivo.network.WebRequestParam;
import com.welrivo.utils.config.ConfigurationUtils;
import com.welrivo.utils.database.SettingsManager;
import com.elvodor.BaseActivity;
import com.elvodor.MainActivity;
import com.elvodor.R;
import com.elvodor.utils.Utils;
import com.elvodor.webRequest.WebRequest;

import java.util.Vector;

@SuppressLint({ "NewApi", "ValidFragment" })
public class FeedbackFragment extends BaseFragment
{
	private EditText	etComment;

	// Constructor
	public FeedbackFragment()
	{
		this(MainActivity._instance);
	}

	// Constructor
	public FeedbackFragment(BaseActivity mainPage)
	{
		super(mainPage, R.layout.fragment_feedback);
	}

	@Override
	protected void loadViews(final View rootView)
	{
		etComment = (EditText) rootView.findViewById(R.id.etComment);
        rootView.findViewById(R.id.btnSend).setOnClickListener(btnSend_click);
		// fontSize is the device size factor times START_SIZE; for example, a factor of 1.5 with a
		// START_SIZE of 14 gives 21.
		fontSize = ConfigurationUtils.getTextSizeDiferent(_MainPage) * ConfigurationUtils.START_SIZE;
		ViewGroup rootView2 = (ViewGroup) (rootView);
		// The cast requires the layout root to be a ViewGroup so that its child labels get the
		// font and size.
		ConfigurationUtils.initTypefacesAndSize(rootView2, ConfigurationUtils.getLabelFont(_MainPage), fontSize);
	}

	private View.OnClickListener	btnSend_click	= new View.OnClickListener()
											{
												@Override
												public void onClick(View v)
												{
													final String comment = etComment.getText().toString();
													if(comment.length() > 0)
													{
														Vector<WebRequestParam> sendlist = new Vector<WebRequestParam>();
														sendlist.addElement(new WebRequestParam("comment", comment));
														sendlist.addElement(new WebRequestParam("phone", SettingsManager.getInstance(_MainPage).getStringValue("savedEmailLogin")));
														// The push registration id is read from the "token"
														// setting and sent under the name gcmRegId.
														sendlist.addElement(new WebRequestParam("gcmRegId", SettingsManager.getInstance(_MainPage).getStringValue("token")));
														sendlist.addElement(new WebRequestParam("code", SettingsManager.getInstance(_MainPage).getStringValue("activeCode")));
														WebRequest webRequest = new WebRequest("https://api.englishapp.example/mapi/feedback", RequestSender._POST, _MainPage, new WebRequest.ResponseListener()
														{
															@Override
															public void gotResponse(RequestSender sender, String response)
															{
																sender.dismisWaitDialog();
																// A null or empty body means the request failed;
																// "true" means accepted and closes the screen; any
																// other body is reported as not accepted.
																if(response != null && response.length() > 0)
																{
																	if(response != null && response.compareTo("true") == 0)
																	{
																		_MainPage.showMessage(_MainPage.getString(R.string.support_post));
																		_MainPage.onBackPressed();
																	}
                                                                    else
                                                                    {
                                                                        _MainPage.showMessage(_MainPage.getString(R.string.no_support_post));
                                                                    }
																}
																else
																{
																	_MainPage.showMessage(_MainPage.getString(R.string.connection_failed));
																}
															}
														}, sendlist);
														webRequest.showWaitDialog();
														webRequest.start();
													}
													else
													{
														// An empty comment never reaches the network; the
														// user only sees the fill-the-form prompt.
														Utils.showMessage(_MainPage.getString(R.string.fill_form_plz), _MainPage);
													}
												}
											};

	private void hideError(int errorViewId, int backgroundViewId)
	{
		View errView = _rootview.findViewById(errorViewId);
		errView.setVisibility(View.GONE);
	}

	// Makes the error view visible, repeats its text as a message and tints the background view
	// light red.
	private void showError(int errorViewId, int backgroundViewId)
	{
		TextView errView = (TextView) _rootview.findViewById(errorViewId);
		errView.setVisibility(View.VISIBLE);
		Utils.showMessage(errView.getText().toString(), _MainPage);
		_rootview.findViewById(backgroundViewId).setBackgroundColor(getResources().getColor(R.color.light_red));
	}
}
