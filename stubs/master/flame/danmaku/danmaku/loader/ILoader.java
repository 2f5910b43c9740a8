/*
 * Stand-in for the danmaku library's ILoader: reads a comment file into a data source.
 */
package master.flame.danmaku.danmaku.loader;

import master.flame.danmaku.danmaku.parser.IDataSource;

public interface ILoader {
    void load(String path) throws IllegalDataException;

    IDataSource<?> getDataSource();
}
