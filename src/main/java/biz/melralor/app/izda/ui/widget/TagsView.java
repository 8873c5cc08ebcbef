/*
 * setTags builds one rounded, gray, single-line label per word. onMeasure and onLayout then place
 * the visible labels by the same rule: a label joins the current line unless that line already
 * holds a label and spacing plus the label's width would pass the width inside the padding. Lines
 * are as tall as their tallest label, and a tap reports the label's index in the list.
 */
package biz.melralor.app.izda.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import biz.melralor.app.izda.app.widget.textview.MelralorBizTextView;
import biz.melralor.app.izda.utils.DensityUtil;

import java.util.List;

/**
 * Shows words as tappable labels, side by side, wrapping to a new line when a line is full. Lines
 * run from the layout's start side, so right to left in a right-to-left layout.
 */
public class TagsView extends ViewGroup {
    private OnTagClickListener onTagClickListener;
    /**
     * Gap in pixels between labels on a line and between lines, 8 dp set in init.
     */
    private int spacing;

    public TagsView(Context context) {
        super(context);
        init(context);
    }

    public TagsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TagsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        spacing = DensityUtil.dip2px(context, 8);
    }

    /**
     * Replaces the labels with one label per word, in list order.
     */
    public void setTags(List<String> tags) {
        // Old labels are removed first, so a null list leaves the view empty.
        removeAllViews();
        if (tags == null) {
            return;
        }
        int paddingH = DensityUtil.dip2px(getContext(), 10);
        int paddingV = DensityUtil.dip2px(getContext(), 5);
        for (int i = 0; i < tags.size(); i++) {
            // Captures i so each label reports its own index. The listener field is read when the
            // label is tapped, so setOnTagClickListener works before or after setTags.
            final int position = i;
            TextView tv = new MelralorBizTextView(getContext());
            tv.setText(tags.get(i));
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tv.setTextColor(Color.parseColor("#333333"));
            tv.setSingleLine(true);
            tv.setPadding(paddingH, paddingV, paddingH, paddingV);
            GradientDrawable background = new GradientDrawable();
            background.setColor(Color.parseColor("#f2f2f2"));
            background.setStroke(1, Color.parseColor("#dddddd"));
            background.setCornerRadius(DensityUtil.dip2px(getContext(), 4));
            tv.setBackground(background);
            tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onTagClickListener != null) {
                        onTagClickListener.onTagClick(position);
                    }
                }
            });
            addView(tv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    public void setOnTagClickListener(OnTagClickListener onTagClickListener) {
        this.onTagClickListener = onTagClickListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // With an UNSPECIFIED width there is no limit, so all labels stay on one line.
        int maxLineWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : widthSize - getPaddingLeft() - getPaddingRight();

        int lineWidth = 0;
        int lineHeight = 0;
        int usedWidth = 0;
        int totalHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            // The lineWidth > 0 check puts a label wider than the whole line on a line of its own
            // instead of leaving an empty line before it. Example with max 300 and spacing 16:
            // labels 120, 120 and 80 give 120, then 256; 256 + 16 + 80 = 352 > 300, so 80 starts a
            // new line.
            if (lineWidth > 0 && lineWidth + spacing + childWidth > maxLineWidth) {
                totalHeight += lineHeight + spacing;
                lineWidth = 0;
                lineHeight = 0;
            }
            lineWidth += (lineWidth > 0 ? spacing : 0) + childWidth;
            lineHeight = Math.max(lineHeight, childHeight);
            usedWidth = Math.max(usedWidth, lineWidth);
        }
        // Adds the last line, which the loop never closes; with no visible labels this is 0.
        totalHeight += lineHeight;

        // EXACTLY takes the given width; otherwise the width is the widest line plus padding,
        // capped by the size under AT_MOST.
        int width = widthMode == MeasureSpec.EXACTLY ? widthSize
                : usedWidth + getPaddingLeft() + getPaddingRight();
        if (widthMode == MeasureSpec.AT_MOST) {
            width = Math.min(width, widthSize);
        }
        int height = resolveSize(totalHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        boolean rtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
        // Repeats onMeasure's line-breaking rule against the laid-out width inside the padding.
        int maxLineWidth = r - l - getPaddingLeft() - getPaddingRight();
        int lineWidth = 0;
        int lineHeight = 0;
        int top = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            if (lineWidth > 0 && lineWidth + spacing + childWidth > maxLineWidth) {
                top += lineHeight + spacing;
                lineWidth = 0;
                lineHeight = 0;
            }
            // Distance from the line's start edge to this label: the earlier labels' widths plus
            // one spacing before every label but the first.
            int offset = lineWidth + (lineWidth > 0 ? spacing : 0);
            // In RTL the offset runs leftward from the right padding edge. Example: width 400,
            // padding 0, offset 136, label 80 gives left = 400 - 136 - 80 = 184.
            int left = rtl ? r - l - getPaddingRight() - offset - childWidth : getPaddingLeft() + offset;
            child.layout(left, top, left + childWidth, top + childHeight);
            // offset already includes the spacing, so this is the line's width so far.
            lineWidth = offset + childWidth;
            lineHeight = Math.max(lineHeight, childHeight);
        }
    }

    public interface OnTagClickListener {
        void onTagClick(int position);
    }
}
