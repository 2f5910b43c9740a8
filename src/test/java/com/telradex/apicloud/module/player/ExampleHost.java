package com.telradex.apicloud.module.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.ValueCallback;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

/**
 * The example host: does the APICloud engine's part for UexMediaPlayer under Robolectric, the
 * Android host here. It makes a page Activity holding a UZWebView, creates the module on it and
 * runs the calls file named by -Dcalls, a line each:
 * <ul>
 * <li>{@code NAME {json}} calls jsmethod_NAME and prints each answer as {@code NAME -> ANSWER};</li>
 * <li>{@code wait MS} lets MS ms pass for background work and the main looper alike.</li>
 * </ul>
 * An activity that the module starts for a result is run, and its result goes to the module's
 * onActivityResult; a toast prints as {@code toast: TEXT}. After the last line the page closes
 * (onClean). Start: {@code mvn -q test -Dtest=ExampleHost -Dcalls=examples/calls.txt}
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {
    final List<String> out = new ArrayList<>();
    Activity page;
    UZWebView webView;
    UexMediaPlayer module;
    /** The activity that the module started for a result, while it runs. */
    ActivityController<? extends Activity> started;
    private int requestCode;
    private int toasts;

    @Test
    public void run() throws Exception {
        open();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")), StandardCharsets.UTF_8)) {
            String[] words = line.trim().split(" ", 2);
            if (words[0].equals("wait")) {
                waitFor(Long.parseLong(words[1]));
            } else if (!words[0].isEmpty()) {
                call(words[0], words.length > 1 ? words[1] : "{}");
            }
        }
        close();
    }

    void open() {
        page = Robolectric.buildActivity(Activity.class).setup().get();
        webView = new UZWebView(page);
        page.setContentView(webView);
        module = new UexMediaPlayer(webView);
    }

    void call(final String name, String json) throws Exception {
        UZModuleContext context = new UZModuleContext(new JSONObject(json), new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String answer) {
                print(name + " -> " + answer);
            }
        });
        UexMediaPlayer.class.getMethod("jsmethod_" + name, UZModuleContext.class).invoke(module, context);
        pump();
    }

    void waitFor(long ms) throws Exception {
        for (long step; ms > 0; ms -= step) {
            step = Math.min(ms, 20);
            Thread.sleep(step);
            ShadowSystemClock.advanceBy(Duration.ofMillis(step));
            pump();
        }
    }

    void close() {
        module.onClean();
        pump();
    }

    /**
     * Runs what is due on the main looper a task at a time; after each, does Android's and
     * the engine's part.
     */
    void pump() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        do {
            if (!looper.isIdle()) {
                looper.runOneTask();
            }
            afterTask();
        } while (!looper.isIdle());
    }

    private void afterTask() {
        ShadowActivity.IntentForResult next = shadowOf(page).getNextStartedActivityForResult();
        if (next != null) {
            requestCode = next.requestCode;
            try {
                started = Robolectric.buildActivity(Class.forName(next.intent.getComponent().getClassName())
                        .asSubclass(Activity.class), next.intent).setup();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        if (started != null && started.get().isFinishing()) {
            ShadowActivity result = shadowOf(started.get());
            started.pause().stop().destroy();
            started = null;
            module.onActivityResult(requestCode, result.getResultCode(), result.getResultIntent());
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            print("toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    void print(String line) {
        out.add(line);
        System.out.println(line);
    }
}
