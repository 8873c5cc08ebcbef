/*
 * Builds list rows for a mix of items: an ad item gets an image-and-caption row, and every other
 * item gets a title-and-singer row. Each call inflates a fresh view and does not use convertView.
 * Download, collected and plain music items all fill the row from the same name and artist fields.
 */
package biz.melralor.app.izda.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import biz.melralor.app.izda.R;
import biz.melralor.app.izda.mvp.bean.AdBean;
import biz.melralor.app.izda.mvp.bean.CollectMusicBean;
import biz.melralor.app.izda.mvp.bean.DownloadMusicBean;
import biz.melralor.app.izda.mvp.bean.MusicBean;

import org.xutils.x;

public class MusicListAdapter extends SampleListViewAdapter {

	public MusicListAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = null;
		ViewHolder holder = null;
		if (list.get(position) instanceof AdBean) {
			AdBean bean = (AdBean) list.get(position);
			v = inflater.inflate(R.layout.view_ad, null);

			ImageView iv = (ImageView) v.findViewById(R.id.ad_iv);
			// Hands the ad picture address to the xUtils image loader, which fills the ImageView.
			x.image().bind(iv, bean.pic);

			TextView tv = (TextView) v.findViewById(R.id.ad_tv);
			tv.setText(bean.title);
			
			return v;
		}
		holder = new ViewHolder();
		v = inflater.inflate(R.layout.view_music_item, null);
		holder.singerTv = (TextView) v.findViewById(R.id.singer_tv);
		holder.titleTv = (TextView) v.findViewById(R.id.title_tv);
		if (list.get(position) instanceof DownloadMusicBean) {
			DownloadMusicBean bean = (DownloadMusicBean) list.get(position);
			holder.titleTv.setText(bean.name);
			holder.singerTv.setText(bean.artist);
		}else if(list.get(position) instanceof CollectMusicBean){
			CollectMusicBean bean = (CollectMusicBean) list.get(position);
			holder.titleTv.setText(bean.name);
			holder.singerTv.setText(bean.artist);
		}else{
			// Any item that is not an ad, download or collected item is cast to MusicBean, so any
			// other type throws ClassCastException.
			MusicBean bean = (MusicBean) list.get(position);
			holder.titleTv.setText(bean.name);
			holder.singerTv.setText(bean.artist);
		}

		return v;
	}

	private class ViewHolder {
		private TextView titleTv, singerTv;
	}
}
