package biz.melralor.app.izda.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

/**
 * Shows the share panel at the bottom of a screen, and does the sharing that needs no other app
 * service: copying a link and handing it to the SMS composer.
 */
public class ShareHud {
    private static final String TAG = "ShareHud";
    private static ShareHud instance;
    private Dialog dialog;

    private ShareHud() {
    }

    public static synchronized ShareHud shareInstance() {
        if (instance == null) {
            instance = new ShareHud();
        }
        return instance;
    }

    /**
     * Opens the panel on the activity; a panel still open is closed first. The panel also closes
     * on back or on a tap outside it.
     */
    public void showShareHUD(Activity activity, ShareHudView.OnShareItemClickLister lister) {
        dismissHud();
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(new ShareHudView(activity, lister));
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        dialog.show();
    }

    public void dismissHud() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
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
