package com.telradex.apicloud.module.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;

public class FullScreenTest extends HostTestBase {

    /** The clock's ms from setFullScreen to the end of openFullScreen. */
    private long elapsed;

    /** Seeks the inline player to 300 ms, opens fullscreen and lets it play for a while. */
    private PlayerActivity openFullScreen(String params) throws Exception {
        initPlayer(params);
        host.call("seekTo", "{\"msec\":\"300\"}");
        long start = SystemClock.uptimeMillis();
        host.call("setFullScreen", "{}");
        host.waitFor(300);
        elapsed = SystemClock.uptimeMillis() - start;
        return (PlayerActivity) host.started.get();
    }

    private void assertInlineAt(long position) throws Exception {
        assertTrue(video().isPlaying());
        long inline = video().getCurrentPosition();
        assertTrue(inline + " after " + position, inline >= position && inline < position + 200);
    }

    @Test
    public void setFullScreenPlaysTheSameUrlFromTheSamePositionWithLogoAndButtons() throws Exception {
        PlayerActivity fullscreen = openFullScreen(",\"logoText\":\"TV\",\"showRightClick\":false");
        assertEquals(clips.split(",")[0], fullscreen.getIntent().getStringExtra("url"));
        assertTrue(PlayerActivity.videoView.isPlaying());
        long position = PlayerActivity.videoView.getCurrentPosition();
        assertTrue(position + " after " + elapsed, position > 200 + elapsed && position <= 300 + elapsed);
        assertEquals("TV", ((TextView) view(fullscreen, "logo")).getText().toString());
        assertEquals(View.GONE, view(fullscreen, "right").getVisibility());
        assertEquals(0, host.webView.getChildCount());
        host.call("setClickLeft", "{}");
        view(fullscreen, "left").performClick();
        assertEquals("setClickLeft -> {\"isFullscreen\":true}", last());
    }

    @Test
    public void closeFullScreenBringsTheInlinePlayerBackAtTheFullscreenPosition() throws Exception {
        openFullScreen("");
        long position = PlayerActivity.videoView.getCurrentPosition();
        host.call("closeFullScreen", "{}");
        assertNull(host.started);
        host.waitFor(300);
        assertInlineAt(position);
    }

    @Test
    public void theBackKeyClosesFullscreenOnlyAfterTwoSeconds() throws Exception {
        clips = clips.split(",")[1];
        PlayerActivity fullscreen = openFullScreen("");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        fullscreen.dispatchKeyEvent(back);
        host.pump();
        assertFalse(fullscreen.isFinishing());
        host.waitFor(1800);
        long position = PlayerActivity.videoView.getCurrentPosition();
        fullscreen.dispatchKeyEvent(back);
        host.pump();
        assertNull(host.started);
        host.waitFor(300);
        assertInlineAt(position);
    }

    @Test
    public void theVideoEndingInFullscreenMovesTheInlinePlayerToTheNextUrl() throws Exception {
        openFullScreen("");
        host.waitFor(1000);
        assertNull(host.started);
        assertEquals("getDuration -> 5000", answer("getDuration", "{}"));
    }

    @Test
    public void theFullscreenOverlayShowsTheSameCommentsAndFollowsTheActivity() throws Exception {
        openFullScreen(",\"showDanmaku\":true,\"danmakuUrl\":\"" + danmakuFile() + "\"");
        assertEquals(Arrays.asList("红色", "blue & top"), texts(PlayerActivity.mDanmakuView));
        host.call("addDanmaku", "{\"text\":\"live\"}");
        assertEquals("live", texts(PlayerActivity.mDanmakuView).get(2));
        assertFalse(PlayerActivity.mDanmakuView.isPaused());
        host.started.pause();
        assertTrue(PlayerActivity.mDanmakuView.isPaused());
        host.started.resume();
        assertFalse(PlayerActivity.mDanmakuView.isPaused());
    }
}
