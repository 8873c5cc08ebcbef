/*
 * Builds one row of the prompt list per element of the inherited untyped list. Each row is a
 * MelralorBizTextView with padding, size and colour set in code. Its text is a PromptBean's word,
 * or the string form of any other element. DictActivity reads the tapped row's text as the search
 * word.
 */
package biz.melralor.app.izda.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import biz.melralor.app.izda.app.widget.textview.MelralorBizTextView;
import biz.melralor.app.izda.mvp.bean.PromptBean;
import biz.melralor.app.izda.utils.DensityUtil;

/**
 * Suggestion rows. Each row is a single TextView showing a PromptBean's word or a plain String,
 * so a tapped row's text can be read straight from its view.
 */
public class PromptListAdapter extends SampleListViewAdapter {

    public PromptListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tv;
        // A recycled view is reused only when it is a TextView; anything else gets a new row.
        if (convertView instanceof TextView) {
            tv = (TextView) convertView;
        } else {
            tv = new MelralorBizTextView(context);
            // 12 dp is turned into pixels for the screen's density, so the padding looks the same
            // on every screen.
            int padding = DensityUtil.dip2px(context, 12);
            tv.setPadding(padding, padding, padding, padding);
            tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            tv.setTextColor(Color.parseColor("#333333"));
            tv.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT));
        }
        // DictActivity passes plain Strings, which take the String.valueOf branch.
        Object item = list.get(position);
        if (item instanceof PromptBean) {
            tv.setText(((PromptBean) item).word);
        } else {
            tv.setText(String.valueOf(item));
        }
        return tv;
    }
}
