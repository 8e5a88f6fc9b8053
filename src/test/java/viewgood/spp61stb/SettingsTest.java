/*
 * Walks every row of the settings screen, opened from the home page's settings tab. Each row's
 * icon must fit its row, and each chosen value must show on the row, be saved in the default
 * SharedPreferences under the row's key and be returned by STBApp. It then types the address of a
 * second ContentServer and checks that the result, passed back to the home page, makes it load its
 * posters from that server. Both servers run for each test, and the app starts pointed at the
 * first.
 */
package viewgood.spp61stb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.util.function.Function;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import server.ContentServer;

/** Native graphics: the row icons are drawn with their label's real text measures. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {
    /**
     * server is where the app starts; second is reached only once its address is typed into the
     * settings.
     */
    private ContentServer server, second;

    @Before
    public void startServers() throws Exception {
        server = ContentServer.start(0);
        second = ContentServer.start(0);
        AppHost.pointAt(server);
    }

    @After
    public void stopServers() {
        server.stop();
        second.stop();
    }

    /** The settings rows in the order the screen lists them: the key each is saved under, the value picked, where STBApp holds it. */
    private static final Object[][] ROWS = {
        {MainActivity.BUNDLE_KEY_VIDEO_MODE, "铺满窗口", (Function<STBApp, String>) STBApp::getDefaultVideoMode},
        {MainActivity.BUNDLE_KEY_DEFAULT_STREAM, "超清", (Function<STBApp, String>) STBApp::getDefaultStream},
        {MainActivity.BUNDLE_KEY_VOD_IJK, "内置内核", (Function<STBApp, String>) STBApp::getVodIjk},
        {MainActivity.BUNDLE_KEY_DEFAULT_VIDEO_PROTOCOL, "HLS", (Function<STBApp, String>) STBApp::getDefaultVideoProtocol},
        {MainActivity.BUNDLE_KEY_DEFAULT_LIVE_PROTOCOL, "TS over http", (Function<STBApp, String>) STBApp::getDefaultLiveProtocol},
        {MainActivity.BUNDLE_KEY_AUTOSTART, "否", (Function<STBApp, String>) STBApp::getAutoStart},
        {MainActivity.BUNDLE_KEY_FIRST_SHOW, "直播", (Function<STBApp, String>) STBApp::getFirstShow},
    };

    /**
     * The unchecked casts are the ROWS getters read back as Function<STBApp, String>.
     */
    @SuppressWarnings("unchecked")
    @Test
    public void eachOptionIsSavedAndANewServerAddressReconnectsHome() {
        MainActivity main = AppHost.startHome().get();
        STBApp app = (STBApp) main.getApplication();
        // The saved values are read back from the application's default preferences.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        AppHost.tab(main, "设置").performClick();
        // Keeps the intent that the tab started for a result; the same intent is needed later to
        // deliver the settings result to the home page.
        ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, opened.intent).setup().get();

        for (int i = 0; i < ROWS.length; ++i) {
            // Rows are the ids ID_BTN_OPTION_BASE + i in ROWS order, and the address row comes
            // right after the last of them.
            Button row = settings.findViewById(SettingsActivity.ID_BTN_OPTION_BASE + i);
            // The icon is the row's left compound drawable, index 0 of left, top, right and
            // bottom.
            Drawable icon = row.getCompoundDrawables()[0];
            assertTrue("icon of row " + i + " fits its row", icon.getBounds().height() <= row.getHeight());
            row.performClick();
            Button value = null;
            // Clicking a row lists its values as buttons from ID_BTN_CONTENT_BASE up; the scan
            // stops at the first id with no view and keeps the button whose label is the wanted
            // value, so value stays null and the click below fails when no label matches.
            for (int j = 0; settings.findViewById(SettingsActivity.ID_BTN_CONTENT_BASE + j) != null; ++j)
                if (((Button) settings.findViewById(SettingsActivity.ID_BTN_CONTENT_BASE + j)).getText().toString().equals(ROWS[i][1]))
                    value = settings.findViewById(SettingsActivity.ID_BTN_CONTENT_BASE + j);
            value.performClick();
            // After the pick, the row's label shows the chosen value.
            assertEquals(ROWS[i][1], row.getText().toString());
            assertEquals(ROWS[i][1], prefs.getString((String) ROWS[i][0], ""));
            assertEquals(ROWS[i][1], ((Function<STBApp, String>) ROWS[i][2]).apply(app));
        }

        Button addressRow = settings.findViewById(SettingsActivity.ID_BTN_OPTION_BASE + ROWS.length);
        addressRow.performClick();
        EditText address = settings.findViewById(SettingsActivity.ID_SERVERADD_EDIT);
        // Choosing the address row shows the edit bar and puts focus in the field.
        assertEquals(View.VISIBLE, settings.findViewById(SettingsActivity.ID_SERVERADD_BAR).getVisibility());
        assertTrue(address.hasFocus());
        String newAddress = "127.0.0.1:" + second.port();
        address.setText(newAddress);
        // OK saves the address and finishes with RESULT_OK before the home page has seen anything.
        settings.findViewById(SettingsActivity.ID_OK_BTN).performClick();
        assertTrue(settings.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        assertEquals(newAddress, prefs.getString(MainActivity.BUNDLE_KEY_SERVER_ADDRESS, ""));
        assertEquals(newAddress, app.getServerAddress());

        // Delivers the settings result to the home page; it must then fetch /img/1001.png from the
        // second server, within 30 seconds.
        shadowOf(main).receiveResult(opened.intent, Activity.RESULT_OK, shadowOf(settings).getResultIntent());
        AppHost.waitUntil("the home page from the new server", 30000,
                () -> main.findViewById(MainActivity.ID_POSTER_ID) != null && second.requests().contains("/img/1001.png"));
    }
}
