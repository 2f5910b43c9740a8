/*
 * Stand-in for the danmaku library's DrawHandler: only its Callback, which DanmakuView calls.
 */
package master.flame.danmaku.controller;

import master.flame.danmaku.danmaku.model.DanmakuTimer;

public class DrawHandler {

    public interface Callback {
        void prepared();

        void updateTimer(DanmakuTimer timer);
    }
}
