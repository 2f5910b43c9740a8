/*
 * Stand-in for the danmaku library's BaseDanmaku: one comment, at time ms of the video.
 */
package master.flame.danmaku.danmaku.model;

public class BaseDanmaku {
    /** The show type: 1 scrolls from right to left, the others stand in the middle. */
    public final int type;
    public String text;
    public int padding;
    public int priority;
    public boolean isLive;
    public long time;
    public float textSize;
    public int textColor;
    public int textShadowColor;
    public int borderColor;
    public int underlineColor;

    public BaseDanmaku(int type) {
        this.type = type;
    }
}
