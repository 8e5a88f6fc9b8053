/*
 * Static helpers shared by the browsing tests. They read and rewrite catalogue files in a copied
 * data folder before a content server serves it, and start the app at its home page. They also
 * follow a user's clicks: Robolectric records the activities a screen starts without running them,
 * so next takes the recorded intent, checks its class, and builds and sets up that activity by
 * hand.
 */
package viewgood.spp61stb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.robolectric.Robolectric;

import server.ContentServer;

import viewgood.ClassLibrary.AlphaImageView;

/** What the browsing tests share: a changed copy of the stand-in's data, and a user's clicks between screens. */
final class Browse {
    /**
     * No instances; every member is static.
     */
    private Browse() {
    }

    /** A catalogue file of a data folder (path below viewgood/adi/adi/stb/). */
    static String read(File data, String path) throws IOException {
        // The path is relative to the catalogue root, so "List/stb_List_3_update_page_1.xml"
        // resolves to data/viewgood/adi/adi/stb/List/stb_List_3_update_page_1.xml.
        return Files.readString(data.toPath().resolve("viewgood/adi/adi/stb").resolve(path));
    }

    static void write(File data, String path, String text) throws IOException {
        // writeString creates a missing file and truncates an existing one, so a new page file can
        // be added as well as an old one replaced.
        Files.writeString(data.toPath().resolve("viewgood/adi/adi/stb").resolve(path), text);
    }

    /** Points the app at the server and starts it to its home page. */
    static MainActivity home(ContentServer server) {
        AppHost.pointAt(server);
        return AppHost.startHome().get();
    }

    /** The poster, among those with ids from firstId on, whose caption starts with the name. */
    static AlphaImageView poster(Activity screen, int firstId, String name) {
        // The loop has no bound of its own: it walks the ids upward and ends either at a matching
        // caption or at the assertNotNull failure on the first missing id. An empty name matches
        // the first poster.
        for (int i = 0; ; ++i) {
            AlphaImageView poster = screen.findViewById(firstId + i);
            assertNotNull("no poster " + name, poster);
            if (poster.m_Text.startsWith(name))
                return poster;
        }
    }

    /** Opens the program of the poster on its detail page, and waits for its parts. */
    static DetailActivity detail(Activity screen, int firstPosterId, String name) {
        poster(screen, firstPosterId, name).performClick();
        DetailActivity detail = next(screen, DetailActivity.class);
        // The play button turns visible once the parts are in, so callers get a detail page that
        // is ready to play.
        AppHost.waitUntil("the parts", 10000, () -> detail.findViewById(DetailActivity.ID_BTN_PLAY).getVisibility() == View.VISIBLE);
        return detail;
    }

    /** The intent of the activity that the screen started last, checked to start the class. */
    static Intent started(Activity screen, Class<?> cls) {
        // getNextStartedActivity removes the intent from the queue, so each started intent is
        // checked once. If none is queued, the null intent fails the test.
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Runs the activity that the screen started last. */
    static <T extends Activity> T next(Activity screen, Class<T> cls) {
        // setup takes the activity through create, start and resume with the recorded intent.
        return Robolectric.buildActivity(cls, started(screen, cls)).setup().get();
    }
}
