/*
 * Reads a picture book through ResourceReaderActivity against a local ContentServer, using hold
 * and letGo to make page lists arrive late. It turns pages with the arrow keys, jumps back through
 * the page list and switches chapters from the settings menu. It then checks that a late page
 * list, for a chapter the reader has already left, does not replace the chapter now shown. Last,
 * it destroys the reader and checks that its info bar refresh message is no longer queued.
 */
package viewgood.spp61stb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class ResourceReaderTest {
    private ContentServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    /** Waits until the reader shows the page (its info bar) and has asked for the page's image. */
    private void waitForPage(ResourceReaderActivity reader, String page, String image) {
        // The info bar reads the book title, six spaces, then the current page over the total, for
        // example 熊猫绘本      2 / 2.
        TextView info = AppHost.field(reader, "m_tvProgramInfo");
        AppHost.waitUntil(page, 10000, () -> info.getText().toString().equals("熊猫绘本      " + page)
                && server.requests().contains(image));
    }

    /**
     * How often the server has received exactly this path and query, which tells a second fetch
     * from the first.
     */
    private int count(String request) {
        return Collections.frequency(server.requests(), request);
    }

    @Test
    public void readsAPictureBookPageByPageAndChapterByChapter() throws Exception {
        server = ContentServer.start(0);
        MainActivity home = Browse.home(server);
        Browse.poster(home, MainActivity.ID_POSTER_ID, "熊猫绘本").performClick();
        // Holds chapter 1's page list so that the left key below arrives while the reader has no
        // pages yet.
        server.hold("/doc/1004_1.xml");
        ActivityController<ResourceReaderActivity> opened = Robolectric.buildActivity(ResourceReaderActivity.class,
                Browse.started(home, ResourceReaderActivity.class)).setup();
        ResourceReaderActivity reader = opened.get();
        AppHost.waitUntil("the page list asked for", 10000, () -> server.requests().contains("/doc/1004_1.xml"));
        AppHost.press(reader, KeyEvent.KEYCODE_DPAD_LEFT); // before the pages have come: the book opens at page 1
        server.letGo();
        waitForPage(reader, "1 / 2", "/doc/1004_1_1.png");
        AppHost.press(reader, KeyEvent.KEYCODE_DPAD_RIGHT);
        waitForPage(reader, "2 / 2", "/doc/1004_1_2.png");

        AppHost.press(reader, KeyEvent.KEYCODE_DPAD_CENTER); // the page list
        View pageList = AppHost.field(reader, "m_LayoutPageView");
        assertEquals(View.VISIBLE, pageList.getVisibility());
        // The view with id 678 is the page list's entry for page 1, its label padded with a space
        // on each side; clicking it hides the list and goes back to that page.
        assertEquals(" 1 ", ((TextView) reader.findViewById(678)).getText().toString());
        reader.findViewById(678).performClick();
        assertEquals(View.INVISIBLE, pageList.getVisibility());
        waitForPage(reader, "1 / 2", "/doc/1004_1_1.png");

        AppHost.press(reader, KeyEvent.KEYCODE_MENU); // settings: the chapter
        // 6781 opens the chapter choices, and 5678 + 1 picks chapter 2, whose one page is
        // 1004_2_1.png.
        reader.findViewById(6781).performClick();
        reader.findViewById(5678 + 1).performClick();
        waitForPage(reader, "1 / 1", "/doc/1004_2_1.png");

        server.hold("/doc/1004_1.xml"); // chapter 1, whose pages come late, then back to chapter 2
        reader.findViewById(5678).performClick();
        // The first request for this list was made at start, so a count of 2 means the switch to
        // chapter 1 has asked again and is now held.
        AppHost.waitUntil("chapter 1's pages asked for", 10000, () -> count("/doc/1004_1.xml") == 2);
        reader.findViewById(5678 + 1).performClick();
        // Chapter 2's page image fetched a second time shows that the reader has switched back.
        AppHost.waitUntil("chapter 2 again", 10000, () -> count("/doc/1004_2_1.png") == 2);
        server.letGo();
        // Gives the released chapter 1 answer two seconds to arrive; the page shown must still be
        // chapter 2's 1 / 1.
        AppHost.runFor(2000);
        waitForPage(reader, "1 / 1", "/doc/1004_2_1.png");

        opened.pause().stop().destroy(); // the info bar's timer stops with the reader
        ShadowLooper.idleMainLooper();
        // Leaves 1.5 seconds of real time in which a timer that was still running would post
        // MSG_REFRESH_UI again.
        Thread.sleep(1500);
        // The message code is read from the reader's own field, so the check follows it if the
        // value changes.
        assertFalse("the info bar timer ticks on", reader.m_RequestHttpHandler.hasMessages(AppHost.field(reader, "MSG_REFRESH_UI")));
    }
}
