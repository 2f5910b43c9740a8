/*
 * Stand-in for the danmaku library's DanmakuGlobalConfig: keeps the style it is given.
 */
package master.flame.danmaku.danmaku.model.android;

public class DanmakuGlobalConfig {
    public static final DanmakuGlobalConfig DEFAULT = new DanmakuGlobalConfig();

    private int style;
    private float styleSize;
    private boolean duplicateMerging;

    public DanmakuGlobalConfig setDanmakuStyle(int style, float size) {
        this.style = style;
        this.styleSize = size;
        return this;
    }

    public DanmakuGlobalConfig setDuplicateMergingEnabled(boolean enabled) {
        duplicateMerging = enabled;
        return this;
    }
}
