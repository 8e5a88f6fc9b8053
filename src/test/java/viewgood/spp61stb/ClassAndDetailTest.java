/*
 * Drives the class pages and the detail page as a user would, against a content server started in
 * each test on a data folder, sometimes on a copy rewritten first. The tests cover paging and
 * child-class tabs in ClassActivity, and a late reply for an earlier tab that must not replace the
 * tab in focus. They also cover DetailActivity's info, play, favourite and resume flows, including
 * the part a player hands back. Every test must reach home, directly or through detailFromHome,
 * since that starts the server that stopServer stops.
 */
package viewgood.spp61stb;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import server.ContentServer;
import viewgood.DataStructure.ProgramRecord;

@RunWith(RobolectricTestRunner.class)
public class ClassAndDetailTest {
    private ContentServer server;
    private MainActivity home;

    @After
    public void stopServer() {
        server.stop();
    }

    private void home(File data) throws Exception {
        // Port 0 gives a free port; the server is kept so stopServer can stop it.
        server = ContentServer.start(0, data);
        home = Browse.home(server);
    }

    private static String program(Intent intent) {
        // Intents to program screens carry the program as a serialized ProgramRecord, and its name
        // identifies which poster was opened.
        return ((ProgramRecord) intent.getSerializableExtra(DetailActivity.BUNDLE_KEY_PROGRAM_RECORD)).m_Name;
    }

    @Test
    public void classTabShowsItsTabsAndProgramsPageByPage() throws Exception {
        File data = AppHost.copyOfData(); // 电视剧: 21 programs, 丝路影谱 on page 1 and the picture book on page 2
        // Class 4's first page is taken to serve as class 3's second page, which brings the
        // picture book in.
        String page1 = Browse.read(data, "List/stb_List_3_update_page_1.xml"), page2 = Browse.read(data, "List/stb_List_4_update_page_1.xml");
        // Raising Total_Count from 1 to 21 on both pages makes the class report two pages, which
        // the page info reads as "1 / 2".
        Browse.write(data, "List/stb_List_3_update_page_1.xml", page1.replace("\"Total_Count\" Value=\"1\"", "\"Total_Count\" Value=\"21\""));
        Browse.write(data, "List/stb_List_3_update_page_2.xml", page2.replace("\"Total_Count\" Value=\"1\"", "\"Total_Count\" Value=\"21\""));
        Browse.write(data, "Class/stb_Class_3.xml", Browse.read(data, "Class/stb_Class_3.xml") // 国产剧 has child classes of its own
                .replace("\"Child_Count\" Value=\"0\"", "\"Child_Count\" Value=\"1\""));
        home(data);

        AppHost.tab(home, "电视剧").performClick();
        // The tab click only records a ClassActivity intent; next runs it.
        ClassActivity tv = Browse.next(home, ClassActivity.class);
        AppHost.waitUntil("page 1", 10000, () -> tv.findViewById(ClassActivity.ID_POSTER_ID) != null);
        List<String> tabs = new ArrayList<>();
        for (int i = 0; tv.findViewById(ClassActivity.ID_CLASSBTN_BASE + i) != null; ++i)
            tabs.add(((TextView) tv.findViewById(ClassActivity.ID_CLASSBTN_BASE + i)).getText().toString());
        // Two fixed tabs come first, followed by the class's child classes.
        assertEquals(List.of("最新", "热播", "国产剧"), tabs);
        TextView pageInfo = AppHost.field(tv, "m_tvPageInfo");
        // Trimmed, since only the page numbers matter here; once a child class is chosen, its name
        // leads the text, as checked below.
        assertEquals("1 / 2", pageInfo.getText().toString().trim());
        Browse.poster(tv, ClassActivity.ID_POSTER_ID, "丝路影谱").performClick();
        // A series opens DetailActivity, while the picture book below opens
        // ResourceReaderActivity, so the started screen depends on the program.
        assertEquals("丝路影谱", program(Browse.started(tv, DetailActivity.class)));

        tv.findViewById(ClassActivity.ID_DOWN_PAGE).performClick();
        AppHost.waitUntil("page 2", 10000, () -> pageInfo.getText().toString().trim().equals("2 / 2"));
        // On the last page the next-page button is INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, tv.findViewById(ClassActivity.ID_DOWN_PAGE).getVisibility());
        Browse.poster(tv, ClassActivity.ID_POSTER_ID, "熊猫绘本").performClick();
        assertEquals("熊猫绘本", program(Browse.started(tv, ResourceReaderActivity.class)));

        // Index 2 is 国产剧. With Child_Count raised to 1, its click loads its programs here and also
        // starts another ClassActivity for it, carrying id 31 and its name.
        tv.findViewById(ClassActivity.ID_CLASSBTN_BASE + 2).performClick();
        AppHost.waitUntil("国产剧's programs", 10000, () -> pageInfo.getText().toString().equals("国产剧    1 / 1"));
        Intent child = Browse.started(tv, ClassActivity.class);
        assertEquals("31", child.getStringExtra(ClassActivity.BUNDLE_KEY_CLASS_ID));
        assertEquals("国产剧", child.getStringExtra(ClassActivity.BUNDLE_KEY_CLASS_NAME));
    }

    @Test
    public void anEarlierClassThatAnswersLateLeavesTheClassInFocusShown() throws Exception {
        home(new File("stubs/server/data"));
        // The reply for 最新's first page is held back until letGo below.
        server.hold("/List/stb_List_2_update_page_1.xml");
        AppHost.tab(home, "电影").performClick();
        ClassActivity films = Browse.next(home, ClassActivity.class);
        // Waiting until the request has arrived makes sure the held reply is still pending when
        // focus moves on.
        AppHost.waitUntil("最新's programs asked for", 10000,
                () -> server.requests().contains("/viewgood/adi/adi/stb/List/stb_List_2_update_page_1.xml"));
        // Focus alone, without a click, switches the tab.
        films.findViewById(ClassActivity.ID_CLASSBTN_BASE + 1).requestFocus(); // on to 热播 while 最新's are on their way
        TextView pageInfo = AppHost.field(films, "m_tvPageInfo");
        AppHost.waitUntil("热播's programs", 10000, () -> pageInfo.getText().toString().equals("热播    1 / 1"));
        server.letGo();
        // Two seconds give the released reply time to land before the check.
        AppHost.runFor(2000);
        // The empty name picks the first poster.
        assertEquals("长城故事", Browse.poster(films, ClassActivity.ID_POSTER_ID, "").m_Text); // 热播's first, not 最新's
    }

    /** The part buttons' ids start here (DetailActivity.AddParts). */
    private static final int PART_1 = 678;

    private DetailActivity detailFromHome(String program) throws Exception {
        // The unchanged data folder is served directly, with no copy.
        home(new File("stubs/server/data"));
        return Browse.detail(home, MainActivity.ID_POSTER_ID, program);
    }

    @Test
    public void detailShowsTheProgramPlaysAPartAndAddsAFavourite() throws Exception {
        DetailActivity detail = detailFromHome("丝路影谱");
        assertEquals("丝路影谱", ((TextView) detail.findViewById(DetailActivity.ID_TITLE)).getText().toString());
        // The info panel's first child holds one line per field: index 0 is the actor and index 2
        // the length.
        ViewGroup info = (ViewGroup) ((ViewGroup) detail.findViewById(DetailActivity.ID_SV_INFO)).getChildAt(0);
        assertEquals("演员:   孙丽", ((TextView) info.getChildAt(0)).getText().toString());
        assertEquals("片长:   90 分钟", ((TextView) info.getChildAt(2)).getText().toString());
        // The poster loads after the page is shown, so it is waited for.
        AppHost.waitUntil("the poster", 10000, () -> ((ImageView) detail.findViewById(DetailActivity.ID_IMAGE)).getDrawable() != null);

        detail.findViewById(PART_1 + 1).performClick(); // 系统默认: PlayerEx, part 2 from its start
        Intent play = Browse.started(detail, PlayerEx.class);
        // The player gets the whole list of two parts plus the chosen part's zero-based index, so
        // part 2 is index 1. The start position is passed as the string "0".
        assertEquals(2, ((List<?>) play.getSerializableExtra(PlayerEx.BUNDLE_KEY_PLAYER_PART_LIST)).size());
        assertEquals(1, play.getIntExtra(PlayerEx.BUNDLE_KEY_PROGRAM_PART_INDEX, -1));
        assertEquals("0", play.getStringExtra(PlayerEx.BUNDLE_KEY_CURRENT_POS));
        PlayerEx player = Robolectric.buildActivity(PlayerEx.class, play).setup().get();
        player.onBackPressed(); // hands back the part it plays, under the key it received it by
        assertEquals(1, shadowOf(player).getResultIntent().getIntExtra(PlayerEx.BUNDLE_KEY_PROGRAM_PART_INDEX, -1));

        Button favourite = detail.findViewById(DetailActivity.ID_BTN_FAVORITE);
        favourite.performClick();
        // The first click stores the program and turns the button to "已收藏".
        assertEquals("节目: 丝路影谱 收藏成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("已收藏", favourite.getText().toString());
        favourite.performClick();
        // A second click on the same program adds no duplicate row and reports it is already
        // stored.
        assertEquals("节目: 丝路影谱 已经在收藏中了！", ShadowToast.getTextOfLatestToast());

        // Rows written straight into the app's favorite table bring it to 50, so any further
        // program is refused.
        SQLiteDatabase db = detail.openOrCreateDatabase("playedrecords.db", 0, null); // 49 more: 50 in all
        for (int i = 0; i < 49; ++i)
            db.execSQL("INSERT INTO favorite (programid) VALUES (?)", new Object[] {"x" + i});
        db.close();
        // 长江之歌 is a different program, so the refusal comes from the limit, not from the duplicate
        // check.
        Browse.poster(home, MainActivity.ID_POSTER_ID, "长江之歌").performClick();
        Browse.next(home, DetailActivity.class).findViewById(DetailActivity.ID_BTN_FAVORITE).performClick();
        assertEquals("收藏中节目已经达到上限50条了，请到收藏中删除部分节目再试！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theResumeOfferIsForThePartThePlayerLeftOff() throws Exception {
        // With "内置内核" as the player preference, playing starts PlayerExIJK instead of PlayerEx.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(MainActivity.BUNDLE_KEY_VOD_IJK, "内置内核").commit();
        DetailActivity detail = detailFromHome("丝路影谱");
        detail.findViewById(DetailActivity.ID_BTN_PLAY).performClick();
        Intent play = Browse.started(detail, PlayerExIJK.class);
        // The play button starts from the first part, index 0.
        assertEquals(0, play.getIntExtra(PlayerExIJK.BUNDLE_KEY_PROGRAM_PART_INDEX, -1));
        Intent result = new Intent().putExtra(PlayerExIJK.BUNDLE_KEY_CURRENT_POS, "65000") // the player moved on to
                .putExtra(PlayerExIJK.BUNDLE_KEY_PROGRAM_PART_INDEX, 1); // part 2 and was left 65 s into it
        // Delivering the result as if the player had returned gives the detail page part index 1
        // and position 65000.
        shadowOf(detail).receiveResult(play, Activity.RESULT_OK, result);

        // The resume offer appears for part 2 because the returned result named part 2: 65000 ms
        // is 65 s, shown as 0 hours 1 minute 5 seconds.
        detail.findViewById(PART_1 + 1).performClick();
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否从节目《丝路影谱》第2集 0小时1分钟5秒位置开始播放？", shadowOf(offer).getMessage().toString());
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the dialog's button before the started intent is checked.
        ShadowLooper.idleMainLooper();
        Intent resume = Browse.started(detail, PlayerExIJK.class);
        assertEquals(1, resume.getIntExtra(PlayerExIJK.BUNDLE_KEY_PROGRAM_PART_INDEX, -1));
        assertEquals("65000", resume.getStringExtra(PlayerExIJK.BUNDLE_KEY_CURRENT_POS));
        PlayerExIJK player = Robolectric.buildActivity(PlayerExIJK.class, resume).setup().get();
        player.onBackPressed();
        assertEquals(1, shadowOf(player).getResultIntent().getIntExtra(PlayerExIJK.BUNDLE_KEY_PROGRAM_PART_INDEX, -1));
    }
}
