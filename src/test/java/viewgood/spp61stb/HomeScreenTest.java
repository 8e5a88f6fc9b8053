/*
 * Checks MainActivity's home page end to end against a content server on a free port. The first
 * test follows the splash, the requests made at start, the tabs, posters with thumbnails, the
 * scrolling notice and the ticking clock, and what clicks on posters and tabs start. Other tests
 * cover a busy main thread that must still load the page once, an unreachable server, a weather
 * reply without weather, thumbnail query strings, and the update flow from dialog to install
 * intent. Tests that need changed catalogue files stop the shared server and start another on a
 * rewritten copy, reassigning server so stopServer stops the new one.
 */
package viewgood.spp61stb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.UnaryOperator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import server.ContentServer;
import viewgood.ClassLibrary.AlphaImageView;
import viewgood.ClassLibrary.SurfaceTextView;
import viewgood.DataStructure.ProgramRecord;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    private ContentServer server;

    @Before
    public void startServer() throws Exception {
        server = ContentServer.start(0);
        AppHost.pointAt(server);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    static AlphaImageView poster(MainActivity main, int i) {
        // Posters have consecutive ids from ID_POSTER_ID, so an index past the last poster gives
        // null.
        return main.findViewById(MainActivity.ID_POSTER_ID + i);
    }

    @Test
    public void startShowsSplashThenHomePageWithTabsPostersNoticeAndClock() {
        // Built directly rather than through startHome, so the splash can still be seen before the
        // home page arrives.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull("splash", main.findViewById(MainActivity.ID_IMGVIEW_LOGO));
        AppHost.waitUntil("the home page", 30000, () -> poster(main, 0) != null);

        // Joining all request paths lets each expected name be found as a substring of any
        // request.
        String asked = String.join("\n", server.requests());
        for (String path : new String[] {"GetServeceTime.ashx", "Get_ApplicationPath.ashx", "stb_Top_recommend_class_1_all.xml",
                "stb_Class_1.xml", "Notice.xml"})
            assertTrue(path, asked.contains(path));
        assertEquals("viewgood", ((STBApp) main.getApplication()).getVDir());

        for (String name : new String[] {"电影", "电视剧", "绘本", "搜索", "公告", "收藏", "历史", "设置"})
            AppHost.tab(main, name);

        String[] titles = {"长江之歌", "丝路影谱", "熊猫绘本", "长城故事"};
        // The fourth thumbnail is the last real one, so once it has a width the loop below can
        // check all of them.
        AppHost.waitUntil("the thumbnails", 15000, () -> AppHost.<Integer>field(poster(main, 3), "m_nImageWidth") > 0);
        // There are always 19 posters: the first four carry titles and thumbnails, and the rest
        // are "无节目" placeholders without an image.
        for (int i = 0; i < 19; ++i) {
            AlphaImageView p = poster(main, i);
            assertEquals(i < 4 ? titles[i] : "无节目", p.m_Text);
            assertEquals("thumbnail of " + i, i < 4, AppHost.<Integer>field(p, "m_nImageWidth") > 0);
        }
        assertNull(poster(main, 19));

        SurfaceTextView notice = AppHost.field(main, "m_NoticeTextView");
        assertTrue(AppHost.<String>field(notice, "m_Text").contains("五一节目预告"));
        assertTrue("notice scrolls", AppHost.<Boolean>field(notice, "m_isScrolling"));

        TextView clock = main.findViewById(MainActivity.ID_NOTICE_DATETIME);
        AppHost.waitUntil("the clock", 5000, () -> clock.getText().length() > 0);
        String time = clock.getText().toString();
        // The expected date is taken in UTC+8 rather than in the test machine's zone. The clock
        // must read year年month月day日, two spaces, hh:mm:ss, two spaces, then 星期 and one character.
        LocalDate today = LocalDate.now(ZoneOffset.ofHours(8)); // the server's day
        assertTrue(time, time.matches(today.getYear() + "年" + today.getMonthValue() + "月" + today.getDayOfMonth() + "日  \\d\\d:\\d\\d:\\d\\d  星期."));
        // The text has to change within five seconds, so the clock keeps updating after the first
        // value.
        AppHost.waitUntil("the clock ticks", 5000, () -> !clock.getText().toString().equals(time));

        poster(main, 0).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        // The extra's key is given literally here.
        assertEquals("1001", ((ProgramRecord) detail.getSerializableExtra("BUNDLE_KEY_PROGRAM_RECORD")).m_ID);

        poster(main, 2).performClick();
        Intent reader = shadowOf(main).getNextStartedActivity();
        assertEquals(ResourceReaderActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals("1004", ((ProgramRecord) reader.getSerializableExtra("BUNDLE_KEY_PROGRAM_RECORD")).m_ID);

        poster(main, 10).performClick();
        // Clicking a placeholder must start nothing.
        assertNull("无节目 opens nothing", shadowOf(main).getNextStartedActivity());

        AppHost.tab(main, "电视剧").performClick();
        Intent cls = shadowOf(main).getNextStartedActivity();
        assertEquals(ClassActivity.class.getName(), cls.getComponent().getClassName());
        // 电视剧 is class 3 in the catalogue, and its id travels as a string.
        assertEquals("3", cls.getStringExtra(ClassActivity.BUNDLE_KEY_CLASS_ID));
        assertEquals("电视剧", cls.getStringExtra(ClassActivity.BUNDLE_KEY_CLASS_NAME));
    }

    /** When the notice's surface goes, as the home page is left, the notice's thread has ended its frame and uses it no more. */
    @Test
    public void theNoticeEndsItsFrameBeforeItsSurfaceGoes() throws Exception {
        SurfaceTextView notice = AppHost.field(AppHost.startHome().get(), "m_NoticeTextView");
        List<String> log = new CopyOnWriteArrayList<>();
        SurfaceHolder surface = AppHost.giveSurface(notice, 1000, 40, 200, log);
        assertEquals(0, AppHost.destroyMidFrame(notice, surface, log));
    }

    @Test
    public void aStartWhoseMainThreadIsBusyLoadsTheHomePageOnce() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The sleep blocks the looper's thread, so work posted at start piles up; the checks below
        // prove it is applied only once.
        Thread.sleep(1500); // the network check's timer runs on while the main looper waits
        AppHost.waitUntil("the home page", 30000, () -> poster(main, 0) != null);
        AppHost.runFor(1000);
        // One request for the class file means the home page was loaded a single time.
        assertEquals(1, server.requests().stream().filter(r -> r.contains("stb_Class_1.xml")).count());
        // The full row, including 首页 and 直播, each tab once.
        assertEquals(List.of("首页", "电影", "电视剧", "绘本", "直播", "搜索", "公告", "收藏", "历史", "设置"), AppHost.tabs(main));
    }

    @Test
    public void unreachableServerShowsCannotConnectAfterTheWaitAndKeepsTheTabs() throws Exception {
        AppHost.pointAt(AppHost.closedAddress());
        long start = System.currentTimeMillis();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.waitUntil("the dialog", 30000, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The dialog appears only after more than 14 s, so the app keeps waiting before it gives
        // up.
        assertTrue("waited", System.currentTimeMillis() - start > 14000);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("无法连接服务器"));
        // Tabs that need no server content stay, while the posters do not appear.
        for (String name : new String[] {"搜索", "公告", "收藏", "历史", "设置"})
            AppHost.tab(main, name);
        assertNull(poster(main, 0));
    }

    /** A weather reply without weathers, as for an unknown city, is read once, as no weather. */
    @Test
    public void aWeatherReplyWithoutWeathersIsAskedForOnce() throws Exception {
        // The whole weather file is replaced by a reply that holds only an error.
        homeWith("Weather/weather.xml", text -> "<weatherinfo><error>无此城市</error></weatherinfo>");
        // One second leaves room for a repeat request, which the count then rules out.
        AppHost.runFor(1000);
        assertEquals(1, server.requests().stream().filter(r -> r.contains("weather.xml")).count());
    }

    /** A thumbnail address whose query has two parameters is asked for with both. */
    @Test
    public void aThumbnailAddressKeepsEachParameterOfItsQuery() throws Exception {
        // Written as &amp; in the XML, the separator reads as & once parsed, so the request must
        // carry both w and h.
        MainActivity main = homeWith("Top/stb_Top_recommend_class_1_all.xml", text -> text.replace("\"/img/1001.png\"", "\"/img/1001.png?w=400&amp;h=300\""));
        AppHost.waitUntil("the thumbnail", 15000, () -> AppHost.<Integer>field(poster(main, 0), "m_nImageWidth") > 0);
        assertTrue(server.requests().toString(), server.requests().contains("/img/1001.png?w=400&h=300"));
    }

    /** Serves a copy of the stand-in's data whose catalogue file at path is changed, and starts the app to its home page. */
    private MainActivity homeWith(String path, UnaryOperator<String> change) throws Exception {
        // The shared server is stopped first, because a new one is started on the rewritten copy
        // and replaces it in server.
        server.stop();
        File data = AppHost.copyOfData();
        Browse.write(data, path, change.apply(Browse.read(data, path)));
        server = ContentServer.start(0, data);
        return Browse.home(server);
    }

    @Test
    public void newerVersionOnServerOffersUpdateDownloadsAndInstalls() throws Exception {
        server.stop();
        Path data = AppHost.copyOfData().toPath();
        Path update = data.resolve("viewgood/adi/adi/stb/update/update.xml");
        // VersionCode goes from 1 to 2 so that an update is offered, and the message is changed so
        // the dialog's text can be matched.
        Files.writeString(update, Files.readString(update).replace("<VersionCode>1<", "<VersionCode>2<").replace("已是最新版本", "新版本 2.0"));
        server = ContentServer.start(0, data.toFile());
        AppHost.pointAt(server);
        // Mounted external storage gives the download a place to go.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        MainActivity main = AppHost.startHome().get();
        AppHost.waitUntil("the update dialog", 10000, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("新版本 2.0", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // peek leaves the intent queued, so the next line still gets it.
        AppHost.waitUntil("the install", 15000, () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        // Comparing canonical files lets two different paths to the same file match.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "download/update.apk").getCanonicalFile(), apk.getCanonicalFile());
        // The installed file must hold exactly the bytes the server serves.
        assertArrayEquals(Files.readAllBytes(data.resolve("download/update.apk")), Files.readAllBytes(apk.toPath()));
        assertFalse("progress closed", AppHost.<android.app.ProgressDialog>field(main, "m_ProgressDialog").isShowing());
        // The apk goes under external storage, never into a relative "download" folder in the
        // working directory.
        assertFalse("nothing in the working directory", new File("download").exists());
    }
}
