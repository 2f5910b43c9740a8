/*
 * Stand-in for the danmaku library's DanmakuLoaderFactory: its loader reads the whole comment file
 * as UTF-8 text, which BiliDanmukuParser parses.
 */
package master.flame.danmaku.danmaku.loader.android;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import master.flame.danmaku.danmaku.loader.ILoader;
import master.flame.danmaku.danmaku.loader.IllegalDataException;
import master.flame.danmaku.danmaku.parser.IDataSource;

public class DanmakuLoaderFactory {
    public static final String TAG_BILI = "bili";

    /**
     * The tag is ignored, and every tag gets this text loader, unlike the library, which returns
     * null for a tag it does not know.
     */
    public static ILoader create(String tag) {
        return new ILoader() {
            private IDataSource<String> dataSource;

            @Override
            public void load(String path) throws IllegalDataException {
                try {
                    final String text = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
                    dataSource = new IDataSource<String>() {
                        @Override
                        public String data() {
                            return text;
                        }
                    };
                } catch (IOException e) {
                    throw new IllegalDataException(e);
                }
            }

            @Override
            public IDataSource<String> getDataSource() {
                return dataSource;
            }
        };
    }
}
