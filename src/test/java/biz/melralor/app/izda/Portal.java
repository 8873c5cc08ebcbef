package biz.melralor.app.izda;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.xutils.common.task.PriorityExecutor;
import org.xutils.http.HttpTask;

import biz.melralor.app.izda.mvp.model.ApiTokenModelImpl;
import biz.melralor.app.izda.mvp.persenter.MainPersenter;

import portal.PortalServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the portal stand-in once per JVM, points the app's HTTP at it through the proxy settings,
 * and waits for replies by running the main looper.
 */
public final class Portal {
    private static PortalServer server;

    private Portal() {
    }

    public static synchronized void start() {
        if (System.getProperty("http.proxyPort") == null) {
            try {
                server = PortalServer.start();
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(server.port()));
        }
    }

    /** Fetches a new token into MainPersenter.token, as the home screen does. */
    public static void token() {
        MainPersenter.token = null;
        new ApiTokenModelImpl().getTokenFromServer(new ApiTokenModelImpl.OnLoadTokenLister() {
            @Override
            public void loadSuccess(String token) {
                MainPersenter.token = token;
            }

            @Override
            public void loadFaild(String message) {
            }
        });
        waitFor("token", () -> MainPersenter.token != null);
    }

    /** Taps a view bound by xUtils' @Event, which drops a tap within 300 ms of the one before. */
    public static void tap(View view) {
        try {
            java.lang.reflect.Field last = Class.forName("org.xutils.view.EventListenerManager$DynamicHandler")
                    .getDeclaredField("lastClickTime");
            last.setAccessible(true);
            last.setLong(null, 0);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        view.performClick();
    }

    /** Presses the enter key in a text field, which reaches its editor action listener with a KeyEvent. */
    public static void enter(TextView field) {
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Runs the step and waits for its requests with the app's HTTP pointed at a closed port, as when the network is down. */
    public static void offline(Runnable step) {
        String port = System.getProperty("http.proxyPort");
        try (java.net.ServerSocket closed = new java.net.ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        try {
            step.run();
            settle();
        } finally {
            System.setProperty("http.proxyPort", port);
        }
    }

    /** Runs the main looper until no xUtils HTTP request is in flight and every reply has reached its callback. */
    public static void settle() {
        ThreadPoolExecutor http;
        try {
            Field f = HttpTask.class.getDeclaredField("HTTP_EXECUTOR");
            f.setAccessible(true);
            http = ((PriorityExecutor) f.get(null)).getThreadPoolExecutor();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        waitFor("HTTP replies", () -> http.getActiveCount() == 0 && http.getQueue().isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
