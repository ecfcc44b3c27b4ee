/*
 * Base for the app's Robolectric tests that makes the app's fixed data path work. Before each test
 * it creates any missing parent folders, then replaces that path with a symbolic link to the data
 * directory Robolectric assigns. Every path it creates is pushed on a stack. After the test the
 * stack is popped, removing the link and then the folders, children before parents, so a folder
 * that already existed is never deleted.
 */
package com.dorteza.zibaobao;

import android.app.Activity;
import android.app.Application;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.Deque;

import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/**
 * Base of the app's tests: the app opens its databases under the fixed path
 * /data/data/com.dorteza.zibaobao/, so each test links that path to the data directory Robolectric
 * gives the app, and removes the link and any folders it made afterwards.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceBitmapFactory.class)
public abstract class AppTest {
    private static final Path APP_DIR = Paths.get("/data/data/com.dorteza.zibaobao");
    /**
     * Paths created for the current test, newest on top.
     */
    private final Deque<Path> made = new ArrayDeque<>();
    protected Application app;

    @Before
    public void linkAppDir() throws IOException {
        app = RuntimeEnvironment.getApplication();
        // Outermost first, because createDirectory does not create missing ancestors.
        for (Path dir : new Path[]{APP_DIR.getParent().getParent(), APP_DIR.getParent()}) {
            if (!Files.isDirectory(dir)) {
                Files.createDirectory(dir);
                made.push(dir);
            }
        }
        // Clears any link left at this path, since createSymbolicLink fails if the path exists.
        Files.deleteIfExists(APP_DIR);
        Files.createSymbolicLink(APP_DIR, app.getDataDir().toPath());
        made.push(APP_DIR);
    }

    @After
    public void unlinkAppDir() throws IOException {
        while (!made.isEmpty()) {
            // deleteIfExists removes the link itself, not the directory it points to. Each folder
            // is empty by then because its child was popped first.
            Files.deleteIfExists(made.pop());
        }
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void idle() {
        // Runs the tasks due now on the main looper without advancing the clock.
        shadowOf(getMainLooper()).idle();
    }
}
