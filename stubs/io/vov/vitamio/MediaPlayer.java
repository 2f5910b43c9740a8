/*
 * Stand-in for Vitamio's native MediaPlayer: no decoder here, only the clock of one opened
 * source. The position moves with SystemClock.uptimeMillis() while playing, at the playback
 * speed, up to the length that VideoView read from the source.
 */
package io.vov.vitamio;

import android.os.SystemClock;

public class MediaPlayer {
    public static final int VIDEOQUALITY_LOW = -16;
    public static final int VIDEOQUALITY_MEDIUM = 0;
    public static final int VIDEOQUALITY_HIGH = 16;
    public static final int VIDEOCHROMA_RGB565 = 0;

    private final long duration;
    private long position;
    /** Uptime at which the position was last taken; -1 while not playing. */
    private long startedAt = -1;
    private float speed = 1.0f;

    public MediaPlayer(long duration) {
        this.duration = duration;
    }

    public void setPlaybackSpeed(float speed) {
        seekTo(getCurrentPosition());
        this.speed = speed;
    }

    public long getDuration() {
        return duration;
    }

    public long getCurrentPosition() {
        if (startedAt < 0) {
            return position;
        }
        return Math.min(duration, position + (long) ((SystemClock.uptimeMillis() - startedAt) * speed));
    }

    public boolean isPlaying() {
        return startedAt >= 0;
    }

    public void start() {
        if (startedAt < 0) {
            startedAt = SystemClock.uptimeMillis();
        }
    }

    public void pause() {
        position = getCurrentPosition();
        startedAt = -1;
    }

    public void seekTo(long msec) {
        position = Math.max(0, Math.min(duration, msec));
        if (startedAt >= 0) {
            startedAt = SystemClock.uptimeMillis();
        }
    }

    public interface OnPreparedListener {
        void onPrepared(MediaPlayer mp);
    }

    public interface OnCompletionListener {
        void onCompletion(MediaPlayer mp);
    }

    public interface OnErrorListener {
        boolean onError(MediaPlayer mp, int what, int extra);
    }

    public interface OnSeekCompleteListener {
        void onSeekComplete(MediaPlayer mp);
    }
}
