/*
 * Runs a full-screen, landscape video player on a Vitamio VideoView, with an optional text
 * watermark and an optional danmaku comment layer loaded from a file. onCreate reads the launch
 * settings from Intent extras, places the logo and the two side buttons, calls initVideoView to
 * attach the player listeners, and then prepares the danmaku view. The video and danmaku start
 * times are kept in step through the prepared, seek and lifecycle callbacks. The playback position
 * goes back to the caller through setResult when the video ends or the back key closes the player.
 * The video and danmaku views are held in public static fields that onDestroy sets to null.
 */
package com.telradex.apicloud.module.player;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.uzmap.pkg.uzcore.UZResourcesIDFinder;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.loader.ILoader;
import master.flame.danmaku.danmaku.loader.IllegalDataException;
import master.flame.danmaku.danmaku.loader.android.DanmakuLoaderFactory;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.android.DanmakuGlobalConfig;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import master.flame.danmaku.danmaku.parser.IDataSource;
import master.flame.danmaku.danmaku.parser.android.BiliDanmukuParser;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayerActivity extends Activity {
    /**
     * Becomes true 2000 ms after initVideoView runs; until then onKeyDown handles no keys.
     */
    private boolean loadFinish;
    private ProgressBar progressBar;
    private String logoColor;
    private String logoSize;
    private String logoText;
    /**
     * This default only lasts until onCreate, which replaces it with the "logoPos" extra, possibly
     * null.
     */
    private String logoPos = UexMediaPlayer.POS_TOP_RIGHT;
    private TextView logo;
    private String url;
    /**
     * Static, so code outside this activity can reach the current player; onDestroy sets it to
     * null.
     */
    public static VideoView videoView;
    /**
     * Start position read from the "seekto" extra (default 0) and applied in onPrepared.
     */
    private long seekto;
    private String filePath = "";
    private int video_qualtity = MediaPlayer.VIDEOQUALITY_HIGH;
    private boolean showDanmaku = false;
    /**
     * Assigned only when danmaku is requested with a non-empty file path; released and set to null
     * in onDestroy.
     */
    public static IDanmakuView mDanmakuView;
    private BaseDanmakuParser mParser;
    private View left;
    private View right;
    private boolean showLeftClick;
    private boolean showRightClick;
    private MediaController controller;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before setContentView, or the window rejects it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        super.onCreate(savedInstanceState);
        // If the Vitamio libraries fail the check, onCreate returns before any layout or view is
        // set up.
        if (!LibsChecker.checkVitamioLibs(this))
            return;
        setContentView(UZResourcesIDFinder.getResLayoutID("videoview"));
        videoView = (VideoView) findViewById(UZResourcesIDFinder.getResIdID("videoView"));
        logo = (TextView) findViewById(UZResourcesIDFinder.getResIdID("logo"));
        progressBar = (ProgressBar) findViewById(UZResourcesIDFinder.getResIdID("progressBar"));
        progressBar.setVisibility(View.VISIBLE);
        // The VideoView shows and hides this bar itself while the stream buffers.
        videoView.setMediaBufferingIndicator(progressBar);
        left = findViewById(UZResourcesIDFinder.getResIdID("left"));
        right = findViewById(UZResourcesIDFinder.getResIdID("right"));
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports a tap to whatever callback context UexMediaPlayer holds; nothing is sent
                // when it is null.
                if (UexMediaPlayer.leftmModuleContext != null) {
                    try {
                        JSONObject ret = new JSONObject();
                        ret.put("isFullscreen", true);
                        UexMediaPlayer.leftmModuleContext.success(ret, false);
                    } catch (JSONException je) {
                        je.printStackTrace();
                    }
                }
            }
        });
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UexMediaPlayer.rightmModuleContext != null) {
                    try {
                        JSONObject ret = new JSONObject();
                        ret.put("isFullscreen", true);
                        UexMediaPlayer.rightmModuleContext.success(ret, false);
                    } catch (JSONException je) {
                        je.printStackTrace();
                    }
                }
            }
        });

        Intent intent = this.getIntent();
        url = intent.getStringExtra("url");
        logoColor = intent.getStringExtra("logoColor");
        logoSize = intent.getStringExtra("logoSize");
        logoText = intent.getStringExtra("logoText");
        // A missing extra sets logoPos to null, which the logo code below replaces with the
        // top-right default.
        logoPos = intent.getStringExtra("logoPos");
        seekto = intent.getLongExtra("seekto", 0);
        filePath = intent.getStringExtra("filePath");
        showDanmaku = intent.getBooleanExtra("showDanmaku", false);
        // Both side buttons are shown by default; false hides them here and keeps them hidden in
        // onShown.
        showLeftClick = intent.getBooleanExtra("showLeftClick", true);
        showRightClick = intent.getBooleanExtra("showRightClick", true);
        video_qualtity = intent.getIntExtra("video_qualtity", MediaPlayer.VIDEOQUALITY_HIGH);

        if (!showLeftClick) {
            left.setVisibility(View.GONE);
        }
        if (!showRightClick) {
            right.setVisibility(View.GONE);
        }

        // Danmaku needs both the flag and a file path, so showDanmaku=true with an empty path
        // plays the video without the overlay.
        if (showDanmaku && !TextUtils.isEmpty(filePath)) {
            mDanmakuView = (IDanmakuView) findViewById(UZResourcesIDFinder.getResIdID("sv_danmaku"));
            DanmakuGlobalConfig.DEFAULT.setDanmakuStyle(2, 3.0F).setDuplicateMergingEnabled(false);
        }

        if (!TextUtils.isEmpty(logoText)) {
            logo.setText(logoText);
            if (!TextUtils.isEmpty(logoText)) {
                try {
                    // A missing or unparsable color throws, and the catch falls back to opaque
                    // white.
                    logo.setTextColor(Color.parseColor(logoColor));
                } catch (Exception e) {
                    logo.setTextColor(Color.parseColor("#FFFFFFFF"));
                }
            } else {
                logo.setTextColor(Color.parseColor("#FFFFFFFF"));
            }
            if (!TextUtils.isEmpty(logoSize)) {
                try {
                    // TextView.setTextSize(float) takes scaled pixels; a value that does not parse
                    // is ignored and the default size stays.
                    logo.setTextSize(Float.parseFloat(logoSize));
                } catch (Exception e) {
                }
            }
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            if (TextUtils.isEmpty(logoPos)) {
                logoPos = UexMediaPlayer.POS_TOP_RIGHT;
            }
            // Matching ignores surrounding spaces and letter case; a value matching none of the
            // four leaves lp with no alignment rules, so RelativeLayout puts the logo at the
            // parent's top-left.
            if (logoPos.trim().toUpperCase().equals(UexMediaPlayer.POS_TOP_LEFT)) {
                lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            } else if (logoPos.trim().toUpperCase().equals(UexMediaPlayer.POS_TOP_RIGHT)) {
                lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            } else if (logoPos.trim().toUpperCase().equals(UexMediaPlayer.POS_BUTTOM_LEFT)) {
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            } else if (logoPos.trim().toUpperCase().equals(UexMediaPlayer.POS_BUTTOM_RIGHT)) {
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            }
            // The RelativeLayout margin of 5 on each side is in raw pixels, not dp.
            lp.setMargins(5, 5, 5, 5);
            logo.setLayoutParams(lp);
            logo.setVisibility(View.VISIBLE);
        } else {
            logo.setVisibility(View.GONE);
        }
        // The player is set up before the danmaku view, so either one can finish preparing first;
        // onPrepared and the prepared callback below each cover one of these orders.
        initVideoView();

        if (mDanmakuView != null) {
            // filePath is non-empty on this path, so createParser builds a parser from the file
            // rather than an empty one.
            mParser = createParser(filePath);
            mDanmakuView.setCallback(new DrawHandler.Callback() {
                @Override
                public void updateTimer(DanmakuTimer timer) {
                }

                @Override
                public void prepared() {
                    // The danmaku is started here if the video is already playing when it finishes
                    // preparing; otherwise onPrepared below starts it.
                    if (videoView != null && videoView.isPlaying()) {
                        mDanmakuView.start(videoView.getCurrentPosition());
                    }
                }
            });
            // Preparing runs asynchronously and ends in the prepared callback above.
            mDanmakuView.prepare(mParser);
            mDanmakuView.showFPS(false);
            mDanmakuView.enableDanmakuDrawingCache(true);
            ((View) mDanmakuView).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Taps on the danmaku layer go to the video controls instead.
                    videoView.toggleMediaControlsVisiblity();
                }
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only the danmaku layer is paused here; the video itself is not paused by this method.
        if (mDanmakuView != null && mDanmakuView.isPrepared()) {
            mDanmakuView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes only a layer that onPause or pauseDanmakuView actually paused.
        if (mDanmakuView != null && mDanmakuView.isPrepared() && mDanmakuView.isPaused()) {
            mDanmakuView.resume();
        }
    }


    private void initVideoView() {
        if (videoView != null) {
            // Releases any player already attached to the view before the new path is set.
            videoView.release(true);
            videoView.setVideoPath(url);
            videoView.setVideoQuality(video_qualtity);
            videoView.requestFocus();
            videoView.setObj(this);
            controller = new MediaController(this);
            videoView.setMediaController(controller);
            controller.setOnShownListener(new MediaController.OnShownListener() {
                @Override
                public void onShown() {
                    // The side buttons appear together with the media controls, but only those
                    // allowed by the launch extras.
                    if (showLeftClick)
                        left.setVisibility(View.VISIBLE);
                    if (showRightClick)
                        right.setVisibility(View.VISIBLE);
                }
            });
            controller.setOnHiddenListener(new MediaController.OnHiddenListener() {
                @Override
                public void onHidden() {
                    // Both buttons are hidden whenever the controls hide, whatever the launch
                    // flags say.
                    right.setVisibility(View.GONE);
                    left.setVisibility(View.GONE);
                }
            });
            progressBar.setVisibility(View.VISIBLE);
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    // Seeks before start so playback begins at the requested position; with the
                    // default of 0 it starts from the beginning.
                    videoView.seekTo(seekto);
                    progressBar.setVisibility(View.INVISIBLE);
                    videoView.setVisibility(View.VISIBLE);
                    videoView.start();
                    // If the danmaku view has not finished preparing yet, its prepared callback
                    // starts it instead.
                    if (mDanmakuView != null && mDanmakuView.isPrepared()) {
                        mDanmakuView.start(videoView.getCurrentPosition());
                    }
                }
            });
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    Intent intent = new Intent();
                    // The end-of-video result uses the key "seek" with isDone=true, while
                    // closeFullScreen uses "seekto" without isDone.
                    intent.putExtra("seek", videoView.getCurrentPosition());
                    intent.putExtra("isDone", true);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            });
            videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    Toast.makeText(PlayerActivity.this, "无法播放该视频", Toast.LENGTH_LONG).show();
                    // Returning false tells the player the error was not handled here; only the
                    // toast is shown.
                    return false;
                }
            });
            videoView.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(MediaPlayer mp) {
                    if (mDanmakuView != null && mDanmakuView.isPrepared()) {
                        // Moves the danmaku timeline to wherever the video seek landed, whether
                        // the user or onPrepared started the seek.
                        mDanmakuView.seekTo(videoView.getCurrentPosition());
                    }
                }
            });
            // Back key is ignored until the player has had time to load
            Handler handler = new Handler();
            // The handler is created in onCreate, so the flag is set on the main thread 2000 ms
            // later.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadFinish = true;
                }
            }, 2000);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false without calling super means that for the first 2 seconds the back key
        // does not close the player.
        if (!loadFinish)
            return false;
        // The back key returns the position through closeFullScreen rather than the default
        // finish, so the caller receives a result.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            closeFullScreen();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Puts the current position under "seekto" and finishes with RESULT_OK; it reads videoView,
     * which must still be set when this is called.
     */
    public void closeFullScreen() {
        Intent intent = new Intent();
        intent.putExtra("seekto", videoView.getCurrentPosition());
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (videoView != null) {
            // Stops playback before the static reference is cleared below.
            videoView.stopPlayback();
        }
        try {
            // Teardown runs stop, clear, remove and release in that order; any exception is
            // swallowed so that videoView is still set to null afterwards.
            if (mDanmakuView != null) {
                mDanmakuView.stop();
                mDanmakuView.clear();
                mDanmakuView.removeAllDanmakus();
                mDanmakuView.release();
                mDanmakuView = null;
            }
        } catch (Exception e) {

        }
        videoView = null;
    }

    private BaseDanmakuParser createParser(String uri) {
        BaseDanmakuParser parser;
        // A null uri gives a parser that yields an empty Danmakus collection, so prepare still
        // succeeds with nothing to draw.
        if (uri == null) {
            parser = new BaseDanmakuParser() {

                @Override
                protected Danmakus parse() {
                    return new Danmakus();
                }
            };
        } else {
            ILoader loader = DanmakuLoaderFactory.create(DanmakuLoaderFactory.TAG_BILI);

            try {
                // A load failure is only logged, and the Bilibili parser is still built from
                // whatever data source the loader holds.
                loader.load(uri);
            } catch (IllegalDataException e) {
                e.printStackTrace();
            }
            parser = new BiliDanmukuParser();
            IDataSource<?> dataSource = loader.getDataSource();
            parser.load(dataSource);
        }
        return parser;
    }

    public void pauseDanmakuView() {
        // Pauses the danmaku layer only if it is prepared and running, so repeated calls have no
        // effect.
        if (mDanmakuView != null && mDanmakuView.isPrepared() && !mDanmakuView.isPaused()) {
            mDanmakuView.pause();
        }
    }

    public void resumeDanmakuView() {
        // The counterpart of pauseDanmakuView; it acts only on a prepared, paused layer.
        if (mDanmakuView != null && mDanmakuView.isPrepared() && mDanmakuView.isPaused()) {
            mDanmakuView.resume();
        }
    }
}
