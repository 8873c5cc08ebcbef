/*
 * Stand-in for Bigkoo's Android-SVProgressHUD (com.bigkoo.svprogresshud), which the build gets from no registry. A
 * replacement, not a copy: it really shows a spinning progress dialog over an activity and hides it
 * again, with only the two calls the app makes.
 */
package com.bigkoo.svprogresshud;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Window;
import android.widget.ProgressBar;

import java.util.WeakHashMap;

/**
 * One spinning progress dialog per activity. Both calls may come from any thread; the work runs on
 * the activity's UI thread.
 */
public class SVProgressHUD {
    private static final String TAG = "SVProgressHUD";
    private static final WeakHashMap<Context, Dialog> huds = new WeakHashMap<>();

    /**
     * Shows the spinner over the activity; does nothing when it is already showing there, or when
     * the context is not an activity.
     */
    public static void show(Context context) {
        if (!(context instanceof Activity)) {
            Log.w(TAG, "show needs an activity, got " + context);
            return;
        }
        final Activity activity = (Activity) context;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing()) {
                    return;
                }
                Dialog dialog = huds.get(activity);
                if (dialog != null && dialog.isShowing()) {
                    return;
                }
                dialog = new Dialog(activity);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(new ProgressBar(activity));
                dialog.setCanceledOnTouchOutside(false);
                Window window = dialog.getWindow();
                if (window != null) {
                    window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                }
                huds.put(activity, dialog);
                dialog.show();
            }
        });
    }

    /**
     * Hides the spinner shown over the activity, if any.
     */
    public static void dismiss(Context context) {
        if (!(context instanceof Activity)) {
            return;
        }
        final Activity activity = (Activity) context;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Dialog dialog = huds.remove(activity);
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    }
}
