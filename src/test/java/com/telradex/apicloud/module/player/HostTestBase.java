/*
 * Shared setup for the host-driven tests. Before each test it opens a fresh example host page and
 * writes two header-only MP4 clips into a temporary folder. After each test it tears down any
 * activity the module started, then closes the page. Helpers build the initPlayer call, read the
 * host's last printed line, find views by resource name and read private fields by reflection.
 */
package com.telradex.apicloud.module.player;

import android.app.Activity;
import android.view.View;

import com.uzmap.pkg.uzcore.UZResourcesIDFinder;

import io.vov.vitamio.widget.VideoView;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.Danmakus;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Runs UexMediaPlayer in the example host on a playlist of two clips, of 1 s and 5 s. */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTestBase {
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();
    /**
     * Both the HTTP test and danmakuFile use this one string, so served and written files hold the
     * same bytes.
     */
    static final String DANMAKU = "<i><d p=\"0.2,1,25,16711680,0,0,0,0\">红色</d>"
            + "<d p=\"1.5,5,30,255,0,0,0,0\">blue &amp; top</d></i>";
    final ExampleHost host = new ExampleHost();
    String clips;

    @Before
    public void openPage() throws Exception {
        host.open();
        clips = mp4("one.mp4", 1000) + "," + mp4("two.mp4", 5000);
    }

    @After
    public void closePage() {
        // A fullscreen activity left open is destroyed first, so it does not outlive the page.
        if (host.started != null) {
            host.started.pause().stop().destroy();
        }
        host.close();
    }

    /** An MP4 file that holds only its movie header. */
    String mp4(String name, int msec) throws IOException {
        File file = folder.newFile(name);
        DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
        // The sizes follow the MP4 box layout: moov is its 8-byte header plus the 28-byte mvhd.
        // mvhd is 8 header bytes, 4 of version and flags, 8 of creation and modification times,
        // then 4 of timescale and 4 of duration.
        out.writeInt(36);
        out.writeBytes("moov");
        out.writeInt(28);
        out.writeBytes("mvhd");
        out.writeInt(0);
        out.writeLong(0);
        // A timescale of 1000 units per second makes the duration field read as milliseconds.
        out.writeInt(1000);
        out.writeInt(msec);
        out.close();
        return file.getPath();
    }

    /** A comment file under a folder named sdcard: a red comment at 0.2 s, a blue one at 1.5 s. */
    String danmakuFile() throws IOException {
        // newFolder throws if sdcard already exists, so this can be called only once per test.
        File file = new File(folder.newFolder("sdcard"), "danmaku.xml");
        Files.write(file.toPath(), DANMAKU.getBytes(StandardCharsets.UTF_8));
        return file.getPath();
    }

    static List<String> texts(Object overlay) throws Exception {
        List<String> texts = new ArrayList<>();
        for (BaseDanmaku item : (Danmakus) field(overlay, "danmakus")) {
            texts.add(item.text);
        }
        return texts;
    }

    /** initPlayer at 10, 20, 320 x 180 over the two clips, then lets the first one open. */
    void initPlayer(String params) throws Exception {
        host.call("initPlayer", "{\"url\":\"" + clips + "\",\"x\":10,\"y\":20,\"w\":320,\"h\":180" + params + "}");
        host.waitFor(200);
    }

    String answer(String name, String params) throws Exception {
        host.call(name, params);
        return last();
    }

    String last() {
        // This throws if the host has printed nothing yet.
        return host.out.get(host.out.size() - 1);
    }

    <T extends View> T view(Activity activity, String name) {
        return activity.findViewById(UZResourcesIDFinder.getResIdID(name));
    }

    VideoView video() {
        return view(host.page, "videoView");
    }

    static Object field(Object object, String name) throws Exception {
        // getDeclaredField sees only fields declared on the object's own class, not inherited
        // ones.
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }
}
