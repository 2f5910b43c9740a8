/*
 * Stand-in for the danmaku library's IDataSource: what a loader read.
 */
package master.flame.danmaku.danmaku.parser;

public interface IDataSource<T> {
    T data();
}
