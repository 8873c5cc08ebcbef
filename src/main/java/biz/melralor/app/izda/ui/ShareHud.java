package biz.melralor.app.izda.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;

/**
 * Shows the share panel at the bottom of a screen, and does the sharing that needs no other app
 * service: copying a link and handing it to the SMS composer.
 */
public class ShareHud extends HudDialog {
    private static final String TAG = "ShareHud";
    private static ShareHud instance;

    private ShareHud() {
    }

    public static synchronized ShareHud shareInstance() {
        if (instance == null) {
            instance = new ShareHud();
        }
        return instance;
    }

    public void showShareHUD(Activity activity, ShareHudView.OnShareItemClickLister lister) {
        show(activity, new ShareHudView(activity, lister), Gravity.BOTTOM, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Puts the link on the clipboard. False when there is no clipboard service.
     */
    public boolean copy(Context context, String url) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard == null) {
            return false;
        }
        clipboard.setPrimaryClip(ClipData.newPlainText("url", url));
        return true;
    }

    /**
     * Opens the SMS composer with the link as the message body.
     */
    public void shareWithMessage(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
        intent.putExtra("sms_body", url);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "no app handles SMS", e);
        }
    }
}
