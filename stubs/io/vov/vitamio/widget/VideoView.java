/*
 * Stand-in for Vitamio's VideoView (the modified build with setObj and toggleFullScreen): no
 * decoder or renderer here, the view stays a plain black area. It opens the source on a worker thread,
 * reads its length from the MP4 movie header (mvhd) and then plays a MediaPlayer clock of that
 * length. The owner handed to setObj hears of start and pause through its resumeDanmakuView()
 * and pauseDanmakuView(), and toggleFullScreen() asks it to closeFullScreen().
 */
package io.vov.vitamio.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import io.vov.vitamio.MediaPlayer;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Plays no picture or sound. Unlike Vitamio, which decodes many formats through FFmpeg, it reads
 * only an MP4's length, so a file without a readable movie header ends at the error listener.
 */
public class VideoView extends View {
    private static final int MOOV = 0x6d6f6f76;
    private static final int MVHD = 0x6d766864;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer player;
    /** The source being opened; a newer path or a stop drops what an older open finds. */
    private Object opening;
    private int bufferPercentage;
    private float leftVolume = 1.0f;
    private float rightVolume = 1.0f;
    private int videoQuality = MediaPlayer.VIDEOQUALITY_MEDIUM;
    private int videoChroma;
    private View bufferingIndicator;
    private MediaController controller;
    private Object owner;
    private MediaPlayer.OnPreparedListener onPreparedListener;
    private MediaPlayer.OnCompletionListener onCompletionListener;
    private MediaPlayer.OnErrorListener onErrorListener;
    private MediaPlayer.OnSeekCompleteListener onSeekCompleteListener;

    /**
     * Fires completion once the clock reaches the length. It looks again after half the time
     * left, which a speed of up to 2 cannot overrun by more than a step.
     */
    private final Runnable completion = new Runnable() {
        @Override
        public void run() {
            if (!isPlaying()) {
                return;
            }
            long left = player.getDuration() - player.getCurrentPosition();
            if (left > 0) {
                handler.postDelayed(this, left / 2 + 1);
            } else {
                player.pause();
                if (onCompletionListener != null) {
                    onCompletionListener.onCompletion(player);
                }
            }
        }
    };

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    public void setVideoPath(final String path) {
        stopPlayback();
        final Object source = new Object();
        opening = source;
        showBuffering(VISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                long duration;
                try {
                    duration = readDuration(path);
                } catch (Exception e) {
                    duration = -1;
                }
                final long length = duration;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (opening == source) {
                            opened(length);
                        }
                    }
                });
            }
        }).start();
    }

    private void opened(long duration) {
        opening = null;
        showBuffering(GONE);
        if (duration < 0) {
            // The error listener gets a null player here, unlike Vitamio, which passes its
            // MediaPlayer.
            if (onErrorListener == null || !onErrorListener.onError(null, 1, 0)) {
                stopPlayback();
            }
            return;
        }
        player = new MediaPlayer(duration);
        if (onPreparedListener != null) {
            onPreparedListener.onPrepared(player);
        }
    }

    /** The length in ms from the movie header: its time scale and duration. */
    private long readDuration(String path) throws IOException {
        long length;
        InputStream in;
        if (path.startsWith("http://") || path.startsWith("https://")) {
            URLConnection con = new URL(path).openConnection();
            length = con.getContentLength();
            in = con.getInputStream();
        } else {
            length = new File(path).length();
            in = new FileInputStream(path);
        }
        DataInputStream data = new DataInputStream(new BufferedInputStream(in));
        try {
            long read = 0;
            while (true) {
                long size = data.readInt() & 0xFFFFFFFFL;
                int type = data.readInt();
                read += 8;
                if (type == MVHD) {
                    int version = data.readInt() >>> 24;
                    data.skipBytes(version == 1 ? 16 : 8);
                    long scale = data.readInt() & 0xFFFFFFFFL;
                    long duration = version == 1 ? data.readLong() : data.readInt() & 0xFFFFFFFFL;
                    read += version == 1 ? 32 : 20;
                    // Set once, from how far into the file the header lay, and never updated;
                    // Vitamio reports buffering progress as the stream loads.
                    bufferPercentage = length > 0 ? (int) Math.min(100, read * 100 / length) : 100;
                    return duration * 1000 / scale;
                }
                // The movie box's children follow its header; any other box is passed over.
                for (long skip = type == MOOV ? 0 : size - 8, n; skip > 0; skip -= n, read += n) {
                    n = data.skip(skip);
                    if (n <= 0) {
                        if (data.read() < 0) {
                            throw new EOFException();
                        }
                        n = 1;
                    }
                }
            }
        } finally {
            data.close();
        }
    }

    private void showBuffering(int visibility) {
        if (bufferingIndicator != null) {
            bufferingIndicator.setVisibility(visibility);
        }
    }

    public void setMediaBufferingIndicator(View view) {
        bufferingIndicator = view;
        showBuffering(opening != null ? VISIBLE : GONE);
    }

    public void start() {
        if (player != null && !player.isPlaying()) {
            player.start();
            handler.removeCallbacks(completion);
            handler.post(completion);
            tellOwner("resumeDanmakuView");
        }
    }

    public void pause() {
        if (isPlaying()) {
            player.pause();
            tellOwner("pauseDanmakuView");
        }
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public long getCurrentPosition() {
        return player != null ? player.getCurrentPosition() : 0;
    }

    public long getDuration() {
        return player != null ? player.getDuration() : 0;
    }

    public void seekTo(long msec) {
        if (player != null) {
            // Seek-complete fires at once, within this call, unlike Vitamio, where it comes later,
            // once the player has finished seeking.
            player.seekTo(msec);
            handler.removeCallbacks(completion);
            handler.post(completion);
            if (onSeekCompleteListener != null) {
                onSeekCompleteListener.onSeekComplete(player);
            }
        }
    }

    public int getBufferPercentage() {
        return bufferPercentage;
    }

    public void stopPlayback() {
        opening = null;
        player = null;
        handler.removeCallbacks(completion);
        showBuffering(GONE);
    }

    public void release(boolean clearTargetState) {
        stopPlayback();
    }

    /**
     * Only stored, since nothing plays sound here; Vitamio hands these volumes to its MediaPlayer.
     */
    public void setVolume(float leftVolume, float rightVolume) {
        this.leftVolume = leftVolume;
        this.rightVolume = rightVolume;
    }

    /**
     * Kept but never read here; in Vitamio the quality and chroma settings shape how the picture
     * is decoded.
     */
    public void setVideoQuality(int quality) {
        videoQuality = quality;
    }

    public void setVideoChroma(int chroma) {
        videoChroma = chroma;
    }

    public void setMediaController(MediaController mediaController) {
        ViewGroup parent = (ViewGroup) getParent();
        parent.removeView(controller);
        controller = mediaController;
        controller.player = this;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        parent.addView(controller, params);
    }

    public void toggleMediaControlsVisiblity() {
        if (controller == null) {
            return;
        }
        if (controller.isShowing()) {
            controller.hide();
        } else {
            controller.show();
        }
    }

    public void setObj(Object obj) {
        owner = obj;
    }

    public void toggleFullScreen() {
        tellOwner("closeFullScreen");
    }

    private void tellOwner(String method) {
        try {
            owner.getClass().getMethod(method).invoke(owner);
        } catch (Exception e) {
            throw new IllegalStateException(method + " on " + owner, e);
        }
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener listener) {
        onSeekCompleteListener = listener;
    }
}
