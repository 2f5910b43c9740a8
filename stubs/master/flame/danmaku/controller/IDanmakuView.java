/*
 * Stand-in for the danmaku library's IDanmakuView: the overlay's controls that the module uses.
 */
package master.flame.danmaku.controller;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public interface IDanmakuView {
    void setCallback(DrawHandler.Callback callback);

    /** Parses, then calls the callback's prepared() on the main thread. */
    void prepare(BaseDanmakuParser parser);

    boolean isPrepared();

    void start(long position);

    void pause();

    void resume();

    boolean isPaused();

    void seekTo(long position);

    void addDanmaku(BaseDanmaku item);

    void show();

    void hide();

    void stop();

    void clear();

    void removeAllDanmakus();

    void release();

    void showFPS(boolean show);

    void enableDanmakuDrawingCache(boolean enable);
}
