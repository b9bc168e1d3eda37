/*
 * Drives one question card: it shows a question, flips it to the answer, steps forward and back
 * through questions read from the database, plays up to two sound files, toggles a favourite copy,
 * changes text size and snoozes the reminder. onCreate must run first, since it binds every view
 * and listener, sizes the layout and loads the first question through getLastItem. The current
 * card is kept in _question, and lblText's tag records which face is showing: null for the
 * question, non-null for the answer. Navigation follows id order through getNext and getBack, or,
 * when the random setting is non-empty, picks rows at random and keeps a history in
 * _randomLastItems. Showing or flipping a card writes its checked count back through
 * QuestionsController and MarksController.
 */
package com.elvodor.components;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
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
import java.util.Random;
import java.util.Vector;

/**
 * One instance serves one card view; the listener fields below exist from construction but are
 * only attached in onCreate, and every one of them reads _activity and the views that onCreate
 * assigns.
 */
public class MessageFragmentHelper {
    /**
     * Closes the host activity directly; unlike the snooze buttons it writes no count back.
     */
    private View.OnClickListener btnExit_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            _activity.finish();
        }
    };
    /**
     * Root of the inflated card; the private findViewById helper looks views up under it.
     */
    private View _rootView;
    /**
     * Base label size in pixels, taken from the configuration and scaled by START_SIZE, then
     * raised 10% inside onCreate; it is the fallback whenever no positive DEFAULT_TEXT_SIZE is
     * saved.
     */
    private float fsize;
    /**
     * Minimum height of lblText while a single face fills the card; onCreate replaces the 130 with
     * the message_max_h dimension.
     */
    private int _MAXH=130;

    /**
     * Question now on the card; null when no row matched the filters or the end of the list was
     * reached.
     */
    private QuestionsInfo _question;
    /**
     * The snooze buttons share one listener, which reads the delay from each button's tag.
     */
    private View btnSnooze1, btnSnooze2, btnSnooze3;
    private View btnNext, btnBack;
    private View btnTurn;
    private Typeface _defaultFont;
    private int _defaultFontSize;
    private Activity _activity;
    private View vwSplit;
    private TextView lblTitle;

    /**
     * myPlayer plays the question's _s1 sound and myPlayer2 plays _s2; a completion listener sets
     * each back to null, so the next tap builds a fresh player.
     */
    MediaPlayerMe myPlayer;
    MediaPlayerMe myPlayer2;
    /**
     * Set when getNext finds no further question; it blocks further getNext calls until Back
     * clears it.
     */
    private boolean freezeNext;
    private View btnSettings;
    public MediaPlayerMe getMyPlayer() {
        return myPlayer;
    }

    public MediaPlayerMe getMyPlayer2() {
        return myPlayer2;
    }

    private View btnExit;
    private Button btnPlaySound;
    private Button btnPlaySound2;
    private TextView lblText;
    private TextView lblText2;
    private View btnPlus;
    private View btnMinus;
    private ImageView btnDisplaySettings;
    /**
     * Chooses which end-of-list message is shown when no question is left.
     */
    private boolean fromFavorite;

    /**
     * Acts as a play/pause/resume toggle for the first sound. The file is played from local
     * storage, and is downloaded first if it is missing; the download callback calls this method
     * again, which then finds the file. Example of a run of taps on one file: the first creates a
     * player and plays, the second pauses, and the third resumes, because the paused player's
     * _fileName matches.
     */
    private void playSound(String url, final View v)
    {
        // Pauses the other player so that the two sounds never overlap.
        if (myPlayer2 != null && myPlayer2.isPlaying())
            myPlayer2.pause();


        String fileName = FileUtils.getFileName(url);

        // An empty file name means the question has no sound; a message is shown and nothing is
        // downloaded.
        if (fileName == null || fileName.length()<=0)
        {
            Utils.showMessage("فایل صوتی ثبت نشده", _activity);
            return;
        }

        // The file is looked for under the pack storage folder, and the download below is given
        // the same file name, so the retry finds it at this path.
        String filePath = Utils.getPackStorageFolder(_activity) + fileName;

        File f = new File(filePath);

        if (!f.exists())
        {
            // Download the sound file first, then play it once it is stored locally
            WebFileRequest wr = new WebFileRequest(url, _activity, new WebRequest.ResponseListener() {
                @Override
                public void gotResponse(RequestSender sender, String text) {
                    // The wait dialog is closed before the result is checked, so it also closes
                    // when the download fails.
                    sender.dismisWaitDialog();

                    // A null or empty response counts as a failed download: nothing plays and no
                    // message is shown.
                    if (text == null || text.length()<= 0)
                    {
                        return;
                    }

                    // runOnUiThread makes the retry run on the UI thread, whichever thread
                    // delivered the response, because the retry touches the player.
                    _activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            playSound(sender.url, v);
                        }
                    });
                }
            }, fileName);
            wr.showWaitDialog();
            wr.start();
            return;
        }

        // A paused player is resumed only if it holds the same file; a different file falls
        // through and gets a new player.
        if (myPlayer != null && myPlayer.is_paused() && fileName.equals(myPlayer._fileName))
        {
            myPlayer.play();
            return;
        }

        // A tap while the sound is playing pauses it, which is the toggle behaviour the Play
        // button relies on.
        if (myPlayer != null && myPlayer.isPlaying())
        {
            myPlayer.pause();
            return;
        }

        // The old player is released before the field is replaced, so the released object is not
        // reused.
        if (myPlayer != null)
            myPlayer.release();
        myPlayer=new MediaPlayerMe(_activity, new MediaPlayerMe.PlayPartListener() {
            @Override
            public void onPlayPart(int length) {
            }

            @Override
            public void onFinish() {
            }
        });
        // The completion handler releases the finished player and clears the field, so the next
        // tap starts the sound from the beginning instead of trying to resume it.
        myPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
                myPlayer = null;
            }
        });
        myPlayer._period = 0;
        // reloadName loads the local file by name, and it must come before play.
        myPlayer.reloadName(fileName);
        myPlayer.play();
    }

    /**
     * Mirrors playSound for the second sound: myPlayer2 takes the place of myPlayer, this one
     * pauses myPlayer, and the download callback calls this method again.
     */
    private void playSound2(String url, final View v)
    {
        // Stops the first sound so that only one of the two plays at a time.
        if (myPlayer != null && myPlayer.isPlaying())
            myPlayer.pause();


        String fileName = FileUtils.getFileName(url);

        if (fileName == null || fileName.length()<=0)
        {
            Utils.showMessage("فایل صوتی ثبت نشده", _activity);
            return;
        }

        String filePath = Utils.getPackStorageFolder(_activity) + fileName;

        File f = new File(filePath);

        if (!f.exists())
        {
            // Download the sound file first, then play it once it is stored locally
            WebFileRequest wr = new WebFileRequest(url, _activity, new WebRequest.ResponseListener() {
                @Override
                public void gotResponse(RequestSender sender, String text) {
                    sender.dismisWaitDialog();

                    if (text == null || text.length()<= 0)
                    {
                        return;
                    }

                    _activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            playSound2(sender.url, v);
                        }
                    });
                }
            }, fileName);
            wr.showWaitDialog();
            wr.start();
            return;
        }

        // Resumes only when the paused player holds this same file name; otherwise a new player is
        // built below.
        if (myPlayer2 != null && myPlayer2.is_paused() && fileName.equals(myPlayer2._fileName))
        {
            myPlayer2.play();
            return;
        }

        if (myPlayer2 != null && myPlayer2.isPlaying())
        {
            myPlayer2.pause();
            return;
        }

        if (myPlayer2 != null)
            myPlayer2.release();
        myPlayer2=new MediaPlayerMe(_activity, new MediaPlayerMe.PlayPartListener() {
            @Override
            public void onPlayPart(int length) {
            }

            @Override
            public void onFinish() {
            }
        });
        // Clears myPlayer2 on completion so that a later tap replays the sound from the start.
        myPlayer2.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
                myPlayer2 = null;
            }
        });
        myPlayer2._period = 0;
        myPlayer2.reloadName(fileName);
        myPlayer2.play();

    }

    /**
     * Ignores taps when there is no card or the question has an empty _s1; the second button does
     * no such length check here and leaves an empty name to playSound2.
     */
    private OnClickListener btnPlaySound_click = new OnClickListener() {
        @Override
        public void onClick(View v) {

            if (_question == null  || _question._s1.length() <=0 )
                return;

            playSound(_question._s1, btnPlaySound);
        }
    };

    private OnClickListener btnPlaySound2_click = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (_question == null)
                return;
            playSound2(_question._s2, btnPlaySound2);
        }
    };


    private float percent;
    private ImageView btnFavorite;
    /**
     * Opens the settings screen only when the host class is exactly MainActivity, since a subclass
     * fails the equality test; in any other host the tap does nothing. When the settings are
     * confirmed, setAllTextSize reloads the saved size and font and redraws the card.
     */
    private OnClickListener btnDisplaySettings_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Class<? extends Activity> cls = _activity.getClass();

            if (MainActivity.class == cls)
            {
                final MainActivity activity = (MainActivity)_activity;
                SettingsFragment settingsFragment = new SettingsFragment(activity);

                settingsFragment._OnOk = new OnOkDialogListener() {
                    @Override
                    public void onOkClick(Dialog dialog) {
                        setAllTextSize();

                    }
                };
                activity.addFragment(settingsFragment, _activity.getString(R.string.settings));

            }


        }
    };
    /**
     * Toggles a favourite copy of the current question. The copies are rows with level 12 that are
     * found by matching their rowNumber column against the question's __id. If a copy exists, it
     * is deleted locally, the server is told through removeFavorite and the button is unselected;
     * otherwise a copy is inserted, addFavorite is sent with the original level, and the button is
     * selected.
     */
    private OnClickListener btnFavorite_click = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (_question == null)
                return;
            QuestionsController qc = QuestionsController.getInstance(_activity);

            // The same query is used by checkFavorite, so the button state and this toggle agree
            // on what counts as a favourite.
            Vector<StorableObject> items = qc.getItems("rowNumber='" + _question.__id + "' AND level=12");

            if (items != null && items.size() > 0) {
                QuestionsInfo item = (QuestionsInfo) items.elementAt(0);
                // Only the first matching copy is deleted; the button is then unselected even if
                // other copies remain.
                qc.deleteRow(item._id);

                UrlController uc = new UrlController();
                uc.removeFavorite(item.__id, _activity);

                Utils.showMessage(_activity.getString(R.string.msg_delete_favorites), _activity);
                btnFavorite.setSelected(false);
                return;
            }

            // The copy keeps the text, answer, sounds and count, but it gets lesson 0 and level
            // 12, so the favourite filters in getLastItem and getNext can find it.
            QuestionsInfo newQ = new QuestionsInfo();
            newQ.__id = _question.__id;
            newQ._lesson = 0;
            newQ._level = 12;
            newQ._question = _question._question;
            newQ._answer = _question._answer;
            newQ._checkedCount = _question._checkedCount;
            // The number is counted before the insert, so the new copy takes the next position.
            // For example, with three existing favourites the count is 3 and _num becomes 4.
            Cursor query = qc.select("count(*) as c", "level=12", "");

            // An empty cursor falls back to number 1.
            if (query.moveToNext()) {
                newQ._num = query.getInt(0) + 1;
            } else
                newQ._num = 1;

            query.close();


            newQ._s1 = _question._s1;
            newQ._s2 = _question._s2;
            qc.insertSimple(newQ);

            Utils.showMessage(_activity.getString(R.string.msg_add_favorites), _activity);

            UrlController uc = new UrlController();
            uc.addFavorite(newQ.__id, _activity, _question._level);

            btnFavorite.setSelected(true);
        }
    };
    /**
     * Moves to the previous question. Both players are paused and their fields cleared, the card
     * is reset to its question face, and freezeNext is cleared so that Next works again after the
     * end was reached.
     */
    private OnClickListener btnBack_click = new OnClickListener() {
        @Override
        public void onClick(View v) {

            // A player that is paused is also dropped here, so no stale sound can be resumed on
            // the next card.
            if (myPlayer!=null && (myPlayer.isPlaying() || myPlayer.is_paused()))
            {
                myPlayer.pause();

                myPlayer=null;
            }

            if (myPlayer2!=null && (myPlayer2.isPlaying() || myPlayer2.is_paused()))
            {
                myPlayer2.pause();

                myPlayer2=null;
            }

            freezeNext = false;
            lblTitle.setText("");
            lblText2.setVisibility(View.GONE);
            btnPlaySound.setVisibility(View.GONE);
            btnFavorite.setVisibility(View.VISIBLE);
            btnDisplaySettings.setVisibility(View.VISIBLE);
            btnPlaySound2.setVisibility(View.GONE);
            lblText2.setText("");
            vwSplit.setVisibility(View.GONE);
            // Restores the tall single-face layout and null tag that setQText and btnTurn expect
            // for a question face.
            lblText.setMinHeight(_MAXH);
            lblText.setTag(null);


            QuestionsInfo prev = null;

            // With no current card, the end was reached, so the last id that getNext saved is
            // used. In id order this shows the last question again. For example, with ids 5, 7 and
            // 9 and 9 saved, getBack(9) gives 7 and getNext(7) gives 9 under the same filters.
            if (_question == null) {
                int lastQuestionId1 = ConfigurationUtils.getIntegerSharedPreferenceValue(_activity, "lastQuestionId1");

                prev = getBack(lastQuestionId1);

                if (prev != null)
                prev = getNext(prev._id);
            }else
                prev = getBack(_question._id);


            // The question being left is saved with _checkedCount 0 before _question is replaced;
            // nothing changes if there is no previous question.
            if (prev != null) {
                if (_question != null) {
                    _question._checkedCount = 0;
                    updateCount();
                }

                _question = prev;

                setQText();

                // The card shown is appended to the random history; in id order the list is filled
                // but never read.
                _randomLastItems.add(_question);
            }


            checkFavorite();

        }
    };

    /**
     * Reloads the saved size and font, and then redraws whichever face is showing. The redraw is
     * needed because the spans from setTextViewData carry their own typeface and size, which the
     * view-level settings do not override. With no question loaded only the size and font are set.
     */
    private void setAllTextSize() {
        // A saved size of zero or less counts as unset and falls back to fsize. For example, with
        // nothing saved and fsize 40.0, the size becomes 40 px.
        _defaultFontSize = SettingsManager.getInstance(_activity).getIntegerValue("DEFAULT_TEXT_SIZE");

        if (_defaultFontSize <= 0)
            _defaultFontSize = (int) fsize;


        String fontUrl = SettingsManager.getInstance(_activity).getStringValue("DEFAULT_TEXT_FONT");
        if (fontUrl == null || fontUrl.length() <= 0)
            fontUrl = "font/font.ttf";

        // The font setting is an asset path; the default font is used when it is missing or empty.
        _defaultFont = Typeface.createFromAsset(_activity.getAssets(), fontUrl);

        lblText.setTextSize(TypedValue.COMPLEX_UNIT_PX, _defaultFontSize);
        lblText.setTypeface(_defaultFont);
        lblText2.setTextSize(TypedValue.COMPLEX_UNIT_PX, _defaultFontSize);
        lblText2.setTypeface(_defaultFont);

        if (_question == null)
            return;
        // Redraws the same face the user is on, using the same line split as btnTurn; visibilities
        // are left as they are.
        if (lblText.getTag() == null) {
            setTextViewData(lblText, _question._question);
        } else {
            // The first line of the answer goes to lblText and every later line to lblText2, each
            // followed by a newline. For example, "a\nb\nc" shows "a" above and "b\nc\n" below.
            String[] lines = StringUtils.Split(_question._answer, "\n");
            StringBuilder rest = new StringBuilder();
            if (lines.length > 1) {
                setTextViewData(lblText, lines[0]);
                for (int i = 1; i < lines.length; i++)
                    rest.append(lines[i] + "\n");
                setTextViewData(lblText2, rest.toString());
            } else {
                setTextViewData(lblText, _question._answer);
            }
        }
    }

    /**
     * Syncs the favourite button's selected state with whether a level-12 copy of the current
     * question exists; without a question the state is left unchanged.
     */
    private void checkFavorite() {
        if (_question == null)
            return;

        QuestionsController qc = QuestionsController.getInstance(_activity);

        Vector<StorableObject> items = qc.getItems("rowNumber='" + _question.__id + "' AND level=12");
        if (items != null && items.size() > 0) {
            btnFavorite.setSelected(true);
        }
        else
            btnFavorite.setSelected(false);
    }

    /**
     * Shrinks the text by one pixel and saves the result as a string under DEFAULT_TEXT_SIZE. No
     * lower limit is applied: a value of 1 is saved as 0, and the next read treats 0 as unset and
     * falls back to fsize.
     */
    private OnClickListener btnMinus_click = new OnClickListener() {
        @Override
        public void onClick(View v) {
            _defaultFontSize = SettingsManager.getInstance(_activity).getIntegerValue("DEFAULT_TEXT_SIZE");

            if (_defaultFontSize <= 0)
                _defaultFontSize = (int) fsize;

            _defaultFontSize--;
            SettingsManager.getInstance(_activity).saveString("DEFAULT_TEXT_SIZE", String.valueOf(_defaultFontSize));

            setAllTextSize();
        }
    };

    /**
     * Grows the text by one pixel per tap, for example from 40 to 41, saves it and redraws the
     * card through setAllTextSize.
     */
    private OnClickListener btnPlus_click = new OnClickListener() {
        @Override
        public void onClick(View v) {
            _defaultFontSize = SettingsManager.getInstance(_activity).getIntegerValue("DEFAULT_TEXT_SIZE");

            if (_defaultFontSize <= 0)
                _defaultFontSize = (int) fsize;

            _defaultFontSize += 1;
            SettingsManager.getInstance(_activity).saveString("DEFAULT_TEXT_SIZE", String.valueOf(_defaultFontSize));

            setAllTextSize();
        }
    };

    /**
     * Advances to the next card. Both players are stopped first, the title is cleared and the tag
     * is reset so the new card starts on its question face.
     */
    private OnClickListener btnNext_click = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (myPlayer!=null && (myPlayer.isPlaying() || myPlayer.is_paused()))
            {
                myPlayer.pause();

                myPlayer=null;
            }

            if (myPlayer2!=null && (myPlayer2.isPlaying() || myPlayer2.is_paused()))
            {
                myPlayer2.pause();

                myPlayer2=null;
            }

            // Without a current card there is no id to step from, so the tap only stops playback.
            if (_question == null)
                return;

            lblTitle.setText("");
            lblText.setTag(null);

            getNext();

            // When getNext hit the end, _question is now null and the end message stays in
            // lblText, so the layout reset below is skipped.
            if (_question == null)
                return;

            // The newly shown question is saved with _checkedCount 1 and _hasSent 1 through
            // updateCount.
            _question._checkedCount = 1;
            updateCount();

            lblText2.setVisibility(View.GONE);
            btnPlaySound.setVisibility(View.GONE);
            btnFavorite.setVisibility(View.VISIBLE);
            btnDisplaySettings.setVisibility(View.VISIBLE);
            btnPlaySound2.setVisibility(View.GONE);
            lblText2.setText("");
            vwSplit.setVisibility(View.GONE);
            lblText.setMinHeight(_MAXH);
            checkFavorite();

        }
    };

    /**
     * Each snooze button stores its delay in its tag, which is converted with Convertor.toInt32. A
     * value of zero or less saves the card with _checkedCount 0 and closes it without an alarm.
     * Any other value cancels the pending alarm, schedules a new first alarm with that number, and
     * closes the card.
     */
    private OnClickListener btnSnooze_click = new OnClickListener() {
        @Override
        public void onClick(View v) {

            if (_question == null)
                return;

            long min = Convertor.toInt32(v.getTag().toString());

            if (min <= 0) {
                _question._checkedCount = 0;
                updateCount();
                _activity.finish();
                return;
            }

            QuestionNotifyReceiveBroadcast.cancelAlarm(_activity);
            QuestionNotifyReceiveBroadcast.scheduleAlarmAsFirst(_activity, min);

            _activity.finish();
        }
    };
    /**
     * Flips the card, using lblText's tag as the face marker. From the question face it sets the
     * tag to "x" and draws the answer; from the answer face it clears the tag, redraws the
     * question and clears the title.
     */
    private OnClickListener btnTurn_click = new OnClickListener() {
        @Override
        public void onClick(View v) {

            if (_question == null)
                return;

            lblText2.setVisibility(View.GONE);
            btnPlaySound.setVisibility(View.GONE);
            btnFavorite.setVisibility(View.VISIBLE);
            btnDisplaySettings.setVisibility(View.VISIBLE);
            btnPlaySound2.setVisibility(View.GONE);
            lblText2.setText("");
            vwSplit.setVisibility(View.GONE);
            lblText.setMinHeight(_MAXH);
            // A multi-line answer is split around the divider, with its first line above and the
            // rest below; a one-line answer replaces the question in lblText alone.
            if (lblText.getTag() == null) {
                lblText.setTag("x");
                String[] lines = StringUtils.Split(_question._answer, "\n");
                StringBuilder rest = new StringBuilder();
                if (lines.length > 1) {
                    setTextViewData(lblText, lines[0]);
                    for (int i = 1; i < lines.length; i++)
                        rest.append(lines[i] + "\n");
                    setTextViewData(lblText2, rest.toString());
                    lblText2.setVisibility(View.VISIBLE);
                    // The first sound button is made INVISIBLE, so it keeps its space, and becomes
                    // VISIBLE only when _s1 is non-empty; the second stays GONE unless _s2 is
                    // non-empty.
                    btnPlaySound.setVisibility(View.INVISIBLE);
                    btnDisplaySettings.setVisibility(View.INVISIBLE);
                    btnPlaySound.setEnabled(true);
                    if(_question._s2!=null && _question._s2.length()>0) {
                        btnPlaySound2.setVisibility(View.VISIBLE);
                    }

                    if(_question._s1!=null && _question._s1.length()>0) {
                        btnPlaySound.setVisibility(View.VISIBLE);
                    }
                    btnPlaySound2.setEnabled(true);
                    vwSplit.setVisibility(View.VISIBLE);
                    // With zero minimum height, lblText shrinks to the first line so the divider
                    // and the rest sit close below it.
                    lblText.setMinHeight(0);
                    lblText.startAnimation(AnimationUtils.loadAnimation(_activity, R.anim.fade_in));
                    lblText2.startAnimation(AnimationUtils.loadAnimation(_activity, R.anim.fade_in));

                } else {
                    setTextViewData(lblText, _question._answer);
                    btnDisplaySettings.setVisibility(View.INVISIBLE);
                }

                // Seeing the answer counts as a check: the question is saved with _checkedCount 1,
                // and its mark gets _hasSent 0 and today's date before the logs are updated.
                addCountToSend();

                MarksController.getInstance(_activity).updateLogs();


                // The title is the number string followed by _num and a suffix chosen by level;
                // for levels 1 and 2 the suffix is the lesson. For example, level 1, lesson 3 and
                // _num 7 pass "7/3" to getPersianNumber. Levels not listed keep the title that was
                // already there.
                if (_question._level == 101) {
                    lblTitle.setText(_activity.getString(R.string.number) + " " + StringUtils.getPersianNumber(_question._num + "/EPT"));
                } else if (_question._level == 102) {
                    lblTitle.setText(_activity.getString(R.string.number) + " " + StringUtils.getPersianNumber(_question._num + "/MSRT"));
                } else if (_question._level == 103) {
                    lblTitle.setText(_activity.getString(R.string.number) + " " + StringUtils.getPersianNumber(_question._num + "/کنکور"));
                } else if (_question._level == 104) {
                    lblTitle.setText(_activity.getString(R.string.number) + " " + StringUtils.getPersianNumber(_question._num + "/MHLE"));
                } else if (_question._level == 105) {
                    lblTitle.setText(_activity.getString(R.string.number) + " " + StringUtils.getPersianNumber(_question._num + "/VOCAB"));
                } else if (_question._level == 1 || _question._level == 2) {
                    lblTitle.setText(_activity.getString(R.string.number) + " " + StringUtils.getPersianNumber(_question._num + "/" + _question._lesson));
                } else if (_question._level == 4) {
                    lblTitle.setText(_activity.getString(R.string.number) + " " + StringUtils.getPersianNumber(_question._num + "/اصطلاحات روزمره"));
                } else if (_question._level == 8) {
                    lblTitle.setText(_activity.getString(R.string.number) + " " + StringUtils.getPersianNumber(_question._num + "/باهم گذاری\u200cها"));
                } else if (_question._level == 3) {
                    lblTitle.setText(_activity.getString(R.string.number) + " " + StringUtils.getPersianNumber(_question._num + "/دو کلمه ای ها"));
                } else if (_question._level == 12) {
                    lblTitle.setText(_activity.getString(R.string.number) + " " + StringUtils.getPersianNumber(_question._num + "/علاقه مندی ها"));
                }
            } else {
                lblText.setTag(null);
                lblText.startAnimation(AnimationUtils.loadAnimation(_activity, R.anim.fade_in));
                setTextViewData(lblText, _question._question);

                lblTitle.setText("");
            }
        }
    };
    /**
     * Id of the question last moved away from in getNext; it is also saved as lastQuestionId1,
     * which Back reads after the end is reached.
     */
    private int lastId;

    // '@', '*' and '^' toggle styled segments (red, bold, italic); text between pairs uses the default style
    private void setTextViewData(TextView lbl, String s) {
        // Each marker becomes a space, and the text length just after that space closes a segment.
        // An opening marker closes the plain text before it, and a closing marker closes the
        // styled text with its own style, so the closing marker picks the style. For example, "go
        // @home@ now" gives segments 0–4 plain, 4–9 keyColor and 9–13 plain.
        lbl.setText("");
        Vector<Integer> posList = new Vector<Integer>();
        Vector<Integer> colorList = new Vector<Integer>();
        Vector<Typeface> typeList = new Vector<Typeface>();
        StringBuilder a = new StringBuilder();

        int keyColor = Convertor.getColor("ffdd2d2f");
        int defColor = _activity.getResources().getColor(R.color.white_t_color);

        // The view-level color is the style for text without markers, because commit adds no spans
        // when posList is empty.
        lbl.setTextColor(defColor);

        Typeface infoFont = _defaultFont;
        // The bold and italic typefaces are loaded from assets on every call, even when the text
        // has no markers.
        Typeface boldFont = Typeface.createFromAsset(_activity.getAssets(), "font/fontB.ttf");
        Typeface italicFont = Typeface.createFromAsset(_activity.getAssets(), "font/ariali_0.ttf");

        char[] chars = s.toCharArray();
        boolean toggle = false;
        for (char c : chars) {
            if (c == '@' || c == '*' || c == '^') {
                a.append(' ');
                posList.add(a.length());
                if (c == '@' && toggle) {
                    colorList.add(keyColor);
                    typeList.add(infoFont);
                } else if (c == '*' && toggle) {
                    colorList.add(defColor);
                    typeList.add(boldFont);
                } else if (c == '^' && toggle) {
                    colorList.add(defColor);
                    typeList.add(italicFont);
                }
                if (!toggle) {
                    colorList.add(defColor);
                    typeList.add(infoFont);
                }
                toggle = !toggle;
            } else
                a.append(c);
        }

        // Adds a closing plain segment for any text after the last marker; text that ends right on
        // a marker needs none.
        if (posList.size() > 0 && posList.elementAt(posList.size() - 1) != a.length()) {
            posList.add(a.length());
            colorList.add(defColor);
            typeList.add(infoFont);
        }

        SpannableString ss = commit(posList, colorList, typeList, a);
        lbl.setText(ss);
    }

    /**
     * Applies segment i over the range from the previous boundary to posList[i], using three spans
     * each: color, typeface and size. The size is _defaultFontSize passed through Convertor.px2dp
     * and set with dip true, so AbsoluteSizeSpan scales it back by the display density. Those
     * spans override the view's own font and size, which is why setAllTextSize has to redraw the
     * text.
     */
    private SpannableString commit(Vector<Integer> posList, Vector<Integer> colorList, Vector<Typeface> typeList, StringBuilder a) {
        SpannableString ss = new SpannableString(a.toString());

        int prv = 0;
        int fsz = Convertor.px2dp(_defaultFontSize, _activity);
        for (int i = 0; i < colorList.size(); i++) {
            ss.setSpan(new ForegroundColorSpan(colorList.elementAt(i)), prv, posList.elementAt(i), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            ss.setSpan(new CustomTypefaceSpan("", typeList.elementAt(i)), prv, posList.elementAt(i), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            ss.setSpan(new AbsoluteSizeSpan(fsz, true), prv, posList.elementAt(i), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            prv = posList.elementAt(i);
        }
        return ss;
    }

    /**
     * Uses a card 0.91 of the screen width that is not opened from favourites.
     */
    public void onCreate(Activity activity, View rootView) {
        onCreate(activity, rootView, 0.91f, false);
    }

    /**
     * Binds all views, sizes the main frame to a square of percent times the screen width, and loads
     * the first question. The favourite and display-settings buttons are only bound when the code
     * version is above 1, and only if they exist in the layout. fsize is raised by 10% after the
     * frame fonts are set, so the later fallbacks for text size use the larger value.
     */
    public void onCreate(Activity activity, View rootView, float percent, boolean fromFavorite) {
        // _activity and _rootView must be set before anything else, because the findViewById
        // helper and every listener read them.
        _activity = activity;
        _rootView = rootView;
        _MAXH=_activity.getResources().getDimensionPixelOffset(R.dimen.message_max_h);
        this.percent = percent;
        this.fromFavorite = fromFavorite;

        // The mark logs are refreshed when the card opens as well as on each flip to the answer.
        MarksController.getInstance(activity).updateLogs();

        btnPlus = rootView.findViewById(R.id.btnPlus);
        btnMinus = rootView.findViewById(R.id.btnMinus);

        btnMinus.setOnClickListener(btnMinus_click);
        btnPlus.setOnClickListener(btnPlus_click);

        // On code version 1 or lower, btnFavorite and btnDisplaySettings are not bound and stay
        // null.
        if(Utils._CODE_VERSION>1) {
            btnFavorite = (ImageView) rootView.findViewById(R.id.btnFavorite);
            if(btnFavorite!=null) {
                btnFavorite.setVisibility(View.VISIBLE);
                btnFavorite.setOnClickListener(btnFavorite_click);
            }

            btnDisplaySettings = (ImageView) rootView.findViewById(R.id.btnDisplaySettings);
            if(btnDisplaySettings!=null) {
                btnDisplaySettings.setVisibility(View.VISIBLE);
                btnDisplaySettings.setOnClickListener(btnDisplaySettings_click);
            }


        }

        // fsize is the label size for the layout; initTypefacesAndSize below uses this value
        // before the 10% raise.
        fsize = ConfigurationUtils.getTextSizeDiferent(_activity);
        fsize = fsize * ConfigurationUtils.START_SIZE;

        _defaultFontSize = SettingsManager.getInstance(activity).getIntegerValue("DEFAULT_TEXT_SIZE");

        if (_defaultFontSize <= 0)
            _defaultFontSize = (int) fsize;

        String fontUrl = SettingsManager.getInstance(activity).getStringValue("DEFAULT_TEXT_FONT");
        if (fontUrl == null || fontUrl.length() <= 0)
            fontUrl = "font/font.ttf";

        _defaultFont = Typeface.createFromAsset(activity.getAssets(), fontUrl);

        // The main frame is made square, with both sides percent times the screen width; the
        // footer, header and buttons below are sized from that side length sz.
        RelativeLayout mainFrame =  findViewById(R.id.rlMain0);

        ConfigurationUtils.initTypefacesAndSize(mainFrame, ConfigurationUtils.getLabelFont(_activity), fsize);

        // For example, a 1080 px wide screen with percent = 0.91 gives a 982 px square.
        int sz = (int) (ConfigurationUtils.getScreenWidth(_activity) * percent);

        ViewGroup.LayoutParams lp = mainFrame.getLayoutParams();
        lp.width = sz;
        lp.height = lp.width;

        mainFrame.setLayoutParams(lp);

        lblTitle = (TextView) findViewById(R.id.lblTitle);
        lblText = (TextView) findViewById(R.id.lblText);
        lblText.setMinHeight(_MAXH);
        lblText2 = (TextView) findViewById(R.id.lblText2);


        // From here on fsize is 10% larger, and that is the fallback that setAllTextSize and the
        // size buttons use.
        fsize = fsize * 1.1f;
        lblText.setTextSize(TypedValue.COMPLEX_UNIT_PX, _defaultFontSize);
        lblText.setTypeface(_defaultFont);
        lblText2.setTextSize(TypedValue.COMPLEX_UNIT_PX, _defaultFontSize);
        lblText2.setTypeface(_defaultFont);


        vwSplit = findViewById(R.id.vwSplit);

        ViewGroup rl = findViewById(R.id.rlFooter);
        // The footer is 0.15 of sz tall and the header icon 0.123; both are as wide as sz.
        setSizeItem(rl, 0.15f, sz);

        ImageView ivIcon = findViewById(R.id.ivHeader);
        setSizeItem(ivIcon, 0.123f, sz);

        btnExit = findViewById(R.id.btnExit);
        ViewGroup.LayoutParams btnExitLP = btnExit.getLayoutParams();
        // Button sizes are taken from 90% of the square. For example, with sz 982: sz2 is 883,
        // Exit is 132 by 246, and Next, Back and Turn are each 79 tall and 203 wide.
        float sz2 = (int) (sz * 0.9f);
        btnExitLP.height = (int) (sz2 * 0.15f);
        btnExitLP.width = (int) (btnExitLP.height * 1.864f);
        btnExit.setLayoutParams(btnExitLP);

        btnExit.setOnClickListener(btnExit_click);

        int toLess = (int) (sz2 * 0.09f);

        int w = (int) (toLess * 2.58);
        int h = toLess;

        btnNext = findViewById(R.id.btnNext);
        ViewGroup.LayoutParams btNextLP = btnNext.getLayoutParams();
        btNextLP.height = h;
        btNextLP.width = w;
        btnNext.setLayoutParams(btNextLP);

        btnNext.setOnClickListener(btnNext_click);

        btnBack = findViewById(R.id.btnBack);
        ViewGroup.LayoutParams btnBackLP = btnBack.getLayoutParams();
        btnBackLP.height = h;
        btnBackLP.width = w;
        btnBack.setLayoutParams(btnBackLP);

        btnBack.setOnClickListener(btnBack_click);

        btnTurn = findViewById(R.id.btnTurn);
        ViewGroup.LayoutParams btnTurnLP = btnTurn.getLayoutParams();
        btnTurnLP.height = h;
        btnTurnLP.width = w;
        btnTurn.setLayoutParams(btnTurnLP);

        btnTurn.setOnClickListener(btnTurn_click);


        btnPlaySound = (Button) findViewById(R.id.btnPlaySound);

        btnPlaySound.setOnClickListener(btnPlaySound_click);

        btnPlaySound2 = (Button) findViewById(R.id.btnPlaySound2);

        btnPlaySound2.setOnClickListener(btnPlaySound2_click);
        // Passing 1 asks getLastItem to filter on num = 1 unless random mode or a single exam
        // level is selected; if nothing matches, the card shows the end message instead.
        setTextView(1);

        // Binds the settings toggle and the three snooze buttons; the snooze buttons read
        // _question only when clicked.
        setSettings();


        // Opening the card marks the first question as checked, with _hasSent 1.
        if(_question!=null)
        {
            _question._checkedCount=1;
            updateCount();

        }
        checkFavorite();

        // In random mode the first card starts the history and Back stays hidden, since going back
        // needs at least one more entry.
        String randomQuestions = SettingsManager.getInstance(_activity).getStringValue(NameStrings.settings_show_random_internal);
        if(randomQuestions!=null && randomQuestions.length()>0)
        {
            _randomLastItems.add(_question);

            btnBack.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * The cast is unchecked: an id whose view does not match the target type fails with
     * ClassCastException at the assignment, not here.
     */
    @SuppressWarnings("unchecked")
    private <T extends View> T findViewById(int id) {
        return (T) _rootView.findViewById(id);
    }

    /**
     * Sets the count to 1, saves the question and upserts its mark with today's date and _hasSent
     * 0. updateCount differs in keeping the count the caller set and writing _hasSent 1.
     */
    private void addCountToSend() {
        _question._checkedCount = 1;
        (new QuestionsController(_activity)).update(_question);

        MarksController ltc = MarksController.getInstance(_activity);
        MarksInfo markItem = ltc.getAs_id(_question.__id);

        String now = ArmanDateUtils.getNowGeo("/");

        // An existing mark is updated in place; otherwise a new mark is created for this __id with
        // the same values.
        if (markItem != null) {

            markItem._checkedCount = _question._checkedCount;
            markItem._UpdateD = now;
            markItem._hasSent = 0;
            MarksController.getInstance(_activity).update(markItem);

        } else {
            markItem = new MarksInfo();
            markItem._checkedCount = _question._checkedCount;
            markItem.__id = _question.__id;
            markItem._UpdateD = now;
            markItem._hasSent = 0;
            MarksController.getInstance(_activity).insert(markItem);
        }
    }

    /**
     * Saves _question with whatever _checkedCount the caller set, and writes the same count into
     * its mark with _hasSent 1 and today's date.
     */
    private void updateCount() {
        (new QuestionsController(_activity)).update(_question);

        MarksController ltc = MarksController.getInstance(_activity);
        MarksInfo markItem = ltc.getAs_id(_question.__id);

        String now = ArmanDateUtils.getNowGeo("/");

        if (markItem != null) {

            markItem._checkedCount = _question._checkedCount;
            markItem._UpdateD = now;
            markItem._hasSent = 1;
            MarksController.getInstance(_activity).update(markItem);

        } else {
            markItem = new MarksInfo();
            markItem._checkedCount = _question._checkedCount;
            markItem.__id = _question.__id;
            markItem._UpdateD = now;
            markItem._hasSent = 1;
            MarksController.getInstance(_activity).insert(markItem);
        }
    }

    /**
     * btnSettings uses its tag as an open flag: null shows the three snooze buttons and sets "x",
     * and non-null hides them again and clears the tag.
     */
    private void setSettings() {
        btnSettings = findViewById(R.id.btnSettings);
        // The click handler refers to the snooze fields that are assigned just below; this works
        // because clicks arrive only after this method returns.
        btnSettings.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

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
        });
        btnSnooze1 = findViewById(R.id.btnSnooz1);
        btnSnooze2 = findViewById(R.id.btnSnooz2);
        btnSnooze3 = findViewById(R.id.btnSnooz3);

        btnSnooze1.setOnClickListener(btnSnooze_click);
        btnSnooze2.setOnClickListener(btnSnooze_click);
        btnSnooze3.setOnClickListener(btnSnooze_click);
    }

    /**
     * Loads the first question into the card. If nothing matches the settings, it shows the end or
     * no-more message.
     */
    private void setTextView(int showBox) {
        // On an empty result the message goes straight into lblText, and freezeNext is not set,
        // unlike in getNext.
        _question = getLastItem(_activity, showBox);
        if (_question == null) {

            if (fromFavorite) {
                Utils.showMessage("سوال دیگری برای نمایش وجود ندارد", _activity);
                lblText.setText("[ سوال دیگری برای نمایش وجود ندارد ]");
            } else {
                Utils.showMessage(_activity.getString(R.string.msg_lesson_finished), _activity);
                lblText.setText("[ " + _activity.getString(R.string.msg_lesson_finished) + " ]");
            }
            return;
        }

        setQText();
    }

    /**
     * Loads the following card, or shows the end message and freezes Next. The current id is saved
     * as lastQuestionId1 first, so Back can recover after the end. In random mode any matching row
     * can come up again, including one already shown.
     */
    private void getNext() {
        if (freezeNext)
            return;

        if (_question != null) {
            lastId = _question._id;
            ConfigurationUtils.setIntegerSharedPreferenceValue(_activity, "lastQuestionId1", lastId);
        }

        String randomQuestions = SettingsManager.getInstance(_activity).getStringValue(NameStrings.settings_show_random_internal);
        if(randomQuestions!=null && randomQuestions.length()>0) {
            _question = getLastItem(_activity, 1);
            _randomLastItems.add(_question);
        }
        else
        _question = getNext(_question._id);


        if (_question == null) {
            if (fromFavorite) {
                Utils.showMessage("سوال دیگری برای نمایش وجود ندارد", _activity);
                lblText.setText("[ سوال دیگری برای نمایش وجود ندارد ]");
            } else {
                Utils.showMessage(_activity.getString(R.string.msg_lesson_finished), _activity);
                lblText.setText("[ " + _activity.getString(R.string.msg_lesson_finished) + " ]");
            }
            // Freezing keeps later Next taps from stepping again from a null question until Back
            // clears the flag.
            freezeNext = true;
            return;
        }

        setQText();

    }

    /**
     * Draws the question text and sets the Back button state.
     */
    private void setQText() {
        setTextViewData(lblText, _question._question);

        if (lblText.getTag() != null) {

            lblTitle.setText("");

        }

        lblText.startAnimation(AnimationUtils.loadAnimation(_activity, R.anim.fade_in));
        lblTitle.startAnimation(AnimationUtils.loadAnimation(_activity, R.anim.fade_in));

        QuestionsInfo prev=null;

        String randomQuestions = SettingsManager.getInstance(_activity).getStringValue(NameStrings.settings_show_random_internal);
        // getBack removes entries from the history in random mode, so here only the history size
        // is checked, and a placeholder object marks that a previous card exists.
        if(randomQuestions!=null && randomQuestions.length()>0) {
            // In random mode only the history matters for showing the back button
            if(_randomLastItems.size()>=1)
                prev=new QuestionsInfo();

        }else
        prev = getBack(_question._id);

        if (prev == null)
            btnBack.setVisibility(View.INVISIBLE);
        else
            btnBack.setVisibility(View.VISIBLE);
    }



    /**
     * Sets the width to sz and the height to p times sz. For example, the footer with p 0.15 and
     * sz 982 becomes 147 px tall.
     */
    private void setSizeItem(View item, float p, int sz) {
        resizeItem(item, p, sz);
    }

    private void resizeItem(View item, float p, int sz) {
        ViewGroup.LayoutParams itemLP = item.getLayoutParams();
        itemLP.width = sz;
        itemLP.height = (int) (p * itemLP.width);
        item.setLayoutParams(itemLP);
    }

    /**
     * Builds a SQL filter from three settings: the bought levels in the "levels" preference, the
     * selected levels, and the lesson range. Its shape is [num = showBox AND] ( level IN (list B)
     * [OR (lesson IN (range) AND level IN (list A))] ). When neither the condition on level 8 nor
     * the bought-list condition holds, the filter falls back to level 1, lesson 1.
     */
    private QuestionsInfo getLastItem(Context context, int showBox) {
        SettingsManager sm = SettingsManager.newInstance(context);

        String filter = "";

        String boughtFilter = ConfigurationUtils.getSharedPreferenceValue(context, "levels");
        String levelFilter = sm.getStringValue(NameStrings.settings_level_select_internal);

        String lessonsFilter = sm.getStringValue(NameStrings.settings_question_range_internal);


        String showRandomQuestions = sm.getStringValue(NameStrings.settings_show_random_internal);

        // num = showBox is added only when showBox is positive, random mode is off and the level
        // selection is not exactly one of "101" to "105"; a mixed selection such as "1,101" still
        // gets the num filter.
        if (showBox > 0 && !(showRandomQuestions != null && showRandomQuestions.length() > 0) && !levelFilter.equals("101") && !levelFilter.equals("102") && !levelFilter.equals("103") && !levelFilter.equals("104") && !levelFilter.equals("105"))
            filter += " num = " + showBox;

        if (levelFilter.contains(String.valueOf(8)) || (boughtFilter != null && boughtFilter.length() > 0)) {
            StringBuilder levelFilterB = new StringBuilder();

            // List B takes levels 4 and 3 only when they are both bought and selected, and levels
            // 8 and 12 when they are selected.
            if (hasBoughtAndSelect(boughtFilter, levelFilter, String.valueOf(4)))
                levelFilterB.append(",4");
            if (levelFilter.contains(String.valueOf(8)))
                levelFilterB.append(",8");
            if (levelFilter.contains(String.valueOf(12)))
                levelFilterB.append(",12");
            if (hasBoughtAndSelect(boughtFilter, levelFilter, String.valueOf(3)))
                levelFilterB.append(",3");

            // An empty list B becomes "( 1=0", which matches nothing, so only the lesson branch
            // can add rows. For example, bought "1", selected "1" and range "2" give "( 1=0  OR
            // (lesson IN (2) AND level IN (1)))".
            if (levelFilterB.length() > 0)
                filter += " " + ((filter.length() > 0) ? "AND" : "") + " ( level IN (" + levelFilterB.toString().substring(1) + ")";
            else
                filter += " " + ((filter.length() > 0) ? "AND" : "") + " ( 1=0 ";


            // The lesson branch applies only when a range is set, and it lists levels 1, 2 and 101
            // to 105 that are both bought and selected; the range text is inserted as is into IN
            // (...).
            if (lessonsFilter != null && lessonsFilter.length() > 0) {
                StringBuilder levelFilterA = new StringBuilder();
                if (hasBoughtAndSelect(boughtFilter, levelFilter, "1"))
                    levelFilterA.append(",1");
                if (hasBoughtAndSelect(boughtFilter, levelFilter, "2"))
                    levelFilterA.append(",2");
                if (hasBoughtAndSelect(boughtFilter, levelFilter, "101"))
                    levelFilterA.append(",101");
                if (hasBoughtAndSelect(boughtFilter, levelFilter, "102"))
                    levelFilterA.append(",102");
                if (hasBoughtAndSelect(boughtFilter, levelFilter, "103"))
                    levelFilterA.append(",103");
                if (hasBoughtAndSelect(boughtFilter, levelFilter, "104"))
                    levelFilterA.append(",104");
                if (hasBoughtAndSelect(boughtFilter, levelFilter, "105"))
                    levelFilterA.append(",105");
                if (levelFilterA.length() > 0)
                    filter += " " + ((filter.length() > 0) ? "OR" : "") + " (" + "lesson IN (" + lessonsFilter + ")" + " AND level IN (" + levelFilterA.toString().substring(1) + "))";
            }

            // Closes the parenthesis opened above, so the num condition applies to the whole level
            // group.
            filter += ")";

        } else {
            filter += " " + ((filter.length() > 0) ? "AND" : "") + " level=1 AND lesson=1";
        }

        String q = filter;

        // In random mode the matching rows are counted and one offset is drawn; zero rows returns
        // null. Otherwise the first matching row is taken.
        if (showRandomQuestions != null && showRandomQuestions.length() > 0) {

            // Pick a random row among the matching questions
            Cursor cursor = QuestionsController.getInstance(_activity).select("count(*) as c", filter, "");
            if (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count <= 0)
                    return null;

                if (count == 1)
                    q += " LIMIT 0,1";
                else {
                    Random rand = new Random();
                    // For a count of 5, the offset is 0 to 4.
                    int rNum = rand.nextInt(count);
                    q += " LIMIT " + rNum + ",1";
                }
            }
            cursor.close();

            // The database is closed after the count; the row query below is run separately.
            QuestionsController.getInstance(_activity).closeDB();

        } else
            q += " LIMIT 0,1";


        {
            // The WHERE text with its LIMIT is passed to getItems, and only the first row returned
            // is used.
            Vector<StorableObject> showQuestions = QuestionsController.getInstance(_activity).getItems(q);

            if (showQuestions != null && showQuestions.size() > 0) {
                return (QuestionsInfo) showQuestions.elementAt(0);
            }
        }

        return null;
    }

    /**
     * Uses the same level and lesson filter as getLastItem, without the num and random parts, plus
     * id greater than the given id. Unlike getBack no ORDER BY is added, so the row returned is
     * the first one that getItems yields with a larger id.
     */
    private QuestionsInfo getNext(int id) {

        SettingsManager sm = SettingsManager.newInstance(_activity);
        String lessonsFilter = sm.getStringValue(NameStrings.settings_question_range_internal);

        String boughtFilter = ConfigurationUtils.getSharedPreferenceValue(_activity, "levels");

        String levelFilter = sm.getStringValue(NameStrings.settings_level_select_internal);
        String filter = "";
        if (levelFilter.contains(String.valueOf(8)) || (boughtFilter != null && boughtFilter.length() > 0)) {
            StringBuilder levelFilterB = new StringBuilder();

            if (hasBoughtAndSelect(boughtFilter, levelFilter, String.valueOf(4)))
                levelFilterB.append(",4");
            if (levelFilter.contains(String.valueOf(8)))
                levelFilterB.append(",8");
            if (levelFilter.contains(String.valueOf(12)))
                levelFilterB.append(",12");
            if (hasBoughtAndSelect(boughtFilter, levelFilter, String.valueOf(3)))
                levelFilterB.append(",3");

            if (levelFilterB.length() > 0)
                filter += " ( level IN (" + levelFilterB.toString().substring(1) + ")";
            else
                filter += " ( 1=0 ";

            if (lessonsFilter != null && lessonsFilter.length() > 0) {
                StringBuilder levelFilterA = new StringBuilder();
                if (hasBoughtAndSelect(boughtFilter, levelFilter, "1"))
                    levelFilterA.append(",1");
                if (hasBoughtAndSelect(boughtFilter, levelFilter, "2"))
                    levelFilterA.append(",2");
                if (hasBoughtAndSelect(boughtFilter, levelFilter, "101"))
                    levelFilterA.append(",101");
                if (hasBoughtAndSelect(boughtFilter, levelFilter, "102"))
                    levelFilterA.append(",102");
                if (hasBoughtAndSelect(boughtFilter, levelFilter, "103"))
                    levelFilterA.append(",103");
                if (hasBoughtAndSelect(boughtFilter, levelFilter, "104"))
                    levelFilterA.append(",104");
                if (hasBoughtAndSelect(boughtFilter, levelFilter, "105"))
                    levelFilterA.append(",105");
                if (levelFilterA.length() > 0)
                    filter += " OR (" + "lesson IN (" + lessonsFilter + ")" + " AND level IN (" + levelFilterA.toString().substring(1) + "))";
            }

            filter += ")";
        } else {
            // The fallback has no parentheses, so the id condition below simply joins it with AND.
            filter += "level=1 AND lesson=1";
        }


        filter += " AND id > " + id;
        String q = filter;
        q += " LIMIT 0,1";

        {
            Vector<StorableObject> ShowQuestions = QuestionsController.getInstance(_activity).getItems(q);

            if (ShowQuestions != null && ShowQuestions.size() > 0) {
                return (QuestionsInfo) ShowQuestions.elementAt(0);
            }
        }

        return null;
    }

    /**
     * History of cards shown in random mode, oldest first; Next, Back and onCreate append to it,
     * and getBack removes entries from its end.
     */
    private ArrayList<QuestionsInfo> _randomLastItems=new ArrayList<QuestionsInfo>();
    /**
     * In random mode the history is popped; otherwise the row just before the given id under the
     * same filter is returned.
     */
    private QuestionsInfo getBack(int id) {
        String randomQuestions = SettingsManager.getInstance(_activity).getStringValue(NameStrings.settings_show_random_internal);
        if(randomQuestions!=null && randomQuestions.length()>0) {
            // The last entry is the card on screen, so the one before it is returned and both are
            // removed; btnBack then appends the returned card again. For example, [A, B, C]
            // becomes [A], then [A, B] with B showing.
            if (_randomLastItems.size() > 1) {
                QuestionsInfo r = _randomLastItems.get(_randomLastItems.size() - 2);
                _randomLastItems.remove(_randomLastItems.size() - 1);
                _randomLastItems.remove(_randomLastItems.size() - 1);
                return r;
            }
            else if (_randomLastItems.size() > 0) {
                QuestionsInfo r = _randomLastItems.get(_randomLastItems.size() - 1);
                _randomLastItems.remove(_randomLastItems.size() - 1);
                return r;
            }

            return null;
        }

        SettingsManager sm = SettingsManager.newInstance(_activity);
        String lessonsFilter = sm.getStringValue(NameStrings.settings_question_range_internal);

        String boughtFilter = ConfigurationUtils.getSharedPreferenceValue(_activity, "levels");

        String filter = "";
        String levelFilter = sm.getStringValue(NameStrings.settings_level_select_internal);
        if (levelFilter.contains(String.valueOf(8)) || (boughtFilter != null && boughtFilter.length() > 0)) {
            StringBuilder levelFilterB = new StringBuilder();

            if (hasBoughtAndSelect(boughtFilter, levelFilter, String.valueOf(4)))
                levelFilterB.append(",4");
            if (levelFilter.contains(String.valueOf(8)))
                levelFilterB.append(",8");
            if (levelFilter.contains(String.valueOf(12)))
                levelFilterB.append(",12");
            if (hasBoughtAndSelect(boughtFilter, levelFilter, String.valueOf(3)))
                levelFilterB.append(",3");

            if (levelFilterB.length() > 0)
                filter += " ( level IN (" + levelFilterB.toString().substring(1) + ")";
            else
                filter += " ( 1=0 ";

            if (lessonsFilter != null && lessonsFilter.length() > 0) {
                StringBuilder levelFilterA = new StringBuilder();
                if (hasBoughtAndSelect(boughtFilter, levelFilter, "1"))
                    levelFilterA.append(",1");
                if (hasBoughtAndSelect(boughtFilter, levelFilter, "2"))
                    levelFilterA.append(",2");
                if (hasBoughtAndSelect(boughtFilter, levelFilter, "101"))
                    levelFilterA.append(",101");
                if (hasBoughtAndSelect(boughtFilter, levelFilter, "102"))
                    levelFilterA.append(",102");
                if (hasBoughtAndSelect(boughtFilter, levelFilter, "103"))
                    levelFilterA.append(",103");
                if (hasBoughtAndSelect(boughtFilter, levelFilter, "104"))
                    levelFilterA.append(",104");
                if (hasBoughtAndSelect(boughtFilter, levelFilter, "105"))
                    levelFilterA.append(",105");
                if (levelFilterA.length() > 0)
                    filter += " OR (" + "lesson IN (" + lessonsFilter + ")" + " AND level IN (" + levelFilterA.toString().substring(1) + "))";
            }

            filter += ")";
        } else {
            filter += "level=1 AND lesson=1";
        }


        // Ordering by id descending with LIMIT 1 returns the nearest smaller id; null means there
        // is no previous question.
        filter += " AND id < " + id;
        String q = filter;
        q += " ORDER BY id DESC";
        q += " LIMIT 0,1 ";

        {
            Vector<StorableObject> ShowQuestions = QuestionsController.getInstance(_activity).getItems(q);

            if (ShowQuestions != null && ShowQuestions.size() > 0) {
                return (QuestionsInfo) ShowQuestions.elementAt(0);
            }
        }

        return null;
    }

    // True when the item is both in the bought list and in the selected levels
    private boolean hasBoughtAndSelect(String boughtFilter, String levelFilter, String itemToSearch) {
        // An empty or missing bought list makes every level count as not bought.
        if (boughtFilter == null || boughtFilter.length() <= 0)
            return false;

        boolean b1 = false;
        // Compares whole comma-separated tokens, not substrings. For example, with bought "1,3"
        // and selected "3,8", the item "3" is true and "1" is false.
        for (String b : StringUtils.Split(boughtFilter, ",")) {
            if (b.compareTo(itemToSearch) == 0) {
                b1 = true;
                break;
            }
        }

        if (!b1)
            return false;

        b1 = false;
        for (String b : StringUtils.Split(levelFilter, ",")) {
            if (b.compareTo(itemToSearch) == 0) {
                b1 = true;
                break;
            }
        }

        return b1;
    }
}
