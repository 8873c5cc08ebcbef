package biz.melralor.app.izda;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.xutils.http.RequestParams;
import org.xutils.http.app.RequestTracker;
import org.xutils.http.request.UriRequest;
import org.xutils.http.request.UriRequestFactory;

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
    /**
     * The trackers of the xUtils requests whose onFinished hasn't run; each request makes its own. start() empties it,
     * so a request that the test before left on its way holds no later settle().
     */
    private static final Set<RequestTracker> IN_FLIGHT = new HashSet<>();

    private Portal() {
    }

    public static synchronized void start() {
        IN_FLIGHT.clear();
        UriRequestFactory.registerDefaultTrackerClass(InFlight.class);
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
        waitFor("HTTP replies", IN_FLIGHT::isEmpty);
    }

    /**
     * Holds a request in IN_FLIGHT from its onWaiting to its onFinished. xUtils runs both on the main looper,
     * onWaiting before the request is sent and onFinished after its reply has reached the callback.
     */
    public static final class InFlight implements RequestTracker {
        @Override
        public void onWaiting(RequestParams params) {
            IN_FLIGHT.add(this);
        }

        @Override
        public void onStart(RequestParams params) {
        }

        @Override
        public void onRequestCreated(UriRequest request) {
        }

        @Override
        public void onCache(UriRequest request, Object result) {
        }

        @Override
        public void onSuccess(UriRequest request, Object result) {
        }

        @Override
        public void onCancelled(UriRequest request) {
        }

        @Override
        public void onError(UriRequest request, Throwable ex, boolean isCallbackError) {
        }

        @Override
        public void onFinished(UriRequest request) {
            IN_FLIGHT.remove(this);
        }
    }
}
