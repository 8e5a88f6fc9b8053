/*
 * Exercises SurfaceCountDownView without a screen. The first test gives it a 400 by 40 surface and
 * reads back the text it draws on that surface's canvas. The second has the surface destroyed
 * while a frame is being drawn and checks that the view's thread is finished with it. In both
 * tests the countdown is set and started before the surface is given.
 */
package viewgood.spp61stb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.SurfaceHolder;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;

import viewgood.ClassLibrary.SurfaceCountDownView;

/** The ad countdown as the ad managers set it up, drawing on the surface a device gives it. */
@RunWith(RobolectricTestRunner.class)
public class SurfaceCountDownViewTest {
    /** The countdown draws 广告剩余, the seconds and 秒 on the surface the device gives it. */
    @Test
    public void theCountdownDrawsItsLabelsAroundTheSeconds() throws Exception {
        SurfaceCountDownView view = new SurfaceCountDownView(RuntimeEnvironment.getApplication());
        view.setTextFontSize(30);
        view.setCountDown(5);
        view.startScroll();
        // The shadow records every drawText made on this canvas, in order.
        ShadowCanvas drawn = shadowOf(AppHost.giveSurface(view, 400, 40, 0, new CopyOnWriteArrayList<>()).lockCanvas()); // the surface's one canvas
        // Three drawn texts, label, seconds and unit, make one whole frame.
        AppHost.waitUntil("a frame", 10000, () -> drawn.getTextHistoryCount() >= 3);
        // Stopped before the checks, so the record no longer grows while it is read.
        view.stopScroll();

        assertEquals("广告剩余", drawn.getDrawnTextEvent(0).text);
        // The seconds carry a leading space and may already have ticked down from 5, to any value
        // as low as 1.
        assertTrue(drawn.getDrawnTextEvent(1).text.matches(" [1-5]"));
        assertEquals(" 秒", drawn.getDrawnTextEvent(2).text);
    }

    /** When its surface goes, as the player closes, the countdown's thread has ended its frame and uses it no more. */
    @Test
    public void theCountdownEndsItsFrameBeforeItsSurfaceGoes() throws Exception {
        SurfaceCountDownView view = new SurfaceCountDownView(RuntimeEnvironment.getApplication());
        view.setCountDown(5);
        view.startScroll();
        // A CopyOnWriteArrayList, so that it can be written and read from different threads at
        // once.
        List<String> log = new CopyOnWriteArrayList<>();
        SurfaceHolder surface = AppHost.giveSurface(view, 400, 40, 200, log);
        assertEquals(0, AppHost.destroyMidFrame(view, surface, log));
    }
}
