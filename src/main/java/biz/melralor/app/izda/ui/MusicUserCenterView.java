/*
 * A white ListView whose three rows are added to a RightIconListViewAdapter in the constructor;
 * taps go to the listener given there.
 */
package biz.melralor.app.izda.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import biz.melralor.app.izda.R;
import biz.melralor.app.izda.adapter.RightIconListViewAdapter;
import biz.melralor.app.izda.mvp.bean.MusicMenuBean;

/**
 * The music user menu: rows for downloaded songs, collected songs and search history, which
 * report the tapped row's position (0, 1, 2).
 */
public class MusicUserCenterView extends ListView {

    public MusicUserCenterView(Context context, final OnItemClickLister lister) {
        super(context);
        setBackgroundColor(Color.WHITE);
        RightIconListViewAdapter adapter = new RightIconListViewAdapter(context);
        // The order of these addData calls sets the positions the listener receives, so inserting
        // a row here shifts the meaning of every later position.
        adapter.addData(new MusicMenuBean("چۈشۈرۈلگەن ناخشىلار", R.drawable.icon_default));
        adapter.addData(new MusicMenuBean("ساقلانغان ناخشىلار", R.drawable.icon_default));
        adapter.addData(new MusicMenuBean("ئىزدەش خاتىرىسى", R.drawable.icon_default));
        setAdapter(adapter);
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A null listener is allowed, and taps are then ignored.
                if (lister != null) {
                    // Only the row's position is passed on, not its MusicMenuBean.
                    lister.onItemClick(position);
                }
            }
        });
    }

    public interface OnItemClickLister {
        void onItemClick(int position);
    }
}
