/*
 * Runs a flashcard-style message screen inside a host activity: it shows one question, flips it to
 * its answer, steps forward and back through questions, and records each view in the question and
 * marks tables. onCreate must be called first. It binds the views under the given root, sizes the
 * layout from the screen width, starts a timer that closes the activity, and loads the first
 * question. The click handlers then share the current question, the lblText tag that marks the
 * answer side, the freezeNext flag and a history list used in random mode. Text is drawn through
 * setTextViewData, which turns marker characters into colored or styled spans. Favorites, a saved
 * font size, snooze alarms and sound download and playback hang off the same state.
 */
package com.elvodor.components;

import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welrivo.UI.widget.dialog.OnOkDialogListener;
import com.welrivo.network.RequestSender;
import com.welrivo.utils.calendar.ArmanDateUtils;
import com.welrivo.utils.config.ConfigurationUtils;
import com.welrivo.utils.convertors.Convertor;
import com.welrivo.utils.database.SettingsManager;
import com.welrivo.utils.database.StorableObject;
import com.welrivo.utils.file.FileUtils;
import com.welrivo.utils.string.CustomTypefaceSpan;
import com.welrivo.utils.string.StringUtils;
import com.elvodor.MainActivity;
import com.elvodor.R;
import com.elvodor.data.MarksController;
import com.elvodor.data.MarksInfo;
import com.elvodor.data.QuestionsController;
import com.elvodor.data.QuestionsInfo;
import com.elvodor.detail.MediaPlayerMe;
import com.elvodor.tabs.SettingsFragment;
import com.elvodor.utils.NameStrings;
import com.elvodor.utils.QuestionNotifyReceiveBroadcast;
import com.elvodor.utils.Utils;
import com.elvodor.webRequest.UrlController;
import com.elvodor.webRequest.WebFileRequest;
import com.elvodor.webRequest.WebRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class MessageActivityHelper {

    /**
     * Host activity, used for resources, settings and the database controllers; exit, snooze and
     * the auto-close timer finish it.
     */
    private Activity _activity;
    /**
     * Root layout searched by findViewById; it must be set before any lookup.
     */
    private View _rootView;
    /**
     * One-shot timer that finishes the activity; startLocalTimer replaces it and stopTimer drops
     * it.
     */
    private Timer _Timer;
    /**
     * Minimum height given to lblText while the question side is shown; onCreate reads it from a
     * dimension and then sets it to 0.
     */
    private int _MAXH = 130;
    private Typeface _defaultFont;
    /**
     * Text size in pixels for both labels, read from the DEFAULT_TEXT_SIZE setting; any value of 0
     * or less falls back to fsize.
     */
    private int _defaultFontSize;

    private View btnSettings, btnTurn;
    private ImageView btnFavorite,
            btnDisplaySettings;
    private View btnMinus;
    private View btnPlus;
    /**
     * Player for the current sound; null until a sound is played and again after exit, next, back
     * or completion clears it.
     */
    MediaPlayerMe myPlayer;
    /**
     * Base label size in pixels from ConfigurationUtils, scaled by START_SIZE and later by 1.1; it
     * is the fallback for _defaultFontSize.
     */
    private float fsize;
    private TextView lblText, lblText2;
    private TextView lblTitle;
    private View btnNext, btnBack, btnSnooze1, btnSnooze2, btnSnooze3;
    private View vwSplit;
    private Button btnPlaySound, btnPlaySound2;
    private View btnExit;
    /**
     * Question now on screen; null before the first load and after getNext runs past the end.
     */
    private QuestionsInfo _question;

    /**
     * Set by getNext when no further question exists, so later Next presses do nothing until
     * btnBack_click clears it.
     */
    private boolean freezeNext;
    private int lastId;

    /**
     * History of shown questions for random mode; getBack pops from its end to go back.
     */
    private ArrayList<QuestionsInfo> _randomLastItems = new ArrayList<>();

    /**
     * Pauses any playing or paused sound and drops the player before closing the activity, so no
     * sound keeps playing after the screen closes.
     */
    private View.OnClickListener btnExit_click = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (myPlayer != null && (myPlayer.isPlaying() || myPlayer.is_paused())) {
                btnPlaySound.setSelected(false);
                myPlayer.pause();
                myPlayer = null;
            }
            _activity.finish();
        }
    };

    private View.OnClickListener btnPlaySound_click = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            startTimer();
            // Plays the first sound of the question only when its path is non-empty.
            if (_question._s1.length() > 0) {
                playSound(_question._s1, btnPlaySound);
            }
        }
    };

    private View.OnClickListener btnPlaySound2_click = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Plays the second sound; playSound shows a message itself when no file name can be
            // taken from the path.
            playSound(_question._s2, btnPlaySound2);
        }
    };

    private View.OnClickListener btnDisplaySettings_click = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            startTimer();
            // Compares exact classes, so the settings page opens only when the host is
            // MainActivity itself and not a subclass.
            Class c = _activity.getClass();
            if (MainActivity.class == c) {
                MainActivity m = (MainActivity) _activity;
                SettingsFragment f = new SettingsFragment(m);
                // Once the settings dialog is confirmed, size and font are read again and the
                // current text is redrawn.
                f._OnOk = new OnOkDialogListener() {
                    @Override
                    public void onOkClick(Dialog dialog) {
                        setAllTextSize();
                    }
                };
                m.addFragment(f, _activity.getString(R.string.settings));
            }
        }
    };
    private View.OnClickListener btnFavorite_click = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            startTimer();
            QuestionsController cr = QuestionsController.getInstance(_activity);
            // Favorites are rows at level 12 whose rowNumber is this question's __id. Finding one
            // means the question is already a favorite, so the click removes it locally and on the
            // server.
            Vector<StorableObject> items = cr.getItems("rowNumber='" + _question.__id + "' AND level=12");
            if (items != null && items.size() > 0) {
                QuestionsInfo f = (QuestionsInfo) items.elementAt(0);
                cr.deleteRow(f._id);
                new UrlController().removeFavorite(f.__id, _activity);
                Utils.showMessage(_activity.getString(R.string.msg_delete_favorites), _activity);
                btnFavorite.setSelected(false);
            } else {
                // Builds a copy of the question at level 12 and lesson 0 to store as the favorite.
                QuestionsInfo f = new QuestionsInfo();
                f.__id = _question.__id;
                f._lesson = 0;
                f._level = 12;//for favorites
                f._question = _question._question;
                f._answer = _question._answer;
                f._checkedCount = _question._checkedCount;
                // The new favorite is numbered after the existing ones: with 4 level-12 rows the
                // count is 4 and _num becomes 5; if the cursor has no row it starts at 1.
                Cursor c = cr.select("count(*) as c", "level=12", "");
                if (c.moveToNext()) {
                    f._num = c.getInt(0) + 1;
                } else {
                    f._num = 1;
                }
                c.close();
                f._s1 = _question._s1;
                f._s2 = _question._s2;
                cr.insertSimple(f);
                Utils.showMessage(_activity.getString(R.string.msg_add_favorites), _activity);
                new UrlController().addFavorite(f.__id, _activity, _question._level);
                btnFavorite.setSelected(true);
            }
        }
    };

    private View.OnClickListener btnMinus_click = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            startTimer();
            // Starts from the saved size, or from fsize when none is saved: with no saved value
            // and fsize 40.7 the size becomes 40, then 39 is saved and applied.
            _defaultFontSize = SettingsManager.getInstance(_activity).getIntegerValue("DEFAULT_TEXT_SIZE");
            if (_defaultFontSize <= 0) {
                _defaultFontSize = (int) fsize;
            }
            _defaultFontSize--;
            SettingsManager sm = SettingsManager.getInstance(_activity);
            // The size is saved as a string under the same key that getIntegerValue reads back.
            sm.saveString("DEFAULT_TEXT_SIZE", String.valueOf(_defaultFontSize));
            setAllTextSize();
        }
    };
    private View.OnClickListener btnPlus_click = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            startTimer();
            // Works like btnMinus_click but one pixel larger: a saved size of 39 becomes 40.
            _defaultFontSize = SettingsManager.getInstance(_activity).getIntegerValue("DEFAULT_TEXT_SIZE");
            if (_defaultFontSize <= 0) {
                _defaultFontSize = (int) fsize;
            }
            _defaultFontSize++;
            SettingsManager sm = SettingsManager.getInstance(_activity);
            sm.saveString("DEFAULT_TEXT_SIZE", String.valueOf(_defaultFontSize));
            setAllTextSize();
        }
    };

    private View.OnClickListener btnNext_click = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Stops the old question's sound before moving on.
            if (myPlayer != null && (myPlayer.isPlaying() || myPlayer.is_paused())) {
                btnPlaySound.setSelected(false);
                myPlayer.pause();
                myPlayer = null;
            }
            startTimer();
            // Without a current question there is nothing to step from; this also covers the state
            // after the list has ended.
            if (_question == null) {
                return;
            }
            lblTitle.setText("");
            // Clearing the tag puts the card back on its question side before the next question is
            // drawn.
            lblText.setTag(null);
            getNext();
            // getNext leaves _question null when the list is exhausted, and the end text has then
            // already been shown.
            if (_question == null) {
                return;
            }
            // Marks the new question as seen and stores that count at once.
            _question._checkedCount = 1;
            updateCount();
            // Hides the answer panel and sound buttons that btnTurn_click may have shown for the
            // previous question.
            lblText2.setVisibility(View.GONE);
            btnPlaySound.setVisibility(View.GONE);
            btnFavorite.setVisibility(View.VISIBLE);
            btnPlaySound2.setVisibility(View.GONE);
            lblText2.setText("");
            vwSplit.setVisibility(View.GONE);
            lblText.setMinHeight(_MAXH);
            checkFavorite();
        }
    };

    private View.OnClickListener btnSnooze_click = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            startTimer();
            if (_question == null) {
                return;
            }
            // Each snooze button carries its delay as its tag. A delay of 0 or less resets the
            // question's count to 0 and closes the screen; any other value replaces the pending
            // alarm with one scheduled by addTime, then closes.
            long addTime = Convertor.toInt32(view.getTag().toString());
            if (addTime <= 0) {
                _question._checkedCount = 0;
                updateCount();
                _activity.finish();
                return;
            }
            QuestionNotifyReceiveBroadcast.cancelAlarm(_activity);
            QuestionNotifyReceiveBroadcast.scheduleAlarmAsFirst(_activity, addTime);
            _activity.finish();
        }
    };

    /**
     * Reads size and font from settings again, applies them to both labels and redraws whichever
     * side is showing, so a change from the settings page or the +/- buttons appears at once.
     */
    private void setAllTextSize() {
        _defaultFontSize = SettingsManager.getInstance(_activity).getIntegerValue("DEFAULT_TEXT_SIZE");
        if (_defaultFontSize <= 0) {
            _defaultFontSize = (int) fsize;
        }
        String font = SettingsManager.getInstance(_activity).getStringValue("DEFAULT_TEXT_FONT");
        if (font == null || font.length() <= 0) {
            font = "font/font.ttf";
        }
        _defaultFont = Typeface.createFromAsset(_activity.getAssets(), font);

        lblText.setTextSize(TypedValue.COMPLEX_UNIT_PX, _defaultFontSize);
        lblText.setTypeface(_defaultFont);
        lblText2.setTextSize(TypedValue.COMPLEX_UNIT_PX, _defaultFontSize);
        lblText2.setTypeface(_defaultFont);
        if (_question == null) {
            return;
        }
        // A null tag means the question side is up; any tag means the answer side.
        if (lblText.getTag() == null) {
            setTextViewData(lblText, _question._question);
        } else {
            //find number of line
            String[] ss = StringUtils.Split(_question._answer, "\n");
            //set text
            if (ss.length > 1) {
                setTextViewData(lblText, ss[0]);
                //copy rest of lines to view 2
                StringBuilder sb = new StringBuilder();
                // Each remaining line gets a trailing newline: for an answer "go\nto move\nto
                // leave", lblText shows "go" and lblText2 receives "to move\nto leave\n".
                for (int i = 1; i < ss.length; i++) {
                    sb.append(ss[i] + "\n");
                }
                setTextViewData(lblText2, sb.toString());
            } else {
                setTextViewData(lblText, _question._answer);
            }
        }
    }

    /**
     * Shows the favorite button as selected when a level-12 row for this question exists; it does
     * nothing without a question.
     */
    private void checkFavorite() {
        if (_question == null) {
            return;
        }
        QuestionsController cr = QuestionsController.getInstance(_activity);
        Vector<StorableObject> items = cr.getItems("rowNumber='" + _question.__id + "' AND level=12");
        if (items != null && items.size() > 0) {
            btnFavorite.setSelected(true);
        } else {
            btnFavorite.setSelected(false);
        }
    }

    public MediaPlayerMe getMyPlayer() {
        return myPlayer;
    }

    /**
     * Takes a local file name from the last part of url. When that file is missing it downloads it
     * and calls itself again once the download reports a non-empty response, this time finding the
     * file. The view is only carried into that retry; the selected state is set on btnPlaySound.
     */
    private void playSound(String url, final View view) {

        String name = FileUtils.getFileName(url);
        if (name == null || name.length() <= 0) {
            Utils.showMessage("فایل صوتی ثبت نشده", _activity);
            return;
        }
        // Files are cached by name alone, so two URLs ending in the same name share one local
        // file.
        String fullName = Utils.getPackStorageFolder(_activity) + name;
        File file = new File(fullName);
        if (!file.exists()) {
            WebFileRequest r = new WebFileRequest(url, _activity, new WebRequest.ResponseListener() {
                @Override
                public void gotResponse(RequestSender sender, String response) {
                    // The wait dialog is closed before the empty-response check, so it also goes
                    // away when the download yields nothing.
                    sender.dismisWaitDialog();
                    if (response == null || response.length() <= 0) {
                        return;
                    }
                    // The retry is posted to the UI thread because it touches views and the
                    // player.
                    _activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            playSound(sender.url, view);
                        }
                    });
                }
            }, name);
            r.showWaitDialog();
            r.start();
            return;
        }

        // The same button toggles playback. A playing sound is stopped, a player of the same file
        // is resumed, and otherwise a new player is made.
        if (myPlayer != null && myPlayer.isPlaying()) {
            myPlayer.stop();
            btnPlaySound.setSelected(false);
            return;
        }

        if (myPlayer != null && name.equals(myPlayer._fileName)) {
            myPlayer.play();
            btnPlaySound.setSelected(true);
            return;
        }
        if (myPlayer != null) {
            // An old player holding a different file is released before it is replaced.
            myPlayer.release();
        }

        myPlayer = new MediaPlayerMe(_activity, new MediaPlayerMe.PlayPartListener() {
            @Override
            public void onPlayPart(int percent) {

            }

            @Override
            public void onFinish() {

            }
        });
        // On completion the player releases itself and the field is cleared, so the next press
        // builds a fresh player.
        myPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
                myPlayer = null;
            }
        });
        myPlayer._period = 0;
        myPlayer.reloadName(name);
        myPlayer.play();
        btnPlaySound.setSelected(true);
    }

    public void onCreate(Activity activity, View rootView) {
        // Uses a main-layout width of 91% of the screen.
        onCreate(activity, rootView, 0.91F);
    }

    /**
     * Must run once before any click can arrive, since every handler uses the views found here. wr
     * is the share of screen width given to the square main layout.
     */
    public void onCreate(Activity activity, View rootView, float wr) {
        _activity = activity;
        // The auto-close countdown starts here, before any view is bound.
        startLocalTimer();
        _rootView = rootView;
        _MAXH = activity.getResources().getDimensionPixelOffset(R.dimen.message_max_h);

        MarksController.getInstance(activity).updateLogs();

        _MAXH = 0;
        btnPlus = findViewById(R.id.btnPlus);
        btnMinus = findViewById(R.id.btnMinus);
        btnMinus.setOnClickListener(btnMinus_click);
        btnPlus.setOnClickListener(btnPlus_click);
        // The favorite and display-settings buttons are wired only when Utils._CODE_VERSION is
        // above 1.
        if (Utils._CODE_VERSION > 1) {
            btnFavorite = findViewById(R.id.btnFavorite);
            if (btnFavorite != null) {
                btnFavorite.setVisibility(View.VISIBLE);
                btnFavorite.setOnClickListener(btnFavorite_click);
            }
            btnDisplaySettings = findViewById(R.id.btnDisplaySettings);
            if (btnDisplaySettings != null) {
                btnDisplaySettings.setVisibility(View.INVISIBLE);
                btnDisplaySettings.setOnClickListener(btnDisplaySettings_click);
            }
        }
        // fsize is the base label size in pixels; it also becomes the text size when no size is
        // saved.
        fsize = ConfigurationUtils.getTextSizeDiferent(_activity);
        fsize *= ConfigurationUtils.START_SIZE;
        _defaultFontSize = SettingsManager.getInstance(activity).getIntegerValue("DEFAULT_TEXT_SIZE");
        if (_defaultFontSize <= 0) {
            _defaultFontSize = (int) fsize;
        }
        String font = SettingsManager.getInstance(activity).getStringValue("DEFAULT_TEXT_FONT");
        if (font == null || font.length() <= 0) {
            font = "font/font.ttf";
        }
        _defaultFont = Typeface.createFromAsset(activity.getAssets(), font);
        RelativeLayout rl = (RelativeLayout) findViewById(R.id.rlMain0);
        ConfigurationUtils.initTypefacesAndSize(rl, ConfigurationUtils.getLabelFont(_activity), fsize);
        // The main layout is made square: on a 1080-pixel-wide screen with wr 0.91 it is 982 by
        // 982.
        int w = (int) (ConfigurationUtils.getScreenWidth(_activity) * wr);
        ViewGroup.LayoutParams lp = rl.getLayoutParams();
        lp.width = w;
        lp.height = lp.width;
        rl.setLayoutParams(lp);
        lblTitle = (TextView) findViewById(R.id.lblTitle);

        lblText = (TextView) findViewById(R.id.lblText);
        lblText.setMinHeight(_MAXH);
        lblText2 = (TextView) findViewById(R.id.lblText2);

        // The 1.1 factor comes after the layout fonts were set and _defaultFontSize was taken, so
        // it only changes the fallback used later by setAllTextSize and the +/- buttons.
        fsize *= 1.1F;
        lblText.setTextSize(TypedValue.COMPLEX_UNIT_PX, _defaultFontSize);
        lblText.setTypeface(_defaultFont);
        lblText2.setTextSize(TypedValue.COMPLEX_UNIT_PX, _defaultFontSize);
        lblText2.setTypeface(_defaultFont);
        vwSplit = findViewById(R.id.vwSplit);
        // Footer and header span the full layout width with heights of 15% and 12.3% of it: 147
        // and 120 pixels for a 982-pixel layout.
        setSizeItem(findViewById(R.id.rlFooter), 0.15F, w);
        setSizeItem(findViewById(R.id.ivHeader), 0.123F, w);
        btnExit = findViewById(R.id.btnExit);
        ViewGroup.LayoutParams lp1 = btnExit.getLayoutParams();
        // Button sizes derive from 90% of the layout width: for 982 this is 883, giving an exit
        // button 132 high and 246 wide.
        float wWidth = (int) (w * .9F);
        lp1.height = (int) (wWidth * .15F);
        lp1.width = (int) (lp1.height * 1.864F);
        btnExit.setLayoutParams(lp1);
        btnExit.setOnClickListener(btnExit_click);

        // Next, back and turn share one size: 9% of 883 gives 79 high, and 79 times 2.58 gives 203
        // wide.
        int w1 = (int) (wWidth * 0.09F);
        int w2 = (int) (w1 * 2.58);
        btnNext = findViewById(R.id.btnNext);
        ViewGroup.LayoutParams lp2 = btnNext.getLayoutParams();
        lp2.height = w1;
        lp2.width = w2;
        btnNext.setLayoutParams(lp2);
        btnNext.setOnClickListener(btnNext_click);

        btnBack = findViewById(R.id.btnBack);
        ViewGroup.LayoutParams lp3 = btnBack.getLayoutParams();
        lp3.height = w1;
        lp3.width = w2;
        btnBack.setLayoutParams(lp3);
        btnBack.setOnClickListener(btnBack_click);

        btnTurn = findViewById(R.id.btnTurn);
        ViewGroup.LayoutParams lp4 = btnTurn.getLayoutParams();
        lp4.height = w1;
        lp4.width = w2;
        btnTurn.setLayoutParams(lp4);
        btnTurn.setOnClickListener(btnTurn_click);

        btnPlaySound = (Button) findViewById(R.id.btnPlaySound);
        btnPlaySound.setOnClickListener(btnPlaySound_click);

        btnPlaySound2 = (Button) findViewById(R.id.btnPlaySound2);
        btnPlaySound2.setOnClickListener(btnPlaySound2_click);

        // The first question is loaded only after lblText, lblTitle and btnBack exist, since
        // setQText writes to them.
        setTextView(0);
        setSettings();
        // The question shown first counts as seen at once.
        if (_question != null) {
            _question._checkedCount = 1;
            updateCount();
        }
        checkFavorite();
        // In random mode the first question starts the history and Back stays hidden, as there is
        // nothing earlier yet.
        String randomMode = SettingsManager.getInstance(_activity).getStringValue(NameStrings.settings_show_random);
        if (randomMode != null && randomMode.length() > 0) {
            _randomLastItems.add(_question);
            btnBack.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Looks views up inside the root view only; the result is cast to whatever type the caller
     * assigns it to.
     */
    private <T extends View> T findViewById(int id) {
        return _rootView.findViewById(id);
    }

    /**
     * Stores the question with a count of 1 and upserts its mark with today's date and _hasSent 0.
     * btnTurn_click calls it when the answer is turned over, unlike updateCount, which writes
     * _hasSent 1.
     */
    private void addCountToSend() {
        _question._checkedCount = 1;
        QuestionsController qFactory = new QuestionsController(_activity);
        qFactory.update(_question);
        MarksController mFactory = MarksController.getInstance(_activity);
        MarksInfo mInfo = mFactory.getAs_id(_question.__id);
        String date = ArmanDateUtils.getNowGeo("/");
        if (mInfo != null) {
            mInfo._checkedCount = _question._checkedCount;
            mInfo._UpdateD = date;
            mInfo._hasSent = 0;
            mFactory.update(mInfo);
        } else {
            mInfo = new MarksInfo();
            mInfo._checkedCount = _question._checkedCount;
            mInfo.__id = _question.__id;
            mInfo._UpdateD = date;
            mInfo._hasSent = 0;
            mFactory.insert(mInfo);
        }
    }

    /**
     * Saves _question as it stands and writes its current count into the mark row, creating the
     * row if there is none, with _hasSent set to 1. Callers set _checkedCount first: 1 when a
     * question is shown, 0 when Back leaves it or snooze dismisses it.
     */
    private void updateCount() {
        QuestionsController qFactory = new QuestionsController(_activity);
        qFactory.update(_question);
        MarksController mFactory = MarksController.getInstance(_activity);
        MarksInfo mInfo = mFactory.getAs_id(_question.__id);
        String date = ArmanDateUtils.getNowGeo("/");
        if (mInfo != null) {
            mInfo._checkedCount = _question._checkedCount;
            mInfo._UpdateD = date;
            mInfo._hasSent = 1;
            mFactory.update(mInfo);
        } else {
            mInfo = new MarksInfo();
            mInfo._checkedCount = _question._checkedCount;
            mInfo.__id = _question.__id;
            mInfo._UpdateD = date;
            mInfo._hasSent = 1;
            mFactory.insert(mInfo);
        }
    }

    private View.OnClickListener btnSettings_click = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            startTimer();
            // The button's tag is a show/hide flag for the three snooze buttons: null means
            // hidden, so the click shows them and sets the tag.
            if (btnSettings.getTag() == null) {
                btnSnooze1.setVisibility(View.VISIBLE);
                btnSnooze2.setVisibility(View.VISIBLE);
                btnSnooze3.setVisibility(View.VISIBLE);
                btnSettings.setTag("x");
            } else {
                btnSnooze1.setVisibility(View.INVISIBLE);
                btnSnooze2.setVisibility(View.INVISIBLE);
                btnSnooze3.setVisibility(View.INVISIBLE);
                btnSettings.setTag(null);
            }
        }
    };

    /**
     * Looks up the settings and snooze buttons; the three snooze buttons share one handler, which
     * reads each button's own tag.
     */
    private void setSettings() {
        btnSettings = findViewById(R.id.btnSettings);
        btnSettings.setOnClickListener(btnSettings_click);

        btnSnooze1 = findViewById(R.id.btnSnooz1);
        btnSnooze2 = findViewById(R.id.btnSnooz2);
        btnSnooze3 = findViewById(R.id.btnSnooz3);

        //button onclicklistener
        btnSnooze1.setOnClickListener(btnSnooze_click);
        btnSnooze2.setOnClickListener(btnSnooze_click);
        btnSnooze3.setOnClickListener(btnSnooze_click);
    }

    private void setTextViewData(TextView lbl, String txt) {
        lbl.setText("");
        Vector<Integer> position = new Vector<Integer>();
        Vector<Integer> color = new Vector<Integer>();
        Vector<Typeface> fonts = new Vector<Typeface>();
        StringBuilder sb = new StringBuilder();
        int keyColor = Convertor.getColor("ffdd2d2f");
        int defColor = _activity.getResources().getColor(R.color.white_t_color);
        lbl.setTextColor(defColor);
        Typeface font = _defaultFont;
        Typeface fontB = Typeface.createFromAsset(_activity.getAssets(), "font/fontB.ttf");
        Typeface fontAri = Typeface.createFromAsset(_activity.getAssets(), "font/ariali_0.ttf");

        // '@', '*' and '^' open and close a styled section: colored, bold or italic
        char[] chs = txt.toCharArray();
        boolean keyColorOn = false;
        for (int i = 0; i < chs.length; i++) {
            char ch = chs[i];
            if (ch == '@' || ch == '*' || ch == '^') {
                // The space is appended before the position is taken, so it belongs to the segment
                // that this marker ends.
                sb.append(' ');
                position.add(sb.length());
                if (ch == '@' && keyColorOn) {
                    color.add(keyColor);
                    fonts.add(font);
                } else if (ch == '*' && keyColorOn) {
                    color.add(defColor);
                    fonts.add(fontB);
                } else if (ch == '^' && keyColorOn) {
                    color.add(defColor);
                    fonts.add(fontAri);
                }

                // An opening marker ends the plain run before it.
                if (!keyColorOn) {
                    color.add(defColor);
                    fonts.add(font);
                }
                keyColorOn = !keyColorOn;
                continue;
            }
            sb.append(ch);

        }
        // Text after the last marker becomes a final plain segment. Text with no markers gets no
        // spans and keeps the label's own color, typeface and size.
        if (position.size() > 0 && position.elementAt(position.size() - 1) != sb.length()) {
            position.add(sb.length());
            color.add(defColor);
            fonts.add(font);
        }
        lbl.setText(commit(position, color, fonts, sb));
    }

    /**
     * Applies one color, typeface and size span per segment, each running from the previous
     * position to its own; position, color and fonts must have equal lengths. The size is turned
     * into dp because AbsoluteSizeSpan is created with dip true, so spanned text comes out near
     * _defaultFontSize pixels.
     */
    private SpannableString commit(Vector<Integer> position, Vector<Integer> color, Vector<Typeface> fonts, StringBuilder sb) {
        SpannableString ss = new SpannableString(sb.toString());
        int fsize2 = Convertor.px2dp(_defaultFontSize, _activity);
        int k = 0;
        for (int i = 0; i < color.size(); i++) {
            ss.setSpan(new ForegroundColorSpan(color.elementAt(i)), k, position.elementAt(i), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            ss.setSpan(new CustomTypefaceSpan("", fonts.elementAt(i)), k, position.elementAt(i), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            ss.setSpan(new AbsoluteSizeSpan(fsize2, true), k, position.elementAt(i), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            k = position.elementAt(i);
        }
        return ss;
    }

    private View.OnClickListener btnTurn_click = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            startTimer();
            if (_question == null) {
                return;
            }
            lblText2.setVisibility(View.GONE);
            btnPlaySound.setVisibility(View.GONE);
            btnFavorite.setVisibility(View.VISIBLE);
            btnPlaySound2.setVisibility(View.GONE);
            lblText2.setText("");
            vwSplit.setVisibility(View.GONE);
            lblText.setMinHeight(_MAXH);
            // From the question side to the answer side: a multi-line answer goes to two labels
            // with sound buttons and a divider, while a one-line answer replaces the question in
            // lblText.
            if (lblText.getTag() == null) {
                lblText.setTag("x");
                String[] ss = StringUtils.Split(_question._answer, "\n");
                if (ss.length > 1) {
                    setTextViewData(lblText, ss[0]);
                    StringBuilder sb = new StringBuilder();
                    for (int i = 1; i < ss.length; i++) {
                        sb.append(ss[i]+"\n");
                    }
                    setTextViewData(lblText2, sb.toString());
                    lblText2.setVisibility(View.VISIBLE);
                    btnPlaySound.setVisibility(View.INVISIBLE);
                    btnDisplaySettings.setVisibility(View.INVISIBLE);
                    btnPlaySound.setEnabled(true);
                    if (_question._s2 != null && _question._s2.length()>0) {
                        btnPlaySound2.setVisibility(View.VISIBLE);
                    }
                    if (_question._s1 != null && _question._s1.length()>0) {
                        btnPlaySound.setVisibility(View.VISIBLE);
                    }
                    btnPlaySound2.setEnabled(true);
                    vwSplit.setVisibility(View.VISIBLE);
                    // With the answer split, lblText drops its minimum height so both labels fit.
                    lblText.setMinHeight(0);
                    Animation fadeIn = AnimationUtils.loadAnimation(_activity, R.anim.fade_in);
                    lblText.startAnimation(fadeIn);
                    lblText2.startAnimation(AnimationUtils.loadAnimation(_activity, R.anim.fade_in));
                } else {
                    setTextViewData(lblText, _question._answer);
                    btnDisplaySettings.setVisibility(View.INVISIBLE);
                }
                // Seeing the answer is recorded as a count of 1 waiting to be sent, then the logs
                // are refreshed.
                addCountToSend();
                MarksController mFactory = MarksController.getInstance(_activity);
                mFactory.updateLogs();
                // The title shows the question's number with a label chosen by level: fixed names
                // for levels 101 to 105, 3, 4, 8 and 12, and the lesson number for levels 1 and 2.
                // Any other level leaves the title unchanged.
                if (_question._level == 101) {
                    lblTitle.setText(_activity.getString(R.string.number) + " " + (StringUtils.getPersianNumber(_question._num + "/" + "EPT")));
                } else if (_question._level == 102) {
                    lblTitle.setText(_activity.getString(R.string.number) + " " + (StringUtils.getPersianNumber(_question._num + "/" + "MSRT")));
                } else if (_question._level == 103) {
                    lblTitle.setText(_activity.getString(R.string.number) + " " + (StringUtils.getPersianNumber(_question._num + "/" + "کنکور")));
                } else if (_question._level == 104) {
                    lblTitle.setText(_activity.getString(R.string.number) + " " + (StringUtils.getPersianNumber(_question._num + "/" + "MHLE")));
                } else if (_question._level == 105) {
                    lblTitle.setText(_activity.getString(R.string.number) + " " + (StringUtils.getPersianNumber(_question._num + "/" + "VOCAB")));
                } else if (_question._level == 1 || _question._level == 2) {
                    lblTitle.setText(_activity.getString(R.string.number) + " " + (StringUtils.getPersianNumber(_question._num + "/" + _question._lesson)));
                } else if (_question._level == 4) {
                    lblTitle.setText(_activity.getString(R.string.number) + " " + (StringUtils.getPersianNumber(_question._num + "/" + "اصطلاحات روزمره")));
                } else if (_question._level == 8) {
                    lblTitle.setText(_activity.getString(R.string.number) + " " + (StringUtils.getPersianNumber(_question._num + "/" + "باهم گذاری\u200cها")));
                } else if (_question._level == 3) {
                    lblTitle.setText(_activity.getString(R.string.number) + " " + (StringUtils.getPersianNumber(_question._num + "/" + "دو کلمه ای ها")));
                } else if (_question._level == 12) {
                    lblTitle.setText(_activity.getString(R.string.number) + " " + (StringUtils.getPersianNumber(_question._num + "/" + "علاقه مندی ها")));
                }
            } else {
                // From the answer side back to the question side: the question is redrawn and the
                // title cleared.
                lblText.setTag(null);
                Animation fadeIn = AnimationUtils.loadAnimation(_activity, R.anim.fade_in);
                lblText.startAnimation(fadeIn);
                setTextViewData(lblText, _question._question);
                lblTitle.setText("");
            }
        }
    };

    private View.OnClickListener btnBack_click = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Resets the card to its question side and steps back, first stopping any sound.
            if (myPlayer != null && (myPlayer.isPlaying() || myPlayer.is_paused())) {
                btnPlaySound.setSelected(false);
                myPlayer.pause();
                myPlayer = null;
            }
            // Clearing freezeNext lets Next work again after the end of the list was reached.
            freezeNext = false;
            startTimer();
            lblTitle.setText("");
            lblText2.setVisibility(View.GONE);
            btnPlaySound.setVisibility(View.GONE);
            btnFavorite.setVisibility(View.VISIBLE);
            btnPlaySound2.setVisibility(View.GONE);
            lblText2.setText("");
            vwSplit.setVisibility(View.GONE);
            lblText.setMinHeight(_MAXH);
            lblText.setTag(null);
            QuestionsInfo q = null;
            // With no current question, the last id saved by getNext is the anchor: the question
            // before it is found, and then the one after that is taken.
            if (_question == null) {
                int qId = ConfigurationUtils.getIntegerSharedPreferenceValue(_activity, "lastQuestionId");
                q = getBack(qId);
                if (q != null) {
                    q = QuestionsController.getInstance(_activity).getNext(q._id);
                }
            } else {
                q = getBack(_question._id);
            }
            if (q != null) {
                // The question being left is marked unseen, with a count of 0, before it is
                // replaced.
                if (_question != null) {
                    _question._checkedCount = 0;
                    updateCount();
                }
                _question = q;
                setQText();
                // In random mode getBack removed the last two entries, so adding the returned one
                // puts it on top: history A, B, C with C shown becomes A, B.
                _randomLastItems.add(_question);
            }
            checkFavorite();
        }
    };

    /**
     * Loads the lesson's current item through getLastItem. When the lesson has none, the counts
     * are reset, an item is fetched again and the method calls itself with lesson 0; if that fetch
     * returns nothing it stops, leaving the end-of-lesson text on screen.
     */
    private void setTextView(int lessonId) {
        if (_question == null) {
            // Without a current question, the one after the question saved as lastQuestionId is
            // restored; it serves only as the fallback below.
            int qId = ConfigurationUtils.getIntegerSharedPreferenceValue(_activity, "lastQuestionId");
            QuestionsInfo q = getBack(qId);
            if (q != null) {
                _question = QuestionsController.getInstance(_activity).getNext(q._id);
            }
        }
        QuestionsInfo oldQ = _question;
        _question = QuestionsController.getInstance(_activity).getLastItem(_activity, lessonId);
        if (_question == null) {
            _question = oldQ;
            Utils.showMessage(_activity.getString(R.string.msg_lesson_finished), _activity);
            lblText.setText("[ " + _activity.getString(R.string.msg_lesson_finished) + " ]");
            // With no fallback question the reset uses the range and level from settings;
            // otherwise it uses the fallback question's own lesson and level.
            if (_question == null) {
                SettingsManager sm = SettingsManager.newInstance(_activity);
                QuestionsController.getInstance(_activity)
                        .setCheckedCount0(sm.getStringValue(NameStrings.settings_question_range), sm.getStringValue(NameStrings.settings_level_select));
                _question = QuestionsController.getInstance(_activity).getLastItem(_activity);
                if (_question == null) {
                    return;
                }
                setTextView(0);
            } else {
                QuestionsController.getInstance(_activity)
                        .setCheckedCount0(String.valueOf(_question._lesson), String.valueOf(_question._level));
                _question = QuestionsController.getInstance(_activity).getLastItem(_activity);
                if (_question == null) {
                    return;
                }
                setTextView(0);
            }
        } else {
            setQText();
        }


    }

    /**
     * Advances _question to a random item in random mode, and otherwise to the item after the
     * current one. The current id is first saved as lastQuestionId, so Back has an anchor once
     * _question becomes null. Outside random mode, callers must make sure _question is set.
     */
    private void getNext() {
        if (freezeNext)
            return;
        String isRandomMode = SettingsManager.getInstance(_activity).getStringValue(NameStrings.settings_show_random);
        if (_question != null) {
            lastId = _question._id;
            ConfigurationUtils.setIntegerSharedPreferenceValue(_activity, "lastQuestionId", lastId);
        }

        if (isRandomMode != null && isRandomMode.length() > 0) {
            _question = QuestionsController.getInstance(_activity).getLastItem(_activity, 1);
            // Each random pick is pushed on the history, so Back can return to it.
            _randomLastItems.add(_question);
        } else {
            _question = QuestionsController.getInstance(_activity).getNext(_question._id);
        }

        // Past the end, the counts for the configured range and level are reset and freezeNext
        // blocks further advances until Back clears it. The end message is shown only outside
        // random mode, but the end text is written in both modes.
        if (_question == null) {
            isRandomMode = SettingsManager.getInstance(_activity).getStringValue(NameStrings.settings_show_random);
            if (isRandomMode == null || isRandomMode.length() <= 0) {
                Utils.showMessage(_activity.getString(R.string.msg_lesson_finished), _activity);
            }
            lblText.setText("[ " + _activity.getString(R.string.msg_lesson_finished) + " ]");
            SettingsManager sm = SettingsManager.newInstance(_activity);
            QuestionsController.getInstance(_activity)
                    .setCheckedCount0(sm.getStringValue(NameStrings.settings_question_range), sm.getStringValue(NameStrings.settings_level_select));
            freezeNext = true;
        } else {
            setQText();
        }
    }

    /**
     * Draws the current question with a fade-in. Back is shown only when there is somewhere to go:
     * in random mode any history entry counts, otherwise the database must hold an earlier item.
     */
    private void setQText() {
        setTextViewData(lblText, _question._question);
        if (lblText.getTag() != null) {
            lblTitle.setText("");
        }

        Animation fadeIn = AnimationUtils.loadAnimation(_activity, R.anim.fade_in);
        lblText.startAnimation(fadeIn);
        lblTitle.startAnimation(AnimationUtils.loadAnimation(_activity, R.anim.fade_in));
        QuestionsInfo q = null;
        String isRandomMode = SettingsManager.getInstance(_activity).getStringValue(NameStrings.settings_show_random);
        if (isRandomMode != null && isRandomMode.length() > 0) {
            if (_randomLastItems.size() >= 1) {
                // A blank object is enough here; only whether it is null is checked below.
                q = new QuestionsInfo();
            }
        } else {
            q = QuestionsController.getInstance(_activity).getBack(_question._id);
        }
        if (q == null) {
            btnBack.setVisibility(View.INVISIBLE);
        } else {
            btnBack.setVisibility(View.VISIBLE);
        }
    }

    /**
     * In random mode pops the history. With more than one entry it returns the second-to-last and
     * removes the last two, since the caller pushes the returned one back; with one entry it
     * returns and removes it; with none it gives null. Outside random mode it returns the database
     * item before qId.
     */
    private QuestionsInfo getBack(int qId) {
        String isRandomMode = SettingsManager.getInstance(_activity).getStringValue(NameStrings.settings_show_random);
        QuestionsInfo q = null;
        if (isRandomMode != null && isRandomMode.length() > 0) {
            if (_randomLastItems.size() > 1) {
                q = _randomLastItems.get(_randomLastItems.size() - 2);
                _randomLastItems.remove(_randomLastItems.size() - 1);
                _randomLastItems.remove(_randomLastItems.size() - 1);
            } else {
                if (_randomLastItems.size() > 0) {
                    q = _randomLastItems.get(_randomLastItems.size() - 1);
                    _randomLastItems.remove(_randomLastItems.size() - 1);
                } else
                    return null;
            }
        } else
            q = QuestionsController.getInstance(_activity).getBack(qId);
        return q;
    }

    /**
     * Gives v the full width w and a height of w times ratio.
     */
    private void setSizeItem(View v, float ratio, int w) {
        resizeItem(v, ratio, w);
    }

    private void resizeItem(View v, float ratio, int windowWidth) {
        ViewGroup.LayoutParams lpf = v.getLayoutParams();
        lpf.width = windowWidth;
        lpf.height = (int) (lpf.width * ratio);
        v.setLayoutParams(lpf);
    }

    /**
     * Cancels the pending auto-close; calling it when no timer is set does nothing, as null is
     * checked.
     */
    public void stopTimer() {
        if (_Timer != null)
            _Timer.cancel();
        _Timer = null;
    }

    /**
     * Replaces any running timer with one that finishes the activity once. The delay in
     * milliseconds is 56000 times the settings_time_interval value, so a setting of 5 closes the
     * screen after 280 seconds.
     */
    private void startLocalTimer() {
        if (_Timer != null)
            _Timer.cancel();
        _Timer = new Timer();
        int period = 56 * SettingsManager.getInstance(_activity).getIntegerValue(NameStrings.settings_time_interval);
        _Timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the timer's own thread, so finish is posted to the UI thread.
                _activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        _activity.finish();
                    }
                });
            }
        }, period * 1000);
    }

    private void startTimer() {
    }
}
