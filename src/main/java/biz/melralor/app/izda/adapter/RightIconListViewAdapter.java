/*
 * Shows menu entries as rows with a title and an icon taken from a resource id. It reuses a
 * recycled row when one is given and inflates the layout otherwise.
 */
package biz.melralor.app.izda.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import biz.melralor.app.izda.R;
import biz.melralor.app.izda.mvp.bean.MusicMenuBean;

public class RightIconListViewAdapter extends SampleListViewAdapter {

	public RightIconListViewAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		if (v == null) {
			v = inflater.inflate(R.layout.view_right_icon_item, null);
		}
		MusicMenuBean bean = (MusicMenuBean) list.get(position);

		// No holder is kept, so both child views are looked up again on every call.
		TextView tv = (TextView) v.findViewById(R.id.title_tv);
		tv.setText(bean.title);

		ImageView iconIv = (ImageView) v.findViewById(R.id.icon_iv);
		iconIv.setImageResource(bean.iconResId);

		return v;
	}
}
