/*
 * One lazily created shared instance builds a new MusicUserCenterView on each call and hands it to
 * HudDialog.show.
 */
package biz.melralor.app.izda.ui;

import android.app.Activity;
import android.view.Gravity;

import biz.melralor.app.izda.utils.DensityUtil;

/**
 * Shows the music user menu in a dialog near the top of a screen.
 */
public class MusicUserCenterHUD extends HudDialog {
    private static MusicUserCenterHUD instance;

    private MusicUserCenterHUD() {
    }

    public static synchronized MusicUserCenterHUD shareInstance() {
        if (instance == null) {
            instance = new MusicUserCenterHUD();
        }
        return instance;
    }

    public void showMusicUserCenterHUD(Activity activity, MusicUserCenterView.OnItemClickLister lister) {
        // Because the instance is shared, a second call closes the menu the first call opened. The
        // 240 dp width is converted to pixels.
        show(activity, new MusicUserCenterView(activity, lister), Gravity.TOP, DensityUtil.dip2px(activity, 240));
    }
}
