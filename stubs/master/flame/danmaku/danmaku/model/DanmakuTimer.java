/*
 * Stand-in for the danmaku library's DanmakuTimer: the overlay's time.
 */
package master.flame.danmaku.danmaku.model;

public class DanmakuTimer {
    public long currMillisecond;
}
