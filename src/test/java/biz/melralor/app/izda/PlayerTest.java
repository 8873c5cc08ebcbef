package biz.melralor.app.izda;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;

import biz.melralor.app.izda.activity.MusicActivity;
import biz.melralor.app.izda.activity.MusicCollectActivity;
import biz.melralor.app.izda.activity.MusicIndexActivity;
import biz.melralor.app.izda.activity.MusicSearchActivity;
import biz.melralor.app.izda.adapter.MusicListAdapter;
import biz.melralor.app.izda.music.PlayerManager;
import biz.melralor.app.izda.mvp.bean.CollectMusicBean;
import biz.melralor.app.izda.mvp.bean.DownloadMusicBean;
import biz.melralor.app.izda.mvp.bean.MusicBean;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import static biz.melralor.app.izda.Portal.tap;
import static biz.melralor.app.izda.SearchTest.pickRow;
import static biz.melralor.app.izda.SearchTest.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    private static final int DURATION = 240000;
    private ActivityController<MusicActivity> player;

    @Before
    public void setUp() throws Exception {
        Portal.start();
        // A fresh player singleton for each test, as in a new process
        Field f = PlayerManager.class.getDeclaredField("playerManager");
        f.setAccessible(true);
        f.set(null, null);
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(DURATION, 0));
    }

    @After
    public void tearDown() {
        // idle player: the screen's progress timer stops posting
        PlayerManager.getManager().mediaPlayer.reset();
    }

    /** Opens the music index and taps the first hot song: the player screen for it. */
    private MusicActivity openPlayer() {
        Portal.token();
        MusicIndexActivity index = Robolectric.buildActivity(MusicIndexActivity.class).setup().get();
        LinearLayout hot = index.findViewById(R.id.hot_rl);
        Portal.waitFor("hot list", () -> hot.getChildCount() > 0);
        hot.getChildAt(0).performClick();
        Intent in = shadowOf(index).getNextStartedActivity();
        player = Robolectric.buildActivity(MusicActivity.class, in).setup();
        Portal.waitFor("prepared", () -> PlayerManager.getManager().isPlaying());
        return player.get();
    }

    private static int icon(MusicActivity a, int id) {
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void playerPlaysPausesSkipsCyclesAndSeeks() {
        MusicActivity a = openPlayer();
        PlayerManager pm = PlayerManager.getManager();
        // hot list: highest hit first (1004, then 1002)
        assertEquals("ئانا", text(a, R.id.music_name_tv));
        assertEquals(DataSource.toDataSource("http://media.portal.example/music/ana.mp3"),
                shadowOf(pm.mediaPlayer).getDataSource());
        assertEquals(View.VISIBLE, a.findViewById(R.id.pause_btn).getVisibility());
        assertEquals(R.drawable.icon_pause, icon(a, R.id.pause_btn));
        assertEquals("http://music.m.site.example/?c=music&a=play&tid=1004&from=message&isappinstalled=0",
                SearchTest.sharedToWeixin(a, R.id.share_btn, "ئانا"));

        tap(a.findViewById(R.id.pause_btn));
        assertTrue(pm.isPause());
        assertFalse(pm.isPlaying());
        assertEquals(R.drawable.icon_play, icon(a, R.id.pause_btn));
        tap(a.findViewById(R.id.pause_btn));
        assertTrue(pm.isPlaying());
        assertEquals(R.drawable.icon_pause, icon(a, R.id.pause_btn));

        tap(a.findViewById(R.id.next_btn));
        Portal.waitFor("next", () -> pm.isPlaying());
        assertEquals("قەشقەر گۈزىلى", text(a, R.id.music_name_tv));
        tap(a.findViewById(R.id.before_btn));
        Portal.waitFor("previous", () -> pm.isPlaying());
        assertEquals("ئانا", text(a, R.id.music_name_tv));

        // order -> single -> random -> order
        int[] icons = {R.drawable.icon_single_play, R.drawable.icon_random_play, R.drawable.icon_order_play};
        for (int expected : icons) {
            tap(a.findViewById(R.id.play_type_btn));
            assertEquals(expected, icon(a, R.id.play_type_btn));
        }

        SeekBar seek = a.findViewById(R.id.seekBar);
        seek.setProgress(50);
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        Portal.waitFor("seek", () -> pm.mediaPlayer.getCurrentPosition() == DURATION / 2);
        Portal.waitFor("time shown", () -> text(a, R.id.time_tv).equals("02:00"));
    }

    /** Opens row 1 of a music search (rows: the ad, then the songs) in the player, in random mode. */
    private static MusicActivity randomPlayer(String text, int rows) {
        Intent in = new Intent().putExtra("text", text);
        MusicSearchActivity s = Robolectric.buildActivity(MusicSearchActivity.class, in).setup().get();
        ListView results = s.findViewById(R.id.result_lv);
        Portal.waitFor("results", () -> results.getAdapter().getCount() == rows);
        pickRow(results, 1);
        MusicActivity a = Robolectric.buildActivity(MusicActivity.class, shadowOf(s).getNextStartedActivity()).setup().get();
        Portal.waitFor("prepared", () -> PlayerManager.getManager().isPlaying());
        tap(a.findViewById(R.id.play_type_btn));
        tap(a.findViewById(R.id.play_type_btn));
        assertEquals(R.drawable.icon_random_play, icon(a, R.id.play_type_btn));
        return a;
    }

    /**
     * Random mode: with a singer's three songs next and previous each reach every other song, the
     * last too; with a one-song list each plays that song again from the start.
     */
    @Test
    public void randomPlayReachesEverySongAndRepeatsAnOnlySong() {
        Portal.token();
        MusicActivity a = randomPlayer("سەنۇبەر تۇرسۇن", 4);
        PlayerManager pm = PlayerManager.getManager();

        // each step lands on the last song with odds of one in two, unless it is playing
        for (int button : new int[]{R.id.next_btn, R.id.before_btn}) {
            Set<String> played = new HashSet<>();
            for (int i = 0; i < 25; i++) {
                String from = text(a, R.id.music_name_tv);
                tap(a.findViewById(button));
                Portal.waitFor("played", () -> pm.isPlaying());
                assertNotEquals(from, text(a, R.id.music_name_tv));
                played.add(text(a, R.id.music_name_tv));
            }
            assertEquals(Set.of("راك مۇقامى", "گۈل ئاچقاندا", "چەبىيات مۇقامى"), played);
        }

        MusicActivity only = randomPlayer("تەڭرىتاغ", 2);
        for (int button : new int[]{R.id.next_btn, R.id.before_btn}) {
            pm.playToSeek(DURATION / 2);
            tap(only.findViewById(button));
            Portal.waitFor("played again", () -> pm.isPlaying());
            assertEquals("تەڭرىتاغ", text(only, R.id.music_name_tv));
            assertTrue(pm.mediaPlayer.getCurrentPosition() < DURATION / 2);
        }
    }

    /** Names of the rows MusicCollectActivity lists for a type; each row must be of the given table. */
    private static List<String> collected(String type, Class<?> table) {
        Intent in = new Intent().putExtra("type", type);
        MusicCollectActivity c = Robolectric.buildActivity(MusicCollectActivity.class, in).setup().get();
        MusicListAdapter adapter = (MusicListAdapter) ((ListView) c.findViewById(R.id.listView)).getAdapter();
        List<String> names = new ArrayList<>();
        for (Object row : adapter.list) {
            assertTrue(table.isInstance(row));
            names.add(table == DownloadMusicBean.class ? ((DownloadMusicBean) row).name : ((CollectMusicBean) row).name);
        }
        return names;
    }

    @Test
    public void downloadAndLikeWriteRowsListedByType() {
        MusicActivity a = openPlayer();
        tap(a.findViewById(R.id.download_btn));
        Portal.waitFor("download", () -> "چۈشۈرۈش تامام".equals(ShadowToast.getTextOfLatestToast()));
        // the track keeps playing: the pause button comes back after the download
        assertEquals(View.VISIBLE, a.findViewById(R.id.pause_btn).getVisibility());
        tap(a.findViewById(R.id.next_btn));
        Portal.waitFor("next", () -> PlayerManager.getManager().isPlaying());
        // like and share take the track now playing
        tap(a.findViewById(R.id.like_btn));
        assertEquals("ساقلاش مۇۋەپپەقىيەتلىك بولدى", ShadowToast.getTextOfLatestToast());
        assertEquals("http://music.m.site.example/?c=music&a=play&tid=1002&from=message&isappinstalled=0",
                SearchTest.sharedToWeixin(a, R.id.share_btn, "قەشقەر گۈزىلى"));
        // with the network down its download fails, says so and leaves no download row
        failedDownload(a);
        assertFalse(collected("1", DownloadMusicBean.class).contains("قەشقەر گۈزىلى"));

        assertTrue(collected("1", DownloadMusicBean.class).contains("ئانا"));
        assertTrue(collected("2", CollectMusicBean.class).contains("قەشقەر گۈزىلى"));
    }

    private static void failedDownload(MusicActivity a) {
        Portal.offline(() -> {
            tap(a.findViewById(R.id.download_btn));
            Portal.waitFor("failure", () -> "چۈشۈرۈش مەغلۇپ بولدى".equals(ShadowToast.getTextOfLatestToast()));
        });
    }

    /** An empty downloads list opened while a track plays leaves next and previous nothing to move to: the track stays. */
    @Test
    public void emptyQueueKeepsTheTrack() {
        MusicActivity a = openPlayer();
        String name = text(a, R.id.music_name_tv);
        failedDownload(a);
        assertTrue(collected("1", DownloadMusicBean.class).isEmpty());
        tap(a.findViewById(R.id.next_btn));
        tap(a.findViewById(R.id.before_btn));
        assertEquals(name, text(a, R.id.music_name_tv));
    }

    /** A call state as the phone reports it to each screen's telephony service. */
    private static void call(int state, Activity... screens) {
        for (Activity s : screens) {
            shadowOf(s.getSystemService(TelephonyManager.class)).setCallState(state);
        }
    }

    /**
     * Leaving the player while a track plays releases the proximity lock, and the closed screen's
     * progress timer and call listener stop. A call that ends after the user paused keeps the pause.
     */
    @Test
    public void leavingThePlayerReleasesLockTimerAndCallListener() {
        Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        shadowOf(proximity).setMaximumRange(5);
        SensorManager sensors = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
        shadowOf(sensors).addSensor(proximity);
        MusicActivity a = openPlayer();
        PlayerManager pm = PlayerManager.getManager();
        // the phone at the ear: the screen goes off until the player screen stops
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(proximity, new float[]{0}).build());
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        player.pause().stop().destroy();
        assertFalse(lock.isHeld());

        // play goes on to the next track; the closed screen's time stays at its length
        shadowOf(pm.mediaPlayer).invokeCompletionListener();
        Portal.waitFor("next track", () -> pm.isPlaying());
        pm.playToSeek(DURATION / 2);
        long until = System.currentTimeMillis() + 1500;
        Portal.waitFor("timer ticks", () -> System.currentTimeMillis() > until);
        assertEquals("04:00", text(a, R.id.time_tv));

        MusicActivity b = openPlayer();
        tap(b.findViewById(R.id.pause_btn));
        call(TelephonyManager.CALL_STATE_RINGING, a, b);
        call(TelephonyManager.CALL_STATE_IDLE, a, b);
        assertFalse(pm.isPlaying());
        assertEquals(R.drawable.icon_play, icon(b, R.id.pause_btn));
        // while playing, a call pauses the track and its end resumes it
        tap(b.findViewById(R.id.pause_btn));
        call(TelephonyManager.CALL_STATE_RINGING, a, b);
        assertFalse(pm.isPlaying());
        call(TelephonyManager.CALL_STATE_IDLE, a, b);
        assertTrue(pm.isPlaying());
    }

    /** With no screen's callback set, the player streams, goes on to a saved file and stops. */
    @Test
    public void playsStreamAndSavedFileWithoutACallback() throws Exception {
        List<MusicBean> list = songs("1", "2");
        PlayerManager pm = PlayerManager.getManager();
        pm.setMusicList(list);
        Files.write(Paths.get(list.get(1).realPath), new byte[]{0});
        pm.checkNowIndexByTidAndPlay(list.get(0));
        Portal.waitFor("stream", () -> pm.isPlaying());
        shadowOf(pm.mediaPlayer).invokeCompletionListener();
        pm.playNext();
        Portal.waitFor("file", () -> pm.isPlaying());
        assertEquals(DataSource.toDataSource(list.get(1).realPath), shadowOf(pm.mediaPlayer).getDataSource());
        pm.stop();
        assertFalse(pm.isPlaying());
    }

    private static List<MusicBean> songs(String... tids) {
        List<MusicBean> list = new ArrayList<>();
        for (String tid : tids) {
            MusicBean b = new MusicBean();
            b.tid = tid;
            b.name = "song " + tid;
            b.url = "/music/" + tid + ".mp3";
            b.mediaHost = "http://media.portal.example";
            list.add(b);
        }
        return list;
    }

    private static PlayerManager player(List<MusicBean> list) {
        PlayerManager pm = PlayerManager.getManager();
        pm.setPlayCallback(new PlayerManager.PlayCallback() {
            public void prepareFalid() {
            }

            public void prepare() {
            }

            public void onPrepared() {
            }

            public void onComplete() {
            }

            public void onStop() {
            }
        });
        pm.setMusicList(list);
        pm.checkNowIndexByTidAndPlay(list.get(0));
        return pm;
    }

    private static String now(PlayerManager pm) {
        return pm.getNowMusicBean().tid;
    }

    @Test
    public void playTypesAndWrapAround() {
        PlayerManager pm = player(songs("1", "2", "3"));
        // order: previous from the first wraps to the last, next from the last to the first
        pm.playBefore();
        assertEquals("3", now(pm));
        pm.playNext();
        assertEquals("1", now(pm));
        pm.playNext();
        assertEquals("2", now(pm));

        // single (the screen's type 3): next repeats the track, previous steps back and wraps
        pm.setPlayType(MusicActivity.TYPE_PLAY_SINGLE);
        pm.playNext();
        assertEquals("2", now(pm));
        pm.playBefore();
        assertEquals("1", now(pm));
        pm.playBefore();
        assertEquals("3", now(pm));

        // random (type 2): next and previous move to another track
        pm = player(songs("1", "2", "3"));
        pm.setPlayType(MusicActivity.TYPE_PLAY_RANDOM);
        pm.playBefore();
        assertNotEquals("1", now(pm));
        String from = now(pm);
        pm.playNext();
        assertNotEquals(from, now(pm));
    }

    @Test
    public void musicBeanEqualityByTid() {
        List<MusicBean> list = songs("1", "2");
        MusicBean copy = songs("2").get(0);
        copy.name = "other name";
        assertEquals(list.get(1), copy);
        assertEquals(list.get(1).hashCode(), copy.hashCode());
        assertNotEquals(list.get(0), copy);
        assertNotEquals(list.get(0), songs((String) null).get(0));
        assertFalse(copy.equals(null));
        assertFalse(copy.equals("2"));
        // the player finds a track by tid, and keeps an equal list with its own beans
        PlayerManager pm = player(list);
        pm.checkNowIndexByTidAndPlay(copy);
        assertSame(list.get(1), pm.getNowMusicBean());
        pm.setMusicList(songs("1", "2"));
        pm.playNext();
        assertSame(list.get(0), pm.getNowMusicBean());
    }
}
