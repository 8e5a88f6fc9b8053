/*
 * Drives the live-TV flow under Robolectric against a local ContentServer started on a free port
 * for each test. The home page's "直播" tab starts LiveActivity for a result, and runLive builds
 * that activity from the captured intent and hands it a surface. The tests then check the URL
 * given to the shadow media player, the channel buttons' backgrounds, the channel index saved in
 * both the default SharedPreferences and STBApp, and the guide rows. Preferences written before
 * AppHost.startHome set the start state: the first tab, the remembered channel, the protocol and
 * the default stream. The reconnect test instead points the app at a port nobody listens on and
 * starts a server there later.
 */
package viewgood.spp61stb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import server.ContentServer;
import viewgood.ClassLibrary.SurfaceTextView;
import viewgood.ClassLibrary.TextImageButton;

/** Live TV: the live tab, LiveActivity's channels, playback and guide, and the home tab's reconnect. */
@RunWith(RobolectricTestRunner.class)
public class LiveTest {
    /**
     * Replaced in playsTheDefaultStreamAmongAChannelsStreams by a server over edited data, so
     * tearDown always stops the one in use.
     */
    private ContentServer server;

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the system pick a free port, and assertPlays reads it back through
        // server.port() to build the expected URLs.
        server = ContentServer.start(0);
        AppHost.pointAt(server);
        // Every data source is reported as 1000 ms long with no preparation delay, so playback can
        // reach STARTED. ShadowMediaPlayer needs media info for each source it is given.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void liveTabOpensLiveAndBackReturnsOk() {
        MainActivity main = AppHost.startHome().get();
        AppHost.tab(main, "直播").performClick();
        // The tab does not start LiveActivity itself under Robolectric; the intent it asked for is
        // taken and built by runLive.
        LiveActivity live = runLive(shadowOf(main).getNextStartedActivityForResult());
        AppHost.press(live, KeyEvent.KEYCODE_BACK);
        // Back ends the live screen with RESULT_OK, the code that MainActivity receives.
        assertTrue(live.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(live).getResultCode());
    }

    @Test
    public void firstShowLiveOpensItAtStartAndItsReturnStartsTheNotice() {
        // Naming the live tab as the first to show makes MainActivity focus it and start
        // LiveActivity by itself at start-up, with no click.
        prefs().edit().putString(MainActivity.BUNDLE_KEY_FIRST_SHOW, "直播").commit();
        MainActivity main = AppHost.startHome().get();
        TextImageButton liveTab = AppHost.tab(main, "直播");
        assertTrue(liveTab.isFocused());
        // m_BGImage is private and read by reflection; the resource id of its drawable tells
        // whether the selected look is used.
        ImageView tabImage = AppHost.field(liveTab, "m_BGImage");
        assertEquals(R.drawable.tabbaritemsel, shadowOf(tabImage.getDrawable()).getCreatedFromResId());
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        LiveActivity live = runLive(started);
        SurfaceTextView notice = AppHost.field(main, "m_NoticeTextView");
        // The notice stays still while the live screen is in front; only the returned result sets
        // it scrolling.
        assertFalse(AppHost.<Boolean>field(notice, "m_isScrolling"));
        AppHost.press(live, KeyEvent.KEYCODE_BACK);
        // Robolectric does not deliver results on its own, so the live activity's code and intent
        // are handed to MainActivity by hand.
        shadowOf(main).receiveResult(started.intent, shadowOf(live).getResultCode(), shadowOf(live).getResultIntent());
        assertTrue(AppHost.<Boolean>field(notice, "m_isScrolling"));
    }

    @Test
    public void playsTheRememberedChannelByTheLiveProtocol() {
        // Index 1 is the second channel in the list, so it is the one that must play and be
        // highlighted.
        prefs().edit().putInt(MainActivity.BUNDLE_KEY_CHANNEL_INDEX, 1).commit();
        // Each pair is a protocol setting and the path that channel index 1 must be played from
        // under it.
        for (String[] protocol : new String[][] {{"HLS", "/live/ch2.m3u8"}, {"TS over http", "/live/ch2.ts"}}) {
            prefs().edit().putString(MainActivity.BUNDLE_KEY_DEFAULT_LIVE_PROTOCOL, protocol[0]).commit();
            // A new home page each round, so the protocol just saved is the one in effect.
            LiveActivity live = openLive(AppHost.startHome().get());
            assertEquals("新闻频道", channel(live, 0).getText().toString());
            assertEquals("纪录频道", channel(live, 1).getText().toString());
            assertEquals(R.drawable.channelbtnsel, background(channel(live, 1)));
            assertPlays(protocol[1], live);
            // Waits for the shadow player to pass from preparing to STARTED, which the 1000 ms
            // media info allows.
            AppHost.waitUntil("the stream to start", 10000, () -> shadowOf(live.m_MediaPlayer).getState() == ShadowMediaPlayer.State.STARTED);
        }
    }

    @Test
    public void downKeyAndClickChangeTheChannelAndSaveIt() {
        LiveActivity live = openLive(AppHost.startHome().get());
        // With no saved index the first channel plays, and with no protocol set it plays the TS
        // over http path.
        assertPlays("/live/ch1.ts", live);
        AppHost.press(live, KeyEvent.KEYCODE_DPAD_DOWN);
        assertPlays("/live/ch2.ts", live);
        assertEquals(R.drawable.channelbtnsel, background(channel(live, 1)));
        assertEquals(R.drawable.channelbtn, background(channel(live, 0)));
        assertSaved(1);
        // A click on a channel button selects, plays and saves it just as the keys do.
        channel(live, 0).performClick();
        assertPlays("/live/ch1.ts", live);
        assertSaved(0);
    }

    @Test
    public void channelKeysWrapAroundAndASavedIndexBeyondTheListStartsAtTheFirst() {
        // Index 5 is beyond the two channels, so the first plays and 0 is saved over the stale
        // value.
        prefs().edit().putInt(MainActivity.BUNDLE_KEY_CHANNEL_INDEX, 5).commit();
        LiveActivity live = openLive(AppHost.startHome().get());
        assertPlays("/live/ch1.ts", live);
        assertSaved(0);
        // Up from the first channel wraps to the last, index 1; down from the last wraps back to
        // index 0.
        AppHost.press(live, KeyEvent.KEYCODE_DPAD_UP);
        assertPlays("/live/ch2.ts", live);
        AppHost.press(live, KeyEvent.KEYCODE_DPAD_DOWN);
        assertPlays("/live/ch1.ts", live);
    }

    @Test
    public void playsTheDefaultStreamAmongAChannelsStreams() throws IOException {
        // Edits a copy of the server's data, so other tests keep the original channel list.
        Path data = AppHost.copyOfData().toPath();
        Path list = data.resolve("viewgood/adi/adi/stb/Channel/stb_Channel_List.xml");
        // replaceFirst adds a second Stream, named 标清 with its own TS URL, right after the first
        // channel's first stream.
        Files.writeString(list, Files.readString(list).replaceFirst("</Stream>",
                "</Stream><Stream><App_Data Name=\"Stream_Name\" Value=\"标清\"/>"
                        + "<App_Data Name=\"Stream_TSoverHTTP_URL\" Value=\"/live/ch1_sd.ts\"/></Stream>"));
        // The server is restarted on the edited copy and the app pointed at it again, because port
        // 0 gives it a new port.
        server.stop();
        server = ContentServer.start(0, data.toFile());
        AppHost.pointAt(server);
        // The default-stream setting picks a stream by its Stream_Name, so channel 1 plays
        // ch1_sd.ts instead of ch1.ts.
        prefs().edit().putString(MainActivity.BUNDLE_KEY_DEFAULT_STREAM, "标清").commit();
        assertPlays("/live/ch1_sd.ts", openLive(AppHost.startHome().get()));
    }

    @Test
    public void guideListsTodaysProgrammesOfTheChannel() {
        LiveActivity live = openLive(AppHost.startHome().get());
        LinearLayout guide = live.findViewById(LiveActivity.ID_BILL_LIST);
        // The guide is loaded after the channels, so the test waits for its four child rows for
        // channel 1's data.
        AppHost.waitUntil("channel 1's guide", 10000, () -> guide.getChildCount() == 4);
        assertEquals("08:00:00-12:00:00  早间新闻", ((TextView) guide.getChildAt(1)).getText().toString());
        // The guide file name carries today's date in yyyy-MM-dd form, as seen at UTC+8, which is
        // the date the test expects the request to name.
        String today = LocalDate.now(ZoneOffset.ofHours(8)).toString();
        assertTrue(server.requests().contains("/viewgood/adi/adi/stb/Channel/stb_EPG_1_" + today + ".xml"));
        AppHost.press(live, KeyEvent.KEYCODE_DPAD_DOWN);
        // Down moves to channel 2, and its guide replaces the rows: three of them, the first
        // starting at 00:00:00.
        AppHost.waitUntil("channel 2's guide", 10000, () -> guide.getChildCount() == 3
                && ((TextView) guide.getChildAt(0)).getText().toString().equals("00:00:00-12:00:00  长江之歌"));
    }

    @Test
    public void homeTabReconnectsOnceTheServerIsUp() throws IOException {
        // Binding a socket to port 0 and closing it at once leaves a local port that nothing
        // listens on and that a server can take later.
        int port;
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            port = closed.getLocalPort();
        }
        AppHost.pointAt("127.0.0.1:" + port);
        // No server answers yet, so the activity is built plainly and its start is expected to end
        // in the connection alert.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Up to 40 s for the connection attempts to give up and the alert to show.
        AppHost.waitUntil("the 无法连接服务器 dialog", 40000, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("无法连接服务器"));
        // The server now takes the very port the app was pointed at, so no new address is needed.
        ContentServer up = ContentServer.start(port);
        try {
            // Clicking the home tab makes the app try again; the poster view appears only once the
            // home page has loaded.
            AppHost.tab(main, "首页").performClick();
            AppHost.waitUntil("the home page", 30000, () -> main.findViewById(MainActivity.ID_POSTER_ID) != null);
        } finally {
            up.stop();
        }
    }

    /**
     * The application's default preferences, written before MainActivity is built so they hold at
     * its start.
     */
    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * Clicks the 直播 tab and runs the LiveActivity it asked to start.
     */
    private static LiveActivity openLive(MainActivity main) {
        AppHost.tab(main, "直播").performClick();
        return runLive(shadowOf(main).getNextStartedActivityForResult());
    }

    /** Runs the LiveActivity that MainActivity started, with its surface, until its channels show. */
    private static LiveActivity runLive(IntentForResult started) {
        // Fails at once if the tab started anything other than LiveActivity.
        assertEquals(LiveActivity.class.getName(), started.intent.getComponent().getClassName());
        LiveActivity live = Robolectric.buildActivity(LiveActivity.class, started.intent).setup().get();
        // Robolectric never creates the surface, so surfaceCreated is called by hand with the
        // surface view's holder.
        live.surfaceCreated(((SurfaceView) live.findViewById(R.id.surfaceview)).getHolder());
        // The second channel button existing shows the list has loaded; every test here relies on
        // at least two channels.
        AppHost.waitUntil("the channels", 10000, () -> live.findViewById(LiveActivity.ID_CHANNEL_BTN_BASE + 1) != null);
        return live;
    }

    /**
     * Channel buttons have ids ID_CHANNEL_BTN_BASE plus their index, in list order.
     */
    private static Button channel(LiveActivity live, int i) {
        return live.findViewById(LiveActivity.ID_CHANNEL_BTN_BASE + i);
    }

    private static int background(Button channel) {
        // getCreatedFromResId names the drawable resource, which tells a selected button
        // (channelbtnsel) from a plain one (channelbtn).
        return shadowOf(channel.getBackground()).getCreatedFromResId();
    }

    private void assertPlays(String path, LiveActivity live) {
        // Compares whole DataSource values, so scheme, host, port and path must all match exactly.
        assertEquals(DataSource.toDataSource("http://127.0.0.1:" + server.port() + path), shadowOf(live.m_MediaPlayer).getDataSource());
    }

    private static void assertSaved(int channelIndex) {
        // The default of -1 makes a missing preference fail the check even for index 0.
        assertEquals(channelIndex, prefs().getInt(MainActivity.BUNDLE_KEY_CHANNEL_INDEX, -1));
        // The index must also be held in STBApp, not only in the preferences.
        assertEquals(channelIndex, ((STBApp) RuntimeEnvironment.getApplication()).getChannelIndex());
    }
}
