/*
 * Exposes a video player to the web layer: each jsmethod_* entry point is called from script with
 * a UZModuleContext, and together they create, control and tear down a Vitamio VideoView that is
 * inflated into the current window, with an optional danmaku overlay on top. jsmethod_initPlayer
 * stores the options in fields and calls stopPlayer, then addPlayerView builds the layout on the
 * UI thread and finishes with initVideoView, which binds the current playlist entry and its
 * listeners. A remote danmaku file is downloaded on a worker thread, and the result comes back
 * through mHandler to initDanmaku. Full screen hands the URL, position and options to
 * PlayerActivity, and onActivityResult rebuilds the embedded view from what that activity returns.
 */
package com.telradex.apicloud.module.player;

import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.uzmap.pkg.uzcore.UZResourcesIDFinder;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.loader.ILoader;
import master.flame.danmaku.danmaku.loader.IllegalDataException;
import master.flame.danmaku.danmaku.loader.android.DanmakuLoaderFactory;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.android.DanmakuGlobalConfig;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import master.flame.danmaku.danmaku.parser.DanmakuFactory;
import master.flame.danmaku.danmaku.parser.IDataSource;
import master.flame.danmaku.danmaku.parser.android.BiliDanmukuParser;

import org.json.JSONException;
import org.json.JSONObject;

public class UexMediaPlayer extends UZModule implements MediaController.MediaPlayerControl {
	/**
	 * Static, so every module instance shares it; initVideoView, the MediaPlayerControl overrides
	 * and the danmaku callbacks all read this one view.
	 */
	private static VideoView videoView;// 播放器
	private MediaController controller;// 内置控制器
	boolean isfull = false;
	/**
	 * Set only in the onPrepared listener, so non-null means the current source has been prepared;
	 * jsmethod_play, setVolume, seekTo and setSpeed act only then, and jsmethod_stop clears it.
	 */
	private MediaPlayer mMediaPlayer;
	/**
	 * Matched in jsmethod_initPlayer after trim and upper-casing to pick the Vitamio quality
	 * constant.
	 */
	public static final String QUALITY_LOW = "LOW";
	public static final String QUALITY_MEDIUM = "MEDIUM";
	public static final String QUALITY_HIGH = "HIGH";

	/**
	 * Logo positions are matched in addPlayerView after trim and upper-casing, so callers must use
	 * these exact spellings; any other value leaves the logo with margins only and no alignment
	 * rule.
	 */
	public static final String POS_TOP_LEFT = "TOP_LEFT";
	public static final String POS_TOP_RIGHT = "TOP_RIGHT";

	public static final String POS_BUTTOM_LEFT = "BUTTOM_LEFT";
	public static final String POS_BUTTOM_RIGHT = "BUTTOM_RIGHT";
	// 回调监听
	public static UZModuleContext leftmModuleContext;
	public static UZModuleContext rightmModuleContext;
	private View left;
	private View right;
	private boolean defaultController = false;
	private boolean showDanmaku = false;
	/**
	 * Playlist built by splitting the url option on commas; curIndex selects the entry
	 * initVideoView plays, and playNext/playPre wrap it around.
	 */
	private String[] strUrlList = null;
	private int curIndex = 0;
	/**
	 * 默认播放速度为1.0
	 */
	private float curSpeed = 1.0f;
	/**
	 * Script passes 0 to 100; jsmethod_setVolume divides by 100, so "50" becomes 0.5 on each
	 * channel.
	 */
	private float volume = 1.0f;
	private boolean autoPlayNext = false;
	/**
	 * Left/top margin and width/height of the embedded view, passed to RelativeLayout.LayoutParams
	 * unchanged.
	 */
	private int x = 0;
	private int y = 0;
	private int w = 0;
	private int h = 0;

	/**
	 * Local danmaku XML path, set by the download runnable or taken from danmakuUrl when it
	 * contains "/sdcard/"; it is parsed by createParser, forwarded to PlayerActivity and deleted
	 * in onClean when it was downloaded.
	 */
	private String filePath;
	private static TextView logo;
	/**
	 * Static position to resume at: onPrepared seeks here and then resets it to 0; onClean saves
	 * the current position, and onActivityResult loads the position the activity returns.
	 */
	private static long seekto = 0;
	private String logoText;
	private String logoColor;
	private String logoPos = POS_TOP_RIGHT;
	private String qualtity = QUALITY_HIGH;
	private String logoSize;
	private String danmakuUrl = QUALITY_HIGH;
	private boolean showRightClick = true;
	private boolean showLeftClick = true;
	private View mainView;
	private RelativeLayout.LayoutParams lparm;
	/**
	 * Stays at its previous value when qualtity matches none of the three names.
	 */
	private int video_qualtity = MediaPlayer.VIDEOQUALITY_HIGH;
	private IDanmakuView mDanmakuView;
	private BaseDanmakuParser mParser;
	static final String func_OnCompletion_callback = "uexMediaPlayer.onPlayer";
	private ProgressBar progressBar;

	/**
	 * Saves the file as <external storage>/downloads/<current millis>.xml and copies the stream in
	 * 1024-byte chunks; mkdir creates only the last directory.
	 */
	private Runnable download = new Runnable() {

		@Override
		public void run() {
			String savePath = Environment.getExternalStorageDirectory().getPath() + "/downloads";
			filePath = savePath + "/" + System.currentTimeMillis() + ".xml";
			if(!new File(savePath).exists()){
				new File(savePath).mkdir();
			}
			
			try {
				URL url = new URL(danmakuUrl);
				URLConnection con = url.openConnection();
				try (InputStream is = con.getInputStream();
						OutputStream os = new FileOutputStream(filePath)) {
	                byte[] bs = new byte[1024];  
	                int len;  
	                while ((len = is.read(bs)) != -1) {    
	                    os.write(bs, 0, len);    
	                }  
				}
				
				// Success and failure are both reported through mHandler, because initDanmaku and
				// the toast touch views and must not run on this worker thread.
				mHandler.sendEmptyMessage(0);
			} catch (Exception e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(-1);
			}
		}
	};
	/**
	 * Created at field initialisation, so it is bound to the looper of the thread that constructs
	 * the module; dispatchMessage is overridden, so every message lands here: what -1 shows a
	 * load-failure toast and any other value runs initDanmaku.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			if(msg.what == -1){
				Toast.makeText(mContext, "加载弹幕失败", Toast.LENGTH_SHORT).show();
			}else{
				initDanmaku();
			}
			
		};
	};

	public UexMediaPlayer(UZWebView webView) {
		super(webView);
	}

	/**
	 * Before the first prepare, mMediaPlayer is null, so the source is rebound through
	 * initVideoView; after that, playback resumes with start. initVideoView does nothing until
	 * jsmethod_initPlayer has set the playlist and addPlayerView has set videoView.
	 */
	public void jsmethod_play(UZModuleContext moduleContext) {
		if (mMediaPlayer == null) {
			initVideoView();
		} else {
			start();
		}
	}

	public void jsmethod_addDanmaku(UZModuleContext moduleContext) {
		// The full-screen activity's overlay takes precedence over the embedded one, both here and
		// when the danmaku is added below; with neither present the call does nothing.
		if ((PlayerActivity.mDanmakuView != null) || (mDanmakuView != null)) {
			// Defaults used when the option is absent or unreadable: showType 1 and textSize 25.
			int showType = 1;
			double textSize = 25;
			if (!moduleContext.isNull("showType")) {
				try {
					showType = moduleContext.optInt("showType");
				} catch (Exception e) {
				}
			}
			if (!moduleContext.isNull("textSize")) {
				try {
					textSize = moduleContext.optDouble("textSize");
				} catch (Exception e) {
				}
			}
			BaseDanmaku danmaku = DanmakuFactory.createDanmaku(showType);
			danmaku.text = moduleContext.optString("text");
			danmaku.padding = 5;
			danmaku.priority = 1;
			danmaku.isLive = true;

			// Stamped with the current video position, so the danmaku appears at the present
			// moment of playback; a failure leaves the library's default time.
			try {
				if (PlayerActivity.videoView != null) {
					danmaku.time = PlayerActivity.videoView.getCurrentPosition();
				} else {
					if (mDanmakuView != null) {
						danmaku.time = videoView.getCurrentPosition();
					}
				}
			} catch (Exception e) {
			}

			// Scaled by screen density minus 0.6: with textSize 25 and density 2.0 the size is 25
			// × 1.4 = 35.
			danmaku.textSize = (float) (textSize) * (mContext.getResources().getDisplayMetrics().density - 0.6f);

			// A missing or unparseable textColor falls back to black, while bad shadow, border or
			// underline colours just leave the library's defaults.
			if (!moduleContext.isNull("textColor")) {
				try {
					danmaku.textColor = Color.parseColor(moduleContext.optString("textColor"));
				} catch (Exception e) {
					danmaku.textColor = Color.BLACK;
				}
			} else {
				danmaku.textColor = Color.BLACK;
			}

			if (!moduleContext.isNull("textShadowColor")) {
				try {
					danmaku.textShadowColor = Color.parseColor(moduleContext.optString("textShadowColor"));
				} catch (Exception e) {
				}
			}
			if (!moduleContext.isNull("borderColor")) {
				try {
					danmaku.borderColor = Color.parseColor(moduleContext.optString("borderColor"));
				} catch (Exception e) {
				}
			}
			if (!moduleContext.isNull("underlineColor")) {
				try {
					danmaku.underlineColor = Color.parseColor(moduleContext.optString("underlineColor"));
				} catch (Exception e) {
				}
			}

			try {
				if (PlayerActivity.mDanmakuView != null) {
					PlayerActivity.mDanmakuView.addDanmaku(danmaku);
				} else {
					if (mDanmakuView != null) {
						mDanmakuView.addDanmaku(danmaku);
					}
				}
			} catch (Exception e) {
			}
		}
	}

	public void jsmethod_playNext(UZModuleContext moduleContext) {
		playNext();
	}

	public void jsmethod_playPre(UZModuleContext moduleContext) {
		playPre();
	}

	public void jsmethod_pause(UZModuleContext moduleContext) {
		pause();
	}

	public void jsmethod_stopPlayer(UZModuleContext moduleContext) {
		stopPlayer();
	}

	/**
	 * 停止
	 * 
	 * @param moduleContext
	 */
	public void jsmethod_stop(UZModuleContext moduleContext) {
		if (videoView != null) {
			videoView.stopPlayback();
			if (mMediaPlayer != null) {
				mMediaPlayer = null;
			}
			curIndex = 0;
			if (mDanmakuView != null) {
				mDanmakuView.clear();
				mDanmakuView.stop();
			}
		}
	}

	/**
	 * 音量
	 * 
	 * @param moduleContext
	 */
	public void jsmethod_setVolume(UZModuleContext moduleContext) {
		if (mMediaPlayer != null) {
			String vo = moduleContext.optString("volume");
			if (!TextUtils.isEmpty(vo)) {
				try {
					this.volume = Float.parseFloat(vo);
					videoView.setVolume(volume / 100, volume / 100);
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * 跳转到指定位置
	 * 
	 * @param moduleContext
	 */
	public void jsmethod_seekTo(UZModuleContext moduleContext) {
		if (mMediaPlayer != null) {
			String vo = moduleContext.optString("msec");
			if (!TextUtils.isEmpty(vo)) {
				try {
					long msec = Long.parseLong(vo);
					videoView.seekTo(msec);
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * 倍数播放，速度限制在0.5到2之间
	 * 
	 * @param moduleContext
	 */
	public void jsmethod_setSpeed(UZModuleContext moduleContext) {
		if (mMediaPlayer != null) {
			String sp = moduleContext.optString("speed");
			try {
				if (!TextUtils.isEmpty(sp)) {
					this.curSpeed = Float.parseFloat(sp);
					String str = "";
					if (curSpeed > 2) {
						curSpeed = 2f;
						str = ",已是最大速度!";
					} else if (curSpeed < 0.5) {
						curSpeed = 0.5f;
						str = ",已是最小速度!";
					}
					mMediaPlayer.setPlaybackSpeed(curSpeed);
					Toast.makeText(mContext, curSpeed + "倍速度" + str, Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
			}
		}
	}

	public void jsmethod_getCurrentPosition(UZModuleContext moduleContext) {
		// The value goes back as a string and is 0 when no video view exists; jsmethod_getDuration
		// reports the same way.
		moduleContext.success(getCurrentPosition() + "", false, true);
	}

	public void jsmethod_getDuration(UZModuleContext moduleContext) {
		moduleContext.success(getDuration() + "", false, true);
	}

	/**
	 * 初始化VitamioLibs，调用别的功能前先调用
	 * 
	 * @param moduleContext
	 */
	public void jsmethod_init(UZModuleContext moduleContext) {
		LibsChecker.checkVitamioLibs(mContext);
	}

	public void jsmethod_initPlayer(UZModuleContext moduleContext) {
		// Resets the static resume position so a new source starts at 0, and stopPlayer removes
		// any earlier view before the options are read.
		this.seekto = 0;
		stopPlayer();
		String url = moduleContext.optString("url");
		String inX = moduleContext.optString("x");
		String inY = moduleContext.optString("y");
		String inH = moduleContext.optString("h");
		String inW = moduleContext.optString("w");
		logoText = moduleContext.optString("logoText");
		logoColor = moduleContext.optString("logoColor");
		logoPos = moduleContext.optString("logoPos");
		qualtity = moduleContext.optString("qualtity");
		logoSize = moduleContext.optString("logoSize");
		danmakuUrl = moduleContext.optString("danmakuUrl");
		// Each flag is changed only when its key is present, so absent keys keep the values left
		// by an earlier call.
		if (!moduleContext.isNull("defaultController")) {
			try {
				this.defaultController = moduleContext.optBoolean("defaultController");
			} catch (Exception e) {
				this.defaultController = false;
			}
		}
		if (!moduleContext.isNull("showDanmaku")) {
			try {
				this.showDanmaku = moduleContext.optBoolean("showDanmaku");
			} catch (Exception e) {
				this.showDanmaku = false;
			}
		}
		// With autoPlayNext the completion listener advances the playlist.
		if (!moduleContext.isNull("autoPlayNext")) {
			try {
				this.autoPlayNext = moduleContext.optBoolean("autoPlayNext");
			} catch (Exception e) {
				this.autoPlayNext = false;
			}
		}
		if (!moduleContext.isNull("showLeftClick")) {
			try {
				this.showLeftClick = moduleContext.optBoolean("showLeftClick");
			} catch (Exception e) {
				this.showLeftClick = true;
			}
		}
		if (!moduleContext.isNull("showRightClick")) {
			try {
				this.showRightClick = moduleContext.optBoolean("showRightClick");
			} catch (Exception e) {
				this.showRightClick = true;
			}
		}

		if (!TextUtils.isEmpty(qualtity)) {
			if (qualtity.trim().toUpperCase().equals(QUALITY_LOW)) {
				video_qualtity = MediaPlayer.VIDEOQUALITY_LOW;
			} else if (qualtity.trim().toUpperCase().equals(QUALITY_MEDIUM)) {
				video_qualtity = MediaPlayer.VIDEOQUALITY_MEDIUM;
			} else if (qualtity.trim().toUpperCase().equals(QUALITY_HIGH)) {
				video_qualtity = MediaPlayer.VIDEOQUALITY_HIGH;
			}
		}
		// An empty url reports the message through success but does not return; strUrlList keeps
		// any earlier list, and with none initVideoView binds nothing.
		if (!"".equals(url)) {
			// Example: "a.mp4,b.mp4" gives two entries with playback at index 0; parts are not
			// trimmed, so a space after a comma stays in the path.
			this.strUrlList = url.split(",");
			this.curIndex = 0;
		} else {
			JSONObject ret = new JSONObject();
			try {
				ret.put("messege", "参数不够");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			moduleContext.success(ret, true);
		}
		// If any of x, y, w or h is not an integer, the method returns here and no view is added.
		try {
			this.x = Integer.parseInt(inX);
			this.y = Integer.parseInt(inY);
			this.w = Integer.parseInt(inW);
			this.h = Integer.parseInt(inH);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		if (LibsChecker.checkVitamioLibs(mContext))
			addPlayerView();
	}

	public void setOrientation(String intX, String intY, String intW, String intH) {
		Log.v("msg",
				"Play...................................................................................................................................................................................................");

	}

	public void addPlayerView() {
		// Runs on the UI thread because inflating and inserting views must happen there;
		// initVideoView comes last so every child view it and its listeners use is already looked
		// up.
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mainView = View.inflate(mContext, UZResourcesIDFinder.getResLayoutID("videoview"), null);

				lparm = new RelativeLayout.LayoutParams(w, h);

				lparm.leftMargin = x;
				lparm.topMargin = y;
				mainView.setFocusable(true);
				mainView.setClickable(false);
				insertViewToCurWindow(mainView, lparm);
				videoView = (VideoView) mainView.findViewById(UZResourcesIDFinder.getResIdID("videoView"));
				logo = (TextView) mainView.findViewById(UZResourcesIDFinder.getResIdID("logo"));
				left = mainView.findViewById(UZResourcesIDFinder.getResIdID("left"));
				right = mainView.findViewById(UZResourcesIDFinder.getResIdID("right"));

				System.out.println(showLeftClick);
				System.out.println(showRightClick);
				// Disabled buttons start hidden; with the default controller, onShown brings back
				// only the enabled ones.
				if(!showLeftClick){
					left.setVisibility(View.GONE);
				}
				if(!showRightClick){
					right.setVisibility(View.GONE);
				}
				
				left.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Reports isFullscreen false because this click comes from the embedded
						// view.
						if (leftmModuleContext != null) {
							try {
								JSONObject ret = new JSONObject();
								ret.put("isFullscreen", false);
								leftmModuleContext.success(ret, false);
							} catch (JSONException je) {
								je.printStackTrace();
							}
						}

					}
				});
				right.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (rightmModuleContext != null) {
							try {
								JSONObject ret = new JSONObject();
								ret.put("isFullscreen", false);
								rightmModuleContext.success(ret, false);
							} catch (JSONException je) {
								je.printStackTrace();
							}
						}

					}
				});

				videoView.setClickable(false);
				// The overlay is set up only for a non-empty danmakuUrl. An http(s) URL is
				// downloaded, with initDanmaku run later through mHandler; a path containing
				// "/sdcard/" is used in place and initialised further down; any other value leaves
				// filePath unchanged.
				if (!TextUtils.isEmpty(danmakuUrl)) {
					mDanmakuView = (IDanmakuView) mainView.findViewById(UZResourcesIDFinder.getResIdID("sv_danmaku"));
					// Changes the library's shared DEFAULT configuration, so it also affects every
					// other overlay using it, and turns off merging of duplicate comments.
					DanmakuGlobalConfig.DEFAULT.setDanmakuStyle(2, 3.0f).setDuplicateMergingEnabled(false);

					if (danmakuUrl.startsWith("http://") || danmakuUrl.startsWith("https://")) {
						//下载到本地
						new Thread(download).start();
					} else {

						if (danmakuUrl.contains("/sdcard/")) {
							filePath = danmakuUrl;
						}
					}

				}
				progressBar = (ProgressBar) mainView.findViewById(UZResourcesIDFinder.getResIdID("progressBar"));
				progressBar.setVisibility(View.VISIBLE);
				// Visible from the start; the VideoView also uses it while buffering, and
				// onPrepared hides it.
				videoView.setMediaBufferingIndicator(progressBar);
				if (!TextUtils.isEmpty(logoText)) {
					logo.setText(logoText);
					// Colour comes from logoColor, falling back to opaque white when it does not
					// parse; logoSize is applied only when it parses as a float.
					if (!TextUtils.isEmpty(logoText)) {
						try {
							logo.setTextColor(Color.parseColor(logoColor));
						} catch (Exception e) {
							logo.setTextColor(Color.parseColor("#FFFFFFFF"));
						}
					} else {
						logo.setTextColor(Color.parseColor("#FFFFFFFF"));
					}
					if (!TextUtils.isEmpty(logoSize)) {
						try {
							logo.setTextSize(Float.parseFloat(logoSize));
						} catch (Exception e) {
						}
					}
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);

					// An empty position becomes top-right and is written back to logoPos, which
					// setFullScreen forwards.
					if (TextUtils.isEmpty(logoPos)) {
						logoPos = UexMediaPlayer.POS_TOP_RIGHT;
					}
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
					lp.setMargins(5, 5, 5, 5);
					logo.setLayoutParams(lp);
					logo.setVisibility(View.VISIBLE);
				} else {
					logo.setVisibility(View.GONE);
				}
				// A local file can be parsed at once, unlike a downloaded one, which waits for the
				// worker thread.
				if (danmakuUrl.contains("/sdcard/")) {
					initDanmaku();
				}
				initVideoView();
			}

		});
	}

	/**
	 * Needs the overlay looked up by addPlayerView and reads filePath as it is at call time.
	 * Visibility follows showDanmaku. Once prepared, the overlay starts at the video's current
	 * position so the comments line up, and clicking the overlay toggles the media controls
	 * because it sits over the video.
	 */
	private void initDanmaku() {
		if (mDanmakuView != null) {
			if (showDanmaku) {
				mDanmakuView.show();
			} else {
				mDanmakuView.hide();
			}
			mParser = createParser(filePath);
			mDanmakuView.setCallback(new DrawHandler.Callback() {
				@Override
				public void updateTimer(DanmakuTimer timer) {
				}

				@Override
				public void prepared() {
					mDanmakuView.start(videoView.getCurrentPosition());
				}
			});
			mDanmakuView.prepare(mParser);
			mDanmakuView.showFPS(false);
			mDanmakuView.enableDanmakuDrawingCache(true);
			((View) mDanmakuView).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					videoView.toggleMediaControlsVisiblity();
				}
			});
		}
	}

	/**
	 * A null path yields a parser that returns an empty collection. Otherwise the loader reads the
	 * file, and an IllegalDataException is swallowed, so the parser receives whatever data source
	 * the loader holds.
	 */
	private BaseDanmakuParser createParser(String stream) {
		if (stream == null) {
			return new BaseDanmakuParser() {

				@Override
				protected Danmakus parse() {
					return new Danmakus();
				}
			};
		}

		ILoader loader = DanmakuLoaderFactory.create(DanmakuLoaderFactory.TAG_BILI);

		try {
			loader.load(stream);
		} catch (IllegalDataException e) {
		}
		BaseDanmakuParser parser = new BiliDanmukuParser();
		IDataSource<?> dataSource = loader.getDataSource();
		parser.load(dataSource);
		return parser;

	}

	private void initVideoView() {
		// Requires a non-empty playlist and an inflated view; release(true) drops the previous
		// player before the entry at curIndex is bound, which lets playNext and playPre reuse the
		// same view.
		if ((strUrlList != null) && (strUrlList.length > 0) && (videoView != null)) {
			videoView.release(true);
			videoView.setVideoChroma(MediaPlayer.VIDEOCHROMA_RGB565);
			// 设置视频路径
			videoView.setVideoPath(strUrlList[curIndex]);
			// 显示质量
			videoView.setVideoQuality(video_qualtity);
			videoView.requestFocus();
			videoView.setObj(this);
			// The built-in controller is created only when requested; its shown and hidden
			// listeners tie the left and right views to the controller's visibility.
			if (defaultController) {
				// 实例化
				controller = new MediaController(mContext);
				videoView.setMediaController(controller);
				controller.setOnShownListener(new MediaController.OnShownListener() {
					@Override
					public void onShown() {
						if (showLeftClick) {
							left.setVisibility(View.VISIBLE);
						}
						if (showRightClick) {
							right.setVisibility(View.VISIBLE);
						}
					}
				});
				controller.setOnHiddenListener(new MediaController.OnHiddenListener() {

					@Override
					public void onHidden() {
						right.setVisibility(View.GONE);
						left.setVisibility(View.GONE);
					}
				});
			}
			progressBar.setVisibility(View.VISIBLE);
			videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer m) {
					// Storing the player here enables the jsmethod guards; the pending seekto is
					// applied before playback starts and then cleared, so later re-prepares begin
					// at 0.
					mMediaPlayer = m;
					seekTo(seekto);
					progressBar.setVisibility(View.GONE);
					videoView.start();
					seekto = 0;
				}
			});
			// 监听视频播放完成事件
			videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// With autoPlayNext, the end of one entry starts the next one, and the last
					// entry wraps to the first.
					if (autoPlayNext) {
						playNext();
					}
				}
			});
			// 设置出错监听器，提示无法播放
			videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					Toast.makeText(mContext, "无法播放该视频", Toast.LENGTH_LONG).show();

					return false;
				}

			});
			videoView.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {

				@Override
				public void onSeekComplete(MediaPlayer mp) {
					// Keeps the overlay's clock matched to the video after every seek, once the
					// overlay is prepared.
					if (mDanmakuView != null && mDanmakuView.isPrepared()) {
						mDanmakuView.seekTo(videoView.getCurrentPosition());
					}
				}
			});
		}
	}

	/**
	 * Stored in a static field, so the callback stays registered until onClean clears it.
	 */
	public void jsmethod_setClickLeft(UZModuleContext moduleContext) {
		leftmModuleContext = moduleContext;
	}

	public void jsmethod_setClickRight(UZModuleContext moduleContext) {
		rightmModuleContext = moduleContext;
	}

	public void jsmethod_setFullScreen(UZModuleContext moduleContext) {
		setFullScreen();
	}

	/**
	 * Works only on a prepared overlay; otherwise showDanmaku keeps its value, and initDanmaku
	 * later applies that value instead. jsmethod_hideDanmaku follows the same rule.
	 */
	public void jsmethod_showDanmaku(UZModuleContext moduleContext) {
		if ((mDanmakuView != null) && (mDanmakuView.isPrepared())) {
			mDanmakuView.show();
			showDanmaku = true;
		}
		

	}

	public void jsmethod_hideDanmaku(UZModuleContext moduleContext) {
		if ((mDanmakuView != null) && (mDanmakuView.isPrepared())) {
			mDanmakuView.hide();
			showDanmaku = false;
		}
	}

	public void setFullScreen() {
		// The position is read before the delayed stopPlayer runs; this local value shadows the
		// static seekto. The embedded view stays for 200 ms while PlayerActivity starts, and the
		// activity receives the current URL and options. strUrlList must already be set by
		// jsmethod_initPlayer.
		final long seekto = getCurrentPosition();
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				stopPlayer();
			}
		}, 200);
		Intent intent = new Intent(mContext, PlayerActivity.class);
		intent.putExtra("url", strUrlList[curIndex]);
		intent.putExtra("seekto", seekto);
		intent.putExtra("logoColor", logoColor);
		intent.putExtra("logoSize", logoSize);
		intent.putExtra("logoText", logoText);
		intent.putExtra("logoPos", logoPos);
		intent.putExtra("showLeftClick", showLeftClick);
		intent.putExtra("showRightClick", showRightClick);
		intent.putExtra("video_qualtity", video_qualtity);
		intent.putExtra("filePath", filePath);
		intent.putExtra("showDanmaku", showDanmaku);
		startActivityForResult(intent, 200);
	}

	public void playNext() {
		// Wraps to the start: with 3 entries, index 2 becomes 3 and then 0. strUrlList must be
		// non-null.
		curIndex += 1;
		if (strUrlList.length <= curIndex) {
			curIndex = 0;
		}
		initVideoView();
	}

	public void playPre() {
		// Wraps to the end: with 3 entries, index 0 becomes -1 and then 2.
		curIndex -= 1;
		if (curIndex < 0) {
			curIndex = strUrlList.length - 1;
		}
		initVideoView();
	}

	/**
	 * The view is removed right away, while the danmaku overlay is stopped and released on a
	 * separate thread; the field is cleared at once, so an overlay that addPlayerView sets next is
	 * left alone. mainView is cleared only when a video view exists.
	 */
	public void stopPlayer() {
		removeViewFromCurWindow(mainView);
		// The local copy is what the worker thread releases, so a new overlay assigned to the
		// field afterwards is not affected.
		final IDanmakuView mDanmakuView = this.mDanmakuView;
		this.mDanmakuView = null;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					if (mDanmakuView != null) {
						mDanmakuView.stop();
						mDanmakuView.clear();
						mDanmakuView.removeAllDanmakus();
						mDanmakuView.release();
					}
				} catch (Exception e) {
				}
			}
		}).start();
		if (videoView != null) {
			videoView.stopPlayback();
			mainView = null;
		}
	}

	@Override
	protected void onClean() {
		// The position is saved into the static seekto before teardown.
		if(videoView!=null){
			seekto = videoView.getCurrentPosition();
		}
		super.onClean();
		if (leftmModuleContext != null) {
			leftmModuleContext = null;
		}
		if (rightmModuleContext != null) {
			rightmModuleContext = null;
		}
		pause();

		// Only a downloaded file is deleted; a null filePath makes the File constructor throw, and
		// the catch absorbs it.
		if(!danmakuUrl.contains("/sdcard/")){
			try {
				File file = new File(filePath);
				if(file.exists()){
					file.delete();
				}
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void start() {
		if (videoView != null) {
			videoView.start();
		}
		// The overlay is resumed only if it is prepared and paused, so a running overlay is not
		// resumed again.
		if (mDanmakuView != null && mDanmakuView.isPrepared() && mDanmakuView.isPaused()) {
			mDanmakuView.resume();
		}
	}

	@Override
	public void pause() {
		if (videoView != null) {
			videoView.pause();
		}
		if (mDanmakuView != null && mDanmakuView.isPrepared()) {
			mDanmakuView.pause();
		}
	}
	public void pauseDanmakuView() {
        // Pauses only a prepared, running overlay; resumeDanmakuView is the counterpart and
        // resumes only a paused one.
        if (mDanmakuView != null && mDanmakuView.isPrepared() && !mDanmakuView.isPaused()) {
            mDanmakuView.pause();
        }
	}
	public void resumeDanmakuView() {
        if (mDanmakuView != null && mDanmakuView.isPrepared() && mDanmakuView.isPaused()) {
            mDanmakuView.resume();
        }
	}
	@Override
	public long getDuration() {
		// This and the other MediaPlayerControl overrides below return 0 or false when no view
		// exists.
		return videoView != null ? videoView.getDuration() : 0;
	}

	@Override
	public long getCurrentPosition() {
		return videoView != null ? videoView.getCurrentPosition() : 0;
	}

	@Override
	public void seekTo(long pos) {
		if (videoView != null) {
			videoView.seekTo(pos);
		}
	}

	@Override
	public boolean isPlaying() {
		return videoView != null ? videoView.isPlaying() : false;
	}

	@Override
	public int getBufferPercentage() {
		return videoView != null ? videoView.getBufferPercentage() : 0;
	}

	@Override
	public boolean isFullScreen() {
		return true;
	}

	@Override
	public void toggleFullScreen() {
	}

	public void jsmethod_closeFullScreen(UZModuleContext moduleContext) {
		// Delegates to the full-screen activity's static video view; nothing happens when that
		// activity has no view.
		if (PlayerActivity.videoView != null) {
			PlayerActivity.videoView.toggleFullScreen();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, final Intent data) {
		// The request code is not checked, so any result that carries data rebuilds the embedded
		// view after 200 ms.
		seekto = 0;
		super.onActivityResult(requestCode, resultCode, data);
		if (LibsChecker.checkVitamioLibs(mContext)) {
			if (data != null) {
				// When isDone is false, playback resumes at the position the activity returns.
				// seekto is set inside the runnable, before addPlayerView, so onPrepared applies
				// it.
				if (!data.getBooleanExtra("isDone", false)) {
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							seekto = data.getLongExtra("seekto", 0);
							stopPlayer();
							addPlayerView();
						}
					}, 200);
				} else {
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							// When isDone is true, the playlist advances with wrap-around and
							// starts at 0, because seekto was reset above.
							curIndex += 1;
							if (strUrlList.length <= curIndex) {
								curIndex = 0;
							}
							stopPlayer();
							addPlayerView();
						}
					}, 200);
				}
			}

		}
	}
}
