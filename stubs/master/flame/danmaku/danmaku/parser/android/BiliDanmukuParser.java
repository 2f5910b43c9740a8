/*
 * Stand-in for the danmaku library's BiliDanmukuParser: reads the comment XML in which each
 * <d p="TIME,TYPE,SIZE,COLOR,...">TEXT</d> is one comment at TIME seconds, of show type TYPE,
 * text size SIZE and colour COLOR (a decimal RGB number).
 */
package master.flame.danmaku.danmaku.parser.android;

import android.util.Xml;

import java.io.StringReader;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import master.flame.danmaku.danmaku.parser.DanmakuFactory;

import org.xmlpull.v1.XmlPullParser;

public class BiliDanmukuParser extends BaseDanmakuParser {

    @Override
    protected Danmakus parse() {
        Danmakus danmakus = new Danmakus();
        if (mDataSource == null) {
            return danmakus;
        }
        try {
            XmlPullParser xml = Xml.newPullParser();
            xml.setInput(new StringReader((String) mDataSource.data()));
            for (int event = xml.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xml.next()) {
                if (event == XmlPullParser.START_TAG && "d".equals(xml.getName())) {
                    String[] p = xml.getAttributeValue(null, "p").split(",");
                    BaseDanmaku item = DanmakuFactory.createDanmaku(Integer.parseInt(p[1]));
                    item.time = (long) (Float.parseFloat(p[0]) * 1000);
                    item.textSize = Float.parseFloat(p[2]) * (getDisplayer().getDensity() - 0.6f);
                    item.textColor = (int) Long.parseLong(p[3]) | 0xFF000000;
                    item.text = xml.nextText();
                    danmakus.add(item);
                }
            }
        } catch (Exception e) {
            // A broken file keeps the comments read before the fault.
        }
        return danmakus;
    }
}
