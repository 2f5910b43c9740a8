/*
 * Stand-in for the danmaku library's DanmakuView: a plain renderer. Its time runs with
 * SystemClock.uptimeMillis() from start(ms); it draws as plain text, in their size and colour,
 * the comments whose time came in the last few seconds, and calls updateTimer as its time moves.
 */
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.IDisplayer;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public class DanmakuView extends View implements IDanmakuView, IDisplayer {
    /** How long a comment stays on screen, in ms. */
    private static final long SHOWN = 4000;
    private static final long FRAME = 40;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final DanmakuTimer timer = new DanmakuTimer();
    private DrawHandler.Callback callback;
    private Danmakus danmakus = new Danmakus();
    private boolean prepared;
    private boolean shown = true;
    private boolean showFPS;
    private boolean drawingCache;
    private long time;
    /** Uptime at which time was last taken; -1 while not running. */
    private long startedAt = -1;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            if (isPaused()) {
                return;
            }
            timer.currMillisecond = currentTime();
            if (callback != null) {
                callback.updateTimer(timer);
            }
            invalidate();
            handler.postDelayed(this, FRAME);
        }
    };

    public DanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public float getDensity() {
        return getResources().getDisplayMetrics().density;
    }

    @Override
    public void setCallback(DrawHandler.Callback callback) {
        this.callback = callback;
    }

    @Override
    public void prepare(BaseDanmakuParser parser) {
        // The parse runs on the calling thread before this returns, unlike the library, which
        // parses on its own drawing thread.
        danmakus = parser.setDisplayer(this).getDanmakus();
        handler.post(new Runnable() {
            @Override
            public void run() {
                prepared = true;
                if (callback != null) {
                    callback.prepared();
                }
            }
        });
    }

    @Override
    public boolean isPrepared() {
        return prepared;
    }

    @Override
    public void start(long position) {
        pause();
        time = position;
        resume();
    }

    @Override
    public void pause() {
        time = currentTime();
        startedAt = -1;
    }

    @Override
    public void resume() {
        if (isPaused()) {
            startedAt = SystemClock.uptimeMillis();
            handler.removeCallbacks(frame);
            handler.post(frame);
        }
    }

    @Override
    public boolean isPaused() {
        return startedAt < 0;
    }

    @Override
    public void seekTo(long position) {
        time = position;
        if (!isPaused()) {
            startedAt = SystemClock.uptimeMillis();
        }
        postInvalidate();
    }

    @Override
    public void addDanmaku(BaseDanmaku item) {
        danmakus.add(item);
    }

    @Override
    public void show() {
        shown = true;
        postInvalidate();
    }

    @Override
    public void hide() {
        shown = false;
        postInvalidate();
    }

    @Override
    public void stop() {
        pause();
        prepared = false;
    }

    @Override
    public void clear() {
        danmakus.clear();
        postInvalidate();
    }

    @Override
    public void removeAllDanmakus() {
        danmakus.clear();
    }

    @Override
    public void release() {
        stop();
        callback = null;
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void showFPS(boolean show) {
        // Only stored; nothing draws a frame rate, unlike the library, which shows an FPS counter
        // when this is on.
        showFPS = show;
    }

    @Override
    public void enableDanmakuDrawingCache(boolean enable) {
        // Only stored; each comment is drawn fresh every frame, unlike the library, which caches
        // drawn comments as bitmaps.
        drawingCache = enable;
    }

    private long currentTime() {
        return isPaused() ? time : time + SystemClock.uptimeMillis() - startedAt;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!shown || !prepared) {
            return;
        }
        long now = currentTime();
        float y = 0;
        for (BaseDanmaku item : danmakus) {
            long age = now - item.time;
            if (age < 0 || age > SHOWN) {
                continue;
            }
            paint.setColor(item.textColor);
            paint.setTextSize(item.textSize);
            float width = paint.measureText(item.text);
            float x = item.type == 1 ? getWidth() - (getWidth() + width) * age / SHOWN : (getWidth() - width) / 2;
            y += item.textSize + item.padding;
            canvas.drawText(item.text, x, y, paint);
        }
    }
}
