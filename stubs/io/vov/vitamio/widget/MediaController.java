/*
 * Stand-in for Vitamio's MediaController: one play/pause button, which VideoView lays over the
 * foot of the player and shows or hides on toggleMediaControlsVisiblity.
 */
package io.vov.vitamio.widget;

import android.content.Context;
import android.view.View;
import android.widget.Button;

public class MediaController extends Button {
    VideoView player;
    private OnShownListener onShownListener;
    private OnHiddenListener onHiddenListener;

    public MediaController(Context context) {
        super(context);
        setVisibility(GONE);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player.isPlaying()) {
                    player.pause();
                } else {
                    player.start();
                }
                showState();
            }
        });
    }

    public void setOnShownListener(OnShownListener listener) {
        onShownListener = listener;
    }

    public void setOnHiddenListener(OnHiddenListener listener) {
        onHiddenListener = listener;
    }

    boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    /**
     * This stays visible until hide is called, unlike Vitamio, whose show() hides the controller
     * again after a default timeout.
     */
    void show() {
        showState();
        setVisibility(VISIBLE);
        if (onShownListener != null) {
            onShownListener.onShown();
        }
    }

    void hide() {
        setVisibility(GONE);
        if (onHiddenListener != null) {
            onHiddenListener.onHidden();
        }
    }

    private void showState() {
        setText(player.isPlaying() ? "暂停" : "播放");
    }

    public interface OnShownListener {
        void onShown();
    }

    public interface OnHiddenListener {
        void onHidden();
    }

    public interface MediaPlayerControl {
        void start();

        void pause();

        long getDuration();

        long getCurrentPosition();

        void seekTo(long pos);

        boolean isPlaying();

        int getBufferPercentage();

        boolean isFullScreen();

        void toggleFullScreen();
    }
}
