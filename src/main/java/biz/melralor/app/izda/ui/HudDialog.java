package biz.melralor.app.izda.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * A dialog without a title bar holding one panel view: the base of ShareHud and
 * MusicUserCenterHUD.
 */
abstract class HudDialog {
    private Dialog dialog;

    /**
     * Opens the panel on the activity; a panel still open is closed first. The panel also closes
     * on back or on a tap outside it.
     */
    protected void show(Activity activity, View panel, int gravity, int width) {
        dismissHud();
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(panel);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        window.setGravity(gravity);
        window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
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
