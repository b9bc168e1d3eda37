/*
 * Extends MediaPlayerMe for audio divided into timed parts. A list of PlayPartItem start times is
 * given with setItems. During playback, a second timer fixed at 150 ms maps the current position
 * to the index of the part being played and passes both to this class's own PlayPartListener.
 * Players come either as one shared instance from getInstance or as separate ones from
 * newInstance, which adds them to the base class's static allInstances list.
 */
package com.elvodor.detail;

import android.app.Activity;
import android.media.MediaPlayer;

import com.elvodor.MainActivity;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class MediaPlayerPartly extends MediaPlayerMe {
    private Timer _positionTimer;
    /**
     * Hides the base field of the same name with a different listener type; base-class code,
     * including its own position timer, keeps reading the base field.
     */
    public PlayPartListener _playPartListener;
    private Vector<PlayPartItem> items = new Vector<>();
    /**
     * Shared player returned by getInstance until clearInstance drops it.
     */
    private static MediaPlayerPartly instance;
    private int playPosition;


    public MediaPlayerPartly(Activity activity, PlayPartListener playPartListener) {
        super(activity);
        _playPartListener = playPartListener;
        setOnCompletionListener(this);
    }

    public static void clearInstance() {
        if (instance != null) {
            // Only the static reference and the file name are cleared; the next getInstance call
            // builds a fresh player.
            instance._fileName = null;
            instance = null;
        }
    }

    /**
     * The activity and listener are used only when no shared player exists yet; on later calls
     * they are ignored and the first ones stay.
     */
    public static MediaPlayerPartly getInstance(Activity activity, PlayPartListener playPartListener) {
        if (instance == null) {
            instance = new MediaPlayerPartly(activity, playPartListener);
        }
        return instance;
    }

    public static MediaPlayerMe newInstance(MainActivity activity, PlayPartListener playPartListener) {
        MediaPlayerPartly player = new MediaPlayerPartly(activity, playPartListener);
        allInstances.addElement(player);
        return player;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        _playPartListener.onFinish();
        _paused = true;
    }

    public void setItems(Vector<PlayPartItem> items) {
        this.items = items;
    }

    public PlayPartItem getItemAtIndex(int index) {
        // A negative index is treated as 0 and any index past the end gives null, e.g. with three
        // items index -2 returns the first and index 3 returns null.
        if (index < 0) {
            index = 0;
        }
        if (items.size() > index) {
            return items.elementAt(index);
        }
        return null;
    }

    @Override
    public void play() {
        // The base play() prepares, starts and runs its own timer; this one adds the part-aware
        // timer beside it.
        super.play();
        if (_positionTimer != null)
            _positionTimer.cancel();
        _positionTimer = new Timer();
        _positionTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {

                    playPosition = getCurrentPosition();
                    _playPartListener.onPlayPart(getPartPosition(playPosition), playPosition);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }

            private int getPartPosition(int position) {
                // Returns the first i whose start is at or before the position and whose next
                // start is at or after it, so a position exactly on a boundary belongs to the
                // earlier part. With starts 0, 10000 and 20000 ms, position 15000 gives 1, 10000
                // gives 0, 25000 falls through to the last index 2, and an empty list gives -1.
                for (int i = 0; i < items.size() - 1; i++) {
                    PlayPartItem currItem = items.elementAt(i),
                            nextItem = items.elementAt(i + 1);
                    if (currItem._milisecond <= position && nextItem._milisecond >= position) {
                        return i;
                    }
                }
                return items.size() - 1;
            }
        }, 50, 150);
    }

    @Override
    public void pause() throws IllegalStateException {
        super.pause();
        if (_positionTimer != null)
            _positionTimer.cancel();
    }

    @Override
    public void stop() throws IllegalStateException {
        super.stop();
        if (_positionTimer != null)
            _positionTimer.cancel();
    }

    public interface PlayPartListener {
        void onPlayPart(int partPosition, int position);

        void onFinish();
    }

    public static class PlayPartItem {
        public int _milisecond;

        public PlayPartItem(int milisecond) {
            // Takes whole seconds, e.g. 90 becomes 90000.
            this._milisecond = milisecond * 1000;
        }

        public PlayPartItem(int hour, int minute, int second) {
            // E.g. 1 h, 2 min, 3 s gives (3600 + 120 + 3) * 1000 = 3723000.
            this._milisecond = (hour * 3600 + minute * 60 + second) * 1000;
        }
    }
}
