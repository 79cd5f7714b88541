package com.milevex.gamebox;

import android.app.Application;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;

import com.google.gson.JsonObject;
import com.milevex.gamebox.network.HttpUrl;
import com.milevex.gamebox.util.MyApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.GameBoxServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test gets its own server stand-in on loopback, with the data file's content in data, and
 * the app's global state as at a first start.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameBoxTestBase {
    protected JsonObject data;
    protected GameBoxServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        File dir = new File("stubs/server");
        data = GameBoxServer.load(new File(dir, "data.json"));
        server = new GameBoxServer(data, new File(dir, "picture.png"));
        HttpUrl.URL_RELEASE = server.start(0);
        app = RuntimeEnvironment.getApplication();
        MyApplication.imei = null;
        MyApplication.id = "";
        MyApplication.isLogined = false;
        MyApplication.downloadGameId = "";
        MyApplication.download_status = -1;
        MyApplication.mDownloadNotifyListener = null;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Runs the main looper, 10 ms of its clock at a time, until condition holds (answers from the
     * server arrive on other threads).
     */
    protected static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(5);
        }
        fail("timed out waiting for " + what);
    }

    /** the finger pulls the list down and lets go: the layout calls its refresh listener */
    protected static void pullToRefresh(SwipeRefreshLayout layout) throws ReflectiveOperationException {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /** lets answers that are under way arrive */
    protected static void settle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(5);
        }
    }
}
