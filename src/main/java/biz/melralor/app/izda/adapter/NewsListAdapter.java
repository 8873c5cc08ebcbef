/*
 * Renders news items in one of two row layouts, one with a right-hand thumbnail and one text-only,
 * chosen by whether the item's thumb string is empty. A recycled row is reused through its
 * ViewHolder tag only when its layout matches the item; otherwise a new row is inflated and
 * tagged. The time field arrives as a seconds timestamp string, and TimeStamp2Date turns it into a
 * year-month-day date.
 */
package biz.melralor.app.izda.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import biz.melralor.app.izda.R;
import biz.melralor.app.izda.app.widget.textview.MelralorBizTextView;
import biz.melralor.app.izda.mvp.bean.NewsBean;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.xutils.x;

public class NewsListAdapter extends SampleListViewAdapter {

	public NewsListAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = null;
		ViewHolder holder = null;
		// bean.thumb must be non-null, since equals is called on it below.
		NewsBean bean = (NewsBean) list.get(position);
		if (bean != null) {
			// a recycled row of the other layout (with or without a picture) is not reused
			if (convertView == null || (((ViewHolder) convertView.getTag()).iv != null) == bean.thumb.equals("")) {
				holder = new ViewHolder();
				
				if (!bean.thumb.equals("")) {
					convertView = inflater.inflate(R.layout.news_view_right_image_item, null);
					holder.iv = (ImageView) convertView.findViewById(R.id.iv_news_one);
					holder.titleTv = (MelralorBizTextView) convertView.findViewById(R.id.tv_news_centent1);
					holder.timeTv = (MelralorBizTextView) convertView.findViewById(R.id.left_tv);
					holder.fromTv = (MelralorBizTextView) convertView.findViewById(R.id.right_tv);
				} else {
					convertView = inflater.inflate(R.layout.news_view_right_item, null);
					holder.titleTv = (MelralorBizTextView) convertView.findViewById(R.id.tv_news_centent1);
					holder.timeTv = (MelralorBizTextView) convertView.findViewById(R.id.left_tv);
					holder.fromTv = (MelralorBizTextView) convertView.findViewById(R.id.right_tv);
				}
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.titleTv.setText(bean.title);
			x.image().bind(holder.iv, bean.thumb);
			holder.fromTv.setText(bean.copyfrom);
			holder.timeTv.setText(TimeStamp2Date(bean.inputtime, "yyyy-MM-dd"));
			
			v = convertView;
		}

		return v;
	}
	/**
	 * Parses the string as Unix seconds and multiplies by 1000 for milliseconds, then formats the
	 * result in the device's default time zone. For example, "86400" becomes 86400000 ms, which is
	 * 1970-01-02 in UTC. Non-numeric input throws NumberFormatException.
	 */
	public String TimeStamp2Date(String timestampString,String formats){

        long timestamp = Long.parseLong(timestampString) * 1000;
        return new SimpleDateFormat(formats).format(new Date(timestamp));
    }

	private class ViewHolder {
		private MelralorBizTextView titleTv,timeTv,fromTv;
		private ImageView iv;
	}
}
