package viewgood.spp61stb;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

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
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(MainActivity.BUNDLE_KEY_SERVER_ADDRESS, address).commit();
    }

    public static void pointAt(server.ContentServer server) {
        pointAt("127.0.0.1:" + server.port());
    }

    /** Runs the main looper, in steps of 100 ms of its clock, until the condition holds. */
    public static void waitUntil(String what, long timeoutMs, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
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
        waitUntil("nothing", ms + 5000, () -> System.currentTimeMillis() > end);
    }

    /** Launches MainActivity as the launcher does and waits until the home page shows its posters. */
    public static ActivityController<MainActivity> startHome() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        waitUntil("the home page", 30000, () -> main.findViewById(MainActivity.ID_POSTER_ID) != null);
        return controller;
    }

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
        throw new AssertionError("no field " + name + " in " + owner.getClass());
    }
}
