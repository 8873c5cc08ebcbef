/*
 * Reads the default display's width and height, the OS release string and the device model into a
 * plain bean. The Context passed to getDeviceInfo must be able to supply the window service.
 */
package biz.melralor.app.izda.utils;

import android.content.Context;
import android.os.Build;
import android.view.WindowManager;

public class DeviceInfoUtils {
    public static DeviceInfoBean getDeviceInfo(Context context) {
        DeviceInfoBean info = new DeviceInfoBean();

        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        info.width = wm.getDefaultDisplay().getWidth();
        info.height = wm.getDefaultDisplay().getHeight();

        info.osVersion = Build.VERSION.RELEASE;
        info.device = Build.MODEL;
        // Spaces in the model become underscores, so "Model X 2" yields "Model_X_2".
        info.device = info.device.replace(" ", "_");

        return info;
    }

    public static class DeviceInfoBean {
        public String device;
        public int height;
        public String osVersion;
        public int width;
    }
}
