/*
 * Builds the share panel in code: each entry of ITEMS becomes a centered 16 sp text row stretched
 * to the panel's width, with a gray divider before every row but the first.
 */
package biz.melralor.app.izda.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import biz.melralor.app.izda.app.widget.textview.MelralorBizTextView;
import biz.melralor.app.izda.utils.DensityUtil;

/**
 * The share panel: five rows, one under another, that report the tapped row's position (0 copy
 * link, 1 WeChat chat, 2 WeChat moments, 3 send by message, 4 the ad page).
 */
public class ShareHudView extends LinearLayout {
    /**
     * The index of each text is the position reported on a tap, so this order must match what the
     * listener does with 0 to 4.
     */
    private static final String[] ITEMS = {
            "ئۇلانمىنى كۆچۈرۈش",
            "ئۈندىداردىكى دوستلارغا يوللاش",
            "ئۈندىدار دوستلار چەمبىرىكىگە يوللاش",
            "قىسقا ئۇچۇر ئارقىلىق يوللاش",
            "ئېلان"
    };

    public ShareHudView(Context context, final OnShareItemClickLister lister) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        // 14 dp of padding on all four sides of each row, converted to pixels once for all rows.
        int padding = DensityUtil.dip2px(context, 14);
        for (int i = 0; i < ITEMS.length; i++) {
            // Copies i into a final local so each row's click listener keeps its own index.
            final int pos = i;
            // Dividers go only between rows, so five rows get four dividers.
            if (i > 0) {
                View divider = new View(context);
                divider.setBackgroundColor(Color.parseColor("#e5e5e5"));
                // A height of 1 here is one pixel, not one dp.
                addView(divider, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
            }
            TextView tv = new MelralorBizTextView(context);
            tv.setText(ITEMS[i]);
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            tv.setTextColor(Color.parseColor("#333333"));
            tv.setPadding(padding, padding, padding, padding);
            tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null listener leaves the rows inert.
                    if (lister != null) {
                        lister.onItemClickLister(pos);
                    }
                }
            });
            addView(tv, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    public interface OnShareItemClickLister {
        void onItemClickLister(int pos);
    }
}
