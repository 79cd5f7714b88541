/*
 * Drives MainActivity under Robolectric and checks the home tab, the bottom tabs, the header
 * buttons, the update check, the back-to-exit rule, the banner and the three home game lists, with
 * edits to data before a load showing up in what that load brings. start builds and sets up the
 * activity, stores it in the activity field and waits until all three lists have rows; every
 * lookup helper reads that field, so a test must call start, or set activity itself, before using
 * them. Started screens are read one at a time from the application's queue of started intents, so
 * tests clear that queue before the clicks they check. MainActivity.mViewPager and
 * GameFragment.viewPager are reached through their classes, so they are static and shared by every
 * activity built.
 */
package com.milevex.gamebox;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.milevex.gamebox.domain.RecommendedGameBean;
import com.milevex.gamebox.fragment.GameFragment;
import com.milevex.gamebox.network.HttpUrl;
import com.milevex.gamebox.ui.GameDetailsLIActivity;
import com.milevex.gamebox.ui.GameManageActivity;
import com.milevex.gamebox.ui.MainActivity;
import com.milevex.gamebox.ui.MallActivity;
import com.milevex.gamebox.ui.SearchActivity;
import com.milevex.gamebox.ui.ServiceActivity;
import com.milevex.gamebox.util.MyApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;

import me.weyye.hipermission.PermissionActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen and its home tab, from the start.
 */
public class MainActivityTest extends GameBoxTestBase {
    /**
     * Set by start, or directly by a test that needs its own intent; list, count, row, clickRow,
     * drawableOf and colorOf all read it, and it stays on the first activity even when a test
     * builds a second one.
     */
    private MainActivity activity;

    private MainActivity start() throws InterruptedException {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The three lists fill only after their loads answer, so tests would see empty adapters
        // without this wait; it needs all three at once, because each comes from its own load.
        waitUntil("the home lists", () -> count(R.id.game_rv) > 0 && count(R.id.main_rv_newgame) > 0 && count(R.id.game_rv_new) > 0);
        return activity;
    }

    private RecyclerView list(int id) {
        return (RecyclerView) activity.findViewById(id);
    }

    private int count(int id) {
        return list(id).getAdapter().getItemCount();
    }

    private String row(int id, int position, int textId) {
        RecyclerView rv = list(id);
        // Robolectric runs no layout pass, so findViewHolderForAdapterPosition gives null until
        // the list is measured and laid out. Here it gets a width of exactly 1080 and a height of
        // at most 1920, so only rows that fit in that height get holders.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        rv.layout(0, 0, 1080, rv.getMeasuredHeight());
        // The position must be one that the layout above bound, or the holder is null and this
        // line throws.
        return ((TextView) rv.findViewHolderForAdapterPosition(position).itemView.findViewById(textId)).getText().toString();
    }

    private void clickRow(int id, int position) {
        // Called only for its layout side effect, so the holder exists before the click. Rows of
        // game_rv_new carry tv_game_name and rows of the other two lists carry tv_content, so the
        // id picks a text view that exists.
        row(id, position, id == R.id.game_rv_new ? R.id.tv_game_name : R.id.tv_content);
        list(id).findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private void assertStarted(Class<?> screen, String gid) {
        // Takes the next intent off the queue, so each call checks one launch in order; if nothing
        // was started, next is null and the following line throws.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // A null gid means the screen takes no game id, so only its class is checked.
        if (gid != null) {
            assertEquals(gid, next.getStringExtra("gid"));
        }
    }

    private int drawableOf(int imageViewId) {
        // The shadow remembers the resource id the drawable was created from, which is how the
        // selected and normal tab icons are told apart.
        return shadowOf(((ImageView) activity.findViewById(imageViewId)).getDrawable()).getCreatedFromResId();
    }

    private int colorOf(int textViewId) {
        return ((TextView) activity.findViewById(textViewId)).getCurrentTextColor();
    }

    /** the shown dialog that is no progress dialog */
    private static AlertDialog updateDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // ProgressDialog extends AlertDialog, so without the second check a loading dialog
            // could be taken for the update dialog.
            if (dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog)) {
                return (AlertDialog) dialog;
            }
        }
        // Null when no such dialog is shown yet; the tests use this both as a wait condition and
        // to assert that no update was offered.
        return null;
    }

    @Test
    public void startsOnHomeAndAsksForThePhoneState() throws Exception {
        // The device id is set before start, yet imei stays "0000" until the phone-state
        // permission is granted below; only then is this id read.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("864000000000001");
        start();
        assertEquals(0, MainActivity.mViewPager.getCurrentItem());
        assertEquals(R.mipmap.bottom_homepage_selected, drawableOf(R.id.ib_game));
        assertEquals(app.getResources().getColor(R.color.common_green_h), colorOf(R.id.tv_game));
        assertEquals("0000", MyApplication.imei);

        Intent ask = shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), ask.getComponent().getClassName());
        // The permission screen is built from the intent the activity started, the grant is made
        // in the shadow, and the result is delivered by hand with request code 1, since
        // Robolectric shows no system permission dialog.
        PermissionActivity permissionActivity = Robolectric.buildActivity(PermissionActivity.class, ask).setup().get();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        permissionActivity.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("864000000000001", MyApplication.imei);
    }

    @Test
    public void aGrantGivenBeforeAsksNothingAndTheListsStillLoad() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        start();
        Intent next = shadowOf(app).getNextStartedActivity();
        // Next may be null when nothing was started at all; either way the permission screen must
        // not be the one that opened.
        assertTrue(next == null || !next.getComponent().getClassName().equals(PermissionActivity.class.getName()));
        assertEquals("三国战记", row(R.id.game_rv, 0, R.id.tv_content));
    }

    @Test
    public void aNewerVersionOffersTheUpdateDownload() throws Exception {
        start();
        waitUntil("the update dialog", () -> updateDialog() != null);
        AlertDialog dialog = updateDialog();
        assertEquals("版本更新", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the positive button posted to the main looper, so the download request
        // exists before it is read.
        shadowOf(activity.getMainLooper()).idle();

        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // Request 0 is the first download enqueued in this test.
        DownloadManager.Request request = shadowOf(downloads).getRequest(0);
        assertEquals(server.baseUrl() + "apk/app.apk", shadowOf(request).getUri().toString());
        assertTrue(shadowOf(request).getDestination().getPath().endsWith("/游戏盒子.apk"));
        // A receiver for ACTION_DOWNLOAD_COMPLETE must be registered, so the finished apk is
        // noticed once the download ends.
        assertTrue(shadowOf(app).getRegisteredReceivers().stream()
                .anyMatch(r -> r.getIntentFilter().hasAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE)));
    }

    @Test
    public void anEqualVersionOrNoRecordShowsNothing() throws Exception {
        // With the served version set to "1" the check ends in the up-to-date log line and shows
        // no dialog; the wait on that log line is what proves the check ran before the null
        // assertion.
        data.getAsJsonObject("app").addProperty("version", "1");
        start();
        waitUntil("the version check", () -> ShadowLog.getLogsForTag("gamebox").stream().anyMatch(l -> l.msg.equals("你的版本已经是最新的了")));
        assertNull(updateDialog());

        data.remove("app");
        // A second activity is needed because the version check runs on setup; the activity field
        // still holds the first one.
        Robolectric.buildActivity(MainActivity.class).setup();
        waitUntil("the server's message", () -> ShadowLog.getLogsForTag("gamebox").stream().anyMatch(l -> l.msg.equals("没有版本信息")));
        assertNull(updateDialog());
    }

    @Test
    public void bottomTabsByTapAndBySwipe() throws Exception {
        start();
        activity.findViewById(R.id.ll_gift).performClick();
        assertEquals(1, MainActivity.mViewPager.getCurrentItem());
        assertEquals(R.mipmap.bottom_game_selected, drawableOf(R.id.ib_gift));
        assertEquals(R.mipmap.bottom_homepage_normal, drawableOf(R.id.ib_game));
        assertEquals(app.getResources().getColor(R.color.common_green_h), colorOf(R.id.tv_gift));
        assertEquals(app.getResources().getColor(R.color.common_text_gray_h), colorOf(R.id.tv_game));
        TextView title = (TextView) activity.findViewById(R.id.navigation_tv);
        assertEquals("游戏中心", title.getText().toString());
        assertEquals(View.VISIBLE, title.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_search).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ib_kefu).getVisibility());

        // Setting the page directly stands in for a swipe, so the title and icons must follow page
        // changes and not only taps.
        MainActivity.mViewPager.setCurrentItem(2);
        assertEquals("资讯中心", title.getText().toString());
        assertEquals(R.mipmap.bottom_message_selected, drawableOf(R.id.ib_message));
        activity.findViewById(R.id.ll_user).performClick();
        assertEquals("我的主页", title.getText().toString());
        assertEquals(3, MainActivity.mViewPager.getCurrentItem());

        // Back on home, the title hides and the search button and download icon show again.
        MainActivity.mViewPager.setCurrentItem(0);
        assertEquals(View.GONE, title.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_search).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ib_download).getVisibility());
    }

    @Test
    public void headerOpensItsScreens() throws Exception {
        start();
        // Setup started other screens, such as the permission request, so the queue is cleared
        // before these clicks are checked.
        shadowOf(app).clearNextStartedActivities();
        activity.findViewById(R.id.ib_download).performClick();
        assertStarted(GameManageActivity.class, null);
        activity.findViewById(R.id.ib_search).performClick();
        assertStarted(SearchActivity.class, null);
        activity.findViewById(R.id.btn_search).performClick();
        assertStarted(SearchActivity.class, null);
        activity.findViewById(R.id.ib_kefu).performClick();
        assertStarted(ServiceActivity.class, null);
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() throws Exception {
        start();
        // The first press only shows a toast and returns true; the second, within the two-second
        // window, finishes the activity and calls System.exit(0).
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        SecurityManager previous = System.getSecurityManager();
        // checkExit turns System.exit into an exception, so the test JVM keeps running and the
        // status can be read from the message. checkPermission is left empty so every other check
        // passes, including the one that lets the finally block restore the previous manager.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
            fail("the second press exits");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(previous);
        }
        // The activity is finished before exit is called, because the exception from exit ends
        // onKeyDown with no further steps.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bannerOpensBoundGames() throws Exception {
        start();
        ConvenientBanner<?> banner = (ConvenientBanner<?>) activity.findViewById(R.id.cb_tab);
        // Child 0 of the banner is its pager, and its adapter is only set once the slides have
        // loaded, so the wait keeps the cast and the calls below from reading a null adapter.
        waitUntil("the slides", () -> ((ViewPager) banner.getChildAt(0)).getAdapter() != null);
        ViewPager pages = (ViewPager) banner.getChildAt(0);
        shadowOf(app).clearNextStartedActivities();
        ((View) pages.getAdapter().instantiateItem(pages, 0)).performClick();
        assertStarted(GameDetailsLIActivity.class, "1");
        ((View) pages.getAdapter().instantiateItem(pages, 1)).performClick();
        assertEquals("未绑定游戏！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void homeListsShowTheServersGamesAndOpenTheirDetails() throws Exception {
        start();
        // From the served games: 3 hot, 3 new and 4 recommended, each checked by count and by the
        // name at one row.
        assertEquals(3, count(R.id.game_rv));
        assertEquals("王者之剑", row(R.id.game_rv, 2, R.id.tv_content));
        assertEquals(3, count(R.id.main_rv_newgame));
        assertEquals("仙侠奇缘", row(R.id.main_rv_newgame, 0, R.id.tv_content));
        assertEquals(4, count(R.id.game_rv_new));
        assertEquals("萌宠乐园", row(R.id.game_rv_new, 3, R.id.tv_game_name));

        shadowOf(app).clearNextStartedActivities();
        // Row 1 of hot opens game "2", row 2 of new opens "6" and row 2 of recommended opens "4",
        // each passing the row's game id as the "gid" extra.
        clickRow(R.id.game_rv, 1);
        assertStarted(GameDetailsLIActivity.class, "2");
        clickRow(R.id.main_rv_newgame, 2);
        assertStarted(GameDetailsLIActivity.class, "6");
        clickRow(R.id.game_rv_new, 2);
        assertStarted(GameDetailsLIActivity.class, "4");
    }

    @Test
    public void recommendedGamesComeFromTheExtraWhenGiven() throws Exception {
        RecommendedGameBean extra = new Gson().fromJson(
                "{\"data\":[{\"gameId\":\"7\",\"gamename\":\"极速赛车\"}]}", RecommendedGameBean.class);
        Intent intent = new Intent(app, MainActivity.class).putExtra(MainActivity.RECOMMENDED_DATA, extra);
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        waitUntil("the hot games", () -> count(R.id.game_rv) > 0);
        // After settle the recommended list still holds only the extra's one game, so the served
        // recommended games do not replace it.
        settle();
        assertEquals(1, count(R.id.game_rv_new));
        assertEquals("极速赛车", row(R.id.game_rv_new, 0, R.id.tv_game_name));
        shadowOf(app).clearNextStartedActivities();
        clickRow(R.id.game_rv_new, 0);
        assertStarted(GameDetailsLIActivity.class, "7");
    }

    @Test
    public void pullToRefreshReloadsHotAndRecommendedGames() throws Exception {
        start();
        // Game 2 of the served array is 王者之剑, the third hot row. Making it recommended instead of
        // hot takes the recommended list from 4 to 5, while the hot list stays at 3, with 海岛探险
        // taking the freed third row.
        JsonObject wangzhe = data.getAsJsonArray("games").get(2).getAsJsonObject();
        wangzhe.addProperty("hot", false);
        wangzhe.addProperty("recommend", true);
        pullToRefresh((SwipeRefreshLayout) activity.findViewById(R.id.swipe_container));
        waitUntil("the new lists", () -> count(R.id.game_rv_new) == 5 && count(R.id.game_rv) == 3);
        assertEquals("海岛探险", row(R.id.game_rv, 2, R.id.tv_content));
        assertEquals("王者之剑", row(R.id.game_rv_new, 2, R.id.tv_game_name));
    }

    @Test
    public void aFailedRefreshKeepsTheHotGamesAndStops() throws Exception {
        start();
        SwipeRefreshLayout layout = (SwipeRefreshLayout) activity.findViewById(R.id.swipe_container);
        // Points the release URL at the server's down/ path, so the refresh request fails.
        HttpUrl.URL_RELEASE = server.baseUrl() + "down/";
        // Refreshing is set first, so the wait below can see it switch off once the failure is
        // handled.
        layout.setRefreshing(true);
        pullToRefresh(layout);
        // Checked at once, before the failure comes back, to show that the refresh does not clear
        // the list while it waits.
        assertEquals("the shown rows keep their data", 3, count(R.id.game_rv));
        waitUntil("the failed refresh", () -> !layout.isRefreshing());
        assertEquals("王者之剑", row(R.id.game_rv, 2, R.id.tv_content));
    }

    @Test
    public void shortcutButtonsSwitchPages() throws Exception {
        start();
        // Each entry is {button, main page, GameFragment page}: for example btn_tuijian must open
        // main page 1 and inner page 2.
        int[][] buttons = {{R.id.btn_recommend, 1, 1}, {R.id.btn_tuijian, 1, 2}, {R.id.btn_newserver, 1, 3},
                {R.id.allgame_to, 1, 1}, {R.id.tv_more, 1, 2}};
        for (int[] button : buttons) {
            // Every shortcut sits on the home page, so each round starts from page 0.
            MainActivity.mViewPager.setCurrentItem(0);
            activity.findViewById(button[0]).performClick();
            assertEquals(button[1], MainActivity.mViewPager.getCurrentItem());
            assertEquals(button[2], GameFragment.viewPager.getCurrentItem());
        }
        MainActivity.mViewPager.setCurrentItem(0);
        activity.findViewById(R.id.btn_gift).performClick();
        assertEquals(2, MainActivity.mViewPager.getCurrentItem());
        shadowOf(app).clearNextStartedActivities();
        activity.findViewById(R.id.btn_mall).performClick();
        assertStarted(MallActivity.class, null);
    }
}
