/*
 * Stand-in for the danmaku library's DanmakuFactory (its old static form).
 */
package master.flame.danmaku.danmaku.parser;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

public class DanmakuFactory {

    public static BaseDanmaku createDanmaku(int type) {
        return new BaseDanmaku(type);
    }
}
