/*
 * Lists downloaded or favourite tracks from the local "izda" database, chosen by the intent extra
 * "type": "1" reads download rows and "2" favourite rows, and any other value loads nothing. Rows
 * are turned into MusicBean objects, handed to PlayerManager as its play list and shown through
 * MusicListAdapter. Tapping an item opens MusicActivity with that track, which finds and plays it
 * by tid.
 */
package biz.melralor.app.izda.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import biz.melralor.app.izda.R;
import biz.melralor.app.izda.adapter.MusicListAdapter;
import biz.melralor.app.izda.music.PlayerManager;
import biz.melralor.app.izda.mvp.bean.CollectMusicBean;
import biz.melralor.app.izda.mvp.bean.DownloadMusicBean;
import biz.melralor.app.izda.mvp.bean.MusicBean;

import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_music_collect)
public class MusicCollectActivity extends BaseActivity {

    private DbManager dbManager;

    @ViewInject(R.id.listView)
    private ListView listView;

    private MusicListAdapter adapter;

    private List<MusicBean> musicBeanList;

    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The user button from the shared layout is hidden on this screen.
        findViewById(R.id.user_btn).setVisibility(View.GONE);
        // Same name and version as MusicActivity, so download and favourite rows written there are
        // read here.
        DbManager.DaoConfig daoConfig = new DbManager.DaoConfig()
                .setDbName("izda")
                .setDbVersion(1)
                .setDbUpgradeListener(new DbManager.DbUpgradeListener() {
                    @Override
                    public void onUpgrade(DbManager db, int oldVersion, int newVersion) {

                    }
                });
        dbManager = x.getDb(daoConfig);


        musicBeanList = new ArrayList<>();
        type = getIntent().getStringExtra("type");

        initListView();
    }


    private void initListView() {
        adapter = new MusicListAdapter(this);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes musicBeanList, which is filled in the same order as the rows
                // given to the adapter, so the tapped row and the passed track match.
                MusicBean item = musicBeanList.get(position);
                Intent in = new Intent(MusicCollectActivity.this.getApplicationContext(), MusicActivity.class);
                in.putExtra("music", item);
                startActivity(in);
            }
        });
        try {
            List rows = null;
            if (type.equals("1")) {
                rows = dbManager.selector(DownloadMusicBean.class).findAll();
                // A null result returns early, leaving the list and adapter empty and the player's
                // list unchanged.
                if (rows == null) {
                    return;
                }

                for (int i = 0; i < rows.size(); i++) {
                    DownloadMusicBean downItem = (DownloadMusicBean) rows.get(i);
                    MusicBean item = new MusicBean(downItem);
                    musicBeanList.add(item);
                }
                // The player's list is replaced only after every row is converted, in screen
                // order.
                PlayerManager.getManager().setMusicList(musicBeanList);

            } else if (type.equals("2")) {
                rows = dbManager.selector(CollectMusicBean.class).findAll();
                if (rows == null) {
                    return;
                }

                for (int i = 0; i < rows.size(); i++) {
                    CollectMusicBean collectItem = (CollectMusicBean) rows.get(i);
                    MusicBean item = new MusicBean(collectItem);
                    musicBeanList.add(item);
                }
                PlayerManager.getManager().setMusicList(musicBeanList);
            }

            // The adapter receives the raw DownloadMusicBean or CollectMusicBean rows, while
            // clicks read the converted list; for an unknown type rows is still null here.
            adapter.addDatas(rows);
        } catch (DbException e) {
            e.printStackTrace();
        }

    }
}
