/*
 * Exercises the home page's login dialog against a local ContentServer. openLogin clicks the
 * title's login button and waits for the LoginDialogFragment, enter fills its private fields by
 * reflection and presses its button, and the tests then read alerts, the title's user name,
 * STBApp's login state and the server's request log. Saved preferences drive the auto-login cases.
 * Several tests dismiss the dialog or stop the activity before the reply arrives and then let the
 * main looper run, checking that the late reply neither crashes the app nor is lost. The same
 * title button logs out when a user is logged in.
 */
package viewgood.spp61stb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Replaced in passwordWithAmpersandAndEqualsSignLogsIn by a server on edited data; stopServer
     * stops whichever one is current.
     */
    private ContentServer server;
    /**
     * The default preferences, written before the home page starts so the saved user settings hold
     * at its start.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    @Before
    public void startServer() throws Exception {
        // Port 0 gives a free port; AppHost.pointAt then sends the app's requests to it.
        server = ContentServer.start(0);
        AppHost.pointAt(server);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static LoginDialogFragment openLogin(MainActivity main) {
        // While logged out this click opens the dialog; while logged in the same click logs out,
        // as the first test shows.
        main.findViewById(MainActivity.ID_BTN_LOGIN).performClick();
        AppHost.waitUntil("the login dialog", 5000, () -> !main.getFragmentManager().getFragments().isEmpty());
        // The login dialog is expected to be the activity's only fragment.
        return (LoginDialogFragment) main.getFragmentManager().getFragments().get(0);
    }

    private static void enter(LoginDialogFragment login, String user, String pass) {
        // The fields are private, so they are reached by reflection through AppHost.field.
        AppHost.<EditText>field(login, "m_UserName").setText(user);
        AppHost.<EditText>field(login, "m_UserPass").setText(pass);
        AppHost.<Button>field(login, "m_LoginBtn").performClick();
    }

    @Test
    public void logInFromTitleButtonWithWrongThenRightPasswordThenLogOut() {
        MainActivity main = AppHost.startHome().get();
        STBApp app = (STBApp) main.getApplication();
        TextView name = AppHost.field(main, "m_TitleUserName");

        LoginDialogFragment login = openLogin(main);
        enter(login, "", "");
        // An empty user name is refused at once, with no request and no wait.
        assertEquals("请输入用户名！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        enter(login, "zhangsan", "wrong");
        // Waits for the server's refusal; the earlier prompt starts with 请, not 用户名, so it is
        // never taken for it.
        AppHost.waitUntil("the refusal", 10000, () -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("用户名"));
        AlertDialog refusal = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("用户名或密码错误", shadowOf(refusal).getMessage().toString());
        // Dismissing the refusal leaves the login dialog open for another try.
        refusal.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(app.getbLogin());
        assertTrue("the dialog stays", login.isAdded());

        enter(login, "zhangsan", "zs123456");
        // A successful login removes the dialog, so its leaving marks the reply as handled.
        AppHost.waitUntil("the login", 10000, () -> !login.isAdded());
        assertTrue(app.getbLogin());
        assertEquals("张三", name.getText().toString());
        // The user id 2 and the title name 张三 come from the server's reply for zhangsan.
        assertEquals("2", app.getUserID());
        assertEquals("zhangsan", prefs.getString(MainActivity.BUNDLE_KEY_USER_NAME, ""));
        // The log is joined into one string so one substring search covers every request; name and
        // password go as query parameters.
        assertTrue(String.join("\n", server.requests()).contains("/viewgood/pad/portal/Get_UserLogin_Client.ashx?UserName=zhangsan&PassWord=zs123456"));

        main.findViewById(MainActivity.ID_BTN_LOGIN).performClick();
        // Clicking again while logged in logs out without opening the dialog and clears the title
        // name.
        assertFalse(app.getbLogin());
        assertEquals("", name.getText().toString());
    }

    @Test
    public void rememberedUserLogsInAtStartAndFillsTheDialog() {
        // A saved name and password with MEM_PASS and AUTO_LOGIN set to "1" make the home page log
        // in by itself.
        prefs.edit().putString(MainActivity.BUNDLE_KEY_USER_NAME, "lisi").putString(MainActivity.BUNDLE_KEY_USER_PASS, "ls654321")
                .putString(MainActivity.BUNDLE_KEY_MEM_PASS, "1").putString(MainActivity.BUNDLE_KEY_AUTO_LOGIN, "1").commit();
        MainActivity main = AppHost.startHome().get();
        TextView name = AppHost.field(main, "m_TitleUserName");
        // The auto-login answers later, so the test waits for the name to appear.
        AppHost.waitUntil("the auto-login", 10000, () -> "李四".equals(name.getText().toString()));
        assertTrue(((STBApp) main.getApplication()).getbLogin());

        main.findViewById(MainActivity.ID_BTN_LOGIN).performClick(); // log out
        LoginDialogFragment login = openLogin(main);
        // The remembered name and password are filled into the reopened dialog.
        assertEquals("lisi", AppHost.<EditText>field(login, "m_UserName").getText().toString());
        assertEquals("ls654321", AppHost.<EditText>field(login, "m_UserPass").getText().toString());
    }

    @Test
    public void closingTheDialogWhileTheLoginIsUnderwayKeepsTheAppRunning() {
        MainActivity main = AppHost.startHome().get();
        LoginDialogFragment login = openLogin(main);
        enter(login, "zhangsan", "zs123456");
        login.dismiss(); // as Back does, before the reply comes
        // Makes the dismissal take effect before the reply can be handled.
        main.getFragmentManager().executePendingTransactions();
        // Seeing the request proves the login was sent; runFor then lets its reply be handled with
        // no crash.
        AppHost.waitUntil("the reply", 10000, () -> String.join("\n", server.requests()).contains("Get_UserLogin_Client"));
        AppHost.runFor(1000); // the reply reaches a dialog that is gone
    }

    @Test
    public void loginAnsweredWhileTheHomePageIsStoppedClosesTheDialog() {
        ActivityController<MainActivity> controller = AppHost.startHome();
        MainActivity main = controller.get();
        LoginDialogFragment login = openLogin(main);
        enter(login, "zhangsan", "zs123456");
        controller.pause().saveInstanceState(new Bundle()).stop(); // the Home key, before the reply comes
        AppHost.waitUntil("the reply", 10000, () -> String.join("\n", server.requests()).contains("Get_UserLogin_Client"));
        AppHost.runFor(1000);
        // Back in front, the reply received while stopped must have closed the dialog and shown
        // the name.
        controller.restart().resume();
        assertFalse(login.isAdded());
        assertEquals("张三", AppHost.<TextView>field(main, "m_TitleUserName").getText().toString());
    }

    @Test
    public void loginWithTheServerGoneSaysItFailed() {
        MainActivity main = AppHost.startHome().get();
        LoginDialogFragment login = openLogin(main);
        // Stopping the server after the dialog opens makes the login request fail to connect.
        server.stop();
        enter(login, "zhangsan", "zs123456");
        AppHost.waitUntil("the failure", 10000, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // A failed connection gives its own message, not the wrong-password one.
        assertEquals("登录失败，请检查网络和服务器地址后重试！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The dialog stays open so the user can try again.
        assertTrue("the dialog stays", login.isAdded());
    }

    @Test
    public void passwordWithAmpersandAndEqualsSignLogsIn() throws Exception {
        server.stop();
        File data = AppHost.copyOfData();
        // Appends a user whose password holds & and =, with 王五 as the name to show in the title.
        Files.writeString(new File(data, "users.txt").toPath(), "wangwu a&b=c 4 00000000-0000-0000-0000-000000000004 王五\n", StandardOpenOption.APPEND);
        // The server is restarted on the copy so the new user exists.
        server = ContentServer.start(0, data);
        AppHost.pointAt(server);
        MainActivity main = AppHost.startHome().get();
        LoginDialogFragment login = openLogin(main);
        // & and = would split a query if sent as they are; the login succeeding shows the password
        // reaches the server whole.
        enter(login, "wangwu", "a&b=c");
        AppHost.waitUntil("the login", 10000, () -> !login.isAdded());
        assertEquals("王五", AppHost.<TextView>field(main, "m_TitleUserName").getText().toString());
    }

    @Test
    public void refusedAutoLoginOpensTheLoginDialogAlsoBehindAnotherScreen() throws Exception {
        // The saved password "changed" is wrong for lisi, so the auto-login is refused.
        prefs.edit().putString(MainActivity.BUNDLE_KEY_USER_NAME, "lisi").putString(MainActivity.BUNDLE_KEY_USER_PASS, "changed")
                .putString(MainActivity.BUNDLE_KEY_MEM_PASS, "1").putString(MainActivity.BUNDLE_KEY_AUTO_LOGIN, "1").commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        long end = System.currentTimeMillis() + 30000;
        // Runs main-looper tasks one by one until the poster shows, within 30 s, so the refusal is
        // still unhandled when the activity stops.
        while (main.findViewById(MainActivity.ID_POSTER_ID) == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).runOneTask(); // one at a time: the auto-login's reply is not yet handled
            Thread.sleep(5);
        }
        controller.pause().saveInstanceState(new Bundle()).stop(); // another screen opens over the home page
        AppHost.waitUntil("the refusal", 10000, () -> String.join("\n", server.requests()).contains("Get_UserLogin_Client"));
        AppHost.runFor(1000);
        // The refusal handled while stopped must open the login dialog once the home page is back
        // in front.
        controller.restart().resume();
        AppHost.waitUntil("the login dialog", 5000, () -> !main.getFragmentManager().getFragments().isEmpty());
        assertFalse(((STBApp) main.getApplication()).getbLogin());
    }
}
