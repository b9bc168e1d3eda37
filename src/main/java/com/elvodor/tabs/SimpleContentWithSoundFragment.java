/*
 * Shows one text item from a QuestionComplementaryInfo in a single-row list and adds a sound
 * player to the host activity's footer. When views load, it reads font settings and builds the
 * footer. It then decides whether the story's local JSON file is out of date by comparing a stored
 * last-update string with one fetched from the server. It downloads a zip when the server value is
 * newer or when no local file exists, and refreshes the list afterwards. It also records a visit
 * mark for the story, and the play button creates the player on first use, downloading the sound
 * file first if it is absent.
 */
package com.elvodor.tabs;

import android.annotation.SuppressLint;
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
import com.welrivo.utils.calendar.ArmanDateUtils;
import com.welrivo.utils.config.ConfigurationUtils;
import com.welrivo.utils.database.SettingsManager;
import com.welrivo.utils.file.FileUtils;
import com.elvodor.BaseActivity;
import com.elvodor.R;
import com.elvodor.data.MarksController;
import com.elvodor.data.MarksInfo;
import com.elvodor.data.QuestionComplementaryInfo;
import com.elvodor.detail.MediaPlayerPartly;
import com.elvodor.utils.Utils;
import com.elvodor.webRequest.WebFileRequest;
import com.elvodor.webRequest.WebRequest;
import com.elvodor.webRequest.ZipFileRequest;

import java.io.File;
import java.util.Vector;

public class SimpleContentWithSoundFragment extends BaseFragment {

    /**
     * Settings key under which the constructor saves the info's toString() value; it is shared by
     * every instance.
     */
    private static String StoryFragment_ID = "StoryFragment_ID";

    /**
     * Text size in pixels, since getView applies it with COMPLEX_UNIT_PX.
     */
    private int _defaultFontSize;
    private Typeface _defaultFont;
    private int _screenWith;

    /**
     * Prefix that is joined to the story id, giving each story its own last-update setting.
     */
    public final static String ST_LAST_UPDATE = "ST_LAST_UPDATE";

    private ListView lvText;
    private MenuSelectAdapter _adapter;
    private RelativeLayout rlFooter;
    private View _vwPlayer;
    private Button btnPlay;
    private SeekBar sbPlayer;
    private Button btnHideTranslate;

    private MediaPlayerPartly _mediaPlayerPartly;

    private String _storyId;

    /**
     * Stays -1 until the first play press sets it to 0; after that it follows the part index
     * reported by the player.
     */
    private int _playingNowIndex = -1;

    /**
     * Compared as a plain string against the server's value, and persisted by storeDownload once a
     * download has succeeded.
     */
    private String _lastUpdate = "";
    private QuestionComplementaryInfo questionComplementaryInfo;

    @SuppressLint("ValidFragment")
    public SimpleContentWithSoundFragment(BaseActivity context, QuestionComplementaryInfo pairSentence) {
        super(context, R.layout.fragment_story);

        questionComplementaryInfo = pairSentence;
        _storyId = String.valueOf(pairSentence._id);
        SettingsManager.getInstance(context).saveString(StoryFragment_ID, pairSentence.toString());
    }

    /**
     * Leaves every field unset; loadViews relies on questionComplementaryInfo and _storyId, which
     * only the other constructor assigns.
     */
    public SimpleContentWithSoundFragment() {
    }

    @Override
    protected void loadViews(View view) {
        _defaultFontSize = SettingsManager.getInstance(_MainPage).getIntegerValue("DEFAULT_TEXT_SIZE");
        // A stored size of zero or less counts as unset and falls back to the inherited fontSize.
        if (_defaultFontSize <= 0) {
            _defaultFontSize = (int) fontSize;
        }
        _screenWith = ConfigurationUtils.getScreenWidth(_MainPage);
        String font = SettingsManager.getInstance(_MainPage).getStringValue("DEFAULT_TEXT_FONT");
        // A missing or empty font setting falls back to this asset path inside the app's assets.
        if (font == null || font.length() <= 0)
            font = "font/font.ttf";
        _defaultFont = Typeface.createFromAsset(_MainPage.getAssets(), font);

        // Must run after _screenWith is read, because it sizes the player from it, and before the
        // adapter is set, because getView reads btnHideTranslate's tag.
        mkFooter();

        lvText = (ListView) view.findViewById(R.id.lvText);
        _adapter = new MenuSelectAdapter();
        lvText.setAdapter(_adapter);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) lvText.getLayoutParams();
        // Bottom margin is 6.7% of screen height; on a 1920 px tall screen that is (int) 128.64 =
        // 128 px.
        lp.bottomMargin = (int) (ConfigurationUtils.getScreenHeight(_MainPage) * 0.067f);
        lvText.setLayoutParams(lp);

        // May finish asynchronously through web callbacks, so the list can first render before any
        // data has been read.
        feedData();
        getSoundFile();

        saveLogs();
    }

    /**
     * Always reports exactly one row, whatever data has been read, and that row shows the info's
     * _text.
     */
    public class MenuSelectAdapter extends ArrayAdapter {

        public MenuSelectAdapter() {
            super(_MainPage, R.layout.lay_text_image);
        }

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public View getView(final int position, View childView, ViewGroup parent) {
            final TextView tvText, tvTranslate;
            // Both branches look up the same two views; a recycled row is reused rather than
            // inflated again.
            if (childView == null) {
                childView = _MainPage.getLayoutInflater().inflate(R.layout.lay_text_image, null);
                tvText = (TextView) childView.findViewById(R.id.tvText);
                tvTranslate = (TextView) childView.findViewById(R.id.tvTranslate);
            } else {
                tvText = (TextView) childView.findViewById(R.id.tvText);
                tvTranslate = (TextView) childView.findViewById(R.id.tvTranslate);
            }

            tvText.setTypeface(_defaultFont);
            tvText.setTextSize(TypedValue.COMPLEX_UNIT_PX, _defaultFontSize);

            tvText.setText(questionComplementaryInfo._text);

            // A null tag means the translation is shown; mkFooter sets the tag to "x", so the
            // translation starts hidden.
            if (btnHideTranslate.getTag() == null) {
                tvTranslate.setVisibility(View.VISIBLE);
            } else {
                tvTranslate.setVisibility(View.GONE);
            }

            return childView;
        }
    }

    private void storeDownload() {
        // An empty or null value is replaced by the fixed string, so the key always gets a
        // non-empty value and feedData will query the server next time.
        if (_lastUpdate == null || _lastUpdate.length() <= 0) {
            _lastUpdate = "0000/00/00";
        }
        SettingsManager.getInstance(_MainPage).saveString(ST_LAST_UPDATE + _storyId, _lastUpdate);
    }

    private void saveLogs() {
        // Mark ids are "SPP" plus the story id, so each story has at most one row, updated on
        // later visits instead of duplicated.
        String id_log = "SPP" + _storyId;
        MarksInfo markInfo = MarksController.getInstance(_MainPage).getAs_id(id_log);
        String dateUpdate = ArmanDateUtils.getNowGeo("/");
        if (markInfo != null) {
            markInfo._checkedCount = 1;
            markInfo._UpdateD = dateUpdate;
            // Resetting _hasSent to 0 on every visit marks the row as changed again after any
            // earlier send.
            markInfo._hasSent = 0;
            MarksController.getInstance(_MainPage).update(markInfo);
        } else {
            markInfo = new MarksInfo();
            markInfo._checkedCount = 1;
            markInfo.__id = id_log;
            markInfo._UpdateD = dateUpdate;
            markInfo._hasSent = 0;
            MarksController.getInstance(_MainPage).insert(markInfo);
        }

        // Runs after either the insert or the update, so it always sees the current visit.
        MarksController.getInstance(_MainPage).updateLogsStories();
    }

    private void getSoundFile() {
        String nameSound = questionComplementaryInfo._sound;
        // An empty sound name only shows a message and returns; nothing else here depends on the
        // result.
        if (nameSound.length() <= 0) {
            Utils.showMessage("فایل صوتی ثبت نشده", _MainPage);
            return;
        }
        final String fileNameOnMemory = Utils.getPackStorageFolder(_MainPage) + nameSound;
        new File(fileNameOnMemory);
    }

    private void downloadFiles() {
        String address = "https://api.lessons.example/mapi/" + "fetch/story?" + "code="
                + SettingsManager.getInstance(_MainPage).getStringValue("activeCode") + "&" + "phone="
                + SettingsManager.getInstance(_MainPage).getStringValue("savedEmailLogin") + "&id=" + _storyId;
        // The zip is saved as "ss_last" plus the story id; the callback then reads "<id>.json", so
        // it expects that file to exist once the request completes.
        ZipFileRequest wr = new ZipFileRequest(address, _MainPage, new WebRequest.ResponseListener() {
            @Override
            public void gotResponse(RequestSender rs, String response) {
                // The wait dialog is shown just before start() and dismissed first in the
                // callback, whatever the response.
                rs.dismisWaitDialog();

                if (response != null && response.length() >= 0) {
                    final String txt = FileUtils.readText(_storyId + ".json", _MainPage);
                    if (txt != null && txt.length() > 0) {
                        _MainPage.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                storeDownload();
                                initData(txt);
                            }
                        });
                    }
                }
            }
        }, "ss_last" + _storyId + ".zip");
        // showWaitDialog is called before start so the dialog is up before the request begins.
        wr.showWaitDialog();
        wr.start();
    }

    private void feedData() {
        // With no stored value the server is never asked; the code goes straight to the local
        // file.
        String lastUpdate = SettingsManager.getInstance(_MainPage).getStringValue(ST_LAST_UPDATE + _storyId);
        if (lastUpdate != null && lastUpdate.length() > 0) {
            String address = "https://api.lessons.example/mapi/" + "fetch/story/last_update?id=" + _storyId;
            WebRequest wr = new WebRequest(address, _MainPage, new WebRequest.ResponseListener() {
                @Override
                public void gotResponse(RequestSender rs, String response) {
                    if (response == null) {
                        _lastUpdate = "0000/00/00";
                        readData();
                        return;
                    }
                    // All double quotes are removed from the body before comparing, so a quoted
                    // value like "\"abc\"" becomes abc.
                    String lastUpdateFromWeb = response.replace("\"", "");
                    if (lastUpdateFromWeb.length() <= 0) {
                        _lastUpdate = "0000/00/00";
                        readData();
                        return;
                    }
                    // Lexicographic comparison: any server value that sorts after the stored one
                    // triggers a download. For example, a stored "0000/00/00" is beaten by any
                    // value whose first character sorts above '0'.
                    if (lastUpdateFromWeb.compareTo(lastUpdate) > 0) {
                        // time diff, should download new pack
                        _lastUpdate = lastUpdateFromWeb;
                        downloadFiles();
                    } else {
                        readData();
                    }
                }
            });
            wr.start();
        } else {
            // Without a stored value _lastUpdate gets the fixed string, so a download triggered by
            // readData would save that string.
            _lastUpdate = "0000/00/00";
            readData();
        }
    }

    private void readData() {
        // Reads "<id>.json" through FileUtils; an empty or missing file triggers a download
        // instead.
        final String txt = FileUtils.readText(_storyId + ".json", _MainPage);
        if (txt != null && txt.length() > 0) {
            // Posted with runOnUiThread because readData can be reached from a web callback.
            _MainPage.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    initData(txt);
                }
            });
        } else {
            downloadFiles();
        }
    }

    private void initData(String txt) {
        // Ignores txt; it only makes the adapter rebuild its single row from
        // questionComplementaryInfo.
        _adapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPress() {
        // Stops any player, removes the view mkFooter added and shows the About and News buttons
        // that mkFooter hid, then defers to the base class.
        if (_mediaPlayerPartly != null)
            _mediaPlayerPartly.stop();
        rlFooter.removeView(_vwPlayer);
        rlFooter.findViewById(R.id.btnAbout).setVisibility(View.VISIBLE);
        rlFooter.findViewById(R.id.btnNews).setVisibility(View.VISIBLE);
        super.onBackPress();
    }

    private void mkFooter() {
        // Scale applied to the back button's height to get the play button's side.
        float ratio = .5f;
        rlFooter = (RelativeLayout) _MainPage.findViewById(R.id.rlFooter);
        _vwPlayer = _MainPage.getLayoutInflater().inflate(R.layout.lay_player, null);
        RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) _MainPage.findViewById(R.id.btnBack)
                .getLayoutParams();
        // Player width is the screen width minus 1.3 back-button widths, at the back button's
        // height; with a 1080 px screen and a 100×120 back button this gives 950×120.
        RelativeLayout.LayoutParams rlP = new RelativeLayout.LayoutParams((int) (_screenWith - rl.width * 1.3f),
                rl.height);
        rlP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        _vwPlayer.setLayoutParams(rlP);
        rlFooter.addView(_vwPlayer);
        rlFooter.findViewById(R.id.btnAbout).setVisibility(View.INVISIBLE);
        rlFooter.findViewById(R.id.btnNews).setVisibility(View.INVISIBLE);

        // Continuing the example, btnMinSizeW is 60, so play is 60×60, the seek bar is 950 − 180 =
        // 770 wide and the hide button is 78×78.
        int btnMinSizeW = (int) (rl.height * ratio);
        btnPlay = (Button) _vwPlayer.findViewById(R.id.btnPlay);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) btnPlay.getLayoutParams();
        lp.width = btnMinSizeW;
        lp.height = lp.width;
        btnPlay.setLayoutParams(lp);

        sbPlayer = (SeekBar) _vwPlayer.findViewById(R.id.sbPlayer);
        sbPlayer.setOnSeekBarChangeListener(sbPlayer_change);
        lp = (LinearLayout.LayoutParams) sbPlayer.getLayoutParams();
        lp.width = (int) (rlP.width - btnMinSizeW * 3f);
        sbPlayer.setLayoutParams(lp);

        btnHideTranslate = (Button) _vwPlayer.findViewById(R.id.btnHideTranslate);
        // The starting tag "x" means the translation is hidden, as getView reads it.
        btnHideTranslate.setTag("x");
        lp = (LinearLayout.LayoutParams) btnHideTranslate.getLayoutParams();
        lp.width = (int) (btnMinSizeW * 1.3f);
        lp.height = lp.width;
        btnHideTranslate.setLayoutParams(lp);
        btnHideTranslate.setOnClickListener(btnHideTranslate_click);
        btnPlay.setOnClickListener(btnPlay_click);
    }

    private View.OnClickListener btnHideTranslate_click = new View.OnClickListener() {

        public void onClick(View v) {
            // Toggles the tag between "x" and null, then refreshes the list so getView shows or
            // hides the translation.
            if (v.getTag() == null) {
                v.setTag("x");
            } else {
                v.setTag(null);
            }
            _adapter.notifyDataSetChanged();
        }
    };

    private View.OnClickListener btnPlay_click = new View.OnClickListener() {
        public void onClick(View v) {
            // Once a player exists, this press only toggles pause and play and swaps the icon to
            // match.
            if (_mediaPlayerPartly != null) {
                if (_mediaPlayerPartly.is_paused()) {
                    btnPlay.setBackgroundResource(R.drawable.b_puss_);
                    _mediaPlayerPartly.play();
                } else {
                    btnPlay.setBackgroundResource(R.drawable.b_play_);
                    _mediaPlayerPartly.pause();
                }
            } else {
                // First press: shows the row as playing, then either builds a player from the
                // local file or downloads the file first.
                _playingNowIndex = 0;
                _adapter.notifyDataSetChanged();

                String soundName = questionComplementaryInfo._sound;
                String fileNameOnMemory = Utils.getPackStorageFolder(_MainPage) + soundName;
                File f = new File(fileNameOnMemory);
                if (f.exists()) {
                    _mediaPlayerPartly = new MediaPlayerPartly(_MainPage, new MediaPlayerPartly.PlayPartListener() {
                        @Override
                        public void onPlayPart(final int retIndex, int current) {
                            // Progress is pushed on every callback; only the list refresh and
                            // scroll are posted to the UI thread, and only when the part index
                            // changes.
                            sbPlayer.setProgress(current);
                            if (_playingNowIndex != retIndex) {
                                _playingNowIndex = retIndex;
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
                            // The player object is kept at position 0 while paused, so the next
                            // press replays from the start through the pause-toggle branch.
                            _mediaPlayerPartly.pause();
                            btnPlay.setBackgroundResource(R.drawable.b_play_);
                            _mediaPlayerPartly.seekTo(0);
                        }
                    });
                    // An empty part list is passed, so part changes come only from what
                    // MediaPlayerPartly itself reports.
                    Vector<MediaPlayerPartly.PlayPartItem> items = new Vector<MediaPlayerPartly.PlayPartItem>();
                    _mediaPlayerPartly.setItems(items);

                    _mediaPlayerPartly.reloadName(soundName);

                    _mediaPlayerPartly.play();
                    btnPlay.setBackgroundResource(R.drawable.b_puss_);
                    // Seek bar max equals the duration, so progress values and seekTo positions
                    // share one unit.
                    sbPlayer.setMax(_mediaPlayerPartly.getDuration());
                } else {
                    // The remote path is the sound name appended to a fixed base, and the file is
                    // saved under the same sound name.
                    final String fileNameOnWeb = "https://api.lessons.example/mapi/../cdn/static/sound/" + soundName;
                    WebFileRequest wr = new WebFileRequest(fileNameOnWeb, _MainPage,
                            new WebRequest.ResponseListener() {
                                @Override
                                public void gotResponse(RequestSender rs, String response) {
                                    rs.dismisWaitDialog();
                                    if (response != null && response.length() > 0) {
                                        _MainPage.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Re-runs this handler after a non-empty response;
                                                // with the file now saved, it takes the local-file
                                                // branch. The view argument is unused, so null is
                                                // passed.
                                                btnPlay_click.onClick(null);
                                            }
                                        });
                                    }
                                }
                            }, soundName);
                    wr.showWaitDialog();
                    wr.start();
                }
            }
        }
    };

    private SeekBar.OnSeekBarChangeListener sbPlayer_change = new SeekBar.OnSeekBarChangeListener() {

        public void onStopTrackingTouch(SeekBar seekBar) {

        }

        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        // Only user drags move the player; setProgress calls from onPlayPart arrive with fromUser
        // false, so they are not sent back to the player.
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (_mediaPlayerPartly != null) {
                if (fromUser) {
                    _mediaPlayerPartly.seekTo(progress);
                }
            }
        }
    };
}
