/*
 * Stand-in for the danmaku library's BaseDanmakuParser: a data source in, the comments out, sized
 * for the displayer that the overlay hands it when it prepares.
 */
package master.flame.danmaku.danmaku.parser;

import master.flame.danmaku.danmaku.model.IDisplayer;
import master.flame.danmaku.danmaku.model.android.Danmakus;

public abstract class BaseDanmakuParser {
    protected IDataSource<?> mDataSource;
    private IDisplayer mDisp;

    public void load(IDataSource<?> source) {
        mDataSource = source;
    }

    public BaseDanmakuParser setDisplayer(IDisplayer disp) {
        mDisp = disp;
        return this;
    }

    public IDisplayer getDisplayer() {
        return mDisp;
    }

    public Danmakus getDanmakus() {
        return parse();
    }

    protected abstract Danmakus parse();
}
