/*
 * Starts the app the way a launcher would and records its home screen. The launcher activity is
 * resolved from the package manager and built under Robolectric. The main looper is then advanced
 * until that activity starts another, and the started intent is built into the home activity. Once
 * the home screen's adage, weather and exchange texts are filled and its ad image holds a real
 * drawable, every visible non-empty text under the scroll view's first child is printed with its
 * resource entry name, and that child is drawn into a PNG. Portal.start() runs before any activity
 * is built.
 */
package biz.melralor.app.izda;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start in its host (`mvn -Pstart test`, not part of the test suite): the portal
 * stand-in, the launcher activity under Robolectric, its hand-over to the home screen, whose
 * visible texts are printed and whose page is drawn to target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Portal.start();
        // The launch intent comes from the manifest's launcher entry, so no activity class is
        // named here; its component's class name is loaded by reflection and must be an Activity
        // subclass.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity splash = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        Portal.waitFor("the splash screen to hand over", () -> {
            // Each check advances 200 ms of virtual time, so delayed posts such as the splash's
            // hand-over can run; peeking leaves the intent queued for the get on the next step.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return shadowOf(splash).peekNextStartedActivity() != null;
        });
        Intent next = shadowOf(splash).getNextStartedActivity();
        Activity home = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        // The ad image counts as loaded only when its drawable is no longer xUtils' AsyncDrawable.
        Portal.waitFor("the home screen's data", () -> text(home, R.id.adage_tv).length() > 0
                && text(home, R.id.weather_tem_tv).length() > 0 && text(home, R.id.ex_left_number1).length() > 0
                && !(((ImageView) home.findViewById(R.id.ad_iv)).getDrawable() instanceof org.xutils.image.AsyncDrawable));
        // One more second of looper time lets work still posted after the data arrived run before
        // the page is measured and drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // The first child of the scroll view is taken rather than the scroll view itself, so the
        // bitmap covers the whole page, not only the visible part.
        View page = ((ViewGroup) home.findViewById(R.id.scrollView)).getChildAt(0);
        System.out.println("== " + home.getClass().getSimpleName());
        printTexts(page);
        // createBitmap throws if the page was never laid out and its width or height is 0.
        Bitmap bitmap = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
        // Filling with white first makes transparent areas show as white in the PNG.
        bitmap.eraseColor(Color.WHITE);
        page.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: target/home.png");
    }

    /**
     * Throws a ClassCastException if the id belongs to a view that is not a TextView, and a
     * NullPointerException if no such view exists.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void printTexts(View view) {
        // INVISIBLE and GONE views end the walk for their whole subtree, so hidden children are
        // never printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Views without an id have getId() of View.NO_ID (-1) and print with an empty name.
            String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
            System.out.println(id + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
