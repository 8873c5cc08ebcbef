/*
 * Keeps one Typeface per asset path in a static map, so each font file is read once per process
 * however many views ask for it.
 */
package biz.melralor.app.izda.app.widget.textview;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * Loads typefaces from the assets once and keeps them by asset path.
 */
public class TypeFaces {
    private static final HashMap<String, Typeface> cache = new HashMap<>();

    public static Typeface get(Context context, String assetPath) {
        // HashMap is not thread-safe; the lock also makes the check and the put one step, so a
        // path is never loaded twice.
        synchronized (cache) {
            Typeface typeface = cache.get(assetPath);
            if (typeface == null) {
                typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
                cache.put(assetPath, typeface);
            }
            return typeface;
        }
    }
}
