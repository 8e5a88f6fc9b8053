/*
 * Static helpers that the tests share. waitUntil is the central loop, advancing the main looper's
 * clock in 100 ms steps between short real sleeps, and runFor and startHome build on it. press
 * sends a key-down and a key-up straight to the activity, then drains the looper. giveSurface and
 * destroyMidFrame form a pair around one shared log list, which giveSurface's proxy fills and
 * destroyMidFrame reads. field reads a private field by name up the class chain, so tests can
 * check state that has no accessor.
 */
package viewgood.spp61stb;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import viewgood.ClassLibrary.TextImageButton;

/**
 * The host's part in the tests and the launcher: what a device does around the app. It points the
 * server-address setting at the stand-in server on 127.0.0.1, lets the main looper run while the
 * app's own threads and timers work in real time, and reads a view's private state where the
 * screen draws it on a surface.
 */
public final class AppHost {
    private AppHost() {
    }

    /** Saves the server-address setting as SettingsActivity does. */
    public static void pointAt(String address) {
        // commit writes synchronously, so the setting is stored before any activity started
        // afterwards reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(MainActivity.BUNDLE_KEY_SERVER_ADDRESS, address).commit();
    }

    public static void pointAt(server.ContentServer server) {
        pointAt("127.0.0.1:" + server.port());
    }

    /** Runs the main looper, in steps of 100 ms of its clock, until the condition holds. */
    public static void waitUntil(String what, long timeoutMs, BooleanSupplier condition) {
        // The deadline is in real time, while each pass advances the looper clock by 100 ms after
        // only about 20 ms of sleep, so a message delayed by 1 s runs after ten passes.
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The condition is checked before the deadline, so one that holds on the last pass
            // still succeeds; fail throws, which ends the loop.
            if (condition.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                fail("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets the main looper run for a while of real time, for what should not happen. */
    public static void runFor(long ms) {
        long end = System.currentTimeMillis() + ms;
        // The extra 5 s keeps the timeout from firing before the real-time condition does.
        waitUntil("nothing", ms + 5000, () -> System.currentTimeMillis() > end);
    }

    /** Launches MainActivity as the launcher does and waits until the home page shows its posters. */
    public static ActivityController<MainActivity> startHome() {
        // setup() takes the activity through create, start and resume before the wait begins.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        waitUntil("the home page", 30000, () -> main.findViewById(MainActivity.ID_POSTER_ID) != null);
        return controller;
    }

    /** The texts of the home page's tabs, in their order. */
    public static List<String> tabs(MainActivity main) {
        List<String> texts = new ArrayList<>();
        // IDs are probed upward from ID_TABBARBTN_ID, and the scan stops at the first missing one.
        for (int i = 0; main.findViewById(MainActivity.ID_TABBARBTN_ID + i) != null; ++i)
            texts.add(((TextImageButton) main.findViewById(MainActivity.ID_TABBARBTN_ID + i)).getText().trim());
        return texts;
    }

    /** The home page's tab that shows the text (tabs are found by text, not by place). */
    public static TextImageButton tab(MainActivity main, String text) {
        // Looking up by text means reordering the tabs does not affect tests; renaming them does.
        int i = tabs(main).indexOf(text);
        if (i < 0)
            throw new AssertionError("no tab " + text);
        return main.findViewById(MainActivity.ID_TABBARBTN_ID + i);
    }

    /** Presses a key of the remote control on the screen. */
    public static void press(Activity activity, int keyCode) {
        // Going through Activity.dispatchKeyEvent lets an activity's own override, such as
        // LiveActivity's, see both events first; idling afterwards runs whatever the key posted.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** 127.0.0.1 and a port that nothing listens on. */
    public static String closedAddress() throws IOException {
        // Port 0 asks the system for a free port; the try closes the socket before the address is
        // returned.
        try (ServerSocket s = new ServerSocket(0)) {
            return "127.0.0.1:" + s.getLocalPort();
        }
    }

    /** A copy of the stand-in's data folder, under target/, for a test that changes it. */
    public static File copyOfData() throws IOException {
        // The copy goes under target/ and leaves the original folder untouched.
        Path from = Path.of("stubs/server/data"), to = Files.createTempDirectory(Path.of("target"), "data");
        try (Stream<Path> files = Files.walk(from)) {
            // skip(1) drops the root itself. walk lists each folder before its contents, so
            // copying a folder creates it empty before the files inside it are copied.
            for (Path f : (Iterable<Path>) files.skip(1)::iterator)
                Files.copy(f, to.resolve(from.relativize(f).toString()));
        }
        return to.toFile();
    }

    /**
     * Gives a view that draws on its own thread (into its m_Holder) the surface a device gives it,
     * width x height, and creates it. Each lock of the canvas takes lockMs, as a frame does on a
     * device; log gets "lock" as the view's thread starts a frame and "post" as it posts it.
     */
    public static SurfaceHolder giveSurface(SurfaceView view, int width, int height, long lockMs, List<String> log) throws Exception {
        // Every frame draws into this one bitmap, so nothing is kept per frame.
        Canvas canvas = new Canvas(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
        // The proxy answers only the three calls below; every other SurfaceHolder method returns
        // null.
        SurfaceHolder surface = (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(), new Class<?>[] {SurfaceHolder.class},
                (proxy, method, args) -> switch (method.getName()) {
                    case "lockCanvas" -> {
                        log.add("lock");
                        // The sleep holds each frame open, giving destroyMidFrame a window in
                        // which a frame is under way.
                        Thread.sleep(lockMs);
                        yield canvas;
                    }
                    case "unlockCanvasAndPost" -> log.add("post");
                    case "getSurfaceFrame" -> new Rect(0, 0, width, height);
                    default -> null;
                });
        // The field is looked up only on the view's own class, so it must be declared there rather
        // than inherited.
        Field holder = view.getClass().getDeclaredField("m_Holder"); // Robolectric's holder has no surface
        holder.setAccessible(true);
        holder.set(view, surface);
        ((SurfaceHolder.Callback) view).surfaceCreated(surface);
        return surface;
    }

    /**
     * Destroys the surface that giveSurface gave, while the view's thread draws a frame, as a device
     * does when the screen goes; returns how often the thread used the surface after that.
     */
    public static int destroyMidFrame(SurfaceView view, SurfaceHolder surface, List<String> log) throws InterruptedException {
        // Waits until a frame is under way, meaning the last log entry is a lock with no post
        // after it yet.
        waitUntil("a frame", 10000, () -> !log.isEmpty() && log.get(log.size() - 1).equals("lock"));
        ((SurfaceHolder.Callback) view).surfaceDestroyed(surface);
        // Entries beyond this size count as uses of the surface after it went; 1 s spans about
        // fifty 20 ms frames.
        int gone = log.size();
        Thread.sleep(1000);
        return log.size() - gone;
    }

    /**
     * Walks from the owner's class up through its superclasses, so inherited private fields are
     * found. The cast to T is unchecked, so a wrong type fails only where the caller uses the
     * value.
     */
    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, String name) {
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return (T) f.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        // Reached only when no class in the chain declares the name.
        throw new AssertionError("no field " + name + " in " + owner.getClass());
    }
}
