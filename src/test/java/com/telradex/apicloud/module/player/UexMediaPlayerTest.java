package com.telradex.apicloud.module.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;

public class UexMediaPlayerTest extends HostTestBase {

    @Test
    public void initPlayerLaysThePlayerOverThePageWithItsLogo() throws Exception {
        host.call("init", "{}");
        initPlayer(",\"logoText\":\"TV\",\"logoColor\":\"#FF0000\",\"logoPos\":\"BUTTOM_LEFT\"");
        // The player is the page's first child; its margins and size come from x, y, w and h.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) host.webView.getChildAt(0).getLayoutParams();
        assertEquals(Arrays.asList(10, 20, 320, 180),
                Arrays.asList(params.leftMargin, params.topMargin, params.width, params.height));
        TextView logo = view(host.page, "logo");
        assertEquals("TV", logo.getText().toString());
        assertEquals(Color.RED, logo.getCurrentTextColor());
        int[] rules = ((RelativeLayout.LayoutParams) logo.getLayoutParams()).getRules();
        assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_BOTTOM]);
        assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_LEFT]);
        assertTrue(video().isPlaying());
    }

    @Test
    public void anEmptyUrlAnswersThatParamsAreMissing() throws Exception {
        assertEquals("initPlayer -> {\"messege\":\"参数不够\"}", answer("initPlayer", "{\"url\":\"\"}"));
    }

    @Test
    public void aCoordinateThatIsNotANumberAddsNoView() throws Exception {
        // An x given as text rather than a number must stop initPlayer before any view is added.
        host.call("initPlayer", "{\"url\":\"" + clips + "\",\"x\":\"left\",\"y\":0,\"w\":320,\"h\":180}");
        assertEquals(0, host.webView.getChildCount());
    }

    @Test
    public void inlineSideButtonsAnswerNotFullscreen() throws Exception {
        initPlayer("");
        host.call("setClickLeft", "{}");
        view(host.page, "left").performClick();
        // Inline, the side buttons answer with isFullscreen false; FullScreenTest checks the true
        // case.
        assertEquals("setClickLeft -> {\"isFullscreen\":false}", last());
        host.call("setClickRight", "{}");
        view(host.page, "right").performClick();
        assertEquals("setClickRight -> {\"isFullscreen\":false}", last());
    }

    @Test
    public void onCleanPausesThePlayerAndDropsTheClickCallbacks() throws Exception {
        initPlayer("");
        host.call("setClickLeft", "{}");
        host.close();
        assertFalse(video().isPlaying());
        // leftmModuleContext is static, so it is read on the class.
        assertNull(UexMediaPlayer.leftmModuleContext);
    }

    @Test
    public void pauseHoldsThePositionAndPlayResumes() throws Exception {
        initPlayer("");
        host.call("pause", "{}");
        // The clock stops at pause and counts again from play, so a 200 ms wait after play adds
        // exactly 200.
        long paused = video().getCurrentPosition();
        host.waitFor(200);
        assertEquals(paused, video().getCurrentPosition());
        host.call("play", "{}");
        host.waitFor(200);
        assertEquals(paused + 200, video().getCurrentPosition());
    }

    @Test
    public void stopGoesBackToTheFirstUrlAndPlayBuildsThePlayerAgain() throws Exception {
        initPlayer("");
        // playNext moves to the 5 s clip; the later duration of 1000 shows that stop went back to
        // the first URL.
        host.call("playNext", "{}");
        host.call("stop", "{}");
        assertFalse(video().isPlaying());
        host.call("play", "{}");
        host.waitFor(200);
        assertTrue(video().isPlaying());
        assertEquals("getDuration -> 1000", answer("getDuration", "{}"));
    }

    @Test
    public void stopPlayerTakesTheViewOffThePage() throws Exception {
        initPlayer("");
        host.call("stopPlayer", "{}");
        assertEquals(0, host.webView.getChildCount());
    }

    @Test
    public void playNextAndPlayPreWrapAtBothEnds() throws Exception {
        initPlayer("");
        // From the first clip, playPre wraps to the last (5000), and playNext from the last wraps
        // to the first (1000).
        host.call("playPre", "{}");
        host.waitFor(200);
        assertEquals("getDuration -> 5000", answer("getDuration", "{}"));
        host.call("playNext", "{}");
        host.waitFor(200);
        assertEquals("getDuration -> 1000", answer("getDuration", "{}"));
    }

    @Test
    public void setVolumeTakesHundredthParts() throws Exception {
        initPlayer("");
        // The volume is in hundredths, so 50 becomes 0.5 on each channel; the fields are boxed
        // Floats, so float literals are expected.
        host.call("setVolume", "{\"volume\":\"50\"}");
        assertEquals(0.5f, field(video(), "leftVolume"));
        assertEquals(0.5f, field(video(), "rightVolume"));
    }

    @Test
    public void seekToMovesThePositionThatIsAnsweredInMilliseconds() throws Exception {
        initPlayer("");
        host.call("seekTo", "{\"msec\":\"400\"}");
        assertEquals("getCurrentPosition -> 400", answer("getCurrentPosition", "{}"));
        host.waitFor(100);
        // At 1x speed, 400 plus a 100 ms wait gives 500.
        assertEquals("getCurrentPosition -> 500", answer("getCurrentPosition", "{}"));
    }

    @Test
    public void setSpeedIsClampedToHalfAndTwice() throws Exception {
        initPlayer("");
        // Speed 3 is clamped to 2 and announced by a toast; speed may come as a string or a
        // number.
        assertEquals("toast: 2.0倍速度,已是最大速度!", answer("setSpeed", "{\"speed\":\"3\"}"));
        host.call("seekTo", "{\"msec\":\"0\"}");
        host.waitFor(200);
        // At 2x speed, 200 ms of clock moves the position 400 ms.
        assertEquals(400, video().getCurrentPosition());
        // 0.2 is clamped to the minimum of 0.5.
        assertEquals("toast: 0.5倍速度,已是最小速度!", answer("setSpeed", "{\"speed\":0.2}"));
    }

    @Test
    public void onlyWithAutoPlayNextTheNextUrlPlaysWhenTheVideoEnds() throws Exception {
        initPlayer("");
        // Without autoPlayNext, 1100 ms runs the 1 s clip to its end, and it stays there stopped.
        host.waitFor(1100);
        assertEquals("getDuration -> 1000", answer("getDuration", "{}"));
        assertFalse(video().isPlaying());
        initPlayer(",\"autoPlayNext\":true");
        host.waitFor(1100);
        assertEquals("getDuration -> 5000", answer("getDuration", "{}"));
        assertTrue(video().isPlaying());
    }

    @Test
    public void aSourceThatCannotBeReadShowsAToast() throws Exception {
        // A path that does not exist replaces the playlist, so the first source cannot be read.
        clips = folder.getRoot() + "/missing.mp4";
        initPlayer("");
        assertEquals("toast: 无法播放该视频", last());
    }
}
