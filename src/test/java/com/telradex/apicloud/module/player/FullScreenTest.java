/*
 * Covers the fullscreen path. setFullScreen starts a PlayerActivity for a result; the example host
 * runs that activity and, once it finishes, hands its result to the module's onActivityResult.
 * After that the inline player is expected to play again. Fullscreen state is read through
 * PlayerActivity's static videoView and mDanmakuView fields.
 */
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

import org.junit.Before;
import org.junit.Test;

public class FullScreenTest extends HostTestBase {

    /** The clock's ms from setFullScreen to the end of openFullScreen. */
    private long elapsed;

    /** Plays the 5 s clip first, so that fullscreen stays open while the test looks at it. */
    @Before
    public void longClipFirst() {
        // This runs after HostTestBase's openPage, since superclass @Before methods run first, so
        // clips is already set.
        String[] clip = clips.split(",");
        clips = clip[1] + "," + clip[0];
    }

    /** Seeks the inline player to 1 s, opens fullscreen and lets it play for a while. */
    private PlayerActivity openFullScreen(String params) throws Exception {
        initPlayer(params);
        host.call("seekTo", "{\"msec\":\"1000\"}");
        long start = SystemClock.uptimeMillis();
        host.call("setFullScreen", "{}");
        host.waitFor(500);
        elapsed = SystemClock.uptimeMillis() - start;
        return (PlayerActivity) host.started.get();
    }

    private void assertInlineAt(long position) throws Exception {
        assertTrue(video().isPlaying());
        long inline = video().getCurrentPosition();
        // The inline position must lie in [position, position + 500); for position 1500, that is
        // 1500 to 1999.
        assertTrue(inline + " after " + position, inline >= position && inline < position + 500);
    }

    @Test
    public void setFullScreenPlaysTheSameUrlFromTheSamePositionWithLogoAndButtons() throws Exception {
        PlayerActivity fullscreen = openFullScreen(",\"logoText\":\"TV\",\"showRightClick\":false");
        assertEquals(clips.split(",")[0], fullscreen.getIntent().getStringExtra("url"));
        assertTrue(PlayerActivity.videoView.isPlaying());
        long position = PlayerActivity.videoView.getCurrentPosition();
        // For elapsed 520, the position must lie between 1271 and 1520, allowing the fullscreen
        // clock to trail by up to 250 ms.
        assertTrue(position + " after " + elapsed, position > 750 + elapsed && position <= 1000 + elapsed);
        assertEquals("TV", ((TextView) view(fullscreen, "logo")).getText().toString());
        assertEquals(View.GONE, view(fullscreen, "right").getVisibility());
        // While fullscreen is open, the inline player is off the page.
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
        // closeFullScreen must finish the activity at once, so the host's pump has already passed
        // back its result and cleared started.
        assertNull(host.started);
        host.waitFor(600);
        assertInlineAt(position);
    }

    @Test
    public void theBackKeyClosesFullscreenOnlyAfterTwoSeconds() throws Exception {
        PlayerActivity fullscreen = openFullScreen("");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // A press about 500 ms after opening leaves the activity open; the next, 1600 ms later and
        // over two seconds after setFullScreen, closes it.
        fullscreen.dispatchKeyEvent(back);
        host.pump();
        assertFalse(fullscreen.isFinishing());
        host.waitFor(1600);
        long position = PlayerActivity.videoView.getCurrentPosition();
        fullscreen.dispatchKeyEvent(back);
        host.pump();
        assertNull(host.started);
        host.waitFor(600);
        assertInlineAt(position);
    }

    @Test
    public void theVideoEndingInFullscreenMovesTheInlinePlayerToTheNextUrl() throws Exception {
        openFullScreen("");
        // 4900 is 100 ms before the 5 s clip ends, so the 600 ms wait runs it to completion.
        PlayerActivity.videoView.seekTo(4900);
        host.waitFor(600);
        assertNull(host.started);
        // The inline player has moved on to the 1 s clip, which is the next URL after the 5 s one.
        assertEquals("getDuration -> 1000", answer("getDuration", "{}"));
    }

    @Test
    public void theFullscreenOverlayShowsTheSameCommentsAndFollowsTheActivity() throws Exception {
        openFullScreen(",\"showDanmaku\":true,\"danmakuUrl\":\"" + danmakuFile() + "\"");
        assertEquals(Arrays.asList("红色", "blue & top"), texts(PlayerActivity.mDanmakuView));
        host.call("addDanmaku", "{\"text\":\"live\"}");
        assertEquals("live", texts(PlayerActivity.mDanmakuView).get(2));
        assertFalse(PlayerActivity.mDanmakuView.isPaused());
        // Pausing and resuming the activity through its controller must pause and resume the
        // fullscreen overlay with it.
        host.started.pause();
        assertTrue(PlayerActivity.mDanmakuView.isPaused());
        host.started.resume();
        assertFalse(PlayerActivity.mDanmakuView.isPaused());
    }
}
