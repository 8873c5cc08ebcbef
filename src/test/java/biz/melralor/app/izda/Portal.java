package biz.melralor.app.izda;

import android.os.Looper;

import java.util.function.BooleanSupplier;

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
}
