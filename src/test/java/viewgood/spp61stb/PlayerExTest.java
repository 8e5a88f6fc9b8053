/*
 * Plays on-demand programs from a home poster's detail page in the player chosen by the
 * player-core setting that core() returns. Each test makes its own PlayerHost, which holds the
 * server, its data copy and the shadow media players, and stop() tears it down. Tests press keys,
 * touch the progress bar or click menu items, then read the position, state and data source of the
 * newest shadow player for this server. Subclasses override core() to run the same tests on
 * another core.
 */
package viewgood.spp61stb;

import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static viewgood.spp61stb.PlayerHost.MEDIA_MS;
import static viewgood.spp61stb.AppHost.press;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;

import viewgood.ClassLibrary.Common;

/** PlayerEx (player core 系统默认) started from the detail page; PlayerExIJKTest runs the same on 内置内核. */
@RunWith(RobolectricTestRunner.class)
public class PlayerExTest {
    /**
     * Set by each test; left null if the constructor throws, which stop() checks.
     */
    PlayerHost host;

    /**
     * Overridden by PlayerExIJKTest; PlayerHost writes the value as the player-core setting.
     */
    String core() {
        return "系统默认";
    }

    @After
    public void stop() throws IOException {
        // Stops the server and deletes the data copy even when the test failed.
        if (host != null)
            host.stop();
    }

    @Test
    public void playsTheLoadedStreamPausesSeeksAndResumesFromWhereItWasLeft() throws Exception {
        host = new PlayerHost(core(), PlayerHost.NO_ADS);
        Activity player = host.play("长江之歌");
        ShadowMediaPlayer media = host.playing("/vod/1001_hd.mp4");
        // The load request puts the saved user name and password after the path, comma-separated.
        assertFalse(host.requests("/vod/1001_hd.mp4,UserName=zhangsan,Password=zs123456,redirect=false").isEmpty());
        // The URL given to the player is the load path with a numeric session id, the user name
        // and Play_Start.
        assertTrue(PlayerHost.source(media).matches("http://127.0.0.1:\\d+/vod/1001_hd.mp4\\?PlaybackSessionId=\\d+,UserName=zhangsan,Method=Play_Start"));

        // Center toggles between pause and play.
        press(player, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(State.PAUSED, media.getState());
        press(player, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(State.STARTED, media.getState());

        // Position before seeking.
        int from = media.getCurrentPositionRaw();
        for (int key : new int[] {KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER})
            press(player, key); // the progress bar shows, moves two twentieths on, and plays from there
        // MEDIA_MS / 10 is 60000 ms: two steps of a twentieth, 30000 ms each, of the 600000 ms
        // media, within 1 s.
        assertEquals(from + MEDIA_MS / 10, media.getCurrentPositionRaw(), 1000);
        for (int key : new int[] {KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_CENTER})
            press(player, key);
        int left = media.getCurrentPositionRaw();
        // As with right, the first left only shows the bar, so one step back leaves from + 30000
        // ms.
        assertEquals(from + MEDIA_MS / 20, left, 1000);

        press(player, KeyEvent.KEYCODE_BACK);
        ShadowActivity closed = shadowOf(player);
        assertTrue(player.isFinishing());
        assertEquals(RESULT_OK, closed.getResultCode());
        // The result extra holds the position as a string of milliseconds.
        assertEquals(left, Integer.parseInt(closed.getResultIntent().getStringExtra(PlayerEx.BUNDLE_KEY_CURRENT_POS)));
        host.controller.pause().stop().destroy(); // as the device ends a finished activity
        Handler handler = AppHost.field(player, "m_RequestHttpHandler");
        // idle runs what the destroy posted, and the sleep gives any timer thread time to post
        // again.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(2000);
        assertFalse("the closed player's refresh timer still posts", handler.hasMessages(Common.MSG_REFRESH_UI));

        // Robolectric does not deliver results, so the player's result is handed to the detail
        // page by hand.
        shadowOf(host.detail).receiveResult(host.started, RESULT_OK, closed.getResultIntent());
        host.detail.findViewById(DetailActivity.ID_BTN_PLAY).performClick(); // asks whether to go on from there
        // The positive button chooses to go on from the returned position.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.player(host.detail);
        // The new player starts within 2 s of where the old one stopped.
        assertEquals(left, host.playing("/vod/1001_hd.mp4").getCurrentPositionRaw(), 2000);
    }

    @Test
    public void partsChangeWithTheKeysAndWhenOneEnds() throws Exception {
        host = new PlayerHost(core(), PlayerHost.NO_ADS);
        Activity player = host.play("丝路影谱");
        // 丝路影谱 has two parts, played from 1003_1.mp4 and 1003_2.mp4.
        host.playing("/vod/1003_1.mp4");
        press(player, KeyEvent.KEYCODE_MEDIA_NEXT);
        host.playing("/vod/1003_2.mp4");
        // Changing part ends the old part's session with a Play_Teardown request.
        AppHost.waitUntil("a session torn down", 10000, () -> !host.requests("Method=Play_Teardown").isEmpty());
        assertEquals("the first part's session is the one torn down", "/vod/1003_1.mp4",
                host.requests("Method=Play_Teardown").get(0).replaceAll("\\?.*", ""));
        press(player, KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        host.playing("/vod/1003_1.mp4");

        // Running the clock past the 600000 ms media ends the first part, and the player moves on
        // to the second.
        PlayerHost.end();
        host.playing("/vod/1003_2.mp4");
        // The last part ending closes the player.
        PlayerHost.end();
        AppHost.waitUntil("the player to close", 10000, player::isFinishing);
        assertEquals(RESULT_OK, shadowOf(player).getResultCode());
        // Closing after the last part reports position "0", so a later play starts from the
        // beginning.
        assertEquals("0", shadowOf(player).getResultIntent().getStringExtra(PlayerEx.BUNDLE_KEY_CURRENT_POS));
    }

    @Test
    public void aTouchOnTheProgressBarOfAChapterPlaysFromThereInTheChapter() throws Exception {
        host = new PlayerHost(core(), PlayerHost.NO_ADS);
        File data = host.data.toFile();
        Browse.write(data, "Package/stb_Package_1001.xml", Browse.read(data, "Package/stb_Package_1001.xml")
                .replace("\"0,0\"", "\"60000,300000\"")); // the part is minutes 1 to 5 of its file
        Activity player = host.play("长江之歌");
        ShadowMediaPlayer media = host.playing("/vod/1001_hd.mp4");
        press(player, KeyEvent.KEYCODE_DPAD_RIGHT); // shows the progress bar
        SeekBar bar = player.findViewById(2019); // ID_SLIDER
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, bar.getWidth() / 2f, bar.getHeight() / 2f, 0));
        // Progress counts from the part's start, so the file position must be 60000 ms past it.
        int progress = bar.getProgress();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(60000 + progress, media.getCurrentPositionRaw(), 1000);
    }

    @Test
    public void aStreamTheServerDoesNotHaveIsReported() throws Exception {
        host = new PlayerHost(core(), PlayerHost.NO_ADS);
        Files.delete(host.data.resolve("vod/1001_hd.mp4")); // the server answers its load URL 404
        host.play("长江之歌");
        loadError();
    }

    @Test
    public void aServerThatStopsAnsweringIsReported() throws Exception {
        host = new PlayerHost(core(), PlayerHost.NO_ADS);
        // Opens the detail page while the server still answers, so only the player's load fails.
        host.detail = Browse.detail(host.home, MainActivity.ID_POSTER_ID, "长江之歌");
        host.server.stop();
        host.detail.findViewById(DetailActivity.ID_BTN_PLAY).performClick();
        host.player(host.detail);
        loadError();
    }

    /** Waits until the player tells that it could not load the program. */
    private static void loadError() {
        // Up to 20 s for the load to fail and its alert to be showing.
        AppHost.waitUntil("the load error", 20000, () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("加载节目失败"));
    }

    @Test
    public void theMenuChangesScaleAndDefinition() throws Exception {
        host = new PlayerHost(core(), PlayerHost.NO_ADS);
        Activity player = host.play("长江之歌");
        ShadowMediaPlayer hd = host.playing("/vod/1001_hd.mp4");
        press(player, KeyEvent.KEYCODE_MENU);
        PlayerHost.click(player, "4:3");
        assertEquals("4:3", ((TextView) player.findViewById(6780)).getText().toString()); // the scale button (ID_BTN_SCALE)
        PlayerHost.click(player, "高清"); // the definition button shows the stream that plays
        // Position of the HD stream just before switching.
        int at = hd.getCurrentPositionRaw();
        PlayerHost.click(player, "标清");
        // The SD stream picks up where the HD one was, within 2 s.
        assertEquals(at, host.playing("/vod/1001_sd.mp4").getCurrentPositionRaw(), 2000);
    }
}
