/*
 * Robolectric tests that build MainActivity against the local server that each test gets, and
 * drive the game-centre and news tabs. Fragments are found by type among the activity's fragments
 * and their children. Lists are measured and laid out by hand, so that RecyclerView binds the rows
 * the tests read. pagesThrough is shared by the hot and new game lists. It makes requests fail by
 * pointing HttpUrl.URL_RELEASE at a "down/" path, and changes what the server answers by editing
 * page_size in the shared data object.
 */
package com.milevex.gamebox;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.milevex.gamebox.fragment.GameFragment;
import com.milevex.gamebox.fragment.HotGameFragment;
import com.milevex.gamebox.fragment.MessageChildFragment;
import com.milevex.gamebox.fragment.MessageFragment;
import com.milevex.gamebox.fragment.NewGameFragment;
import com.milevex.gamebox.network.HttpUrl;
import com.milevex.gamebox.ui.GameDetailsLIActivity;
import com.milevex.gamebox.ui.MainActivity;
import com.milevex.gamebox.util.RegisterDialogUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Method;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The game centre (tab 1) and news (tab 2) of the main screen.
 */
public class GameCentreTest extends GameBoxTestBase {
    private MainActivity activity;

    @Before
    public void start() {
        // setup runs create, start and resume, so the tab fragments are attached before each test.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Searches two levels only, top fragments and then their direct children, and returns the
     * first match; deeper nesting is not looked at.
     */
    private <T extends Fragment> T fragment(Class<T> type) {
        for (Fragment top : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(top)) {
                return type.cast(top);
            }
            for (Fragment child : top.getChildFragmentManager().getFragments()) {
                if (type.isInstance(child)) {
                    return type.cast(child);
                }
            }
        }
        // An AssertionError makes a missing fragment count as a test failure, not an error.
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static RecyclerView list(Fragment page) {
        RecyclerView rv = (RecyclerView) page.getView().findViewById(R.id.rv_newserver);
        // RecyclerView creates and binds view holders only during layout. Callers run this again
        // after scrollToPosition so the scroll takes effect and the target row has a holder.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv;
    }

    private static String name(RecyclerView rv, int position) {
        // Gives a NullPointerException if that position has not been laid out, so list has to run
        // after each scroll.
        return ((TextView) rv.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_content)).getText().toString();
    }

    /** the finger stops at the end of the list */
    private static void scrollToEnd(RecyclerView rv) throws Exception {
        // setScrollState is private. Moving through DRAGGING to IDLE gives scroll listeners the
        // same state changes as a finger that stops, with no touch events.
        Method setScrollState = RecyclerView.class.getDeclaredMethod("setScrollState", int.class);
        setScrollState.setAccessible(true);
        setScrollState.invoke(rv, RecyclerView.SCROLL_STATE_DRAGGING);
        setScrollState.invoke(rv, RecyclerView.SCROLL_STATE_IDLE);
    }

    /**
     * page 1, then the next pages as the end is reached, then no more; a pull that fails ends and
     * keeps the list, one that is answered starts again; a page that fails comes on the next try
     */
    private void pagesThrough(Fragment page, String thirdGame, String firstOfPage2, String lastGame) throws Exception {
        RecyclerView rv = list(page);
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) page.getView().findViewById(R.id.refresh_layout);
        // With the default page size the server lists 5 games: page 1 holds 3 and page 2 the last
        // 2, so the counts go 3 and then 5.
        waitUntil("page 1", () -> rv.getAdapter().getItemCount() == 3);
        // Scroll to the last row, lay out again, then stop the drag: this is the sequence the page
        // watches to ask for more.
        rv.scrollToPosition(2);
        list(page);
        scrollToEnd(rv);
        // Checked right after the stop, with no wait, because the loading dialog goes up before
        // any answer comes back.
        assertTrue(RegisterDialogUtil.isShowing());
        waitUntil("page 2", () -> rv.getAdapter().getItemCount() == 5);
        assertEquals(firstOfPage2, name(list(page), 3));
        assertEquals(lastGame, name(rv, 4));

        rv.scrollToPosition(4);
        list(page);
        scrollToEnd(rv);
        assertFalse("the last page asks for no more", RegisterDialogUtil.isShowing());
        // settle gives any request that went out by mistake time to land; the count has to stay at
        // 5.
        settle();
        assertEquals(5, rv.getAdapter().getItemCount());

        // While the base URL points at "down/", requests fail; the refresh has to end its spinner
        // and leave all 5 rows in place.
        HttpUrl.URL_RELEASE = server.baseUrl() + "down/";
        // pullToRefresh only calls the listener, so the spinner the gesture would show is turned
        // on by hand.
        refresh.setRefreshing(true);
        pullToRefresh(refresh);
        waitUntil("the failed refresh", () -> !refresh.isRefreshing());
        assertEquals(5, rv.getAdapter().getItemCount());
        // With the URL back, a new pull replaces the list with page 1: 5 rows become 3, and the
        // settle shows no second page gets added on its own.
        HttpUrl.URL_RELEASE = server.baseUrl();
        pullToRefresh(refresh);
        waitUntil("page 1 again", () -> rv.getAdapter().getItemCount() == 3);
        settle();
        assertEquals(3, rv.getAdapter().getItemCount());

        // Edits the server's data in place. With 2 per page the pull gives 2 rows, page 2 brings
        // the count to 4, and the third game lands at position 2.
        data.addProperty("page_size", 2);
        pullToRefresh(refresh);
        waitUntil("2 a page", () -> rv.getAdapter().getItemCount() == 2);
        rv.scrollToPosition(1);
        list(page);
        // A failed page 2 closes the dialog without adding rows, and the next stop at the end has
        // to ask for that page again.
        HttpUrl.URL_RELEASE = server.baseUrl() + "down/";
        scrollToEnd(rv);
        waitUntil("the failed page 2", () -> !RegisterDialogUtil.isShowing());
        HttpUrl.URL_RELEASE = server.baseUrl();
        scrollToEnd(rv);
        waitUntil("page 2 on the next try", () -> rv.getAdapter().getItemCount() == 4);
        assertEquals(thirdGame, name(list(page), 2));

        // Clears earlier intents so that the next one taken is the one started by this click.
        shadowOf(app).clearNextStartedActivities();
        list(page).findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(GameDetailsLIActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void gameCentreTabsByTapAndBySwipe() {
        // ll_gift switches the main screen to the game centre, which creates GameFragment.
        activity.findViewById(R.id.ll_gift).performClick();
        View centre = fragment(GameFragment.class).getView();
        // Real tab widths come only from a laid-out view, and the slider margin is computed from
        // them.
        centre.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        centre.layout(0, 0, 1080, 1600);
        int green = app.getResources().getColor(R.color.common_green_title);
        View slider = centre.findViewById(R.id.v_slider);

        centre.findViewById(R.id.ll_3).performClick();
        // viewPager is a static field on GameFragment, so it points at whichever pager was
        // assigned last.
        assertEquals(2, GameFragment.viewPager.getCurrentItem());
        assertEquals(green, ((TextView) centre.findViewById(R.id.tv_3)).getCurrentTextColor());
        // Selection moves both the text colour (resource green against 0xFF333333) and the icon
        // resource of each tab.
        assertEquals(0xFF333333, ((TextView) centre.findViewById(R.id.tv_1)).getCurrentTextColor());
        assertEquals(R.mipmap.top_select, shadowOf(((ImageView) centre.findViewById(R.id.iv_3)).getDrawable()).getCreatedFromResId());
        assertEquals(R.mipmap.wan_allgame_normal, shadowOf(((ImageView) centre.findViewById(R.id.iv_1)).getDrawable()).getCreatedFromResId());
        int tabWidth = centre.findViewById(R.id.ll_1).getWidth();
        // The slider sits at the tab index times the tab width, plus 1 px; for example, a 270 px
        // tab at index 2 gives 541.
        assertEquals(tabWidth * 2 + 1, ((FrameLayout.LayoutParams) slider.getLayoutParams()).leftMargin);

        // Setting the page in code checks the swipe path: the page-change listener, not a tab
        // click, has to update the colour, icon and slider.
        GameFragment.viewPager.setCurrentItem(3);
        assertEquals(green, ((TextView) centre.findViewById(R.id.tv_4)).getCurrentTextColor());
        assertEquals(R.mipmap.server_select, shadowOf(((ImageView) centre.findViewById(R.id.iv_4)).getDrawable()).getCreatedFromResId());
        assertEquals(tabWidth * 3 + 1, ((FrameLayout.LayoutParams) slider.getLayoutParams()).leftMargin);
    }

    @Test
    public void hotGamesPageThroughTheServersHotGames() throws Exception {
        // The arguments are the third game, the first game of page 2 and the last game in the
        // server's hot list.
        pagesThrough(fragment(HotGameFragment.class), "王者之剑", "海岛探险", "武林争霸");
    }

    @Test
    public void newGamesPageThroughTheServersNewGames() throws Exception {
        // The same checks, run with the names from the server's new-games list.
        pagesThrough(fragment(NewGameFragment.class), "萌宠乐园", "极速赛车", "星际远征");
    }

    @Test
    public void newsTabsShowTheirPages() {
        // ll_message opens the news tab.
        activity.findViewById(R.id.ll_message).performClick();
        View news = fragment(MessageFragment.class).getView();
        ViewPager pager = (ViewPager) news.findViewById(R.id.vp_content2);
        // instantiateItem creates or returns each of the 4 pages. Each is a MessageChildFragment
        // whose "type" argument is its position plus 1, so the types run from 1 to 4.
        for (int i = 0; i < 4; i++) {
            Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, i);
            assertTrue(page instanceof MessageChildFragment);
            assertEquals(i + 1, page.getArguments().getInt("type"));
        }
        news.findViewById(R.id.tv_3).performClick();
        assertEquals(2, pager.getCurrentItem());
        // The selected news tab text has to be exactly 0xFF169390, and the others 0xFF333333.
        assertEquals(0xFF169390, ((TextView) news.findViewById(R.id.tv_3)).getCurrentTextColor());
        assertEquals(0xFF333333, ((TextView) news.findViewById(R.id.tv_1)).getCurrentTextColor());
        // Moving the pager to page 1 moves the highlight from tab 3 to tab 2.
        pager.setCurrentItem(1);
        assertEquals(0xFF169390, ((TextView) news.findViewById(R.id.tv_2)).getCurrentTextColor());
        assertEquals(0xFF333333, ((TextView) news.findViewById(R.id.tv_3)).getCurrentTextColor());
    }
}
