/*
 * Drives the player module's comment overlay through the example host. Each test starts the player
 * with a comment file, either served by a loopback HTTP server or written under a sdcard folder.
 * It then calls module methods by name and reads the overlay's private fields (danmakus, time,
 * shown) by reflection. The two comments the file holds, red at 0.2 s and blue at 1.5 s, are what
 * the text and timing checks expect.
 */
package com.telradex.apicloud.module.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.ui.widget.DanmakuView;

import org.junit.Test;

public class DanmakuTest extends HostTestBase {

    /** Serves the comment file at /danmaku.xml on loopback while the player starts. */
    private void initPlayerOverHttp(String path) throws Exception {
        // Port 0 lets the system choose a free port, which the URL below reads back from
        // getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        // Only /danmaku.xml has a handler, so a request for /missing.xml gets the server's 404,
        // which is how the failed download is produced.
        server.createContext("/danmaku.xml", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = DANMAKU.getBytes(StandardCharsets.UTF_8);
                // The length is the UTF-8 byte count, which for the Chinese text is more than its
                // character count.
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        server.start();
        try {
            // The leading comma is there because initPlayer splices these params after the h field
            // of its JSON.
            initPlayer(",\"showDanmaku\":true,\"danmakuUrl\":\"http://localhost:"
                    + server.getAddress().getPort() + path + "\"");
            // On top of initPlayer's own 200 ms, this lets the module fetch the file before the
            // finally block stops the server.
            host.waitFor(300);
        } finally {
            server.stop(0);
        }
    }

    /**
     * Found on the host page, so this is the inline player's overlay; the fullscreen one is
     * PlayerActivity.mDanmakuView.
     */
    private DanmakuView overlay() {
        return view(host.page, "sv_danmaku");
    }

    @Test
    public void aDownloadedFileIsShownAndDeletedOnClean() throws Exception {
        initPlayerOverHttp("/danmaku.xml");
        assertEquals(Arrays.asList("红色", "blue & top"), texts(overlay()));
        File downloads = new File(Environment.getExternalStorageDirectory(), "downloads");
        // One entry shows the fetched file was saved here; onClean is then expected to delete it.
        assertEquals(1, downloads.list().length);
        host.close();
        assertEquals(0, downloads.list().length);
    }

    @Test
    public void aFailedDownloadShowsAToastAndAddDanmakuStillRuns() throws Exception {
        initPlayerOverHttp("/missing.xml");
        assertEquals("toast: 加载弹幕失败", last());
        // There is no assertion here: the test passes as long as addDanmaku does not throw after a
        // failed load.
        host.call("addDanmaku", "{\"text\":\"live\"}");
    }

    @Test
    public void anSdcardFileIsReadInPlaceInTimeWithTheVideoAndKeptOnClean() throws Exception {
        String file = danmakuFile();
        initPlayer(",\"danmakuUrl\":\"" + file + "\"");
        // Index 0 is the red comment, whose size 25 is expected scaled by density minus 0.6; at
        // density 1.0 that is 25 × 0.4 = 10.
        BaseDanmaku red = ((Danmakus) field(overlay(), "danmakus")).get(0);
        assertEquals(200, red.time);
        assertEquals(Color.RED, red.textColor);
        assertEquals(25 * (overlay().getDensity() - 0.6f), red.textSize, 0.001f);
        host.call("seekTo", "{\"msec\":\"500\"}");
        host.waitFor(100);
        host.call("pause", "{}");
        assertEquals(600L, video().getCurrentPosition());
        // Seeking to 500 and waiting 100 ms puts both clocks at 600; the field is a boxed Long, so
        // the expected value must be 600L.
        assertEquals(600L, field(overlay(), "time"));
        host.close();
        // A path given directly is read in place and must survive onClean.
        assertTrue(new File(file).exists());
    }

    @Test
    public void addDanmakuPutsALiveCommentAtTheCurrentPosition() throws Exception {
        initPlayer(",\"danmakuUrl\":\"" + danmakuFile() + "\"");
        host.call("seekTo", "{\"msec\":\"300\"}");
        // Colors are #RRGGBB strings; the unparsable underlineColor is expected to become 0 rather
        // than fail the call.
        host.call("addDanmaku", "{\"text\":\"hi\",\"showType\":5,\"textSize\":30,\"textColor\":\"#00FF00\","
                + "\"textShadowColor\":\"#0000FF\",\"borderColor\":\"#FF0000\",\"underlineColor\":\"bad\"}");
        Danmakus comments = (Danmakus) field(overlay(), "danmakus");
        // The live comment comes last, after the two from the file, and takes its time from the
        // position seekTo set.
        BaseDanmaku item = comments.get(comments.size() - 1);
        assertEquals("hi", item.text);
        assertEquals(5, item.type);
        assertEquals(300, item.time);
        assertEquals(30 * (overlay().getDensity() - 0.6f), item.textSize, 0.001f);
        assertEquals(Arrays.asList(Color.GREEN, Color.BLUE, Color.RED, 0),
                Arrays.asList(item.textColor, item.textShadowColor, item.borderColor, item.underlineColor));
    }

    @Test
    public void showAndHideDanmaku() throws Exception {
        initPlayer(",\"danmakuUrl\":\"" + danmakuFile() + "\"");
        // With no showDanmaku flag, the overlay starts hidden.
        assertEquals(false, field(overlay(), "shown"));
        host.call("showDanmaku", "{}");
        assertEquals(true, field(overlay(), "shown"));
        host.call("hideDanmaku", "{}");
        assertEquals(false, field(overlay(), "shown"));
    }

    @Test
    public void stopClearsTheDanmaku() throws Exception {
        initPlayer(",\"danmakuUrl\":\"" + danmakuFile() + "\"");
        host.call("stop", "{}");
        // stop must empty the comment list, not just hide it.
        assertEquals(0, texts(overlay()).size());
    }

    @Test
    public void aTapOnTheOverlayTogglesTheControllerWhichKeepsTheDanmakuInStep() throws Exception {
        initPlayer(",\"defaultController\":true,\"danmakuUrl\":\"" + danmakuFile() + "\"");
        ViewGroup player = (ViewGroup) host.webView.getChildAt(0);
        // The controller is found as the player's last child rather than by id.
        View controller = player.getChildAt(player.getChildCount() - 1);
        View left = view(host.page, "left");
        overlay().performClick();
        assertEquals(Arrays.asList(View.VISIBLE, View.VISIBLE), Arrays.asList(controller.getVisibility(), left.getVisibility()));
        // Each controller tap toggles play and pause, and the overlay must pause and resume with
        // the video.
        controller.performClick();
        assertFalse(video().isPlaying());
        assertTrue(overlay().isPaused());
        controller.performClick();
        assertTrue(video().isPlaying());
        assertFalse(overlay().isPaused());
        overlay().performClick();
        assertEquals(Arrays.asList(View.GONE, View.GONE), Arrays.asList(controller.getVisibility(), left.getVisibility()));
    }
}
