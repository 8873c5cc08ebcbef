/*
 * Shows and controls playback of one track through the player from PlayerManager.getManager(),
 * keeping the title, artist, seek bar, elapsed time and spinning cover in step with the player's
 * callbacks. A track passed in the intent under "music" is stopped-and-replaced into play;
 * otherwise a track already playing is adopted and its state restored at once. onStart and onStop
 * pair the proximity sensor and the headset/noisy receiver, which switch output between speaker,
 * earpiece and headset and hold a proximity wake lock while near; onCreate and onDestroy pair the
 * phone-state listener and the progress timer. A Handler swaps the cover between an ad image and a
 * random drawable, while the download, like and share buttons write rows to the "izda" database or
 * pass a track link to share targets.
 */
package biz.melralor.app.izda.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Toast;

import biz.melralor.app.izda.R;
import biz.melralor.app.izda.app.widget.textview.MelralorBizTextView;
import biz.melralor.app.izda.music.PlayerManager;
import biz.melralor.app.izda.mvp.bean.AdBean;
import biz.melralor.app.izda.mvp.bean.CollectMusicBean;
import biz.melralor.app.izda.mvp.bean.DownloadMusicBean;
import biz.melralor.app.izda.mvp.bean.MusicBean;
import biz.melralor.app.izda.ui.ShareHud;
import biz.melralor.app.izda.ui.ShareHudView;
import biz.melralor.app.izda.utils.StringUtils;

import com.orhanobut.logger.Logger;

import java.io.File;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Implements SensorEventListener so the proximity readings registered in onStart arrive in
 * onSensorChanged; layout, views and click handlers come from the xUtils annotations.
 */
@ContentView(R.layout.activity_music)
public class MusicActivity extends BaseActivity implements SensorEventListener {

    /**
     * Also used as the wake lock tag in setScreenOff.
     */
    public static final String TAG = "MainActivity";

    /**
     * Database handle opened in onCreate; holds the download and favourite rows.
     */
    private DbManager dbManager;

    /**
     * Ad from the launching intent; when null, showAdView does nothing, so no hide message is ever
     * queued either.
     */
    private AdBean ad;

    /**
     * True only between showAdView binding the ad image and hideAdView; gates the cover click that
     * opens the ad page.
     */
    private boolean isShowAd = false;

    @ViewInject(R.id.seekBar)
    private SeekBar seekBar;

    @ViewInject(R.id.music_name_tv)
    private MelralorBizTextView musicNameTv;

    @ViewInject(R.id.music_singer_name_tv)
    private MelralorBizTextView musicSingerNameTv;

    @ViewInject(R.id.center_iv)
    private ImageView centerIv;
    /**
     * Loaded once in onCreate; started on the cover while playing and cleared on pause, completion
     * and stop.
     */
    private Animation musicAnimation;

    @ViewInject(R.id.play_type_btn)
    private ImageView playTypeBtn;

    @ViewInject(R.id.pause_btn)
    private ImageView pauseBtn;

    @ViewInject(R.id.time_tv)
    private MelralorBizTextView timeTv;

    @ViewInject(R.id.progressBar)
    private ProgressBar progressBar;

    /**
     * Non-null while the progress timer runs; startTimer checks for null to avoid a second timer,
     * and stopTimer cancels and clears it.
     */
    private Timer mTimer;

    /**
     * Set in onDestroy so a late onPrepared cannot start a timer after stopTimer has run.
     */
    private boolean destroyed;

    private TimerTask mTimerTask;

    private int time;

    /**
     * Track the screen shows, set from the intent, from the already playing track or on each
     * onPrepared; like and share read it.
     */
    private MusicBean music;

    /**
     * The user's intended state rather than the player's: true once play starts or is prepared,
     * false on pause, skip or failed prepare. The pause button toggles on it, and the phone
     * listener uses it to decide whether to resume after a call.
     */
    private boolean isPlay;

    //顺序
    public final static int TYPE_PLAY_ORDER = 1;
    //随机
    public final static int TYPE_PLAY_RANDOM = 2;
    //单曲
    public final static int TYPE_PLAY_SINGLE = 3;

    /**
     * Sent to PlayerManager on each change; see onChangePlayType for the cycle.
     */
    private int playType = TYPE_PLAY_ORDER;

    /**
     * Its mediaPlayer field is read directly for seeking and progress.
     */
    private PlayerManager playerManager;

    private SensorManager sensorManager;

    /**
     * Fetched in onStart; its maximum range is the value that counts as "far" in onSensorChanged.
     */
    private Sensor sensor;

    /**
     * A new receiver is created and registered in every onStart and unregistered in onStop.
     */
    private HeadsetReceiver receiver;

    private PowerManager powerManager;

    /**
     * Non-null only from setScreenOff until setScreenOn releases and drops it.
     */
    private PowerManager.WakeLock wakeLock;

    /**
     * The phone listener is registered on it in onCreate and removed in onDestroy with
     * LISTEN_NONE.
     */
    private TelephonyManager tMgr;

    private MyPhoneListener phoneListener = new MyPhoneListener();

    private static String PATH = "android.resource://";


    /**
     * Message ids for the ad cycle: show after a track is prepared, hide five seconds later.
     */
    private static final int MESSAGE_SHOW_AD = 1;

    private static final int MESSAGE_HIDE_AD = 2;

    /**
     * Created with the no-argument constructor during field setup, so it uses the looper of the
     * thread creating the activity and the ad swaps run there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_SHOW_AD: {
                    showAdView();
                    break;
                }
                case MESSAGE_HIDE_AD: {
                    hideAdView();
                    break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Opens database "izda" at version 1 with an empty upgrade listener; MusicCollectActivity
        // opens the same name and version, so both read the same tables.
        DbManager.DaoConfig daoConfig = new DbManager.DaoConfig()
                .setDbName("izda")
                .setDbVersion(1)
                .setDbUpgradeListener(new DbManager.DbUpgradeListener() {
                    @Override
                    public void onUpgrade(DbManager db, int oldVersion, int newVersion) {

                    }
                });
        dbManager = x.getDb(daoConfig);

        ad = getIntent().getParcelableExtra("ad");

        // Built once per activity with a linear interpolator so the cover turns at an even speed.
        if (musicAnimation == null) {
            musicAnimation = AnimationUtils.loadAnimation(this, R.anim.tip);
            LinearInterpolator lin = new LinearInterpolator();
            musicAnimation.setInterpolator(lin);
        }

        playerManager = PlayerManager.getManager();
        // Registered before any play call so this screen's prepare, prepared, completion and stop
        // handlers receive the events for the track started below.
        playerManager.setPlayCallback(callback);

        //创建一个TelephonyManger对象
        tMgr = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);

        //调用其listen方法来监听用户的电话状态
        tMgr.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);

        centerIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cover doubles as an ad link, opening WebviewActivity with the ad url only
                // while the ad image is showing.
                if (ad != null && isShowAd) {

                    Intent in = new Intent(MusicActivity.this.getApplicationContext(), WebviewActivity.class);
                    in.putExtra("url", ad.url);
                    in.putExtra("title", "ئېلان");
                    MusicActivity.this.startActivity(in);
                }
            }
        });

        // A passed track replaces whatever is playing: the current one is stopped, names are
        // shown, and checkNowIndexByTidAndPlay starts it; spinner, timer and animation follow in
        // the callback.
        music = (MusicBean) getIntent().getSerializableExtra("music");
        if (music != null) {
            if (playerManager.isPlaying()) {
                playerManager.stop();
            }
            // The name may hold HTML, so it is rendered with Html.fromHtml; an empty name leaves
            // the title view as laid out.
            if (!org.kymjs.kjframe.utils.StringUtils.isEmpty(music.name)) {
                musicNameTv.setText(Html.fromHtml(music.name));
            }
            musicSingerNameTv.setText(music.artist);
            playerManager.checkNowIndexByTidAndPlay(music);
        } else {
            // With no track passed, the running track is adopted and the playing UI restored
            // directly. If nothing is playing, the screen stays empty and music stays null, so
            // like and share do nothing.
            if (playerManager.isPlaying()) {
                MusicBean musicBean = playerManager.getNowMusicBean();
                music = musicBean;
                musicNameTv.setText(musicBean.name == null ? null : Html.fromHtml(musicBean.name));
                musicSingerNameTv.setText(musicBean.artist);
                isPlay = true;
                centerIv.startAnimation(musicAnimation);
                pauseBtn.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                startTimer();
            }
        }

        /* 拖动条变化事件 */
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                // Acts only when the user releases the thumb. Progress is scaled to milliseconds:
                // max 100, progress 25 and duration 200000 give 25 / 100 * 200000 = 50000 ms. The
                // float cast keeps the ratio fractional; integer division would give 0 for any
                // progress below max.
                int pos = seekBar.getProgress();
                if (pos == 0) {
                    playerManager.mediaPlayer.seekTo(0);
                } else {
                    int timePos = playerManager.mediaPlayer.getCurrentPosition();
                    int duration = playerManager.mediaPlayer.getDuration();
                    int seekPosition = (int) ((float) seekBar.getProgress() / seekBar.getMax() * duration);
                    playerManager.playToSeek(seekPosition);
                }

            }
        });

    }

    @Event(R.id.download_btn)
    private void downloadBtnClick(View v) {
        // Downloads the player's current track, which may differ from the music field if the
        // player has moved on.
        downloadFile(playerManager.getNowMusicBean());
    }


    /**
     * Writes the download row before the request starts; a failed transfer removes it again and
     * says so. A null track does nothing.
     */
    private void downloadFile(MusicBean music) {
        if (music != null) {
            final DownloadMusicBean downloadMusicBean = new DownloadMusicBean(music);
            try {
                dbManager.saveOrUpdate(downloadMusicBean);
            } catch (DbException e) {
                e.printStackTrace();
            }

            File sdCard = Environment.getExternalStorageDirectory();
            // Files go to izda/mp3 under external storage; the folder is created on the first
            // download.
            File mp3Dir = new File(sdCard, "/izda/mp3/");
            if (!mp3Dir.exists()) {
                mp3Dir.mkdirs();
            }

            Toast.makeText(this, "چۈشۈرۈش باشلاندى", Toast.LENGTH_SHORT).show();
            // The source url is mediaHost followed by url. The file name is url with every "/"
            // turned into "_" and one leading "_" dropped, so "/a/b.mp3" is saved as "a_b.mp3".
            String url = music.mediaHost + music.url;
            String fileName = music.url.replace("/","_");
            if (fileName.startsWith("_")) {
                fileName = fileName.substring(1);
            }
            RequestParams requestParams = new RequestParams(url);
            String filePath = mp3Dir.getAbsolutePath() + "/" + fileName;
            requestParams.setSaveFilePath(filePath);

            // Shows the spinner and hides the pause button. onFinished reverses this.
            if (callback != null) {
                callback.prepare();
            }

            x.http().get(requestParams, new Callback.CommonCallback<File>() {
                @Override
                public void onSuccess(File result) {
                    Logger.d(result.getPath());

                    Toast.makeText(MusicActivity.this, "چۈشۈرۈش تامام", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    try {
                        dbManager.delete(downloadMusicBean);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    Toast.makeText(MusicActivity.this, "چۈشۈرۈش مەغلۇپ بولدى", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {
                    // onFinished runs after success, error or cancel alike.
                    progressBar.setVisibility(View.GONE);
                    pauseBtn.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    @Event(R.id.back_btn)
    private void onBackClick(View v) {
        finish();
    }

    @Event(R.id.play_type_btn)
    private void onChangePlayType(View v) {
        // Each tap advances order → single → random → order, updating the icon to match before
        // telling the player.
        if (playType == TYPE_PLAY_ORDER) {
            playType = TYPE_PLAY_SINGLE;
            playTypeBtn.setImageResource(R.drawable.icon_single_play);
        } else if (playType == TYPE_PLAY_SINGLE) {
            playType = TYPE_PLAY_RANDOM;
            playTypeBtn.setImageResource(R.drawable.icon_random_play);
        } else if (playType == TYPE_PLAY_RANDOM) {
            playType = TYPE_PLAY_ORDER;
            playTypeBtn.setImageResource(R.drawable.icon_order_play);
        }
        playerManager.setPlayType(playType);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Services are fetched on every onStart; sensor and receiver registrations are undone in
        // onStop, so they exist only while the screen is visible.
        powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        sensorManager.registerListener(this, sensor,
                SensorManager.SENSOR_DELAY_NORMAL);


        receiver = new HeadsetReceiver();
        // 创建一个IntentFilter对象
        IntentFilter filter = new IntentFilter();
        // 指定BroadcastReceiver监听的Action（字符串代表某个Action）
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        // Sent when audio output is about to move back to the speaker.
        filter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        sensorManager.unregisterListener(this);
        // No far reading comes after this, so the proximity lock is released here.
        setScreenOn();
        unregisterReceiver(receiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Set before stopTimer, so any startTimer call after this point returns without creating a
        // timer.
        destroyed = true;
        tMgr.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
        stopTimer();
    }

    /**
     * Ignored entirely when getCurrentMode() returns MODE_HEADSET. A reading equal to the maximum range
     * counts as "far": speaker on and screen on. Any other reading counts as "near" and switches
     * to the earpiece with the screen off, but only while playing. When not playing, only the far
     * case is acted on.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        if (playerManager.getCurrentMode() == PlayerManager.MODE_HEADSET) {
            return;
        }
        float value = event.values[0];
        if (value == sensor.getMaximumRange()) {

        }
        if (playerManager.isPlaying()) {
            // With a maximum range of 5.0, a reading of 5.0 is far and 0.0 is near.
            if (value == sensor.getMaximumRange()) {
                playerManager.changeToSpeakerMode();
                setScreenOn();
            } else {
                playerManager.changeToEarpieceMode();
                setScreenOff();
            }
        } else {
            if (value == sensor.getMaximumRange()) {
                playerManager.changeToSpeakerMode();
                setScreenOn();
            }
        }
    }

    /**
     * Creates the lock on first use and acquires it; each near reading while playing adds another
     * acquire.
     */
    private void setScreenOff() {
        if (wakeLock == null) {
            wakeLock = powerManager
                    .newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, TAG);
        }
        wakeLock.acquire();
    }

    private void setScreenOn() {
        if (wakeLock != null) {
            // Wake locks count acquires by default, so counting is turned off first to make this
            // single release free the lock however many acquires came before.
            wakeLock.setReferenceCounted(false);
            wakeLock.release();
            wakeLock = null;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Cancelling and nulling lets startTimer build a fresh Timer later, since a cancelled Timer
     * cannot schedule again.
     */
    private void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * The null check stops a second timer when both onCreate and onPrepared start one. Ticks run
     * every 1000 ms on the timer thread with no initial delay. Ticks are skipped while not
     * playing, and view updates are posted to the main thread. onDestroy stops the timer, and a
     * destroyed screen starts none.
     */
    private void startTimer() {
        if (mTimer == null && !destroyed) {
            mTimer = new Timer();
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    //判断播放状态
                    if (!playerManager.isPlaying()) {
                        return;
                    }
                    MusicActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            //获取当前播放进度
                            int position = playerManager.mediaPlayer.getCurrentPosition();
                            int duration = playerManager.mediaPlayer.getDuration();
                            // The duration check avoids dividing by zero before the length is
                            // known. Multiplying first keeps precision: max 100, position 30000,
                            // duration 120000 give 100 * 30000 / 120000 = 25.
                            if (duration > 0) {
                                int pos = seekBar.getMax() * position / duration;
                                seekBar.setProgress(pos);

                                timeTv.setText(StringUtils.getMinStr(position));
                            }
                        }
                    });
                }
            };
            mTimer.schedule(mTimerTask, 0, 1000);
        }
    }

    /**
     * Binds ad.pic to the cover, enables the cover click and queues the hide 5000 ms later.
     */
    private void showAdView() {
        if (ad != null) {
            x.image().bind(centerIv, ad.pic);
            isShowAd = true;
            handler.sendEmptyMessageDelayed(MESSAGE_HIDE_AD, 5000);
        }
    }

    private void hideAdView() {
        // Chooses one of the drawables photo0 to photo26 by name.
        int resId = getResources().getIdentifier("photo" + new Random().nextInt(27), "drawable", getPackageName());

        centerIv.setImageResource(resId);

        isShowAd = false;
    }

    @Event(R.id.pause_btn)
    private void onPauseBtnClick(View view) {
        // Resumes with start() when the player reports a pause, otherwise calls play(). The timer
        // is not touched here; it keeps running and skips ticks while paused.
        if (!isPlay) {
            if (playerManager.isPause()) {
                playerManager.start();
            } else {
                playerManager.play();
            }
            isPlay = true;
            centerIv.startAnimation(musicAnimation);
            pauseBtn.setImageResource(R.drawable.icon_pause);
        } else {
            if (playerManager.isPlaying()) {
                playerManager.pause();
            }
            isPlay = false;
            centerIv.clearAnimation();
            pauseBtn.setImageResource(R.drawable.icon_play);
        }
    }

    @Event(R.id.next_btn)
    private void onNext(View v) {
        // Pauses, clears isPlay and asks for the next track; onPrepared sets isPlay and the views
        // again when it loads.
        if (playerManager.isPlaying()) {
            playerManager.pause();
        }
        isPlay = false;
        playerManager.playNext();
    }


    @Event(R.id.before_btn)
    private void onBefore(View v) {
        // Same as onNext but moves to the previous track.
        if (playerManager.isPlaying()) {
            playerManager.pause();
        }
        isPlay = false;
        playerManager.playBefore();
    }

    /**
     * Like and share act on music, the track the screen shows; nothing is shown without one.
     */
    @Event(R.id.like_btn)
    private void clickLikeBtn(View v) {
        if (music == null) {
            return;
        }
        try {
            CollectMusicBean collectMusicBean = new CollectMusicBean(music);
            // The toast appears only after a successful write; a DbException is printed and the
            // user sees nothing.
            dbManager.saveOrUpdate(collectMusicBean);
            Toast.makeText(getApplicationContext(), "ساقلاش مۇۋەپپەقىيەتلىك بولدى", Toast.LENGTH_LONG).show();
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    @Event(R.id.share_btn)
    private void onShareBtnClick(View v) {
        if (music == null) {
            return;
        }
        ShareHud.shareInstance().showShareHUD(this, new ShareHudView.OnShareItemClickLister() {
            @Override
            public void onItemClickLister(int index) {
                ShareHud.shareInstance().dismissHud();
                // The link carries the track's tid. Indices follow the share panel's order: 0
                // copies the link with a toast only if copy returns true, 1 and 2 call
                // share2weixin with 0 and 1, 3 sends the link as a message, and 4 opens a fixed
                // page.
                String url = "http://music.m.site.example/?c=music&a=play&tid=" + music.tid + "&from=message&isappinstalled=0";
                if (index == 0) {
                    if (ShareHud.shareInstance().copy(MusicActivity.this, url)) {
                        Toast.makeText(getApplicationContext(), "كۆچۈرۈش مۇۋەپەققىيەتلىك بولدى", Toast.LENGTH_SHORT).show();
                    }
                } else if (index == 1) {
                    share2weixin(0, music.name, url);
                } else if (index == 2) {
                    share2weixin(1, music.name, url);
                } else if (index == 3) {
                    ShareHud.shareInstance().shareWithMessage(MusicActivity.this, url);
                } else if (index == 4) {
                    Intent in = new Intent(MusicActivity.this.getApplicationContext(), WebviewActivity.class);
                    in.putExtra("url", "http://www.site.example/elan/app/biz/");
                    in.putExtra("title", R.string.izda_ad);
                    MusicActivity.this.startActivity(in);
                }
            }
        });
    }


    /**
     * Pauses on an incoming ring and calls start() when the call state returns to idle, unless the
     * user paused (isPlay false). Other states are ignored.
     */
    private final class MyPhoneListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING: //来电
                    if (playerManager.isPlaying()) {
                        playerManager.pause();
                    }
                    break;
                case TelephonyManager.CALL_STATE_IDLE: //挂断
                    // A false isPlay means the user paused before the call, so the call ending
                    // leaves playback paused.
                    if (!playerManager.isPlaying() && isPlay) {
                        playerManager.start();
                    }
                    break;
            }
        }
    }

    /**
     * Plug state 1 switches the player to headset mode, which onSensorChanged then ignores; state
     * 0 calls resume(). A becoming-noisy broadcast pauses and moves output back to the speaker.
     */
    class HeadsetReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            switch (action) {
                case Intent.ACTION_HEADSET_PLUG:
                    // A missing state extra defaults to 0 and is handled as an unplug.
                    int state = intent.getIntExtra("state", 0);
                    if (state == 1) { // 插上
                        playerManager.changeToHeadsetMode();
                    } else if (state == 0) { // 拔出
                        playerManager.resume();
                        if (playerManager.isPlaying()) {
                        }
                    }
                    break;
                case AudioManager.ACTION_AUDIO_BECOMING_NOISY:
                    playerManager.pause();
                    if (playerManager.isPause()) {
                    }
                    playerManager.changeToSpeakerMode();
                    break;
            }
        }
    }

    /**
     * prepare and onPrepared bracket each load by swapping the spinner and pause button;
     * downloadFile also calls prepare for its own spinner.
     */
    private PlayerManager.PlayCallback callback = new PlayerManager.PlayCallback() {
        @Override
        public void prepare() {
            progressBar.setVisibility(View.VISIBLE);
            pauseBtn.setVisibility(View.GONE);
        }

        @Override
        public void prepareFalid() {
            isPlay = false;
        }

        @Override
        public void onPrepared() {
            Logger.d("mp3 pepared");
            progressBar.setVisibility(View.GONE);
            pauseBtn.setVisibility(View.VISIBLE);
            centerIv.startAnimation(musicAnimation);
            isPlay = true;
            // 10000 + 5000 is 15000 ms; showAdView then queues the hide 5000 ms later, so the ad
            // shows from 15 s to 20 s after the track is prepared.
            handler.sendEmptyMessageDelayed(MESSAGE_SHOW_AD, 10000 + 5000);
            int resId = getResources().getIdentifier("photo" + new Random().nextInt(27), "drawable", getPackageName());
            centerIv.setImageResource(resId);

            startTimer();
            pauseBtn.setImageResource(R.drawable.icon_pause);

            // The label starts from playerManager.getTimes() until the first timer tick replaces
            // it with the position.
            timeTv.setText(StringUtils.getMinStr(playerManager.getTimes()));

            // Reloads the shown track from the player so title, like and share follow the track
            // that actually started, for example after playNext.
            MusicBean bean = playerManager.getNowMusicBean();
            if (bean != null) {
                music = bean;
                musicNameTv.setText(bean.name == null ? null : Html.fromHtml(bean.name));
                musicSingerNameTv.setText(bean.artist);
            }
        }

        @Override
        public void onComplete() {
            Logger.d("mp3 complete");
            // Asks for the next track first, then resets the views; the timer stopped here is
            // started again by the next onPrepared.
            playerManager.playNext();
            centerIv.clearAnimation();
            timeTv.setText("");
            seekBar.setProgress(0);
            stopTimer();
        }

        @Override
        public void onStop() {
            centerIv.clearAnimation();
        }

    };
}
