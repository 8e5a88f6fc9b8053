/*
 * Checks two start-up paths of the app under Robolectric. The boot broadcast must launch
 * MainActivity only while the auto-start preference holds "是". MainActivity's server search probes
 * a list of addresses: it saves the one that answers, or, when several answer, offers one button
 * each and saves the one clicked. Before each test two content servers start on free ports, an
 * address that refuses connections is taken, and the app is pointed at the first server, so a
 * search can find a server other than the one already configured. Both servers are stopped after
 * each test.
 */
package viewgood.spp61stb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class BootAndServerSearchTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * These are the app's default preferences, the store the boot receiver and MainActivity read,
     * so a value written here steers them.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private ContentServer server, second;
    private String closed;

    @Before
    public void startServers() throws Exception {
        // Port 0 lets the system pick a free port, which port() reports later.
        server = ContentServer.start(0);
        second = ContentServer.start(0);
        // An address nothing listens on, so a search has to pass over it.
        closed = AppHost.closedAddress();
        AppHost.pointAt(server);
    }

    @After
    public void stopServers() {
        server.stop();
        second.stop();
    }

    @Test
    public void bootStartsTheAppOnlyWhenAutoStartIsOn() {
        // commit writes synchronously, so the value is in place before the broadcast is handled.
        prefs.edit().putString(MainActivity.BUNDLE_KEY_AUTOSTART, "是").commit();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        AppHost.runFor(200);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // An activity started from a receiver's context needs FLAG_ACTIVITY_NEW_TASK; masking with
        // the flag ignores any other flags the intent carries.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);

        prefs.edit().putString(MainActivity.BUNDLE_KEY_AUTOSTART, "否").commit();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        AppHost.runFor(200);
        // The first started intent was consumed above, so null here means the second boot started
        // nothing.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** Starts the home page, then lets MainActivity search the given addresses with its own threads. */
    private MainActivity search(String... addresses) {
        MainActivity main = AppHost.startHome().get();
        // The private list is filled in the given order before SearchServerThread runs, so the
        // search sees exactly these addresses.
        AppHost.<ArrayList<String>>field(main, "m_RequestIPList").addAll(List.of(addresses));
        main.SearchServerThread();
        return main;
    }

    private void waitForHomeFrom(MainActivity main, ContentServer from) {
        // A poster alone could have come from the configured server, so the wait also requires
        // that `from` was asked for the first thumbnail.
        AppHost.waitUntil("the home page from the found server", 30000,
                () -> main.findViewById(MainActivity.ID_POSTER_ID) != null && from.requests().contains("/img/1001.png"));
        assertEquals("127.0.0.1:" + from.port(), prefs.getString(MainActivity.BUNDLE_KEY_SERVER_ADDRESS, ""));
    }

    @Test
    public void aSingleFoundServerIsSavedAndUsed() {
        // Only second answers, so no list is offered and its address is saved directly.
        MainActivity main = search("127.0.0.1:" + second.port(), closed);
        waitForHomeFrom(main, second);
    }

    @Test
    public void severalFoundServersAreOfferedAndTheClickedOneIsUsed() {
        // Two live servers answer, so a list of buttons appears; the closed address must not
        // become one of them.
        MainActivity main = search(closed, "127.0.0.1:" + server.port(), "127.0.0.1:" + second.port());
        AppHost.waitUntil("the server list", 15000, () -> main.findViewById(MainActivity.ID_BTN_CONTENT_BASE) != null);
        List<String> offered = new ArrayList<>();
        Button pick = null;
        // The buttons have consecutive ids from ID_BTN_CONTENT_BASE, and the loop stops at the
        // first id without a view.
        for (int i = 0; main.findViewById(MainActivity.ID_BTN_CONTENT_BASE + i) != null; ++i) {
            Button b = main.findViewById(MainActivity.ID_BTN_CONTENT_BASE + i);
            offered.add(b.getText().toString());
            if (b.getText().toString().endsWith(":" + second.port()))
                pick = b;
        }
        // Sorting both lists makes the check independent of the order in which the search threads
        // answered.
        offered.sort(null);
        List<String> expected = new ArrayList<>(List.of("127.0.0.1:" + server.port(), "127.0.0.1:" + second.port()));
        expected.sort(null);
        assertEquals(expected, offered);
        // pick stays null if no button ends with second's port, and the click then fails the test.
        pick.performClick();
        waitForHomeFrom(main, second);
    }
}
