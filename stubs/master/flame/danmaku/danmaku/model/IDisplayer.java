/*
 * Stand-in for the danmaku library's IDisplayer: the screen the comments are drawn on.
 */
package master.flame.danmaku.danmaku.model;

public interface IDisplayer {
    float getDensity();
}
