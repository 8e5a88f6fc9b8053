/*
 * Runs the app under Robolectric against a local content server, with an ad list that each test
 * supplies as text. Each test plays a program and follows which files the players open and which
 * requests reach the server; the tests treat host.requests as a list of request strings. Pre-roll,
 * mid-roll and post-roll videos all use one file, so the reports that carry each AdID tell them
 * apart. Several tests sleep on the test thread, which is the thread that runs the main looper, so
 * ads end while that looper is stalled.
 */
package viewgood.spp61stb;

import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import viewgood.ClassLibrary.SurfaceImageView;
import viewgood.ClassLibrary.SurfaceTextView;

/** Ads in PlayerEx (AdIJKTest: in PlayerExIJK): pre-roll with its countdown, mid-roll text, pause ad, post-roll, reports. */
@RunWith(RobolectricTestRunner.class)
public class AdTest {
    /** A post-roll video. */
    static final String POST_ROLL = "<AdType Name=\"广告类型\" value=\"片尾\"><AdPackage><App_Data Name=\"TaskID\" Value=\"T4\"/><AdList>"
            + "<App_Data Name=\"ADID\" Value=\"9004\"/><App_Data Name=\"AdType\" Value=\"视频文件\"/>"
            + "<App_Data Name=\"Duration\" Value=\"2000\"/><App_Data Name=\"Stream_HTTP_URL\" Value=\"/vod/ad9001.mp4\"/></AdList></AdPackage></AdType>";
    /** A pause text and the post-roll, added to the end of the stand-in's ad list. */
    static final String MORE_ADS = "<AdType Name=\"广告类型\" value=\"暂停\"><AdPackage><App_Data Name=\"TaskID\" Value=\"T3\"/><AdList>"
            + "<App_Data Name=\"ADID\" Value=\"9003\"/><App_Data Name=\"AdType\" Value=\"文字\"/><App_Data Name=\"Text\" Value=\"暂停广告\"/>"
            + "<App_Data Name=\"Duration\" Value=\"2000\"/><App_Data Name=\"FontColor\" Value=\"16777215\"/><App_Data Name=\"BackColor\" Value=\"0\"/>"
            + "<App_Data Name=\"Alpha\" Value=\"50\"/><App_Data Name=\"PositionLeft\" Value=\"10.10\"/><App_Data Name=\"PositionRight\" Value=\"90.30\"/>"
            + "</AdList></AdPackage></AdType>" + POST_ROLL + "</AdTaskList>";

    /**
     * Set by each test and stopped afterwards by stop(); it stays null only if a test fails before
     * creating it.
     */
    PlayerHost host;

    @After
    public void stop() throws IOException {
        if (host != null)
            host.stop();
    }

    /**
     * AdIJKTest overrides this; every test passes the name to PlayerHost, so each test runs once
     * per core.
     */
    String core() {
        return "系统默认";
    }

    /** The stand-in's ad list, its pre-roll shortened to 5 s and its mid-roll text at 5 s for 20 s, and more ads. */
    @Test
    public void adsPlayAroundTheProgram() throws Exception {
        // String.replace changes every occurrence: all 15000 values become 5000 and all 10000
        // values become 20000. MORE_ADS replaces the closing tag and brings its own, so the list
        // stays closed.
        host = new PlayerHost(core(), Files.readString(Path.of("stubs/server/data/viewgood/adi/portal/AdTaskList.aspx"))
                .replace("Value=\"15000\"", "Value=\"5000\"").replace("Value=\"10000\"", "Value=\"20000\"")
                .replace("\"PackageStartTime\" Value=\"30\"", "\"PackageStartTime\" Value=\"5\"").replace("</AdTaskList>", MORE_ADS));
        Activity player = host.play("长江之歌");
        // The pre-roll plays first; its file is the same one the post-roll uses.
        host.playing("/vod/ad9001.mp4");
        // The first ad-list request is made for asset 1001, part 1.
        assertTrue(host.requests("AdTaskList.aspx?UserName=guest&PlayType=VOD&ClassID=").get(0).endsWith("&AssetID=1001&PartNo=1"));
        // The countdown number is read through three private fields; a positive value shows that
        // the countdown is running during the pre-roll.
        int countdown = AppHost.field(AppHost.field(AppHost.field(player, "m_ADManager"), "m_CountdownView"), "m_nCountDownNumber");
        assertTrue(countdown > 0);

        host.playing("/vod/1001_hd.mp4");
        // The pre-roll's report must arrive within 10 s of the program starting.
        reported("9001");
        AppHost.waitUntil("the mid-roll text", 30000, () -> adTexts(player).contains("滚动字幕广告"));

        // The first centre press must bring up the pause text ad from MORE_ADS.
        AppHost.press(player, KeyEvent.KEYCODE_DPAD_CENTER);
        AppHost.waitUntil("the pause ad", 10000, () -> adTexts(player).contains("暂停广告"));
        reported("9003");
        // Its 2000 ms duration lets it go well within the 10 s wait.
        AppHost.waitUntil("the pause ad to go", 10000, () -> !adTexts(player).contains("暂停广告"));
        AppHost.press(player, KeyEvent.KEYCODE_DPAD_CENTER);

        // Ending the program brings on the post-roll, and the player closes only after it,
        // returning RESULT_OK to its caller.
        PlayerHost.end();
        host.playing("/vod/ad9001.mp4");
        reported("9004");
        AppHost.waitUntil("the player to close", 10000, player::isFinishing);
        assertEquals(RESULT_OK, shadowOf(player).getResultCode());
    }

    /** The last post-roll is reported once, and the next part plays after it, though the main thread is busy when it ends. */
    @Test
    public void aPostRollIsReportedAndTheNextPartPlays() throws Exception {
        // The list holds only a post-roll, so part 1 starts with no pre-roll.
        host = new PlayerHost(core(), "<AdTaskList>" + POST_ROLL + "</AdTaskList>");
        Activity player = host.play("丝路影谱");
        host.playing("/vod/1003_1.mp4");
        PlayerHost.end();
        host.playing("/vod/ad9001.mp4");
        // Sleeping here stalls the main looper past the post-roll's 2000 ms, so the ad ends while
        // no main-thread message can run.
        Thread.sleep(4000);
        reported("9004");
        host.playing("/vod/1003_2.mp4");
        // Exactly one request carries 9004, so the stalled ending must not report twice.
        assertEquals(1, host.requests("&AdID=9004&").size());
        // The player stays open because the program has a second part to play.
        assertFalse(player.isFinishing());
    }

    /** A real-time package without its PlayCycle entry, after the stand-in's ads. */
    @Test
    public void aRealTimePackageWithoutPlayCycleKeepsThePreRoll() throws Exception {
        // The appended package has neither a PlayCycle nor a Duration entry; the test requires
        // only that the list's pre-roll still plays.
        host = new PlayerHost(core(), Files.readString(Path.of("stubs/server/data/viewgood/adi/portal/AdTaskList.aspx"))
                .replace("</AdTaskList>", "<AdType Name=\"广告类型\" value=\"实时\"><AdPackage><App_Data Name=\"TaskID\" Value=\"T5\"/><AdList>"
                        + "<App_Data Name=\"ADID\" Value=\"9005\"/><App_Data Name=\"AdType\" Value=\"视频文件\"/></AdList></AdPackage></AdType></AdTaskList>"));
        host.play("长江之歌");
        host.playing("/vod/ad9001.mp4");
    }

    /** Closing the player stops the timers of its ad countdown and of its clock (shown when the server asks for it). */
    @Test
    public void closingThePlayerStopsTheCountdownAndTheClock() throws Exception {
        host = new PlayerHost(core(), PlayerHost.NO_ADS);
        ((STBApp) host.home.getApplication()).setIsShowSysTime("1");
        Activity player = host.play("长江之歌");
        host.playing("/vod/1001_hd.mp4");
        Object ads = AppHost.field(player, "m_ADManager");
        // The views are taken before closing because they must still be read after destroy.
        Object countdown = AppHost.field(ads, "m_CountdownView"), clock = AppHost.field(ads, "m_SystemTimeView");
        AppHost.press(player, KeyEvent.KEYCODE_BACK);
        host.controller.pause().stop().destroy();
        // The 200 ms lets a tick already under way finish before the values are sampled.
        Thread.sleep(200);
        int count = AppHost.field(countdown, "m_nCountDownNumber");
        long time = AppHost.field(clock, "m_longSystemDateTime");
        // A timer that still ticked at least once in 2.5 s would change a sampled value and fail
        // the test.
        Thread.sleep(2500);
        assertEquals("the countdown", count, (int) AppHost.field(countdown, "m_nCountDownNumber"));
        assertEquals("the clock", time, (long) AppHost.field(clock, "m_longSystemDateTime"));
    }

    /** An exclusive image ad scrolls across the screen in its move duration, and ends its frame before its surface goes. */
    @Test
    public void anImageAdScrollsAtItsSpeedAndEndsItsFrameBeforeItsSurfaceGoes() throws Exception {
        host = new PlayerHost(core(), PlayerHost.NO_ADS);
        Activity player = host.play("长江之歌");
        // No ad list is needed, because the bitmap is set directly on the manager's image view.
        SurfaceImageView image = AppHost.field(AppHost.field(player, "m_ADManager"), "m_ImageADView");
        image.setBitmap(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        image.setScrollMode(1); // to the left
        List<String> log = new CopyOnWriteArrayList<>();
        // Each lock takes 20 ms, so the view's thread draws about 50 frames a second.
        SurfaceHolder surface = AppHost.giveSurface(image, 1280, 720, 20, log);
        AppHost.waitUntil("ten frames", 10000, () -> log.stream().filter("post"::equals).count() >= 10);
        // 0 means the thread neither finished the interrupted frame nor started another after the
        // surface went.
        assertEquals(0, AppHost.destroyMidFrame(image, surface, log));
        // Only posted frames are counted, so the frame cut short must not move the offset: after
        // 20 posts the offset must be 590 - 20 × 2.56 = 538.8.
        long frames = log.stream().filter("post"::equals).count();
        // from the centre, (1280 - 100) / 2, by 1280 px in the default 10 s at 50 frames a second
        assertEquals(590 - frames * 1280 / 500f, AppHost.<Number>field(image, "m_xOffset").floatValue(), 0.01);
    }

    /** The program plays once after a 2 s pre-roll and once after a 10 s mid-roll video at 5 s, one logo over it, though the main thread is busy when each ad ends. */
    @Test
    public void theProgramPlaysOnceAfterEachAdThoughTheMainThreadIsBusy() throws Exception {
        // A 2000 ms pre-roll, a logo image with Duration 0, and a mid-roll video of 10000 ms
        // starting 5 s into the program, none with a TaskID.
        host = new PlayerHost(core(), "<AdTaskList><AdType Name=\"广告类型\" value=\"片前\"><AdPackage><AdList><App_Data Name=\"ADID\" Value=\"9001\"/>"
                + "<App_Data Name=\"AdType\" Value=\"视频文件\"/><App_Data Name=\"Duration\" Value=\"2000\"/><App_Data Name=\"Stream_HTTP_URL\" Value=\"/vod/ad9001.mp4\"/>"
                + "</AdList></AdPackage></AdType><AdType Name=\"广告类型\" value=\"台标\"><AdPackage><AdList><App_Data Name=\"ADID\" Value=\"9005\"/>"
                + "<App_Data Name=\"AdType\" Value=\"图片\"/><App_Data Name=\"Duration\" Value=\"0\"/><App_Data Name=\"Stream_HTTP_URL\" Value=\"/img/ch1.png\"/>"
                + "<App_Data Name=\"PositionLeft\" Value=\"80.5\"/><App_Data Name=\"PositionRight\" Value=\"95.15\"/></AdList></AdPackage></AdType>"
                + "<AdType Name=\"广告类型\" value=\"片中\"><AdPackage><AdList><App_Data Name=\"ADID\" Value=\"9006\"/><App_Data Name=\"AdType\" Value=\"视频文件\"/>"
                + "<App_Data Name=\"PackageStartType\" Value=\"2\"/><App_Data Name=\"PackageStartTime\" Value=\"5\"/><App_Data Name=\"Duration\" Value=\"10000\"/>"
                + "<App_Data Name=\"Stream_HTTP_URL\" Value=\"/vod/ad9001.mp4\"/></AdList></AdPackage></AdType></AdTaskList>");
        Activity player = host.play("长江之歌");
        host.playing("/vod/ad9001.mp4");
        // 4 s of sleep outlasts the 2 s pre-roll while the main looper cannot run.
        Thread.sleep(4000);
        host.playing("/vod/1001_hd.mp4");
        host.playing("/vod/ad9001.mp4");
        // 14 s outlasts the 10 s mid-roll in the same way.
        Thread.sleep(14000);
        host.playing("/vod/1001_hd.mp4");
        // 3 s more gives any duplicate start of the program time to appear before the players are
        // counted.
        AppHost.runFor(3000);
        String program = "127.0.0.1:" + host.server.port() + "/vod/1001_hd.mp4";
        // Exactly two players opened the program file: one after the pre-roll and one after the
        // mid-roll.
        assertEquals(2, host.players.stream().filter(p -> PlayerHost.source(p).contains(program)).count());
        // One image view on screen means the logo was added only once.
        assertEquals(1, PlayerHost.shown(player.getWindow().getDecorView(), SurfaceImageView.class).size());
    }

    /** Of two mid-roll texts, the one that ends while the main thread is busy goes, and the other stays. */
    @Test
    public void aTextAdEndingWhileTheMainThreadIsBusyLeavesTheOtherShown() throws Exception {
        // Both texts start 5 s in; one lasts 8 s, the other 60 s.
        host = new PlayerHost(core(), "<AdTaskList>" + midRollText("9007", "短字幕", 8000) + midRollText("9008", "长字幕", 60000) + "</AdTaskList>");
        Activity player = host.play("长江之歌");
        AppHost.waitUntil("both texts", 30000, () -> adTexts(player).containsAll(List.of("短字幕", "长字幕")));
        // 12 s of stall carries the short text past its end while the main looper cannot run.
        Thread.sleep(12000);
        AppHost.waitUntil("the short text to go", 10000, () -> !adTexts(player).contains("短字幕"));
        // Comparing whole lists also rules out a second copy of the long text.
        assertEquals(List.of("长字幕"), adTexts(player));
    }

    /** A mid-roll text at 5 s. */
    static String midRollText(String adId, String text, int ms) {
        // Unlike MORE_ADS, this package has no TaskID; ms becomes the Duration value, and
        // PackageStartType and PackageStartTime are fixed at 2 and 5.
        return "<AdType Name=\"广告类型\" value=\"片中\"><AdPackage><AdList><App_Data Name=\"ADID\" Value=\"" + adId + "\"/>"
                + "<App_Data Name=\"AdType\" Value=\"文字\"/><App_Data Name=\"Text\" Value=\"" + text + "\"/><App_Data Name=\"PackageStartType\" Value=\"2\"/>"
                + "<App_Data Name=\"PackageStartTime\" Value=\"5\"/><App_Data Name=\"Duration\" Value=\"" + ms + "\"/><App_Data Name=\"FontColor\" Value=\"16777215\"/>"
                + "<App_Data Name=\"BackColor\" Value=\"0\"/><App_Data Name=\"Alpha\" Value=\"50\"/><App_Data Name=\"PositionLeft\" Value=\"10.10\"/>"
                + "<App_Data Name=\"PositionRight\" Value=\"90.30\"/></AdList></AdPackage></AdType>";
    }

    /**
     * A reply that is not XML is asked for five times in all, and the program still plays without
     * ads.
     */
    @Test
    public void theProgramPlaysWhenTheAdListFailsToParse() throws Exception {
        playsAfterAsking("not an ad list", 5);
    }

    /** A reply that holds neither an ad list nor an error is read once, as no ads. */
    @Test
    public void anAdReplyWithoutAnAdListIsAskedForOnce() throws Exception {
        playsAfterAsking("<Root></Root>", 1);
    }

    /** 长江之歌 plays without ads, once the ad list, answered with adList, was asked for asks times. */
    void playsAfterAsking(String adList, int asks) throws Exception {
        host = new PlayerHost(core(), adList);
        host.play("长江之歌");
        host.playing("/vod/1001_hd.mp4");
        // Counts every request whose text contains the ad-list page, whatever its query.
        assertEquals(asks, host.requests("AdTaskList.aspx").size());
    }

    void reported(String adId) {
        // The ampersands on both sides keep one ID from matching inside a longer one.
        AppHost.waitUntil("the report of ad " + adId, 10000,
                () -> host.requests("/viewgood/Adi/portal/AdTaskPlayNotify.aspx").stream().anyMatch(r -> r.contains("&AdID=" + adId + "&")));
    }

    /** The texts of the text ads shown over the video. */
    static List<String> adTexts(Activity player) {
        // Text is read from each shown view's private m_Text field. The result keeps the order of
        // PlayerHost.shown and cannot be modified.
        return PlayerHost.shown(player.getWindow().getDecorView(), SurfaceTextView.class).stream()
                .map(view -> AppHost.<String>field(view, "m_Text")).toList();
    }
}
