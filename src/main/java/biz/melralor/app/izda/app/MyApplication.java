package biz.melralor.app.izda.app;

import android.app.Application;
import android.content.Context;

import org.xutils.x;

/**
 * Application entry. Starts xUtils (http, image, db, view injection) and keeps the application
 * context for code that has no other context at hand.
 */
public class MyApplication extends Application {
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        x.Ext.init(this);
    }

    public static Context getContext() {
        return context;
    }
}
