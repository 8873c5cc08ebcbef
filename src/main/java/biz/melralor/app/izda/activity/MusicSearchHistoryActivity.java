/*
 * Shows saved search words and reopens search for a tapped word. onCreate hides the user button of
 * the reused collection layout, opens the local "izda" database, and calls initListView.
 * initListView attaches the adapter and click handler, then reads every MusicSearchHistory row
 * into wordsList and shows those words. Tapping a word opens MusicSearchActivity with it as the
 * "text" extra, which starts a search at once.
 */
package biz.melralor.app.izda.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import biz.melralor.app.izda.R;
import biz.melralor.app.izda.adapter.PromptListAdapter;
import biz.melralor.app.izda.mvp.bean.MusicSearchHistory;
import biz.melralor.app.izda.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Reuses the collection screen's layout, which is why its user button is hidden in onCreate.
 */
@ContentView(R.layout.activity_music_collect)
public class MusicSearchHistoryActivity extends BaseActivity {
    @ViewInject(R.id.listView)
    private ListView listView;
    private DbManager dbManager;
    private List<String> wordsList;
    private PromptListAdapter adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.user_btn).setVisibility(View.GONE);
        // Database version 1 with an empty upgrade listener, so no migration runs when the version
        // changes.
        DbManager.DaoConfig daoConfig=new DbManager.DaoConfig().setDbName("izda")
                .setDbVersion(1)
                .setDbUpgradeListener(new DbManager.DbUpgradeListener(){

                    @Override
                    public void onUpgrade(DbManager db, int oldVersion, int newVersion) {

                    }

                });
        dbManager= x.getDb(daoConfig);
        initListView();
    }

    private void initListView() {
        adapter=new PromptListAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row positions match wordsList because this same list fills the adapter. When no
                // history exists, wordsList stays null, but then there are no rows to tap.
                String text=wordsList.get(position);
                Intent intent=new Intent(getApplicationContext(),MusicSearchActivity.class);
                if (!StringUtils.isEmpty(text)){
                    intent.putExtra("text",text);
                }
               startActivity(intent);
            }
        });
        try {
            List<MusicSearchHistory> list=dbManager.selector(MusicSearchHistory.class).findAll();
            // A null or empty result returns early, leaving the list empty.
            if (list==null||list.size()==0){
                return;
            }
            wordsList=new ArrayList<>();
            for (int i = 0; i <list.size() ; i++) {
                wordsList.add(list.get(i).word);
            }
           adapter.addDatas(wordsList);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
}
