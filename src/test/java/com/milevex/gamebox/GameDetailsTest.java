/*
 * Robolectric tests for the two game details screens. Each screen is opened with a "gid" extra,
 * the way the lists open it, and runs against the local server. A screen counts as open once the
 * title the server sends has arrived. From then on the download button's text is the main signal:
 * "下载", "下载中" or "继续下载", "安装游戏", "启动游戏". The tests set up each state by putting the server's APK
 * into the download folder, corrupting it, registering an installed package or setting
 * MyApplication's download fields, and then check what a tap starts. The sign-in gates for
 * download, share and comment, the storage and install permissions, the tabs and LoginActivity's
 * password check are covered too. Files and globals carry over between steps within a test, so
 * steps delete or overwrite the APK they depend on.
 */
package com.milevex.gamebox;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.milevex.gamebox.network.HttpUrl;
import com.milevex.gamebox.ui.GameDetailsActivity;
import com.milevex.gamebox.ui.GameDetailsLIActivity;
import com.milevex.gamebox.ui.LoginActivity;
import com.milevex.gamebox.ui.WriteCommentsActivity;
import com.milevex.gamebox.util.APPUtil;
import com.milevex.gamebox.util.DownloadUtils;
import com.milevex.gamebox.util.MyApplication;
import com.milevex.gamebox.view.InvateDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.weyye.hipermission.PermissionActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Both game details screens, opened as the lists open them.
 */
public class GameDetailsTest extends GameBoxTestBase {
    /**
     * The order matters: tests index this list in step with arrays of data for each screen, with
     * the LI screen at index 0.
     */
    private static final List<Class<? extends Activity>> SCREENS = Arrays.asList(GameDetailsLIActivity.class, GameDetailsActivity.class);

    /**
     * Waits for navigation_title to get text, which shows the server's details have been bound.
     * For an unknown gid this would time out, so that test builds its screens directly.
     */
    private Activity open(Class<? extends Activity> screen, String gid) throws InterruptedException {
        Intent intent = new Intent(app, screen).putExtra("gid", gid);
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        waitUntil("the details", () -> ((TextView) activity.findViewById(R.id.navigation_title)).length() > 0);
        return activity;
    }

    private static String button(Activity activity) {
        return ((Button) activity.findViewById(R.id.btn_download)).getText().toString();
    }

    /**
     * Files are named after the game's title, not its gid; gid 3, for example, is 王者之剑.apk.
     */
    private static File apk(String name) {
        return new File(APPUtil.getAndroidDownloadPath(), name + ".apk");
    }

    private void putServersApk(String gid, File file) throws Exception {
        file.getParentFile().mkdirs();
        // Reads apk/<gid>.apk straight from the server, without going through the app, so that a
        // valid file is in place. REPLACE_EXISTING overwrites an earlier or corrupted copy.
        try (InputStream in = new URL(server.baseUrl() + "apk/" + gid + ".apk").openStream()) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /**
     * Adds a Main activity with a MAIN/LAUNCHER filter, because the package manager finds a
     * package's launch intent only through such an activity.
     */
    private void install(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
    }

    /**
     * afterTextChanged fires on every change, so the list keeps each in-between text, such as each
     * progress percentage; it has to be attached before the tap.
     */
    private static List<String> texts(Button button) {
        List<String> texts = new ArrayList<>();
        button.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                texts.add(s.toString());
            }
        });
        return texts;
    }

    private void downloads(Activity activity, File file) throws InterruptedException {
        Button button = (Button) activity.findViewById(R.id.btn_download);
        List<String> texts = texts(button);
        button.performClick();
        // A download counts only if the button reaches "安装游戏", "下载:100%" was seen on the way, and
        // the file passes APPUtil's usability check.
        waitUntil("the download", () -> button(activity).equals("安装游戏"));
        assertTrue(texts.toString(), texts.contains("下载:100%"));
        assertTrue(APPUtil.isApkUsable(app, file.getPath()));
    }

    @Test
    public void showsTheGameAndWhatItsButtonDoes() throws Exception {
        // Row i goes with SCREENS.get(i) and holds the gid, the title and the package name of the
        // game.
        String[][] games = {{"1", "三国战记", "com.gamebox.demo.sanguo"}, {"5", "武林争霸", "com.gamebox.demo.wulin"}};
        for (int i = 0; i < SCREENS.size(); i++) {
            Class<? extends Activity> screen = SCREENS.get(i);
            String gid = games[i][0];
            File file = apk(games[i][1]);
            // Deleting first makes the starting state "下载", whatever earlier runs left behind.
            file.delete();
            Activity activity = open(screen, gid);
            assertEquals(games[i][1], ((TextView) activity.findViewById(R.id.navigation_title)).getText().toString());
            assertEquals("下载", button(activity));

            // Each reopen reads the file system again: a valid APK gives "安装游戏", and overwriting
            // it with 3 bytes makes it unusable, so the button goes back to "下载".
            putServersApk(gid, file);
            assertEquals(screen.getSimpleName(), "安装游戏", button(open(screen, gid)));
            Files.write(file.toPath(), new byte[]{1, 2, 3});
            assertEquals(screen.getSimpleName(), "下载", button(open(screen, gid)));

            // Once the package is installed, the button offers "启动游戏" even though the 3-byte APK
            // is still on disk.
            install(games[i][2], games[i][1]);
            assertEquals(screen.getSimpleName(), "启动游戏", button(open(screen, gid)));
        }
    }

    @Test
    public void downloadsTheServersApkWithProgress() throws Exception {
        Activity activity = open(GameDetailsLIActivity.class, "2");
        // When not signed in, the LI screen shows a toast and opens LoginActivity instead of
        // downloading.
        activity.findViewById(R.id.btn_download).performClick();
        assertEquals("请先登陆!", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        MyApplication.isLogined = true;
        Button button = (Button) activity.findViewById(R.id.btn_download);
        List<String> texts = texts(button);
        button.performClick();
        // When signed in but without storage permission, the tap first starts the permission
        // library's PermissionActivity.
        Intent ask = shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), ask.getComponent().getClassName());
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // The permissions are granted on the shadow app, then a granted result is handed to
        // PermissionActivity the way the system would after the user agrees; the download then
        // carries on.
        shadowOf(app).grantPermissions(storage);
        Robolectric.buildActivity(PermissionActivity.class, ask).setup().get()
                .onRequestPermissionsResult(1, storage, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        waitUntil("the download", () -> button(activity).equals("安装游戏"));
        assertTrue(texts.toString(), texts.contains("下载:100%"));
        assertTrue(APPUtil.isApkUsable(app, apk("仙侠奇缘").getPath()));
        // A finished download clears downloadGameId.
        assertEquals("", MyApplication.downloadGameId);

        // isLogined is false here and storage is already granted, yet GameDetailsActivity still
        // completes the download for gid 4.
        MyApplication.isLogined = false;
        apk("海岛探险").delete();
        downloads(open(GameDetailsActivity.class, "4"), apk("海岛探险"));

        for (Class<? extends Activity> screen : SCREENS) {
            MyApplication.isLogined = true;
            // The server refuses gid 8, and both screens have to show the refusal toast.
            Activity refused = open(screen, "8");
            refused.findViewById(R.id.btn_download).performClick();
            waitUntil("the refusal", () -> "该游戏暂未开放下载".equals(ShadowToast.getTextOfLatestToast()));
            // Resetting the toast lets the next screen's wait see its own toast, not this one.
            ShadowToast.reset();
        }
    }

    @Test
    public void withoutTheGamesDetailsTheButtonDownloadsNothing() throws Exception {
        // Sign-in and permission are already in place, so only the missing details can be what
        // stops a download.
        MyApplication.isLogined = true;
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        for (Class<? extends Activity> screen : SCREENS) {
            // The server does not know gid 99; the screen is built without open, because its title
            // never arrives.
            Activity unknown = Robolectric.buildActivity(screen, new Intent(app, screen).putExtra("gid", "99")).setup().get();
            // While the URL points at "down/", this screen's request for gid 2 fails; settle lets
            // it finish before the URL is restored.
            HttpUrl.URL_RELEASE = server.baseUrl() + "down/";
            Activity unanswered = Robolectric.buildActivity(screen, new Intent(app, screen).putExtra("gid", "2")).setup().get();
            settle();
            HttpUrl.URL_RELEASE = server.baseUrl();
            for (Activity activity : Arrays.asList(unknown, unanswered)) {
                // Both screens keep an empty title, and a tap must not start a download, so
                // downloadGameId stays "".
                assertEquals("", ((TextView) activity.findViewById(R.id.navigation_title)).getText().toString());
                activity.findViewById(R.id.btn_download).performClick();
            }
            settle();
            assertEquals("", MyApplication.downloadGameId);
        }
    }

    @Test
    public void reopeningTheGameBeingDownloadedFollowsTheDownload() throws Exception {
        for (Class<? extends Activity> screen : SCREENS) {
            apk("海岛探险").delete();
            // Sets the globals the screen reads on open, as if gid 4 were being downloaded.
            MyApplication.downloadGameId = "4";
            MyApplication.download_status = DownloadUtils.DOWNLOADING;
            Activity activity = open(screen, "4");
            assertEquals("下载中", button(activity));
            List<String> texts = texts((Button) activity.findViewById(R.id.btn_download));

            // The download is started through the DownloadUtils singleton with an empty listener.
            // The open screen has to follow it through its own listener, which the recorded
            // "下载:100%" shows.
            DownloadUtils.getInstance(app).startDownload(server.baseUrl() + "apk/4.apk", "海岛探险", "4",
                    new DownloadUtils.DownloadNotifyProgressListener() {
                        public void progress(int percent) {
                        }

                        public void success() {
                        }
                    });
            waitUntil("the end of the download", () -> button(activity).equals("安装游戏"));
            assertTrue(texts.toString(), texts.contains("下载:100%"));
            // After completion the global listener for the details screen has to be null.
            assertNull(MyApplication.mDownloadNotifyListener);
        }
        apk("海岛探险").delete();
        MyApplication.downloadGameId = "4";
        // A paused download shows "继续下载" when the screen is reopened.
        MyApplication.download_status = DownloadUtils.DOWNLOAD_PAUSE;
        assertEquals("继续下载", button(open(GameDetailsLIActivity.class, "4")));
    }

    @Test
    public void installsTheDownloadedApkOrDownloadsItAgainAndLaunchesInstalledGames() throws Exception {
        MyApplication.isLogined = true;
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File file = apk("王者之剑");
        // A valid APK for gid 3 is in place before the screen opens, so the button starts at
        // "安装游戏".
        putServersApk("3", file);
        Activity old = open(GameDetailsActivity.class, "3");
        // Without permission to install unknown apps, the tap raises a dialog, and its positive
        // button leads to Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES.
        old.findViewById(R.id.btn_download).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the dialog button posted, so that the settings intent has been started.
        shadowOf(old.getMainLooper()).idle();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, shadowOf(app).getNextStartedActivity().getAction());
        // From here on the app may install packages.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);

        String[][] again = {{"6", "萌宠乐园"}, {"7", "极速赛车"}};
        for (int i = 0; i < SCREENS.size(); i++) {
            Class<? extends Activity> screen = SCREENS.get(i);
            Activity activity = open(screen, "3");
            assertEquals("安装游戏", button(activity));
            shadowOf(app).clearNextStartedActivities();
            activity.findViewById(R.id.btn_download).performClick();
            // Installing goes through an ACTION_VIEW intent with the APK MIME type, and its URI
            // ends with the APK's file name.
            Intent install = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertEquals(file.getName(), install.getData().getLastPathSegment());

            // an APK that went bad after its download is downloaded again
            Activity other = open(screen, again[i][0]);
            Button button = (Button) other.findViewById(R.id.btn_download);
            // The first download gives a valid file, which is then cut down to 3 bytes before the
            // second tap.
            button.performClick();
            waitUntil("the download", () -> button(other).equals("安装游戏"));
            Files.write(apk(again[i][1]).toPath(), new byte[]{1, 2, 3});
            List<String> texts = texts(button);
            button.performClick();
            // Both conditions are needed: the button already read "安装游戏" before the tap, so only
            // the new 100% proves a fresh download rather than an install.
            waitUntil("the new download", () -> texts.contains("下载:100%") && button(other).equals("安装游戏"));
            assertTrue(APPUtil.isApkUsable(app, apk(again[i][1]).getPath()));
        }

        // After gid 3's package is installed, the tap launches it: the next started activity
        // belongs to that package.
        install("com.gamebox.demo.wangzhe", "王者之剑");
        for (Class<? extends Activity> screen : SCREENS) {
            Activity activity = open(screen, "3");
            shadowOf(app).clearNextStartedActivities();
            activity.findViewById(R.id.btn_download).performClick();
            assertEquals("com.gamebox.demo.wangzhe", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
        }
    }

    @Test
    public void sharesTheLinkWhenSignedIn() throws Exception {
        for (Class<? extends Activity> screen : SCREENS) {
            MyApplication.isLogined = false;
            Activity activity = open(screen, "1");
            shadowOf(app).clearNextStartedActivities();
            activity.findViewById(R.id.gamedetail_iv_share).performClick();
            assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

            MyApplication.isLogined = true;
            // The user id goes into the shared link as uid.
            MyApplication.id = "10001";
            int[] buttons = {R.id.tv_qq, R.id.tv_qzone, R.id.tv_wechat, R.id.tv_wechat_moments};
            String[] platforms = {"QQ", "QZone", "Wechat", "WechatMoments"};
            for (int i = 0; i < buttons.length; i++) {
                // Clearing the log each round makes get(0) this share's line under the JShare tag.
                ShadowLog.clear();
                activity.findViewById(R.id.gamedetail_iv_share).performClick();
                Dialog dialog = ShadowDialog.getLatestDialog();
                assertTrue(dialog instanceof InvateDialog);
                dialog.findViewById(buttons[i]).performClick();
                // Each platform button has to close the dialog.
                assertFalse(dialog.isShowing());
                // The share is checked through its log line, which names the platform and carries
                // the invite URL built from the server base and uid 10001.
                String shared = ShadowLog.getLogsForTag("JShare").get(0).msg;
                assertTrue(shared, shared.startsWith("share to " + platforms[i] + ":"));
                assertTrue(shared, shared.contains("url " + server.baseUrl() + "welcome/index?uid=10001"));
            }
            activity.findViewById(R.id.gamedetail_iv_share).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Cancel has to close the dialog as well.
            dialog.findViewById(R.id.tv_cancel).performClick();
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void commentsWhenSignedIn() throws Exception {
        for (Class<? extends Activity> screen : SCREENS) {
            MyApplication.isLogined = false;
            Activity activity = open(screen, "2");
            shadowOf(app).clearNextStartedActivities();
            activity.findViewById(R.id.gamedetail_iv_comment).performClick();
            assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
            MyApplication.isLogined = true;
            // Once signed in, the comment icon opens WriteCommentsActivity with the same gid.
            activity.findViewById(R.id.gamedetail_iv_comment).performClick();
            Intent comment = shadowOf(app).getNextStartedActivity();
            assertEquals(WriteCommentsActivity.class.getName(), comment.getComponent().getClassName());
            assertEquals("2", comment.getStringExtra("gid"));
        }
    }

    @Test
    public void tabsSwitchThePagesAndBackCloses() throws Exception {
        for (Class<? extends Activity> screen : SCREENS) {
            Activity activity = open(screen, "1");
            ViewPager pager = (ViewPager) activity.findViewById(R.id.vp_game_details);
            // tv_3 and tv_2 go to pager pages 2 and 1.
            activity.findViewById(R.id.tv_3).performClick();
            assertEquals(2, pager.getCurrentItem());
            activity.findViewById(R.id.tv_2).performClick();
            assertEquals(1, pager.getCurrentItem());
            // tv_back finishes the screen.
            activity.findViewById(R.id.tv_back).performClick();
            assertTrue(activity.isFinishing());
        }
        Activity activity = open(GameDetailsLIActivity.class, "1");
        // Checked on the LI screen only: tab 4's text turns 0xFF169390, its own slider view shows,
        // and tab 1's slider hides.
        activity.findViewById(R.id.tv_4).performClick();
        assertEquals(0xFF169390, ((TextView) activity.findViewById(R.id.tv_4)).getCurrentTextColor());
        assertEquals(android.view.View.VISIBLE, activity.findViewById(R.id.v_slider_4).getVisibility());
        assertEquals(android.view.View.INVISIBLE, activity.findViewById(R.id.v_slider_1).getVisibility());
    }

    @Test
    public void signsInWithTheRightPasswordOnly() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText account = (EditText) login.findViewById(R.id.et_account);
        EditText password = (EditText) login.findViewById(R.id.et_password);
        // With empty fields the toast appears straight away, with no wait, before any answer could
        // come.
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("请输入账号和密码", ShadowToast.getTextOfLatestToast());

        account.setText("player");
        password.setText("wrong");
        login.findViewById(R.id.btn_login).performClick();
        // A wrong password is refused only after the server answers, so the toast is waited for
        // and the user stays signed out.
        waitUntil("the refusal", () -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(MyApplication.isLogined);

        // With 123456, signing in sets isLogined and id 10001 and closes the screen.
        password.setText("123456");
        login.findViewById(R.id.btn_login).performClick();
        waitUntil("the sign-in", () -> MyApplication.isLogined);
        assertEquals("10001", MyApplication.id);
        assertTrue(login.isFinishing());
    }
}
