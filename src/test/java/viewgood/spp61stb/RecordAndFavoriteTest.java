/*
 * Drives the history and favourites screens from the home page against a local ContentServer that
 * each test starts on a free port and stopAfter stops. The history test plays a program so that it
 * is recorded with a position, then checks its progress bar, its resume prompt and deletion by a
 * long press. The favourites test marks two programs and deletes them all through the menu. Each
 * test ends by building a fresh screen from the same intent, so an empty result there shows the
 * deletion outlived the screen and was not only removed from its views.
 */
package viewgood.spp61stb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import server.ContentServer;
import viewgood.ClassLibrary.AlphaImageView;

@RunWith(RobolectricTestRunner.class)
public class RecordAndFavoriteTest {
    /**
     * Each test must assign this first, because stopServer calls stop on it after every test.
     */
    private ContentServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Sends one key event with no matching release, so a DOWN without its UP stays held; the
     * history test relies on that for its long press.
     */
    private static void key(Activity screen, int action, int keyCode) {
        screen.dispatchKeyEvent(new KeyEvent(action, keyCode));
    }

    /**
     * Returns the screen only once its first poster has focus, which is the sign that its list has
     * loaded; the wait fails after 10 seconds.
     */
    private static RecordAndFavoriteActivity open(MainActivity home, String tab) {
        AppHost.tab(home, tab).performClick();
        RecordAndFavoriteActivity screen = Browse.next(home, RecordAndFavoriteActivity.class);
        AppHost.waitUntil("a poster in focus", 10000, () -> screen.findViewById(RecordAndFavoriteActivity.ID_POSTER_ID).isFocused());
        return screen;
    }

    /**
     * m_ImageList counts the thumbnails the screen has fetched; waiting for the exact count keeps
     * later steps from racing the image loads.
     */
    private static void waitForThumbnails(RecordAndFavoriteActivity screen, int count) {
        AppHost.waitUntil("the thumbnails", 10000, () -> screen.m_ImageList.size() == count);
    }

    @Test
    public void historyShowsAPlayedProgramOpensItAndDeletesItAfterALongPress() throws Exception {
        server = ContentServer.start(0);
        MainActivity home = Browse.home(server);
        DetailActivity detail = Browse.detail(home, MainActivity.ID_POSTER_ID, "丝路影谱");
        detail.findViewById(DetailActivity.ID_BTN_PLAY).performClick();
        // Hands the detail screen a player result that stopped 2700000 ms into part 0, which is 45
        // minutes; that position is what the history screen later shows and offers to resume.
        shadowOf(detail).receiveResult(Browse.started(detail, PlayerEx.class), Activity.RESULT_OK, new Intent()
                .putExtra(PlayerEx.BUNDLE_KEY_CURRENT_POS, "2700000").putExtra(PlayerEx.BUNDLE_KEY_PROGRAM_PART_INDEX, 0));

        RecordAndFavoriteActivity history = open(home, "历史");
        AlphaImageView played = Browse.poster(history, RecordAndFavoriteActivity.ID_POSTER_ID, "丝路影谱");
        assertEquals(0.5f, played.m_ProgressRatio, 0.01f); // 45 of 90 minutes
        waitForThumbnails(history, 1);
        DetailActivity again = Browse.detail(history, RecordAndFavoriteActivity.ID_POSTER_ID, "丝路影谱");
        again.findViewById(DetailActivity.ID_BTN_PLAY).performClick();
        // The prompt renders the saved position: 2700000 ms is 0 hours 45 minutes 0 seconds, and
        // part index 0 shows as episode 1.
        assertEquals("是否从节目《丝路影谱》第1集 0小时45分钟0秒位置开始播放？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        TextView info = AppHost.field(history, "m_tvInfo");
        key(history, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER); // held until delete mode shows
        // The info bar's hint is the only sign that delete mode is on; the key stays down until it
        // appears, for up to 5 seconds.
        AppHost.waitUntil("delete mode", 5000, () -> info.getText().toString().startsWith("按 [确定键] 删除单个节目"));
        key(history, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER);
        // Releasing the key that turned delete mode on must not delete anything, so the same
        // poster is still the first one.
        assertEquals(played, history.findViewById(RecordAndFavoriteActivity.ID_POSTER_ID));
        // A short press in delete mode removes the focused program, here the only one, so no
        // poster is left.
        key(history, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER);
        key(history, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER);
        assertNull(history.findViewById(RecordAndFavoriteActivity.ID_POSTER_ID));
        assertNull(Robolectric.buildActivity(RecordAndFavoriteActivity.class, history.getIntent()).setup().get()
                .findViewById(RecordAndFavoriteActivity.ID_POSTER_ID));
    }

    @Test
    public void favouritesShowTheirThumbnailsAndMenuDeletesThemAll() throws Exception {
        File data = AppHost.copyOfData(); // the posters differ from the thumbnails
        String top = "Top/stb_Top_recommend_class_1_all.xml";
        // Every recommended program's poster path gains a prefix, so /img/1001.png becomes
        // /img/poster1001.png; a thumbnail the favourites screen fetches can then be told apart
        // from the home page's poster.
        Browse.write(data, top, Browse.read(data, top).replace("\"Poster_URL\" Value=\"/img/", "\"Poster_URL\" Value=\"/img/poster"));
        server = ContentServer.start(0, data);
        MainActivity home = Browse.home(server);
        // Favourites are added in this order, and the two checks below expect the later one first.
        for (String name : List.of("丝路影谱", "长江之歌"))
            Browse.detail(home, MainActivity.ID_POSTER_ID, name).findViewById(DetailActivity.ID_BTN_FAVORITE).performClick();

        RecordAndFavoriteActivity favourites = open(home, "收藏");
        assertEquals("长江之歌", ((AlphaImageView) favourites.findViewById(RecordAndFavoriteActivity.ID_POSTER_ID)).m_Text);
        assertEquals("丝路影谱", ((AlphaImageView) favourites.findViewById(RecordAndFavoriteActivity.ID_POSTER_ID + 1)).m_Text);
        waitForThumbnails(favourites, 2);

        for (int i = 0; i < 2; ++i) { // menu: delete mode, then delete all
            key(favourites, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU);
            key(favourites, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU);
        }
        // The second menu press asks for confirmation in a dialog, which is the latest one shown.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否删除所有节目？", shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets any work the confirm button posted to the main looper run before the views are
        // checked.
        ShadowLooper.idleMainLooper();
        assertNull(favourites.findViewById(RecordAndFavoriteActivity.ID_POSTER_ID));
        assertNull(Robolectric.buildActivity(RecordAndFavoriteActivity.class, favourites.getIntent()).setup().get()
                .findViewById(RecordAndFavoriteActivity.ID_POSTER_ID));
    }
}
