/*
 * Checks the search keypad and the notice screen against a local ContentServer. The keypad tests
 * press keys one at a time and watch the page counter, the captions and the queries sent,
 * including a delete key, a clear key, a late answer to an earlier key and a server that is down.
 * The notice test counts the rows that the screen builds from the served notices and reads their
 * titles and bodies.
 */
package viewgood.spp61stb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ContentServer;
import viewgood.ClassLibrary.AlphaImageView;

@RunWith(RobolectricTestRunner.class)
public class SearchAndNoticeTest {
    /**
     * Assigned either directly or in open before anything else, since stopServer calls stop on it
     * after every test.
     */
    private ContentServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * The counter reads current / total, for example 1 / 2; waiting on it rather than on the
     * captions avoids reading a page that is still loading.
     */
    private static void waitForPage(SearchActivity search, String page) {
        TextView pageInfo = AppHost.field(search, "m_tvPageInfo");
        AppHost.waitUntil("page " + page, 10000, () -> pageInfo.getText().toString().equals(page));
    }

    /** Starts the stand-in on its own data and opens the screen of a home page's tab. */
    private <T extends Activity> T open(String tab, Class<T> screen) throws IOException {
        server = ContentServer.start(0);
        MainActivity home = Browse.home(server);
        AppHost.tab(home, tab).performClick();
        return Browse.next(home, screen);
    }

    /**
     * Poster n of the page shown is the view ID_POSTER_ID + n, counted from 0; m_Text is its
     * caption.
     */
    private static String caption(SearchActivity search, int poster) {
        return ((AlphaImageView) search.findViewById(SearchActivity.ID_POSTER_ID + poster)).m_Text;
    }

    @Test
    public void keypadSearchesPageByPageAndEachNewKeyFromPageOne() throws Exception {
        File data = AppHost.copyOfData();
        StringBuilder list = new StringBuilder("<ADI><AssetList>"); // 21 programs whose initials are AB
        // Package_IDs 2001 to 2021, so that at 20 a page, A and AB each give two pages: 节目20 is
        // poster 19 of page 1, and 节目21 is poster 0 of page 2.
        for (int i = 1; i <= 21; ++i)
            list.append("<Asset><App_Data Name=\"Package_ID\" Value=\"").append(2000 + i).append("\"/><App_Data Name=\"Title\" Value=\"节目")
                    .append(i).append("\"/><App_Data Name=\"Initials\" Value=\"AB\"/></Asset>");
        // The server searches every List file, so these 21 programs become the hits.
        Browse.write(data, "List/stb_List_9_update_page_1.xml", list + "</AssetList></ADI>");
        server = ContentServer.start(0, data);
        MainActivity home = Browse.home(server);
        AppHost.tab(home, "搜索").performClick();
        SearchActivity search = Browse.next(home, SearchActivity.class);

        search.findViewById(SearchActivity.ID_CONTENTBTN_ID).performClick(); // A
        waitForPage(search, "1 / 2");
        assertEquals("节目20", caption(search, 19));
        search.findViewById(SearchActivity.ID_DOWN_PAGE).performClick();
        waitForPage(search, "2 / 2");
        assertEquals("节目21", caption(search, 0));

        search.findViewById(SearchActivity.ID_CONTENTBTN_ID + 1).performClick(); // B: AB, a new search
        waitForPage(search, "1 / 2");
        // Proves that the new key started again from page=1 instead of asking AB for page 2.
        assertTrue(server.requests().contains("/viewgood/pad/portal/Get_search_stb.ashx?pagesize=20&page=1&searchkey=AB"));
        search.findViewById(SearchActivity.ID_DOWN_PAGE).performClick();
        waitForPage(search, "2 / 2");
        search.findViewById(SearchActivity.ID_CONTENTBTN_DEL).performClick(); // A again, a new search
        waitForPage(search, "1 / 2");
        // Back on page 1, the first caption is 节目1, not the 节目21 of page 2.
        assertEquals("节目1", caption(search, 0));

        // Clearing empties the typed key and removes the posters, so the first poster id no longer
        // finds a view.
        search.findViewById(SearchActivity.ID_CONTENTBTN_CLEAR).performClick();
        assertEquals("", ((TextView) search.findViewById(SearchActivity.ID_SEARCH_CONTENT)).getText().toString());
        assertNull(search.findViewById(SearchActivity.ID_POSTER_ID));
    }

    @Test
    public void anEarlierKeyThatAnswersLateLeavesTheLastSearchShown() throws Exception {
        SearchActivity search = open("搜索", SearchActivity.class);
        // Holds any request ending in searchkey=C; searchkey=CC does not end with that text, so
        // only the first search is held.
        server.hold("searchkey=C");
        search.findViewById(SearchActivity.ID_CONTENTBTN_ID + 2).performClick(); // C: 长江之歌, 长城故事
        // Waits until C has been sent and is held, so that the second press happens while its
        // answer is outstanding.
        AppHost.waitUntil("C asked for", 10000, () -> server.requests().stream().anyMatch(r -> r.endsWith("searchkey=C")));
        search.findViewById(SearchActivity.ID_CONTENTBTN_ID + 2).performClick(); // CC: 长城故事
        // CC's one hit answers first, in a single page.
        waitForPage(search, "1 / 1");
        server.letGo();
        // Two seconds for the released C answer, which would put 长江之歌 first, to arrive; the
        // caption must still be CC's only hit.
        AppHost.runFor(2000);
        assertEquals("长城故事", caption(search, 0));
    }

    @Test
    public void aSearchWhileTheServerIsDownStopsItsSpinner() throws Exception {
        SearchActivity search = open("搜索", SearchActivity.class);
        // Stopping the server before the key makes the search request fail.
        server.stop();
        search.findViewById(SearchActivity.ID_CONTENTBTN_ID).performClick(); // A
        View spinner = AppHost.field(search, "m_LoadingImageView");
        // The spinner shows as soon as the key is pressed, before the failed request ends.
        assertEquals(View.VISIBLE, spinner.getVisibility());
        AppHost.waitUntil("the spinner to stop", 10000, () -> spinner.getVisibility() == View.INVISIBLE);
    }

    @Test
    public void noticesShowTheirTitlesAndBodies() throws Exception {
        NoticeActivity notices = open("公告", NoticeActivity.class);
        ViewGroup list = AppHost.field(notices, "m_MetaInfoLayout");
        AppHost.waitUntil("the notices", 10000, () -> list.getChildCount() == 3); // two notices and a gap between them
        // Each notice row holds its title in view 450 and its body in view 452; the gap is child
        // 1, so the second notice is child 2.
        assertEquals("五一节目预告", ((TextView) list.getChildAt(0).findViewById(450)).getText().toString());
        assertEquals("五一期间每天新增纪录片。", ((TextView) list.getChildAt(0).findViewById(452)).getText().toString());
        assertEquals("欢迎使用点播系统", ((TextView) list.getChildAt(2).findViewById(450)).getText().toString());
        assertEquals("用遥控器选择栏目和节目。", ((TextView) list.getChildAt(2).findViewById(452)).getText().toString());
    }
}
