/*
 * Shows one story as a list of paragraph and translation rows and plays its sound track in parts,
 * highlighting the row now playing. When views load, a player bar is added to the activity's
 * footer. feedData then decides between stored content and a fresh zip download by comparing a
 * saved update stamp with the server's. Both paths end in initData, which parses a JSON array into
 * _Items and refreshes the adapter. _Items, _playingNowIndex and btnHideTranslate's tag are shared
 * state the adapter reads on every redraw, and onBackPress undoes the footer changes.
 */
package com.elvodor.tabs;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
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
import com.welrivo.utils.database.SettingsManager;
import com.welrivo.utils.file.FileUtils;
import com.elvodor.MainActivity;
import com.elvodor.R;
import com.elvodor.data.MarksController;
import com.elvodor.data.MarksInfo;
import com.elvodor.data.QuestionsInfo;
import com.elvodor.detail.MediaPlayerPartly;
import com.elvodor.utils.NameStrings;
import com.elvodor.utils.Utils;
import com.elvodor.webRequest.WebFileRequest;
import com.elvodor.webRequest.WebRequest;
import com.elvodor.webRequest.ZipFileRequest;

import java.io.File;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the story record passed in by the list screen plus view state shared by the adapter, the
 * player callbacks and the footer buttons.
 */
@SuppressLint("ValidFragment")
public class LessonBookFragment extends BaseFragment {

	/**
	 * Supplies the story id, embedded content, sound file name (_s1) and image name used
	 * throughout.
	 */
	private final QuestionsInfo questionsInfo;
	private final String _storyId;
	private int _defaultFontSize;
	private Typeface _defaultFont;
	/**
	 * Parsed story paragraphs; null until initData parses successfully, and the adapter reports
	 * zero rows while it is null.
	 */
	private JSONArray _Items;
	private ListView lvText;
	private MenuSelectAdapter _adapter;
	private Button btnHideTranslate;
	private Button btnPlay;
	private MediaPlayerPartly _mediaPlayerPartly;
	/**
	 * -1 means no row is highlighted; set to 0 on the first play press and then to each part index
	 * the player reports.
	 */
	private int _playingNowIndex = -1;
	private int _highlightColor;
	private SeekBar sbPlayer;
	private View _vwPlayer;
	private RelativeLayout rlFooter;
	/**
	 * Server update stamp waiting to be stored; storeDownload saves it only after downloaded
	 * content has been read back.
	 */
	private String _lastUpdate = "";
	private int _screenWith;
	/**
	 * Settings key under which the id of the most recently opened story is saved.
	 */
	private static String StoryFragment_ID = "StoryFragment_ID";

	@SuppressLint("ValidFragment")
	public LessonBookFragment(MainActivity pMainPage, QuestionsInfo pQuestionsInfo) {
		// The story id is written to settings as soon as the fragment is created, before any view
		// is loaded.
		super(pMainPage, R.layout.fragment_story);

		questionsInfo = pQuestionsInfo;
		_storyId = questionsInfo.__id;
		SettingsManager.getInstance(pMainPage).saveString(StoryFragment_ID,
				questionsInfo.__id);
	}

	@Override
	protected void loadViews(final View view) {

		_highlightColor = _MainPage.getResources().getColor(
				R.color.highlight_color);

		// A saved size of zero or less, as when nothing was saved, falls back to the inherited
		// fontSize.
		_defaultFontSize = SettingsManager.getInstance(_MainPage)
				.getIntegerValue("DEFAULT_TEXT_SIZE");

		if (_defaultFontSize <= 0) {
			_defaultFontSize = (int) fontSize;
		}

		// Read before mkFooter and before any row is drawn, since the player bar and image widths
		// are derived from it.
		_screenWith = ConfigurationUtils.getScreenWidth(_MainPage);
		String font_name = SettingsManager.getInstance(_MainPage)
				.getStringValue("DEFAULT_TEXT_FONT");
		// A missing or empty font setting uses the bundled asset font.
		if (font_name == null || font_name.length() <= 0) {
			font_name = "font/font2.ttf";
		}

		_defaultFont = Typeface.createFromAsset(_MainPage.getAssets(),
				font_name);

		// Must run before the adapter draws rows, because getView reads btnHideTranslate's tag and
		// would fail on a null button.
		mkFooter();

		lvText = (ListView) view.findViewById(R.id.lvText);
		_adapter = new MenuSelectAdapter();
		lvText.setAdapter(_adapter);

		LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) lvText
				.getLayoutParams();

		// A bottom margin of 6.7% of screen height keeps the last rows clear of the footer; a 1920
		// px screen gives (int) 128.64 = 128 px.
		llp.bottomMargin = (int) (ConfigurationUtils.getScreenHeight(_MainPage) * .067f);
		lvText.setLayoutParams(llp);

		// May finish asynchronously through web callbacks; the list stays empty until initData
		// runs.
		feedData();
		getSoundFile();
		saveLogs();

	}

	/**
	 * Saves the stamp under ST_LAST_UPDATE plus the story id for feedData's next comparison; an
	 * empty stamp is stored as the zero date so the key still counts as present and the server is
	 * checked next time.
	 */
	private void storeDownload() {
		if (_lastUpdate == null || _lastUpdate.length() <= 0)
			_lastUpdate = "0000/00/00";

		SettingsManager.getInstance(_MainPage).saveString(
				ST_LAST_UPDATE + _storyId, _lastUpdate);

	}

	/**
	 * Records a view of this story in the marks store under SPP plus the story id, updating an
	 * existing record or inserting a new one, in both cases with count 1, today's date and
	 * _hasSent reset to 0, then runs updateLogsStories.
	 */
	private void saveLogs() {

		String as_id = "SPP" + _storyId;
		MarksInfo mi = MarksController.getInstance(_MainPage).getAs_id(as_id);
		String dDate = ArmanDateUtils.getNowGeo("/");
		if (mi != null) {
			mi._checkedCount = 1;
			mi._UpdateD = dDate;
			mi._hasSent = 0;
			MarksController.getInstance(_MainPage).update(mi);
		} else {
			mi = new MarksInfo();
			mi._checkedCount = 1;
			mi.__id = as_id;
			mi._UpdateD = dDate;
			mi._hasSent = 0;
			MarksController.getInstance(_MainPage).insert(mi);

		}

		MarksController.getInstance(_MainPage).updateLogsStories();

	}

	/**
	 * When the story has no sound file name, tells the user and returns early.
	 */
	private void getSoundFile() {
		String soundFileName = questionsInfo._s1;

		if (soundFileName.length() <= 0) {
			Utils.showMessage("\u0641\u0627\u06cc\u0644 \u0635\u0648\u062a\u06cc \u062b\u0628\u062a \u0646\u0634\u062f\u0647", _MainPage);
			return;
		}

		String filePath = Utils.getPackStorageFolder(_MainPage)
				+ soundFileName;
		File f = new File(filePath);

	}

	/**
	 * Requests the story as a zip, passing the active code, saved login and story id as query
	 * parameters, saved under a name built from the story id. The callback then reads the story
	 * id's JSON file through FileUtils, so content comes from that file rather than from the
	 * response string.
	 */
	private void downloadFiles() {
		String url = "https://api.lessons.example/mapi/fetch/story?code="
				+ SettingsManager.getInstance(_MainPage).getStringValue(
						"activeCode") + "&phone="
				+ SettingsManager.getInstance(_MainPage).getStringValue(
						"savedEmailLogin") + "&id=" + _storyId;

		ZipFileRequest request = new ZipFileRequest(url, _MainPage,
				new WebRequest.ResponseListener() {

					@Override
					public void gotResponse(RequestSender requestSender,
							String response) {

						// Dismissed before any early return so the wait dialog never stays on
						// screen.
						requestSender.dismisWaitDialog();

						if (response == null || response.length() < 0) {
							return;

						}

						final String data = FileUtils.readText(_storyId
								+ ".json", _MainPage);

						if (data == null || data.length() <= 0)
							return;
						// storeDownload runs only when the file has content, so a failed download
						// keeps the old stamp and the next visit checks again; initData is posted
						// to the UI thread because it refreshes the adapter.
						_MainPage.runOnUiThread(new Runnable() {

							public void run() {
								storeDownload();
								initData(data);
							}

						});
					}
				}, "ss_last" + _storyId + ".zip");

		// Shown before start so the dialog covers the whole request.
		request.showWaitDialog();
		request.start();
	}

	private SeekBar.OnSeekBarChangeListener sbPlayer_change = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {

			// Only user drags seek the player; progress set from onPlayPart arrives with fromUser
			// false, so it does not seek back into the player.
			if (_mediaPlayerPartly != null && fromUser) {
				_mediaPlayerPartly.seekTo(progress);
			}
		}
	};

	/**
	 * Prefix of the per-story settings key holding the last stored update stamp; the full key is
	 * this plus the story id.
	 */
	public static final String ST_LAST_UPDATE = "ST_LAST_UPDATE";

	/**
	 * With no stored stamp the story has never been checked, so local data is read at once.
	 * Otherwise the server's stamp is fetched, stripped of quotes and compared with the stored one
	 * as strings, which orders correctly only for stamps padded the same way, such as the zero
	 * date's yyyy/mm/dd form.
	 */
	private void feedData() {
		String startTime = SettingsManager.getInstance(_MainPage)
				.getStringValue(ST_LAST_UPDATE + _storyId);

		if (startTime != null && startTime.length() > 0) {

			String url = "https://api.lessons.example/mapi/fetch/story/last_update?id="
					+ _storyId;

			WebRequest webReq = new WebRequest(url, _MainPage,
					new WebRequest.ResponseListener() {

						@Override
						public void gotResponse(RequestSender requestSender,
								String response) {
							// A null reply, like an empty one below, falls back to local data with
							// the zero date as pending stamp, which downloadFiles stores if
							// readData ends up downloading.
							if (response == null) {
								_lastUpdate = "0000/00/00";
								readData();
								return;
							}

							String lastUp = response.replace("\"", "");

							if (lastUp.length() <= 0) {
								_lastUpdate = "0000/00/00";
								readData();
								return;
							}

							// the server copy is newer than the stored one
							if (lastUp.compareTo(startTime) > 0) {
								// Kept so storeDownload saves this newer stamp once the download
								// has been read.
								_lastUpdate = lastUp;
								downloadFiles();
							} else
								readData();
						}
					});
			webReq.start();
		} else {

			// No stored stamp: skip the server check entirely.
			_lastUpdate = "0000/00/00";
			readData();

		}

	}

	/**
	 * Falls back to the downloaded copy, and then to downloading, when the story has no embedded
	 * content.
	 */
	private void readData() {
		final String data = questionsInfo._content != null && questionsInfo._content.length() > 0 ? questionsInfo._content
				: FileUtils.readText(_storyId + ".json", _MainPage);
		// Posted to the UI thread because readData can be called from a web response callback.
		if (data != null && data.length() > 0) {
			_MainPage.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					initData(data);
				}
			});
		} else
			downloadFiles();

	}

	/**
	 * Data that fails to parse leaves _Items unchanged (null on first load, so the list stays
	 * empty); the adapter is refreshed either way.
	 */
	private void initData(String data) {

		try {
			_Items = new JSONArray(data);
		} catch (JSONException e) {

		}

		_adapter.notifyDataSetChanged();

	}

	/**
	 * Row count comes from _Items rather than the ArrayAdapter's own list, so replacing _Items and
	 * calling notifyDataSetChanged is what redraws the list.
	 */
	public class MenuSelectAdapter extends ArrayAdapter {

		public MenuSelectAdapter() {
			super(_MainPage, R.layout.lay_text_image);
		}

		public int getCount() {
			if (_Items == null)
				return 0;
			return _Items.length();
		}

		/**
		 * Every visible property is set on each call because recycled views still carry the
		 * previous row's text, visibility and background.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			JSONObject item = null;
			try {
				item = _Items.getJSONObject(position);
			} catch (JSONException e) {
			}

			TextView tvText;
			OnlineImageAsCatch ivText;
			TextView tvTranslate;

			if (convertView == null) {
				convertView = _MainPage.getLayoutInflater().inflate(
						R.layout.lay_text_image, null);

				tvText = (TextView) convertView.findViewById(R.id.tvText);
				ivText = (OnlineImageAsCatch) convertView
						.findViewById(R.id.ivText);
				tvTranslate = (TextView) convertView
						.findViewById(R.id.tvTranslate);
			} else {

				tvText = (TextView) convertView.findViewById(R.id.tvText);
				ivText = (OnlineImageAsCatch) convertView
						.findViewById(R.id.ivText);
				tvTranslate = (TextView) convertView
						.findViewById(R.id.tvTranslate);
			}

			tvText.setTypeface(_defaultFont);
			tvText.setTextSize(TypedValue.COMPLEX_UNIT_PX, _defaultFontSize);
			tvText.setText(Utils.getAttribute(item, NameStrings.paragraph));

			// A null tag shows translations; mkFooter sets the tag to "x", so they start hidden.
			if (btnHideTranslate.getTag() == null)
				tvTranslate.setVisibility(View.VISIBLE);
			else
				tvTranslate.setVisibility(View.GONE);

			tvTranslate.setTypeface(_defaultFont);
			tvTranslate
					.setTextSize(TypedValue.COMPLEX_UNIT_PX, _defaultFontSize);
			tvTranslate.setText(Utils.getAttribute(item, NameStrings.translate));

			JSONObject jImage = null;

			try {
				jImage = item.getJSONObject(NameStrings.image);
			} catch (JSONException e1) {
			}

			if (jImage != null) {

				try {
					JSONObject jSize = jImage.getJSONObject(NameStrings.size);
					Utils.getAttributeInt(jSize, "w");
					Utils.getAttributeInt(jSize, "h");
				} catch (JSONException e) {

				}

			}

			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) ivText.getLayoutParams();

			// The image spans the screen width and setAdjustViewBounds lets its height follow the
			// picture's aspect ratio.
			lp.width = _screenWith;

			ivText.setLayoutParams(lp);

			ivText.setAdjustViewBounds(true);

			// Only the first row shows the story image, loaded from the image path joined with
			// _image; other rows hide the view so a recycled row cannot show a stale picture.
			if (position == 0 && questionsInfo._image.length() > 0) {

				ivText.setVisibility(View.VISIBLE);
				String imgPath = "https://api.lessons.example/cdn/static/images/" + questionsInfo._image;

				ivText.setImageUrl(imgPath);

			} else
				ivText.setVisibility(View.GONE);

			// The background is reset on every call so a recycled row loses an earlier highlight.
			if (position == _playingNowIndex){
				convertView.setBackgroundColor(_highlightColor);

			}
			else{
				convertView.setBackgroundColor(Color.TRANSPARENT);

			}
			return convertView;
		}
	}

	/**
	 * Adds the player bar to the activity's footer, sized from the back button: width is screen
	 * width minus 1.3 back-button widths, height equals the back button's. With a 1080 px screen
	 * and a 100 px square back button the bar is 950 px wide.
	 */
	private void mkFooter() {
		rlFooter = (RelativeLayout) _MainPage.findViewById(R.id.rlFooter);

		_vwPlayer = _MainPage.getLayoutInflater().inflate(
				R.layout.lay_player, null);

		RelativeLayout.LayoutParams btnBackLp = (RelativeLayout.LayoutParams) _MainPage
				.findViewById(R.id.btnBack).getLayoutParams();

		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams((int) (_screenWith - (btnBackLp.width * 1.3f)),
				btnBackLp.height);

		rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		_vwPlayer.setLayoutParams(rlp);

		rlFooter.addView(_vwPlayer);
		// Hidden while the story is open; onBackPress makes them visible again.
		rlFooter.findViewById(R.id.btnAbout).setVisibility(View.INVISIBLE);
		rlFooter.findViewById(R.id.btnNews).setVisibility(View.INVISIBLE);

		// Buttons are half the back button's height; with 100 px that is 50 px, the seek bar gets
		// 950 - 150 = 800 px, and the translate button 65 px square.
		int btn_size = (int) (btnBackLp.height * .5f);

		btnPlay = (Button) _vwPlayer.findViewById(R.id.btnPlay);
		LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) btnPlay
				.getLayoutParams();

		llp.width = btn_size;
		llp.height = btn_size;

		btnPlay.setLayoutParams(llp);

		sbPlayer = (SeekBar) _vwPlayer.findViewById(R.id.sbPlayer);

		sbPlayer.setOnSeekBarChangeListener(sbPlayer_change);

		LinearLayout.LayoutParams seekbarlayout = (LinearLayout.LayoutParams) sbPlayer
				.getLayoutParams();

		seekbarlayout.width = (int) (rlp.width - (btn_size * 3.f));

		sbPlayer.setLayoutParams(seekbarlayout);

		btnHideTranslate = (Button) _vwPlayer
				.findViewById(R.id.btnHideTranslate);
		// A non-null tag from the start keeps translations hidden until the button is first
		// pressed.
		btnHideTranslate.setTag("x");
		LinearLayout.LayoutParams translatelayout = (LinearLayout.LayoutParams) btnHideTranslate
				.getLayoutParams();

		translatelayout.width = (int) (btn_size * 1.3f);
		translatelayout.height = translatelayout.width;

		btnHideTranslate.setLayoutParams(translatelayout);

		btnHideTranslate.setOnClickListener(btnHideTranslate_click);

		btnPlay.setOnClickListener(btnPlay_click);

	}

	/**
	 * Toggles the tag between null and "x" and redraws, and getView reads that tag to show or hide
	 * every translation row.
	 */
	private View.OnClickListener btnHideTranslate_click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getTag() == null)
				v.setTag(new String("x"));
			else
				v.setTag(null);

			_adapter.notifyDataSetChanged();

		}
	};

	/**
	 * With a player present, toggles play and pause and swaps the button image. Without one,
	 * highlights row 0 and either builds a player from the local sound file or downloads that file
	 * first. The download callback calls this listener again with a null view, which works because
	 * v is not read.
	 */
	private View.OnClickListener btnPlay_click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (_mediaPlayerPartly != null) {
				if (_mediaPlayerPartly.is_paused()) {

					btnPlay.setBackgroundResource(R.drawable.b_puss_);

					_mediaPlayerPartly.play();
				} else {
					btnPlay.setBackgroundResource(R.drawable.b_play_);
					_mediaPlayerPartly.pause();
				}
			} else {
				_playingNowIndex = 0;
				_adapter.notifyDataSetChanged();
				String soundFileName = questionsInfo._s1;
				String filePath = Utils.getPackStorageFolder(_MainPage)
						+ soundFileName;
				File f = new File(filePath);
				if (f.exists()) {

					// Without parsed content no player is made, so a later press tries again.
					if (_Items == null)
						return;
					_mediaPlayerPartly = new MediaPlayerPartly(_MainPage,
							new MediaPlayerPartly.PlayPartListener() {

								@Override
								public void onPlayPart(final int pPartIndex,
										int totalplayedIndex) {

									// The seek bar follows total played position; the list redraws
									// only when the part index changes, posted to the UI thread
									// since the adapter touches views.
									sbPlayer.setProgress(totalplayedIndex);

									if (_playingNowIndex != pPartIndex) {

										_playingNowIndex = pPartIndex;

										_MainPage
												.runOnUiThread(new Runnable() {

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
									// Pauses and rewinds instead of releasing, so the next press
									// reuses the same player.
									_mediaPlayerPartly.pause();
									btnPlay.setBackgroundResource(R.drawable.b_play_);
									_mediaPlayerPartly.seekTo(0);
								}
							});

					Vector<MediaPlayerPartly.PlayPartItem> items = new Vector<MediaPlayerPartly.PlayPartItem>();

					// One part per item, built from its start time; items whose startTime cannot
					// be read are skipped.
					for (int i = 0; i < _Items.length(); i++) {
						try {
							JSONObject jItem = _Items.getJSONObject(i);
							items.addElement(new MediaPlayerPartly.PlayPartItem(jItem.getInt(NameStrings.startTime)));
						} catch (JSONException e) {
						}
					}

					_mediaPlayerPartly.setItems(items);

					_mediaPlayerPartly.reloadName(soundFileName);

					_mediaPlayerPartly.play();

					btnPlay.setBackgroundResource(R.drawable.b_puss_);

					// The seek bar's range is taken from the player's duration after play has
					// started.
					int dd = _mediaPlayerPartly.getDuration();

					sbPlayer.setMax(dd);

				} else {

					String url = "https://api.lessons.example/mapi/../cdn/static/sound/" + soundFileName;

					// The file is requested under soundFileName, the same name the exists check
					// above looks for.
					WebFileRequest fileRequest = new WebFileRequest(url,
							_MainPage, new WebRequest.ResponseListener() {
								@Override
								public void gotResponse(RequestSender requestSender,
										String response) {
									requestSender.dismisWaitDialog();

									// once the file is downloaded, start playing it
									if (response != null && response.length() > 0) {
										_MainPage.runOnUiThread(new Runnable() {

											@Override
											public void run() {
												// Re-enters this listener; _mediaPlayerPartly is
												// still null, so it reaches the file check again and
												// now builds the player.
												btnPlay_click.onClick(null);
											}
										});
									}

								}
							}, soundFileName);
					fileRequest.showWaitDialog();
					fileRequest.start();

				}
			}

		}
	};

	/**
	 * Stops playback and undoes mkFooter's changes to the shared footer before the base class
	 * handles back navigation.
	 */
	@Override
	public void onBackPress() {

		if(_mediaPlayerPartly!=null)
			_mediaPlayerPartly.stop();
		rlFooter.removeView(_vwPlayer);
		rlFooter.findViewById(R.id.btnAbout).setVisibility(View.VISIBLE);
		rlFooter.findViewById(R.id.btnNews).setVisibility(View.VISIBLE);
		super.onBackPress();
	}
}
