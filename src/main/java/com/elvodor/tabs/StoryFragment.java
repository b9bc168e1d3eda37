/*
 * Shows one story as a scrolling list of paragraphs, each with its text, an optional translation
 * and an optional image, plus a footer audio player that highlights the paragraph now playing. On
 * view load it reads display settings and builds the footer. It then either renders the cached
 * story JSON or downloads a zip, depending on a last-update date from the server compared with the
 * one stored for this story. The parsed content array _Items is shared: the adapter reads it for
 * row count and row content, and the player reads each item's start time. The adapter also reads
 * _playingNowIndex and the hide-translate button's tag on every redraw.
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
import com.elvodor.detail.MediaPlayerPartly;
import com.elvodor.utils.NameStrings;
import com.elvodor.utils.Utils;
import com.elvodor.webRequest.WebFileRequest;
import com.elvodor.webRequest.WebRequest;
import com.elvodor.webRequest.ZipFileRequest;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lint check for fragment constructors is suppressed because the main constructor takes
 * arguments; the no-argument constructor rebuilds the fragment from the JSON saved in settings.
 */
@SuppressLint("ValidFragment")
public class StoryFragment extends BaseFragment {
    /**
     * The story id is read from the story object's content attribute. Saving the whole object
     * under StoryFragment_ID is what lets the no-argument constructor recreate this fragment
     * later.
     */
    public StoryFragment(MainActivity mainPage, JSONObject storyObject) {
        super(mainPage, R.layout.fragment_story);
        this._storyObject = storyObject;
        this._storyId = Utils.getAttribute(_storyObject,NameStrings.content);
        SettingsManager.getInstance(mainPage).saveString(StoryFragment_ID, _storyObject.toString());
    }
    /**
     * Restores the last story saved by the other constructor, through MainActivity._instance. It
     * throws JSONException if the saved string does not parse as a JSON object.
     */
    public StoryFragment() throws JSONException {
        this(MainActivity._instance, new JSONObject(SettingsManager.getInstance(MainActivity._instance).getStringValue(StoryFragment_ID)));
    }
    private final JSONObject _storyObject;
    private final String _storyId;

    /**
     * Text size in pixels; rows apply it with COMPLEX_UNIT_PX.
     */
    private int _defaultFontSize;
    private Typeface _defaultFont;
    /**
     * Screen width in pixels, used to size the footer player and every row image.
     */
    private int _screenWith;
    private ListView lvText;
    private MenuSelectAdapter _adapter;
    private int _highlightColor;
    /**
     * Content array parsed by initData. It stays null until a parse succeeds, and the adapter
     * shows zero rows while it is null.
     */
    private JSONArray _Items;

    @Override
    protected void loadViews(View view) {
        // _screenWith must be set before mkFooter runs, because the footer width is computed from
        // it.
        _highlightColor = _MainPage.getResources().getColor(R.color.highlight_color);
        _defaultFontSize = SettingsManager.getInstance(_MainPage).getIntegerValue("DEFAULT_TEXT_SIZE");
        // A stored size of zero or less falls back to the base class fontSize.
        if(_defaultFontSize <=0)
            _defaultFontSize = (int) fontSize;
        _screenWith = ConfigurationUtils.getScreenWidth(_MainPage);
        String fontPath = SettingsManager.getInstance(_MainPage).getStringValue("DEFAULT_TEXT_FONT");
        if(fontPath == null || fontPath.length() <=0)
            fontPath = "font/font2.ttf";
        _defaultFont = Typeface.createFromAsset(_MainPage.getAssets(), fontPath);

        mkFooter();
        lvText = (ListView) view.findViewById(R.id.lvText);
        _adapter = new MenuSelectAdapter();
        lvText.setAdapter(_adapter);
        LinearLayout.LayoutParams ltp = (LinearLayout.LayoutParams) lvText.getLayoutParams();
        // Reserves 6.7% of the screen height below the list for the footer, e.g. 134 px on a 2000
        // px tall screen.
        ltp.bottomMargin = (int) (ConfigurationUtils.getScreenHeight(_MainPage) * 0.067f);
        lvText.setLayoutParams(ltp);
        // feedData finishes asynchronously, so getSoundFile and saveLogs run before the content
        // has arrived.
        feedData();
        getSoundFile();
        saveLogs();
    }
    /**
     * Stores the server date of the content just downloaded under a per-story key, for feedData to
     * compare against next time. An empty date is stored as "0000/00/00", which sorts below any
     * real date.
     */
    void storeDownload(){
        if(_lastUpdate == null || _lastUpdate.length() <=0)
            _lastUpdate = "0000/00/00";
        SettingsManager.getInstance(_MainPage).saveString(ST_LAST_UPDATE+_storyId, _lastUpdate);
    }
    /**
     * Records that the story was read by upserting a MarksInfo with id "SPP"+storyId. It sets the
     * checked count to 1, the date to today and hasSent to 0, then calls updateLogsStories.
     */
    void saveLogs(){
        //-- create unique ID like this: SPP + ID
        //SPP is to introduce for saving file logs of reading story
        String logId = "SPP" + _storyId;

        MarksInfo log = MarksController.getInstance(_MainPage).getAs_id(logId);
        String date = ArmanDateUtils.getNowGeo("/");
        if (log != null) {
            log._checkedCount = 1;
            log._UpdateD = date;
            log._hasSent = 0;
            MarksController.getInstance(_MainPage).update(log);
        } else {
            MarksInfo newLog = new MarksInfo();
            newLog._checkedCount = 1;
            newLog.__id = logId;
            newLog._UpdateD = date;
            newLog._hasSent = 0;
            MarksController.getInstance(_MainPage).insert(newLog);
        }
        MarksController.getInstance(_MainPage).updateLogsStories();
    }
    /**
     * When the story has no sound attribute, it shows a message saying no audio file is registered
     * and returns.
     */
    void getSoundFile(){
        String soundFileName = Utils.getAttribute(_storyObject, NameStrings.sound);
        if (soundFileName.length() <= 0) {
            Utils.showMessage("فایل صوتی ثبت نشده", _MainPage);
            return;
        }

        String soundFullPath = Utils.getPackStorageFolder(_MainPage) + soundFileName;
        new File(soundFullPath);
    }
    /**
     * The request URL carries the saved activeCode, the saved login value as the phone parameter,
     * and the story id. The response is saved as "ss_last"+id+".zip".
     */
    void downloadFiles(){
        String wsUrl = "https://api.storyapp.example/mapi/fetch/story?code=" +
                SettingsManager.getInstance(_MainPage).getStringValue("activeCode") +
                "&phone=" +
                SettingsManager.getInstance(_MainPage).getStringValue("savedEmailLogin") +
                "&id=" + _storyId;
        ZipFileRequest zfr = new ZipFileRequest(wsUrl, _MainPage, new WebRequest.ResponseListener() {
            @Override
            public void gotResponse(RequestSender caller, String responseText) {
                caller.dismisWaitDialog();
                if (responseText == null || responseText.length() < 0)
                    return;
                // The response text itself is not parsed; the content comes from the local
                // <id>.json file. If that file is empty, storeDownload is not reached, so the
                // stored date stays old and the next open tries again.
                final String text = FileUtils.readText(_storyId+".json", _MainPage);
                if (text == null || text.length() <= 0)
                    return;

                _MainPage.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The date is stored before rendering, and only after the local file has
                        // been read successfully.
                        storeDownload();
                        initData(text);
                    }
                });
            }
        }, "ss_last" + _storyId + ".zip");
        zfr.showWaitDialog();
        zfr.start();
    }
    /**
     * With no stored date for this story, the local file is used as is; readData downloads it if
     * it is missing. Otherwise the server is asked for its last-update date first.
     */
    void feedData(){
        final String val = SettingsManager.getInstance(_MainPage).getStringValue(ST_LAST_UPDATE + _storyId);
        if(val == null || val.length()<=0){
            _lastUpdate = "0000/00/00";
            readData();
            return;
        }
        String wsUrl = "https://api.storyapp.example/mapi/fetch/story/last_update" +
                "?id=" + _storyId;
        new WebRequest(wsUrl, _MainPage, new WebRequest.ResponseListener() {
            @Override
            public void gotResponse(RequestSender caller, String responseText) {
                if(responseText == null){
                    _lastUpdate = "0000/00/00";
                    readData();
                    return;
                }
                // Quotes are stripped because the date may arrive as a JSON string literal.
                responseText = responseText.replace("\"","");
                if(responseText.length() <=0){
                    _lastUpdate = "0000/00/00";
                    readData();
                    return;
                }
                // This is a plain string comparison. It orders dates correctly only for
                // fixed-width year/month/day strings; a newer server date triggers a download,
                // anything else uses the cache.
                if(responseText.compareTo(val) > 0) {
                    _lastUpdate = responseText;
                    downloadFiles();
                }else{
                    readData();
                }
            }
        }).start();
    }
    /**
     * Date to be stored once a download succeeds; feedData sets it before calling downloadFiles.
     */
    private String _lastUpdate  = "";
    public static final String ST_LAST_UPDATE = "ST_LAST_UPDATE";
    /**
     * A missing or empty cache file starts a download. Otherwise rendering is posted to the UI
     * thread, because this method can be called from a web response callback and initData touches
     * the adapter.
     */
    void readData(){
        final String text = FileUtils.readText(_storyId+".json", _MainPage);
        if (text == null || text.length() <= 0) {
            downloadFiles();
            return;
        }

        _MainPage.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initData(text);
            }
        });
    }
    void initData(String text){
        try {
            // If parsing fails, _Items keeps its previous value, which is null on first load and
            // gives an empty list.
            _Items = new JSONObject(text).getJSONArray(NameStrings.content);
        } catch (JSONException e) {
        }

        JSONObject storyImage = null;
        try {
            storyImage = _storyObject.getJSONObject(NameStrings.image);
        } catch (JSONException e) {}
        // Copies the story's cover image onto the first item and sets that item's start time to 0.
        // The first row then shows the cover, and the first audio part begins at the start of the
        // file.
        if(storyImage != null && storyImage.length() > 0){
            if(_Items != null && _Items.length() > 0){
                JSONObject ob = null;
                try {
                    ob = _Items.getJSONObject(0);
                    ob.put(NameStrings.image, storyImage);
                    ob.put(NameStrings.startTime, 0);
                } catch (JSONException e) {}

            }
        }

        _adapter.notifyDataSetChanged();
    }

    /**
     * Settings key holding the JSON of the last opened story.
     */
    static private String StoryFragment_ID    = "StoryFragment_ID";

    //"""""""""""""""""""""""""""""""""" FOOTER
    private RelativeLayout rlFooter;
    private View _vwPlayer;
    private SeekBar sbPlayer;
    private Button btnPlay, btnHideTranslate;
    /**
     * The player view is aligned right, as tall as the back button and as wide as the screen minus
     * 1.3 back-button widths. With a 1080 px screen and a 100×120 back button it is 950 px wide;
     * ww is 60, so play is 60×60, the seek bar is 950−180=770 and the hide button is 78×78. The
     * about and news buttons are hidden here and shown again in onBackPress.
     */
    private void mkFooter(){
        rlFooter = (RelativeLayout) _MainPage.findViewById(R.id.rlFooter);
        _vwPlayer = _MainPage.getLayoutInflater().inflate(R.layout.lay_player, null);
        View btnBack = _MainPage.findViewById(R.id.btnBack);
        RelativeLayout.LayoutParams btnBackLp = (RelativeLayout.LayoutParams) btnBack.getLayoutParams();

        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams((int)(_screenWith - (btnBackLp.width * 1.3f)), btnBackLp.height);
        rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        _vwPlayer.setLayoutParams(rlp);
        rlFooter.addView(_vwPlayer);

        View btn1 = rlFooter.findViewById(R.id.btnAbout);
        btn1.setVisibility(View.INVISIBLE);

        View btn7 = rlFooter.findViewById(R.id.btnNews);
        btn7.setVisibility(View.INVISIBLE);

        int ww = (int)(btnBackLp.height * 0.5f);
        btnPlay = (Button) _vwPlayer.findViewById(R.id.btnPlay);
        LinearLayout.LayoutParams ltp_play = (LinearLayout.LayoutParams) btnPlay.getLayoutParams();
        ltp_play.width = ww;
        ltp_play.height = ww;
        btnPlay.setLayoutParams(ltp_play);

        sbPlayer = (SeekBar) _vwPlayer.findViewById(R.id.sbPlayer);
        sbPlayer.setOnSeekBarChangeListener(sbPlayer_change);
        LinearLayout.LayoutParams ltp_seek = (LinearLayout.LayoutParams) sbPlayer.getLayoutParams();
        ltp_seek.width = rlp.width - 3 * ww;
        sbPlayer.setLayoutParams(ltp_seek);

        btnHideTranslate = (Button) _vwPlayer.findViewById(R.id.btnHideTranslate);
        // A non-null tag means translations are hidden, so rows start with translations off.
        btnHideTranslate.setTag("x");
        LinearLayout.LayoutParams ltp_hide = (LinearLayout.LayoutParams) btnHideTranslate.getLayoutParams();
        ltp_hide.width = (int) (ww * 1.3f);
        ltp_hide.height = ltp_hide.width;
        btnHideTranslate.setLayoutParams(ltp_hide);
        btnHideTranslate.setOnClickListener(btnHideTranslate_click);

        btnPlay.setOnClickListener(btnPlay_click);
    }
    private View.OnClickListener btnHideTranslate_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Toggles the tag between "x" (hidden) and null (shown), then redraws the rows so
            // getView applies it.
            if(v.getTag() == null)
                v.setTag("x");
            else
                v.setTag(null);
            _adapter.notifyDataSetChanged();
        }
    };
    private View.OnClickListener btnPlay_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Once a player exists, a press only toggles play and pause and swaps the icon.
            if(_mediaPlayerPartly != null){
                if(_mediaPlayerPartly.is_paused()){
                    btnPlay.setBackgroundResource(R.drawable.b_puss_);
                    _mediaPlayerPartly.play();
                }else{
                    btnPlay.setBackgroundResource(R.drawable.b_play_);
                    _mediaPlayerPartly.pause();
                }
                return;
            }
            // Highlights row 0 before the player starts reporting parts.
            _playingNowIndex = 0;
            _adapter.notifyDataSetChanged();
            final String soundFileName = Utils.getAttribute(_storyObject, NameStrings.sound);
            // A sound name that is empty or resolves outside the storage folder is ignored.
            if (!isInStorageFolder(soundFileName))
                return;
            final String soundFullPath = Utils.getPackStorageFolder(_MainPage) + soundFileName;
            File currFile = new File(soundFullPath);
            if (currFile.exists()) {
                // Without parsed content no player is made, so a later press tries again.
                if(_Items == null)
                    return;
                _mediaPlayerPartly = new MediaPlayerPartly(_MainPage, new MediaPlayerPartly.PlayPartListener() {
                    @Override
                    public void onPlayPart(final int itemNumber, final int position) {
                        sbPlayer.setProgress(position);
                        // The seek bar follows every report. The list is redrawn and scrolled, on
                        // the UI thread, only when the part number changes.
                        if(_playingNowIndex == itemNumber)
                            return;
                        _playingNowIndex = itemNumber;
                        _MainPage.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                _adapter.notifyDataSetChanged();
                                lvText.smoothScrollToPosition(_playingNowIndex);
                            }
                        });
                    }

                    @Override
                    public void onFinish() {
                        // At the end, playback pauses and rewinds to 0, so the next press replays
                        // from the start.
                        _mediaPlayerPartly.pause();
                        btnPlay.setBackgroundResource(R.drawable.b_play_);
                        _mediaPlayerPartly.seekTo(0);
                    }
                });

                Vector<MediaPlayerPartly.PlayPartItem> items = new Vector<MediaPlayerPartly.PlayPartItem>();

                // An item without a numeric startTime is skipped and gets no part entry.
                for(int i=0;i<_Items.length();++i){
                    try {
                        JSONObject ob = _Items.getJSONObject(i);
                        int startTime = ob.getInt(NameStrings.startTime);
                        items.addElement(new MediaPlayerPartly.PlayPartItem(startTime));

                    } catch (JSONException e) {
                    }
                }
                _mediaPlayerPartly.setItems(items);
                _mediaPlayerPartly.reloadName(soundFileName);
                _mediaPlayerPartly.play();
                btnPlay.setBackgroundResource(R.drawable.b_puss_);
                sbPlayer.setMax(_mediaPlayerPartly.getDuration());
            } else {
                // The file is not stored yet, so it is downloaded under its own name. After a
                // successful response the click handler runs again, now finds the file and creates
                // the player. Its null view is never read on that path.
                String fileFullURL = "https://api.storyapp.example/mapi/../cdn/static/sound/" + soundFileName;
                WebFileRequest wfr = new WebFileRequest(fileFullURL, _MainPage, new WebRequest.ResponseListener() {
                    @Override
                    public void gotResponse(RequestSender caller, String responseText) {
                        caller.dismisWaitDialog();
                        // On a failed download nothing changes, so a later press tries again.
                        if (responseText == null || responseText.length() <= 0)
                            return;
                        _MainPage.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                btnPlay_click.onClick(null);
                            }
                        });
                    }
                }, soundFileName);
                wfr.showWaitDialog();
                wfr.start();
            }
        }
    };
    private SeekBar.OnSeekBarChangeListener sbPlayer_change = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if(_mediaPlayerPartly == null)
                return;

            // Only user drags seek the audio. setProgress calls from onPlayPart report fromUser as
            // false, so they do not seek back into the player.
            if(!fromUser)
                return;

            _mediaPlayerPartly.seekTo(progress);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    @Override
    public void onBackPress() {
        // Stops the audio, removes the player and shows the footer buttons that mkFooter hid,
        // before the base class handles the back press.
        if(_mediaPlayerPartly != null)
            _mediaPlayerPartly.stop();
        rlFooter.removeView(_vwPlayer);
        View btn1 = rlFooter.findViewById(R.id.btnAbout);
        btn1.setVisibility(View.VISIBLE);

        View btn7 = rlFooter.findViewById(R.id.btnNews);
        btn7.setVisibility(View.VISIBLE);
        super.onBackPress();
    }

    private MediaPlayerPartly _mediaPlayerPartly;
    /**
     * -1 means no row is highlighted; it becomes 0 when the play button sets up playback.
     */
    private int _playingNowIndex = -1;

    /**
     * Both paths are made canonical, then the target's parents are walked up looking for the base
     * folder. A name like "a/b.mp3" finds it and returns true. A name that resolves outside the
     * folder, or an IOException, returns false.
     */
    private boolean isInStorageFolder(String fileName) {
        if (fileName == null || fileName.length() <= 0)
            return false;
        try {
            String folder = Utils.getPackStorageFolder(_MainPage);
            File base = new File(folder).getCanonicalFile();
            File target = new File(folder + fileName).getCanonicalFile();
            for (File p = target.getParentFile(); p != null; p = p.getParentFile()) {
                if (p.equals(base))
                    return true;
            }
        } catch (IOException e) {
        }
        return false;
    }


    /**
     * The row count comes from _Items rather than the ArrayAdapter's own list, so
     * notifyDataSetChanged reflects whatever initData parsed.
     */
    public class MenuSelectAdapter extends ArrayAdapter {
        public MenuSelectAdapter() {
            super(_MainPage, R.layout.lay_text_image);
        }

        @Override
        public int getCount() {
            if(_Items == null)
                return 0;
            return _Items.length();
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            JSONObject item = null;
            try {
                item = _Items.getJSONObject(position);
            } catch (JSONException e) {
            }
            TextView tvText , tvTranslate ;
            OnlineImageAsCatch ivText;
            if(convertView  == null){
                convertView = _MainPage.getLayoutInflater().inflate(R.layout.lay_text_image, null);
                tvText = (TextView) convertView.findViewById(R.id.tvText);
                ivText = (OnlineImageAsCatch) convertView.findViewById(R.id.ivText);
                tvTranslate = (TextView) convertView.findViewById(R.id.tvTranslate);
            }else{
                tvText = (TextView) convertView.findViewById(R.id.tvText);
                ivText = (OnlineImageAsCatch) convertView.findViewById(R.id.ivText);
                tvTranslate = (TextView) convertView.findViewById(R.id.tvTranslate);
            }

            tvText.setTypeface(_defaultFont);
            tvText.setTextSize(TypedValue.COMPLEX_UNIT_PX, _defaultFontSize);
            tvText.setText(Utils.getAttribute(item, NameStrings.paragraph));

            // A null tag on the hide button means translations are visible.
            if(btnHideTranslate.getTag() == null)
                tvTranslate.setVisibility(View.VISIBLE);
            else
                tvTranslate.setVisibility(View.GONE);

            tvTranslate.setTypeface(_defaultFont);
            tvTranslate.setTextSize(TypedValue.COMPLEX_UNIT_PX, _defaultFontSize);
            tvTranslate.setText(Utils.getAttribute(item, NameStrings.translate));

            JSONObject imageObject = null;
            try {
                imageObject = item.getJSONObject(NameStrings.image);
            } catch (JSONException e) {
            }

            int originalWidth = 0, originalHeight = 0;
            if(imageObject != null){
                try {
                    JSONObject sizeObject = imageObject.getJSONObject(NameStrings.size);
                    originalWidth = Utils.getAttributeInt(sizeObject, "w");
                    originalHeight = Utils.getAttributeInt(sizeObject, "h");

                } catch (JSONException e) {
                }
            }

            LinearLayout.LayoutParams ltpImg = (LinearLayout.LayoutParams) ivText.getLayoutParams();
            ltpImg.width = _screenWith;
            // The height keeps the image's aspect ratio at full screen width, e.g. 800×600 on a
            // 1080 px screen gives 810. A missing or zero size gives a square.
            if(originalHeight > 0 && originalWidth > 0)
                ltpImg.height = (int) (_screenWith * ((float)originalHeight/originalWidth));
            else
                ltpImg.height = _screenWith;

            ivText.setLayoutParams(ltpImg);

            if(imageObject != null && imageObject.length() > 0){
                ivText.setVisibility(View.VISIBLE);
                String imgName = Utils.getAttribute(imageObject, "name");
                ivText.setImageUrl("file://"+FileUtils.getPackStorageFolder(_MainPage) + imgName);
            }else{
                ivText.setVisibility(View.GONE);
            }

            // The highlight is reset on every row, because recycled views keep their old
            // background.
            if(position == _playingNowIndex)
                convertView .setBackgroundColor(_highlightColor);
            else
                convertView .setBackgroundColor(Color.TRANSPARENT);

            return convertView ;
        }
    }

}
