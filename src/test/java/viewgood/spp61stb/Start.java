/*
 * Runs the app once for a person to look at, not to check: there are no asserts. It starts
 * ContentServer, points the app at it, starts the home page, lets it settle for two seconds and
 * prints its tabs, posters, notice and clock. Then it draws the window into a bitmap and saves it
 * as a PNG, and the finally block stops the server even when a step fails.
 */
package viewgood.spp61stb;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import server.ContentServer;
import viewgood.ClassLibrary.AlphaImageView;
import viewgood.ClassLibrary.SurfaceTextView;

/**
 * Starts the program as its users run it here (README: mvn test -Pstart): the content server
 * stand-in on 127.0.0.1, and the app under Robolectric, its host, from its launcher activity on a
 * 1280x720 landscape screen, with the server-address setting pointing at the stand-in. It runs until
 * the home page shows, prints what the home page shows and writes target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void run() throws Exception {
        // -Dport=N fixes the port; without it, port 0 binds any free one, which the printout
        // reports.
        ContentServer server = ContentServer.start(Integer.getInteger("port", 0));
        try {
            AppHost.pointAt(server);
            MainActivity home = AppHost.startHome().get();
            AppHost.runFor(2000);

            StringBuilder out = new StringBuilder("\nHome page (server 127.0.0.1:" + server.port() + ")\nTabs:");
            for (String tab : AppHost.tabs(home))
                out.append(" [").append(tab).append("]");
            out.append("\nPosters:");
            // Posters take consecutive ids from ID_POSTER_ID, and the loop stops at the first id
            // with no view.
            for (int i = 0; home.findViewById(MainActivity.ID_POSTER_ID + i) != null; ++i)
                out.append(" [").append(((AlphaImageView) home.findViewById(MainActivity.ID_POSTER_ID + i)).m_Text).append("]");
            SurfaceTextView notice = AppHost.field(home, "m_NoticeTextView");
            // When the home page has no notice view, the line stays empty instead of failing.
            out.append("\nNotice: ").append(notice == null ? "" : AppHost.<String>field(notice, "m_Text"));
            out.append("\nClock: ").append(((android.widget.TextView) home.findViewById(MainActivity.ID_NOTICE_DATETIME)).getText());

            View root = home.getWindow().getDecorView();
            // Sized to the decor view, so the picture covers the whole window.
            Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(shot));
            File png = new File("target/home.png");
            try (FileOutputStream os = new FileOutputStream(png)) {
                // PNG is lossless, so the quality argument 100 has no effect.
                shot.compress(Bitmap.CompressFormat.PNG, 100, os);
            }
            out.append("\nScreenshot: ").append(png.getAbsolutePath()).append('\n');
            System.out.println(out);
        } finally {
            server.stop();
        }
    }
}
