/*
 * Sets up the state the player tests start from and gives them ways to drive and read the players.
 * The constructor copies the server data with a chosen ad list, starts a ContentServer on it,
 * saves the core and user settings, collects every ShadowMediaPlayer created from then on, and
 * opens the home page. play then opens a detail page and starts the player, and playing waits for
 * the newest collected player whose source holds this server's address. stop must be called to
 * stop the server and remove the data copy.
 */
package viewgood.spp61stb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Stream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;

import server.ContentServer;

/**
 * The host's part for the players: the stand-in server with a copy of its data, the settings the
 * user saved (server, user, player core), the home page, and the device's media player. Every
 * media file the stand-in serves is the same placeholder, so all get one media information:
 * ten minutes long.
 */
final class PlayerHost {
    /**
     * Seek steps in PlayerExTest and the clock run of end() are derived from this length.
     */
    static final int MEDIA_MS = 600_000;
    /** An ad list with no ads: the players ask for it first, so the program plays at once. */
    static final String NO_ADS = "<AdTaskList></AdTaskList>";

    final ContentServer server;
    final Path data;
    final MainActivity home;
    /**
     * Copy-on-write, so newest can scan it while a new player is being added; it also keeps
     * players of earlier screens.
     */
    final List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<>();
    /**
     * Set by play, or directly by tests that open the detail page themselves before playing.
     */
    DetailActivity detail;
    /** The intent the detail page started the player with. */
    Intent started;
    /** The life cycle of the player started last. */
    ActivityController<? extends Activity> controller;

    /** core: the player-core setting (系统默认 or 内置内核); adList: the ad list the server answers. */
    PlayerHost(String core, String adList) throws IOException {
        data = data(adList);
        server = ContentServer.start(0, data.toFile());
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(MainActivity.BUNDLE_KEY_VOD_IJK, core)
                .putString(MainActivity.BUNDLE_KEY_USER_NAME, "zhangsan")
                .putString(MainActivity.BUNDLE_KEY_USER_PASS, "zs123456").commit();
        // These ShadowMediaPlayer listeners are static, so each new host replaces the previous
        // one's.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // Each source lasts MEDIA_MS and needs 200 ms of preparation before it can start.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(MEDIA_MS, 200));
        home = Browse.home(server);
    }

    /** A copy of the stand-in's data folder with another ad list. */
    static Path data(String adList) throws IOException {
        Path to = AppHost.copyOfData().toPath();
        // The players ask for this path first, so its content decides whether ads play before the
        // program.
        Files.writeString(to.resolve("viewgood/adi/portal/AdTaskList.aspx"), adList);
        return to;
    }

    void stop() throws IOException {
        server.stop();
        // Deepest paths come first in reverse order, so every folder is already empty when it is
        // deleted.
        try (Stream<Path> files = Files.walk(data)) {
            for (Path f : (Iterable<Path>) files.sorted(Comparator.reverseOrder())::iterator)
                Files.delete(f);
        }
    }

    /** Opens a home poster's detail page (长江之歌 or 丝路影谱) and plays. */
    Activity play(String program) throws ClassNotFoundException {
        detail = Browse.detail(home, MainActivity.ID_POSTER_ID, program);
        detail.findViewById(DetailActivity.ID_BTN_PLAY).performClick();
        return player(detail);
    }

    /** Starts the player the detail page asked for and creates its surface, as the device does. */
    Activity player(DetailActivity detail) throws ClassNotFoundException {
        // Runs the click's posted work so the detail page has asked to start the player.
        shadowOf(Looper.getMainLooper()).idle();
        started = shadowOf(detail).getNextStartedActivityForResult().intent;
        // The class is read from the intent, so the same code builds whichever player class the
        // detail page chose.
        controller = Robolectric.buildActivity(
                Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup();
        Activity player = controller.get();
        SurfaceView surface = player.findViewById(R.id.surfaceview);
        // The fake holder's registered callbacks are told the surface exists, since Robolectric
        // never creates one.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks())
            callback.surfaceCreated(surface.getHolder());
        return player;
    }

    /**
     * Waits until the newest media player given this test's media plays it, and returns it. Players
     * that screens of earlier tests still make play other servers' media, and are passed over.
     */
    ShadowMediaPlayer playing(String media) {
        // Matches host, port and path only, ignoring the scheme and the query the player adds.
        String url = "127.0.0.1:" + server.port() + media;
        try {
            // newest is looked up on every poll, since a later player for the same URL, as after a
            // resume, replaces the earlier one.
            AppHost.waitUntil("playing " + media, 60000, () -> newest(url) != null && newest(url).getState() == State.STARTED);
        } catch (AssertionError e) {
            // Adds the request log and every player's source and state to the failure message.
            throw new AssertionError(e.getMessage() + "; the server had " + server.requests() + "; players "
                    + players.stream().map(p -> source(p) + " " + p.getState()).toList());
        }
        return newest(url);
    }

    private ShadowMediaPlayer newest(String url) {
        // Scans from the end, so the last created player with the URL wins.
        for (int i = players.size() - 1; i >= 0; --i)
            if (source(players.get(i)).contains(url))
                return players.get(i);
        return null;
    }

    static String source(ShadowMediaPlayer player) {
        // Reads the DataSource's private dataSource string by reflection; a player with no source
        // gives "", which no URL matches.
        return player.getDataSource() == null ? "" : AppHost.field(player.getDataSource(), "dataSource");
    }

    /** The requests received so far that hold text. */
    List<String> requests(String text) {
        // Substring match over whole request lines, paths and queries included.
        return server.requests().stream().filter(r -> r.contains(text)).toList();
    }

    /** Lets the device's clock run past the end of the media that plays. */
    static void end() {
        // Advances the main looper's clock by the whole media length, so the shadow players'
        // scheduled completion runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MEDIA_MS));
    }

    /** Clicks the first shown view whose text is text. */
    static void click(Activity activity, String text) {
        // Searches the whole window from its decor view and throws if no shown view has exactly
        // that text.
        shown(activity.getWindow().getDecorView(), TextView.class).stream().filter(v -> text.equals(v.getText().toString()))
                .findFirst().orElseThrow(() -> new AssertionError("no " + text + " shown")).performClick();
    }

    /** The shown views of a kind under view, in drawing order. */
    static <T extends View> List<T> shown(View view, Class<T> kind) {
        List<T> found = new ArrayList<>();
        // isShown needs the view and all its ancestors visible, so views in hidden menus are
        // skipped.
        if (kind.isInstance(view) && view.isShown())
            found.add(kind.cast(view));
        // Depth-first, each parent before its children.
        if (view instanceof ViewGroup group)
            for (int i = 0; i < group.getChildCount(); i++)
                found.addAll(shown(group.getChildAt(i), kind));
        return found;
    }
}
