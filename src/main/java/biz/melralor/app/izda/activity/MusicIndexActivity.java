/*
 * Builds the music home screen from one index response. onCreate makes the search box open the
 * search screen and asks MusicIndexPersenter to load the index, which reports back through
 * showViews. showViews fills four parts: an ad banner, a row of singer tiles that start a search
 * for the singer's query, and hot and new song lists. Tapping a song hands that song's whole list
 * to PlayerManager and opens MusicActivity with the tapped song. Before any row can be tapped,
 * each song gets the response's mediaHost, and Global.mediaHost is set as well. The user button
 * opens a menu that leads to the collection screen or to search history.
 */
package biz.melralor.app.izda.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import biz.melralor.app.izda.R;
import biz.melralor.app.izda.app.Global;
import biz.melralor.app.izda.app.widget.textview.MelralorBizTextView;
import biz.melralor.app.izda.music.PlayerManager;
import biz.melralor.app.izda.mvp.bean.AdBean;
import biz.melralor.app.izda.mvp.bean.MusicBean;
import biz.melralor.app.izda.mvp.bean.MusicIndexResponseBean;
import biz.melralor.app.izda.mvp.bean.PromptResponseBean;
import biz.melralor.app.izda.mvp.bean.SingserBean;
import biz.melralor.app.izda.mvp.persenter.MusicIndexPersenter;
import biz.melralor.app.izda.mvp.view.IMusicIndexView;
import biz.melralor.app.izda.ui.MusicUserCenterHUD;
import biz.melralor.app.izda.ui.MusicUserCenterView;
import biz.melralor.app.izda.utils.StringUtils;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_music_index)
public class MusicIndexActivity extends BaseActivity implements IMusicIndexView {
    @ViewInject(R.id.ad_iv)
    private ImageView adIv;
    @ViewInject(R.id.ad_tv)
    private MelralorBizTextView adTv;
    /**
     * Holds the singer tiles that showViews inflates, one per entry of the response's piclist.
     */
    @ViewInject(R.id.pic_muisc_rl)
    private LinearLayout singerRl;
    @ViewInject(R.id.ad_rl)
    private LinearLayout adRl;
    @ViewInject(R.id.hot_rl)
    private LinearLayout hotRl;
    @ViewInject(R.id.new_rl)
    private LinearLayout newRl;
    @ViewInject(R.id.search_et)
    private EditText searchEt;
    private MusicIndexPersenter persenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the finger lifts, the search screen opens with no "text" extra, so it starts
        // without running a search. Returning false lets the EditText still handle the touch
        // itself.
        searchEt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction()==MotionEvent.ACTION_UP) {
                    startActivity(new Intent(MusicIndexActivity.this,MusicSearchActivity.class));
                }

                return false;
            }
        });
        // The presenter gets this activity as its IMusicIndexView, and the loaded index comes back
        // through showViews.
        persenter=new MusicIndexPersenter(this);
        persenter.loadMusicIndexDatas();
    }
    @Override
    public void showViews(final MusicIndexResponseBean bean) {
        // A null response leaves the screen empty. Otherwise bean.ad, bean.music and all three of
        // its lists are used without checks, so each must be present.
        if (bean!=null){
            final  AdBean adBean= bean.ad;
            x.image().bind(adIv,adBean.pic);
            adTv.setText(adBean.title);
            // The click listener is set on the whole ad row rather than the image, and it captures
            // adBean so the tap opens that ad's url.
            adRl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goWebView(adBean.url);
                }
            });
            List<SingserBean> singserBeanList = bean.music.piclist;
            // All singer tiles share this one listener. Each tile stores its query as its tag, so
            // the tapped view alone tells which singer to search for.
            View.OnClickListener onClickListener=new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goMusicSearch((String) v.getTag());
                }
            };
            for (int i = 0; i <singserBeanList.size() ; i++) {
                SingserBean singserBean= singserBeanList.get(i);
                // The item is inflated without a parent, so the attributes on the item root are
                // not applied. addView then gives the tile the container's default layout params.
                View view = inflater.inflate(R.layout.view_pic_music_item, null);
                view.setTag(singserBean.query);
                view.setOnClickListener(onClickListener);
                ImageView imageView= (ImageView) view.findViewById(R.id.singer_iv);
                x.image().bind(imageView,singserBean.pic);
                MelralorBizTextView melralorBizTextView= (MelralorBizTextView) view.findViewById(R.id.singer_tv);
                melralorBizTextView.setText(singserBean.query);
                // Tiles are only appended and the containers are never cleared, so a second
                // showViews call would add a second copy of every row.
                singerRl.addView(view);
            }
            final List<MusicBean> hots = bean.music.hotList;
            // The host is stored app-wide and also copied into each hot and new song. A song
            // passed to MusicActivity therefore carries its own host.
            Global.mediaHost= bean.music.mediaHost;
            for (int i = 0; i <hots.size() ; i++) {
                final MusicBean music =hots.get(i);
                music.mediaHost= bean.music.mediaHost;
                View view = inflater.inflate(R.layout.view_music_item, null);
                MelralorBizTextView singerTextview= (MelralorBizTextView)view.findViewById(R.id.singer_tv);
                singerTextview.setText(music.artist);
                MelralorBizTextView melralorBizTextView= (MelralorBizTextView) view.findViewById(R.id.title_tv);
                melralorBizTextView.setText(music.name);
                view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The full hot list goes to PlayerManager before MusicActivity starts, so
						// the player has the neighbouring songs as well as the tapped one. The
						// response's player ad travels as the "ad" extra.
						PlayerManager.getManager().setMusicList(hots);
						Intent in = new Intent(getApplicationContext(), MusicActivity.class);
						in.putExtra("music", music);
						in.putExtra("ad",bean.player);
						startActivity(in);
					}
				});
                hotRl.addView(view);

            }

            // The new list works like the hot list: each song gets the host, and tapping a row
            // queues this list rather than the hot one.
            final List<MusicBean> news = bean.music.newList;
            for (int i = 0; i <news.size() ; i++) {
                final MusicBean music=news.get(i);
                music.mediaHost= bean.music.mediaHost;
                View view = inflater.inflate(R.layout.view_music_item, null);
                MelralorBizTextView singerTextview= (MelralorBizTextView)view.findViewById(R.id.singer_tv);
                singerTextview.setText(music.artist);
                MelralorBizTextView melralorBizTextView= (MelralorBizTextView) view.findViewById(R.id.title_tv);
                melralorBizTextView.setText(music.name);
               
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						PlayerManager.getManager().setMusicList(news);
						Intent in = new Intent(getApplicationContext(), MusicActivity.class);
						in.putExtra("music", music);
						in.putExtra("ad",bean.player);
						startActivity(in);
					}
				});
                newRl.addView(view);
            }
        }
    }
    /**
     * The "text" extra is added only for a non-empty query. MusicSearchActivity starts a search on
     * launch only when that extra is present.
     */
    private void goMusicSearch(String text) {
        Intent intent=new Intent(getApplicationContext(),MusicSearchActivity.class);
        if (!StringUtils.isEmpty(text)){
            intent.putExtra("text",text);
        }
        startActivity(intent);
    }
    /**
     * Menu positions map as follows: 0 opens the collection with type "1", 1 opens it with type
     * "2", and 2 opens search history. Any other position only closes the menu, which is dismissed
     * before every navigation.
     */
    @Event(R.id.user_btn)
    private void onUserBtnClick(View v){
        MusicUserCenterHUD.shareInstance().showMusicUserCenterHUD(this, new MusicUserCenterView.OnItemClickLister() {
            @Override
            public void onItemClick(int position) {
                MusicUserCenterHUD.shareInstance().dismissHud();
                if (position==2){
                    startActivity(new Intent(getApplicationContext(),MusicSearchHistoryActivity.class));
                }else if (position==1){
                    Intent intent=new Intent(getApplicationContext(),MusicCollectActivity.class);
                    intent.putExtra("type","2");
                    startActivity(intent);
                }else if (position==0){
                    Intent intent=new Intent(getApplicationContext(),MusicCollectActivity.class);
                    intent.putExtra("type","1");
                    startActivity(intent);
                }

            }
        });
    }

    /**
     * The prompt callbacks come from the view interface. This screen has no suggestion list, so
     * both are left empty.
     */
    @Override
    public void startLoadPrompt() {
    }

    @Override
    public void finishedLoadPrompt(PromptResponseBean prompt) {
    }
}
