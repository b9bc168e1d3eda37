/*
 * Displays one QuestionComplementaryInfo entry as a scrolling list of paragraphs, translations and
 * images, with a footer audio player that highlights the row being played. When the view loads,
 * the fragment adds its player strip to the host activity's footer. It then either uses the
 * entry's embedded JSON content or downloads a zip when the server reports a newer update stamp,
 * parses the JSON array into _Items and refreshes the adapter. Playback splits one sound file into
 * parts by each item's start time, and part changes move the highlighted row. Inline markers in
 * paragraph text become color and typeface spans.
 */
package com.elvodor.tabs;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welrivo.network.RequestSender;
import com.welrivo.squareup.picasso.OnlineImageAsCatch;
import com.welrivo.utils.calendar.ArmanDateUtils;
import com.welrivo.utils.config.ConfigurationUtils;
import com.welrivo.utils.convertors.Convertor;
import com.welrivo.utils.database.SettingsManager;
import com.welrivo.utils.database.StorableObject;
import com.welrivo.utils.file.FileUtils;
import com.welrivo.utils.string.CustomTypefaceSpan;
import com.elvodor.BaseActivity;
import com.elvodor.R;
import com.elvodor.data.MarksController;
import com.elvodor.data.MarksInfo;
import com.elvodor.data.QuestionComplementaryInfo;
import com.elvodor.detail.MediaPlayerPartly;
import com.elvodor.detail.MediaPlayerPartly.PlayPartItem;
import com.elvodor.detail.MediaPlayerPartly.PlayPartListener;
import com.elvodor.utils.NameStrings;
import com.elvodor.utils.Utils;
import com.elvodor.webRequest.WebFileRequest;
import com.elvodor.webRequest.WebRequest;
import com.elvodor.webRequest.WebRequest.ResponseListener;
import com.elvodor.webRequest.ZipFileRequest;

import java.io.File;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class ComplementaryBookFragment extends BaseFragment {

	/**
	 * Settings key under which init records the id of the entry being shown.
	 */
	private static String StoryFragment_ID = "StoryFragment_ID";

	private JSONArray _Items;
	private MenuSelectAdapter _adapter;

	private RelativeLayout rlFooter;

	private Button btnHideTranslate;
	private Button btnPlay;
	private SeekBar sbPlayer;
	private View _vwPlayer;

	private int _screenWith;

	private String _storyId;

	private MediaPlayerPartly _mediaPlayerPartly;
	/**
	 * Row index the adapter highlights; -1 means no row is highlighted until playback starts.
	 */
	private int _playingNowIndex = -1;

	private int _highlightColor;
	private int _defaultFontSize;
	private Typeface _defaultFont;

	private QuestionComplementaryInfo questionsInfo;
	private Vector<StorableObject> complementaries;
	private int index;

	/**
	 * Prefix of the per-entry settings key holding the last update stamp this device downloaded;
	 * the entry id is appended.
	 */
	public static final String ST_LAST_UPDATE = "ST_LAST_UPDATE";
	private String _lastUpdate = "";
	private View baseView;
	private ListView lvText;
	private Button nextComplementary;

	/**
	 * The vector's elements are cast to QuestionComplementaryInfo, and i must be a valid index
	 * into it, because init reads element i directly.
	 */
	@SuppressLint("ValidFragment")
	public ComplementaryBookFragment(BaseActivity mainPage, Vector<StorableObject> vector, int i) {
		super(mainPage, R.layout.fragment_complementary_content);
		complementaries = vector;
		init(mainPage, vector, i);
	}

	private void init(BaseActivity mainPage, Vector<StorableObject> vector, int i) {
		index = i;
		questionsInfo = (QuestionComplementaryInfo) vector.get(i);
		_storyId = String.valueOf(questionsInfo._id);
		SettingsManager.getInstance(mainPage).saveString(StoryFragment_ID, questionsInfo._id);
	}

	@Override
	protected void loadViews(View view) {

		baseView = view;
		// Order matters below: _screenWith must be set before mkFooter sizes the player, and
		// mkFooter must run before the adapter exists because getView reads btnHideTranslate's
		// tag.
		_highlightColor = _MainPage.getResources().getColor(R.color.highlight_color);

		_defaultFontSize = SettingsManager.getInstance(_MainPage).getIntegerValue("DEFAULT_TEXT_SIZE");
		// A missing or non-positive saved size falls back to the inherited fontSize.
		if (_defaultFontSize <= 0)
			_defaultFontSize = (int) fontSize;

		_screenWith = ConfigurationUtils.getScreenWidth(_MainPage);

		String _typeface = SettingsManager.getInstance(_MainPage).getStringValue("DEFAULT_TEXT_FONT");
		if (_typeface == null || _typeface.length() <= 0)
			_typeface = "font/font2.ttf";
		_defaultFont = Typeface.createFromAsset(_MainPage.getAssets(), _typeface);

		mkFooter();

		lvText = (ListView) view.findViewById(R.id.lvText);
		nextComplementary = (Button) view.findViewById(R.id.next_complementary);

		_adapter = new MenuSelectAdapter();

		lvText.setAdapter(_adapter);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) lvText.getLayoutParams();
		// Reserves bottom space proportional to screen height, e.g. 1920 px tall gives 1920 *
		// 0.067 = 128.64, truncated to 128 px.
		layoutParams.bottomMargin = (int) (ConfigurationUtils.getScreenHeight(_MainPage) * .067f);
		lvText.setLayoutParams(layoutParams);

		feedData();
		getSoundFile();
		saveLogs();

		// The button is hidden on the last entry, so index + 1 in the click handler always stays
		// inside the vector.
		if (index == complementaries.size() - 1)
			nextComplementary.setVisibility(View.GONE);
		else
			nextComplementary.setVisibility(View.VISIBLE);

		nextComplementary.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The next entry's fragment is added first, this fragment's audio is stopped and
				// its player strip is taken out of the shared footer, and this fragment is removed
				// one second later.
				_MainPage.addFragment(new ComplementaryBookFragment(_MainPage, complementaries, index + 1), "");

				if (_mediaPlayerPartly != null) {
					_mediaPlayerPartly.stop();
				}

				rlFooter.removeView(_vwPlayer);

				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						_MainPage.removeFragment(ComplementaryBookFragment.this);
					}
				}, 1000);

			}
		});
	}

	private void storeDownload() {
		// Falls back to the zero-date default so the key is never stored empty, which makes the
		// next feedData call query the server.
		if (_lastUpdate == null || _lastUpdate.length() <= 0)
			_lastUpdate = "0000/00/00";

		SettingsManager.getInstance(_MainPage).saveString(ST_LAST_UPDATE + _storyId, _lastUpdate);
	}

	/**
	 * Records a view of this entry under the id "SPP" plus the entry id: count 1, today's date and
	 * _hasSent 0, updating an existing mark or inserting a new one, then calls updateLogsStories.
	 */
	private void saveLogs() {
		String _id = "SPP" + _storyId;
		MarksInfo info = MarksController.getInstance(_MainPage).getAs_id(_id);
		String dateStr = ArmanDateUtils.getNowGeo("/");

		if (info != null) {
			info._checkedCount = 1;
			info._UpdateD = dateStr;
			info._hasSent = 0;

			MarksController.getInstance(_MainPage).update(info);
		} else {
			info = new MarksInfo();
			info._checkedCount = 1;
			info.__id = _id;
			info._UpdateD = dateStr;
			info._hasSent = 0;
			MarksController.getInstance(_MainPage).insert(info);
		}

		MarksController.getInstance(_MainPage).updateLogsStories();
	}

	private void getSoundFile() {
		String name = questionsInfo._sound;

		// With no sound name the user only gets a message; btnPlay_click does its own file check
		// later.
		if (name.length() <= 0) {
			Utils.showMessage("فایل صوتی ثبت نشده", _MainPage);
			return;
		}

		String path = Utils.getPackStorageFolder(_MainPage) + name;
		File file = new File(path);

	}

	private void downloadFiles() {
		// The active code and saved login from settings are sent as query parameters together with
		// the entry id.
		String url = "https://api.learnapp.example/mapi/fetch/story?" + "code="
				+ SettingsManager.getInstance(_MainPage).getStringValue("activeCode") + "&phone="
				+ SettingsManager.getInstance(_MainPage).getStringValue("savedEmailLogin") + "&id=" + _storyId;
		ZipFileRequest request = new ZipFileRequest(url, _MainPage, new ResponseListener() {
			@Override
			public void gotResponse(RequestSender rq, String response) {
				rq.dismisWaitDialog();

				if (response == null || response.length() < 0) {
					return;
				}

				// After the zip request answers, the entry's JSON is read from a file named after
				// the entry id; only non-empty text is stored and shown, and both run on the UI
				// thread.
				final String text = FileUtils.readText(_storyId + ".json", _MainPage);
				if (text != null && text.length() > 0) {
					_MainPage.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The new update stamp is saved only after the JSON has been read, so
							// a failed download is retried on the next visit.
							storeDownload();
							initData(text);
						}
					});
				}

			}
		}, "ss_last" + _storyId + ".zip");
		request.showWaitDialog();
		request.start();
	}

	private void feedData() {
		// No stored stamp means this entry was never downloaded here, so the embedded content is
		// used without asking the server.
		final String _lastD = SettingsManager.getInstance(_MainPage).getStringValue(ST_LAST_UPDATE + _storyId);
		if (_lastD == null || _lastD.length() <= 0) {
			_lastUpdate = "0000/00/00";
			readData();
			return;
		}

		{

			String url = "https://api.learnapp.example/mapi/fetch/story/last_update?id=" + _storyId;
			new WebRequest(url, _MainPage, new ResponseListener() {
				@Override
				public void gotResponse(RequestSender rq, final String response) {
					if (response == null) {
						_lastUpdate = "0000/00/00";
						readData();
						return;
					}

					// Quotes are stripped from the server's answer; a null or empty answer falls
					// back to local data.
					String _last = response.replace("\"", "");
					if (_last.length() <= 0) {
						_lastUpdate = "0000/00/00";
						readData();
						return;
					}

					// Lexicographic string comparison: a server stamp that sorts after the stored
					// one triggers a fresh download, and anything else keeps the local data.
					if (_last.compareTo(_lastD) > 0) {
						_lastUpdate = _last;
						downloadFiles();
					} else {
						readData();
					}
				}
			}).start();
		}
	}

	private void readData() {
		// Embedded content is preferred; if the entry carries none, the content is downloaded
		// instead.
		final String text = questionsInfo._content;

		if (text != null && text.length() > 0) {
			_MainPage.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					initData(text);
				}
			});

		} else {
			downloadFiles();
		}
	}

	private void initData(String text) {
		try {
			// If parsing fails, _Items keeps its previous value, which is null at first, so
			// getCount reports 0.
			_Items = new JSONArray(text);
		} catch (JSONException e) {
		}
		_adapter.notifyDataSetChanged();
	}

	private void mkFooter() {
		rlFooter = (RelativeLayout) _MainPage.findViewById(R.id.rlFooter);

		_vwPlayer = _MainPage.getLayoutInflater().inflate(R.layout.lay_player, null);
		View btnBack = _MainPage.findViewById(R.id.btnBack);
		RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) btnBack.getLayoutParams();

		// Player width is the screen width minus 1.3 back-button widths, e.g. 1080 - 1.3 * 100 =
		// 950 px, and it is aligned to the footer's right edge.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (_screenWith - (rlp.width * 1.3f)),
				rlp.height);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		_vwPlayer.setLayoutParams(params);

		rlFooter.addView(_vwPlayer);

		// These two footer buttons stay hidden while the player strip is shown; onBackPress makes
		// them visible again.
		rlFooter.findViewById(R.id.btnAbout).setVisibility(View.INVISIBLE);
		rlFooter.findViewById(R.id.btnNews).setVisibility(View.INVISIBLE);

		// Play button side is half the back button's height, e.g. 120 gives 60; the seek bar gets
		// the player width minus three such sides (950 - 180 = 770), and the translate button gets
		// 1.3 sides (78).
		int _height = (int) (rlp.height * .5f);

		btnPlay = (Button) _vwPlayer.findViewById(R.id.btnPlay);

		LinearLayout.LayoutParams lpBack = (LinearLayout.LayoutParams) btnPlay.getLayoutParams();
		lpBack.width = _height;
		lpBack.height = _height;
		btnPlay.setLayoutParams(lpBack);

		sbPlayer = (SeekBar) _vwPlayer.findViewById(R.id.sbPlayer);
		sbPlayer.setOnSeekBarChangeListener(sbPlayer_change);

		lpBack = (LinearLayout.LayoutParams) sbPlayer.getLayoutParams();
		lpBack.width = (int) (params.width - (_height * 3f));
		sbPlayer.setLayoutParams(lpBack);

		btnHideTranslate = (Button) _vwPlayer.findViewById(R.id.btnHideTranslate);
		// a non-null tag means translations are hidden
		btnHideTranslate.setTag("x");

		lpBack = (LinearLayout.LayoutParams) btnHideTranslate.getLayoutParams();
		lpBack.width = (int) (_height * 1.3f);
		lpBack.height = lpBack.width;
		btnHideTranslate.setLayoutParams(lpBack);

		btnHideTranslate.setOnClickListener(btnHideTranslate_click);

		btnPlay.setOnClickListener(btnPlay_click);
	}

	@Override
	public void onBackPress() {
		// Undoes mkFooter's changes to the shared footer before the base class handles the back
		// press.
		if (_mediaPlayerPartly != null)
			_mediaPlayerPartly.stop();

		rlFooter.removeView(_vwPlayer);

		rlFooter.findViewById(R.id.btnAbout).setVisibility(View.VISIBLE);
		rlFooter.findViewById(R.id.btnNews).setVisibility(View.VISIBLE);

		super.onBackPress();
	}

	private OnClickListener btnHideTranslate_click = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Toggles the tag that getView reads; refreshing the adapter redraws every visible row
			// with the new translation visibility.
			if (v.getTag() == null)
				v.setTag("x");
			else
				v.setTag(null);

			_adapter.notifyDataSetChanged();
		}
	};

	private OnClickListener btnPlay_click = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Once a player exists, a tap only toggles between pause and play and swaps the button
			// image.
			if (_mediaPlayerPartly != null) {
				if (_mediaPlayerPartly.is_paused()) {
					btnPlay.setBackgroundResource(R.drawable.b_puss_);
					_mediaPlayerPartly.play();
				} else {
					btnPlay.setBackgroundResource(R.drawable.b_play_);
					_mediaPlayerPartly.pause();
				}
				return;
			}

			// The first tap highlights row 0 right away, before the audio file is known to exist.
			_playingNowIndex = 0;

			_adapter.notifyDataSetChanged();

			final String name = questionsInfo._sound;

			String path = Utils.getPackStorageFolder(_MainPage) + name;
			File file = new File(path);
			if (file.exists()) {

				// The player needs the parsed items for its part boundaries, so nothing plays
				// until initData has run.
				if (_Items == null)
					return;
				_mediaPlayerPartly = new MediaPlayerPartly(_MainPage, new PlayPartListener() {

					@Override
					public void onPlayPart(int part, int duration) {
						// The duration argument drives the seek bar; the list is refreshed only
						// when the part index changes, and the refresh is posted to the UI thread.
						sbPlayer.setProgress(duration);

						if (_playingNowIndex != part) {

							_playingNowIndex = part;

							_MainPage.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									_adapter.notifyDataSetChanged();
									lvText.smoothScrollToPosition(_playingNowIndex);
								}
							});
						}
					}

					@Override
					public void onFinish() {

						// The player is paused and rewound rather than released, so the next tap
						// takes the resume branch and starts from the beginning.
						_mediaPlayerPartly.pause();
						btnPlay.setBackgroundResource(R.drawable.b_play_);

						_mediaPlayerPartly.seekTo(0);
					}
				});

				Vector<PlayPartItem> liItems = new Vector<PlayPartItem>();

				// Each item's start time becomes one part; items that fail to parse are skipped.
				for (int i = 0; i < _Items.length(); i++) {
					try {
						JSONObject jsno = _Items.getJSONObject(i);
						PlayPartItem item = new PlayPartItem(jsno.getInt(NameStrings.startTime));
						liItems.addElement(item);
					} catch (JSONException e) {
					}
				}

				_mediaPlayerPartly.setItems(liItems);
				_mediaPlayerPartly.reloadName(name);

				_mediaPlayerPartly.play();
				btnPlay.setBackgroundResource(R.drawable.b_puss_);

				// The seek bar's range is the track duration, matching the progress values
				// onPlayPart reports.
				sbPlayer.setMax(_mediaPlayerPartly.getDuration());
			} else {

				String url = "https://api.learnapp.example/mapi/../cdn/static/sound/" + name;

				WebFileRequest wfr = new WebFileRequest(url, _MainPage, new ResponseListener() {
					@Override
					public void gotResponse(RequestSender rq, String response) {
						rq.dismisWaitDialog();

						if (response != null && response.length() > 0) {

							_MainPage.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// After the sound file is saved, the handler calls itself
									// again with a null view, which is allowed because v is not
									// read; the file check then succeeds and playback starts.
									btnPlay_click.onClick(null);
								}
							});
						}
					}
				}, name);
				wfr.showWaitDialog();
				wfr.start();
			}
		}
	};

	/**
	 * Rows are built from _Items rather than from ArrayAdapter's own list, so getCount and getView
	 * are overridden together.
	 */
	public class MenuSelectAdapter extends ArrayAdapter {
		public MenuSelectAdapter() {
			super(_MainPage, R.layout.lay_text_image);
		}

		@Override
		public int getCount() {
			if (_Items == null)
				return 0;

			return _Items.length();
		}

		@Override
		public View getView(final int position, View rowView, ViewGroup parent) {
			JSONObject jobj = null;
			try {
				jobj = _Items.getJSONObject(position);
			} catch (JSONException e1) {
			}

			LinearLayout.LayoutParams params;
			TextView tvText;
			OnlineImageAsCatch ivText;
			TextView tvTranslate;
			// Recycled rows are reused as they are, so every branch below resets the image
			// visibility and text fields it depends on.
			if (rowView == null) {
				rowView = _MainPage.getLayoutInflater().inflate(R.layout.lay_text_image, null);

				tvText = (TextView) rowView.findViewById(R.id.tvText);
				ivText = (OnlineImageAsCatch) rowView.findViewById(R.id.ivText);
				tvTranslate = (TextView) rowView.findViewById(R.id.tvTranslate);
			} else {

				tvText = (TextView) rowView.findViewById(R.id.tvText);
				ivText = (OnlineImageAsCatch) rowView.findViewById(R.id.ivText);
				tvTranslate = (TextView) rowView.findViewById(R.id.tvTranslate);
			}

			params = (LinearLayout.LayoutParams) ivText.getLayoutParams();
			params.width = _screenWith;
			ivText.setLayoutParams(params);

			ivText.setAdjustViewBounds(true);

			// The entry's own image is shown only as a header above row 0.
			if (position == 0 && questionsInfo._image.length() > 0) {
				ivText.setVisibility(View.VISIBLE);
				ivText.setImageUrl("https://api.learnapp.example/cdn/static/images/" + questionsInfo._image);
			}

			// Text rows show the paragraph and its translation with the saved font and pixel size;
			// other rows show only the item's image, or nothing when it has none.
			if (jobj.optString("type").equals("text")) {
				if (position > 0)
					ivText.setVisibility(View.GONE);

				tvText.setTypeface(_defaultFont);
				tvText.setTextSize(TypedValue.COMPLEX_UNIT_PX, _defaultFontSize);
				setTextViewData(tvText, Utils.getAttribute(jobj, NameStrings.paragraph));

				if (btnHideTranslate.getTag() == null)
					tvTranslate.setVisibility(View.VISIBLE);
				else
					tvTranslate.setVisibility(View.GONE);

				tvTranslate.setTypeface(_defaultFont);
				tvTranslate.setTextSize(TypedValue.COMPLEX_UNIT_PX, _defaultFontSize);
				setTextViewData(tvTranslate, Utils.getAttribute(jobj, NameStrings.translate));

			} else {
				tvText.setText("");
				tvTranslate.setText("");
				if (jobj.optString("image").length() > 0) {
					ivText.setVisibility(View.VISIBLE);
					ivText.setImageUrl("https://api.learnapp.example/cdn/static/images/" + jobj.optString("image"));
				} else {
					ivText.setVisibility(View.GONE);
				}
			}

			// Row backgrounds are reset on every bind so recycled rows do not keep an old
			// highlight.
			if (position == _playingNowIndex) {
				rowView.setBackgroundColor(_highlightColor);

			} else {
				rowView.setBackgroundColor(Color.TRANSPARENT);
			}

			return rowView;
		}
	}

	/**
	 * Each marker character is replaced by a space and toggles between an open and a closed span;
	 * the marker that closes a span picks its style. For example, "a*b*c" becomes "a b c" with
	 * boundaries 2, 4 and 5, so [0,2) is normal, [2,4) is bold and [4,5) is normal.
	 */
	private void setTextViewData(TextView t, String str) {

		t.setText("");

		Vector<Integer> vi = new Vector<Integer>();
		Vector<Integer> vc = new Vector<Integer>();
		Vector<Typeface> vt = new Vector<Typeface>();

		StringBuilder sb = new StringBuilder();

		int j = 0;
		char[] ch = str.toCharArray();

		String BOLD_TOKEN = "*";
		String HIGHLIGHT_TOKEN = "@";
		String ITALIC_TOKEN = "^";

		int keyColor = Convertor.getColor("ffdd2d2f");
		int defColor = _MainPage.getResources().getColor(R.color.white_t_color);
		t.setTextColor(defColor);
		Typeface _normal = _defaultFont;
		Typeface _bold = Typeface.createFromAsset(_MainPage.getAssets(), "font/fontB.ttf");
		Typeface _it = Typeface.createFromAsset(_MainPage.getAssets(), "font/ariali_0.ttf");

		for (int i = 0; i < ch.length; i++) {
			char c = ch[i];

			// vi holds span end offsets, and vc and vt hold each span's color and typeface; all
			// three grow together, one entry per span.
			if (c == HIGHLIGHT_TOKEN.charAt(0) || c == BOLD_TOKEN.charAt(0) || c == ITALIC_TOKEN.charAt(0)) {

				sb.append(' ');

				vi.add(sb.length());

				if (c == HIGHLIGHT_TOKEN.charAt(0) && j != 0) {// highlight color
					vc.add(keyColor);
					vt.add(_normal);
				} else if (c == BOLD_TOKEN.charAt(0) && j != 0) {// bold font
					vc.add(defColor);
					vt.add(_bold);
				} else if (c == ITALIC_TOKEN.charAt(0) && j != 0) {// italic font
					vc.add(defColor);
					vt.add(_it);
				}

				// An opening marker ends a span of plain text, so the text before it gets the
				// default color and font.
				if (j == 0) {// normal
					vc.add(defColor);
					vt.add(_normal);
				}

				j = j ^ 1;
			} else {
				sb.append(c);
			}
		}

		// A trailing plain tail after the last marker gets its own normal span; text with no
		// markers gets no spans and shows only the default text color.
		if (vi.size() > 0) {
			if (vi.elementAt(vi.size() - 1) != sb.length()) {
				vi.add(sb.length());// normal color
				vc.add(defColor);
				vt.add(_normal);
			}
		}

		SpannableString spanStr = commit(vi, vc, vt, sb);
		t.setText(spanStr);
	}

	/**
	 * Spans are laid end to end, each one starting where the previous one ended, and the size is
	 * converted from pixels to dp so the spans match the view's size.
	 */
	private SpannableString commit(Vector<Integer> vi, Vector<Integer> vc, Vector<Typeface> vt, StringBuilder sb) {
		int j = 0;
		int fsp = Convertor.px2dp(_defaultFontSize, _MainPage);

		SpannableString spanStr = new SpannableString(sb.toString());
		for (int i = 0; i < vc.size(); i++) {
			ForegroundColorSpan fspan = new ForegroundColorSpan(vc.elementAt(i));
			CustomTypefaceSpan lpc = new CustomTypefaceSpan("", vt.elementAt(i));
			AbsoluteSizeSpan fs = new AbsoluteSizeSpan(fsp, true);

			spanStr.setSpan(fspan, j, vi.elementAt(i), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			spanStr.setSpan(lpc, j, vi.elementAt(i), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			spanStr.setSpan(fs, j, vi.elementAt(i), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			j = vi.elementAt(i);
		}

		return spanStr;
	}

	private SeekBar.OnSeekBarChangeListener sbPlayer_change = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

			// Only drags by the user seek; the progress updates made by onPlayPart pass fromUser
			// false, so they do not seek the player again.
			if (_mediaPlayerPartly != null && fromUser) {
				_mediaPlayerPartly.seekTo(progress);
			}
		}
	};

}
