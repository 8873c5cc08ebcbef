package biz.melralor.app.izda.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

import biz.melralor.app.izda.utils.DensityUtil;

/**
 * Shows the music user menu in a dialog near the top of a screen.
 */
public class MusicUserCenterHUD {
    private static MusicUserCenterHUD instance;
    private Dialog dialog;

    private MusicUserCenterHUD() {
    }

    public static synchronized MusicUserCenterHUD shareInstance() {
        if (instance == null) {
            instance = new MusicUserCenterHUD();
        }
        return instance;
    }

    /**
     * Opens the menu on the activity; a menu still open is closed first. The menu also closes on
     * back or on a tap outside it.
     */
    public void showMusicUserCenterHUD(Activity activity, MusicUserCenterView.OnItemClickLister lister) {
        dismissHud();
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(new MusicUserCenterView(activity, lister));
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.TOP);
            window.setLayout(DensityUtil.dip2px(activity, 240), ViewGroup.LayoutParams.WRAP_CONTENT);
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
}
