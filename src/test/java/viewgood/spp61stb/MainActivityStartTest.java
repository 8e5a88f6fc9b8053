/*
 * Builds MainActivity against a server address where none of these tests listens, and checks that
 * the splash logo is shown with an image.
 */
package viewgood.spp61stb;

import static org.junit.Assert.assertNotNull;

import android.preference.PreferenceManager;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityStartTest {
    @Test
    public void showsSplash() {
        // Saved before the activity is built, so its start tries only this address.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(MainActivity.BUNDLE_KEY_SERVER_ADDRESS, "127.0.0.1:9").commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ImageView logo = activity.findViewById(MainActivity.ID_IMGVIEW_LOGO);
        assertNotNull(logo);
        assertNotNull(logo.getDrawable());
        // no server answers: stop the start's timers, whose 无法连接服务器 would show in a later test
        activity.StopTimerTask_CheckNetwork();
        activity.StopTimerTask_Splash();
    }
}
