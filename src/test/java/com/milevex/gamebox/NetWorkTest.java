package com.milevex.gamebox;

import com.milevex.gamebox.domain.GameDetail;
import com.milevex.gamebox.domain.NewDownloadBean;
import com.milevex.gamebox.domain.NewGameResult;
import com.milevex.gamebox.domain.SlideResult;
import com.milevex.gamebox.domain.UpdateResult;
import com.milevex.gamebox.network.NetWork;
import com.milevex.gamebox.network.OkHttpClientManager;
import com.squareup.okhttp.Request;

import org.junit.Test;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The app's NetWork calls against the server stand-in.
 */
public class NetWorkTest extends GameBoxTestBase {

    /** the answer of one call, delivered on the main thread */
    private static class Answer<T> extends OkHttpClientManager.ResultCallback<T> {
        final AtomicReference<Object> result = new AtomicReference<>();

        @Override
        public void onError(Request request, Exception e) {
            result.set(e);
        }

        @Override
        public void onResponse(T response) {
            result.set(response);
        }

        @SuppressWarnings("unchecked")
        T get() throws InterruptedException {
            waitUntil("an answer", () -> result.get() != null);
            assertTrue("not an error: " + result.get(), !(result.get() instanceof Exception));
            return (T) result.get();
        }
    }

    @Test
    public void hotGamesArePagedInSlices() throws Exception {
        Answer<NewGameResult> first = new Answer<NewGameResult>() {};
        NetWork.getInstance().requestHotGameUrl("android", "gb1001", "0000", 1, first);
        Answer<NewGameResult> second = new Answer<NewGameResult>() {};
        NetWork.getInstance().requestHotGameUrl("android", "gb1001", "0000", 2, second);

        NewGameResult page1 = first.get();
        NewGameResult page2 = second.get();
        assertEquals(1, page1.getNow_page());
        assertEquals(2, page1.getTotal_page());
        assertEquals("三国战记", page1.getLists().get(0).getGamename());
        assertEquals(3, page1.getLists().size());
        assertEquals(2, page2.getNow_page());
        assertEquals(2, page2.getLists().size());
        assertEquals("4", page2.getLists().get(0).getId());
        assertEquals("5", page2.getLists().get(1).getId());
    }

    @Test
    public void newGamesAreTheOnesFlaggedNew() throws Exception {
        Answer<NewGameResult> answer = new Answer<NewGameResult>() {};
        NetWork.getInstance().requestNewGameUrl("android", "gb1001", null, 1, answer);
        NewGameResult page = answer.get();
        assertEquals("2", page.getLists().get(0).getId());
        assertEquals("4", page.getLists().get(1).getId());
        assertEquals(2, page.getTotal_page());
    }

    @Test
    public void listAnswersParse() throws Exception {
        Answer<List<SlideResult>> answer = new Answer<List<SlideResult>>() {};
        NetWork.getInstance().requestSlideUrl(answer);
        List<SlideResult> slides = answer.get();
        assertEquals(3, slides.size());
        assertEquals("1", slides.get(0).getGid());
        assertEquals("0", slides.get(1).getGid());
        assertTrue(slides.get(0).getSlide_pic().startsWith(server.baseUrl()));
    }

    @Test
    public void detailsAndDownloadsByIdAndUnknownIdsAreRefused() throws Exception {
        Answer<GameDetail> known = new Answer<GameDetail>() {};
        NetWork.getInstance().getGameDetailsUrl("4", "0000", "android", known);
        assertEquals("海岛探险", known.get().getC().getGamename());
        assertEquals("com.gamebox.demo.haidao", known.get().getC().getApkname());

        Answer<GameDetail> unknown = new Answer<GameDetail>() {};
        NetWork.getInstance().getGameDetailsUrl("99", "0000", "android", unknown);
        assertNull(unknown.get().getC());

        Answer<NewDownloadBean> download = new Answer<NewDownloadBean>() {};
        NetWork.getInstance().requestDownLoadUriNew("4", "gb1001", download);
        assertEquals(server.baseUrl() + "apk/4.apk", download.get().getC());

        Answer<NewDownloadBean> refused = new Answer<NewDownloadBean>() {};
        NetWork.getInstance().requestDownLoadUriNew("99", "gb1001", refused);
        assertEquals("-1", refused.get().getA());
        assertEquals("游戏不存在", refused.get().getB());
    }

    @Test
    public void updateAndContentLength() throws Exception {
        Answer<UpdateResult> update = new Answer<UpdateResult>() {};
        NetWork.getInstance().getUpdateUrl("gb1001", "android", update);
        assertEquals("1", update.get().getA());
        assertEquals("2", update.get().getC().getVersion());

        AtomicReference<Long> length = new AtomicReference<>();
        NetWork.getInstance().getContentLength(length::set, update.get().getC().getDownload_url());
        waitUntil("the length", () -> length.get() != null);
        assertTrue(length.get() > 100);
    }
}
