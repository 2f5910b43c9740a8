/*
 * Stand-in for the danmaku library's Danmakus: the comments of one overlay. The module adds to it
 * on the main thread while stopPlayer clears it on another.
 */
package master.flame.danmaku.danmaku.model.android;

import java.util.concurrent.CopyOnWriteArrayList;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

public class Danmakus extends CopyOnWriteArrayList<BaseDanmaku> {
}
