/*
 * Sets the font from the asset path in fontName on every instance. All three constructors end in
 * the same init call, and the typeface comes from the shared TypeFaces cache.
 */
package biz.melralor.app.izda.app.widget.textview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView drawn with the app's font, the asset named by fontName.
 */
public class MelralorBizTextView extends TextView {
    /**
     * The field is static and not final, so a change affects only views built afterwards and
     * DictActivity's search box.
     */
    public static String fontName = "fonts/DejaVuSans.ttf";

    public MelralorBizTextView(Context context) {
        super(context);
        init(context);
    }

    public MelralorBizTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MelralorBizTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setTypeface(TypeFaces.get(context, fontName));
    }
}
