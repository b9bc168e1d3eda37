/*
 * Wraps the platform MediaPlayer so a named audio clip can be loaded from the app's pack storage
 * folder or, failing that, from the top-level APK assets. It can then be played while a
 * java.util.Timer reports the current position to a PlayPartListener every _period ms. reloadName
 * only sets the data source and play() prepares and starts it, so the required order is
 * reloadName, then play. Play, pause, completion and release each cancel the current timer. A
 * fresh Timer is built on every play because a cancelled Timer cannot be rescheduled.
 */
package com.elvodor.detail;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import com.elvodor.utils.Utils;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class MediaPlayerMe extends MediaPlayer implements MediaPlayer.OnCompletionListener {

    /**
     * Static list shared by every instance; MediaPlayerPartly.newInstance appends each player it
     * builds.
     */
    protected static Vector<MediaPlayerMe> allInstances = new Vector<>();
    public PlayPartListener _playPartListener;
    public String _fileName;
    /**
     * A value of zero or less makes play() skip the position timer entirely.
     */
    public int _period = 150; // interval of play position updates in ms
    public boolean _stopOnBackPress = false;

    protected boolean _paused;
    protected Activity _context;
    /**
     * Top-level asset names, read by loadFileList and reused by every instance afterwards.
     */
    private static String[] _assetsLst;
    private Timer _Timer;
    private int playPosition;

    public MediaPlayerMe(Activity context) {
        super();
        _context = context;
    }

    public MediaPlayerMe(Activity context, PlayPartListener playPartListener) {
        _context = context;
        _playPartListener = playPartListener;
        setOnCompletionListener(this);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // The listener is told first, then the paused flag is set and the timer cancelled so
        // position callbacks stop at the end of playback.
        _playPartListener.onFinish();
        _paused = true;
        if (_Timer != null) {
            _Timer.cancel();
        }
    }

    public void reloadName(String name) {
        try {
            // A playing player is stopped, and any player is reset so that setDataSource below
            // can load the new name.
            if (isPlaying()) {
                stop();
            }
            reset();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The name is stored before either source is tried, so _fileName changes even when neither
        // the file nor the asset exists and no source gets set.
        _fileName = name;
        String path = Utils.getPackStorageFolder(_context);
        // The name is concatenated straight onto the folder string, with no separator added here.
        File f = new File(path + name);
//        If file exists in the pack storage folder, load audio from there, o.w load from asset
        if (f.exists()) {

            FileInputStream fis = null;
            FileDescriptor dir = null;
            try {
                fis = new FileInputStream(f);
                try {
                    dir = fis.getFD();
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            try {
                // Only the descriptor is handed over; preparation happens later, in play().
                setDataSource(dir);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            try {
                // Exact string match against the cached top-level asset names, so a name is only
                // passed to openFd if it is listed at the root.
                if (!existsInAssets(_fileName)) {
                    return;
                }
                AssetFileDescriptor assetFileDescriptor = _context.getAssets().openFd(_fileName);
                try {
                    // A descriptor from openFd covers a region of a larger file, so the start
                    // offset and length select just this clip.
                    setDataSource(assetFileDescriptor.getFileDescriptor(),
                            assetFileDescriptor.getStartOffset(),
                            assetFileDescriptor.getLength());
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private boolean existsInAssets(String name) {
        loadFileList(_context);
        for (String fName : _assetsLst) {
            if (fName.compareTo(name) == 0) {
                return true;
            }
        }
        return false;
    }

    public static String[] getAssetsList(Context context) {
        if (_assetsLst == null) {
            loadFileList(context);
        }
        return _assetsLst;
    }

    public static void loadFileList(Context context) {
        if (_assetsLst == null) {
            try {
                // list("") returns root-level names only; if it throws, the field stays null and
                // the next call tries again.
                _assetsLst = context.getAssets().list("");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void play() {
        _paused = false;
        try {
            // On a player that is already prepared, such as after pause(), prepare throws
            // IllegalStateException, which is swallowed so start() still runs.
            super.prepare();
        } catch (IllegalStateException e) {
        } catch (IOException e) {
        }
        super.start();

        // The earlier timer is cancelled so repeated play() calls do not leave two base timers
        // running.
        if (_Timer != null) {
            _Timer.cancel();
        }

        if (_period > 0) {
            _Timer = new Timer();
            // First callback after 50 ms, then every _period ms, on the Timer's own background
            // thread rather than the UI thread; anything thrown by getCurrentPosition or the
            // listener is dropped.
            _Timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        playPosition = getCurrentPosition();
                        _playPartListener.onPlayPart(playPosition);
                    } catch (Exception ignored) {
                    }
                }
            }, 50, _period);
        }
    }

    @Override
    public boolean isPlaying() {
        try {
            // Exceptions the platform raises in invalid states are swallowed and reported as
            // false; reloadName relies on this before deciding to stop.
            return super.isPlaying();
        } catch (Exception e) {
        }
        return false;
    }

    @Override
    public void pause() throws IllegalStateException {
        // If the platform pause throws, the flag and timer are left as they were.
        super.pause();
        _paused = true;
        if (_Timer != null) {
            _Timer.cancel();
        }
    }

    @Override
    public void release() {
        // The timer is cancelled before the player is released so its task stops querying the
        // player.
        if (_Timer != null) {
            _Timer.cancel();
        }
        super.release();
    }

    public boolean is_paused() {
        return _paused;
    }

    public interface PlayPartListener {
        void onPlayPart(int position);

        void onFinish();
    }
}
