/*
 * Plays tracks from a static playlist of MusicBean entries through one shared MediaPlayer.
 * setMusicList stores a list and gives each entry a local path under izda/mp3 built from its url.
 * play() takes the entry at nowIndex and plays that file if it exists on disk, or else streams
 * mediaHost plus url. playNext and playBefore move nowIndex in order or at random before calling
 * play(). Player listeners report preparing, completion and failure to the stored PlayCallback,
 * and completion also resets the audio route to headset or speaker.
 */
package biz.melralor.app.izda.music;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import biz.melralor.app.izda.app.MyApplication;
import biz.melralor.app.izda.mvp.bean.MusicBean;

import com.orhanobut.logger.Logger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Singleton: the only instance comes from getManager(), and the private constructor sets up the
 * player and the audio routing.
 */
public class PlayerManager {

    /**
     * 内置扬声器
     */
    public static final int MODE_SPEAKER = 0;
    /**
     * 耳机模式
     */
    public static final int MODE_HEADSET = 1;
    /**
     * 听筒模式
     */
    public static final int MODE_EARPIECE = 2;

    /**
     * With this type, playNext picks a random index that differs from nowIndex instead of stepping
     * in order; with one track it plays that track again.
     */
    public static final int TYPE_PLAY_RANDOM = 2;
    /**
     * 顺序播放
     */
    public static final int TYPE_PLAY_NORMAL = 1;

    /**
     * Only pause() sets this; resume(), start() and a new track (playByUrl, playByPath) clear it.
     * Stop and completion leave it unchanged.
     */
    private boolean isPause = false;

    /**
     * Index of the current track in musicBeanList; getNowMusic reads it without a bounds check, so
     * it must lie in 0..size-1 whenever play() runs.
     */
    private int nowIndex;

    /**
     * Holds TYPE_PLAY_NORMAL or TYPE_PLAY_RANDOM; for any other value playNext replays the current
     * track, while playBefore steps back as in order.
     */
    private int playType = TYPE_PLAY_NORMAL;

    private String filePath;

    /**
     * Last local path given to playByPath; streaming through playByUrl leaves it unchanged.
     */
    private String nowPlayPath;

    /**
     * One of the MODE_ constants, set by the changeTo methods; it records the last requested route
     * and is not read back from AudioManager.
     */
    private int currentMode = MODE_SPEAKER;

    /**
     * Track last chosen by getNowMusic, playNext or playBefore; getTimes and playToSeek treat null
     * as nothing loaded.
     */
    private MusicBean nowMusicBean;
    /**
     * playByUrl and playByPath overwrite this with the callback they are given, and play() passes
     * this field back in, so it persists across tracks.
     */
    private PlayCallback callback;
    private Context context;
    /**
     * Created once in the constructor and reused for every track through reset().
     */
    public MediaPlayer mediaPlayer;
    private AudioManager audioManager;
    /**
     * Static list created by the first getManager call, so add and addAll need that call to have
     * run. After setMusicList it refers to the caller's own list object, so later add or addAll
     * calls change that list as well.
     */
    private static List<MusicBean> musicBeanList;

    private static PlayerManager playerManager;

    /**
     * The context is read before initAudioManager, which needs it for getSystemService.
     */
    private PlayerManager() {
        nowIndex = 0;
        context = MyApplication.getContext();
        initMediaPlayer();
        initAudioManager();

    }

    /**
     * The first call creates the instance and an empty playlist; later calls return the same
     * instance and leave the list as it is.
     */
    public static PlayerManager getManager() {
        if (playerManager == null) {
            synchronized (PlayerManager.class) {
                playerManager = new PlayerManager();
                musicBeanList = new ArrayList<>();
            }
        }
        return playerManager;
    }

    public void setPlayCallback(PlayCallback callback) {
        this.callback = callback;
    }

    /**
     * Duration in milliseconds from MediaPlayer, or 0 while no track has been chosen.
     */
    public int getTimes() {
        if (nowMusicBean == null)
            return 0;
        else
            return mediaPlayer.getDuration();
    }

    public void setPlayType(int type) {
        playType = type;
    }

    public MusicBean getNowMusicBean() {
        return nowMusicBean;
    }

    /**
     * List.equals compares entries with MusicBean.equals, which goes by tid. A list with the same
     * tids in the same order is therefore ignored, and the old beans keep their realPath values.
     * Any other list replaces the field without a copy and gets realPath filled in. nowIndex is
     * not reset, so it may point past the end of a shorter new list.
     */
    public void setMusicList(List<MusicBean> list) {
        if (!musicBeanList.equals(list)) {
            musicBeanList = list;
            initFilePath();
        }
    }

    /**
     * 根据tid 来确定index并播放
     */
    public void checkNowIndexByTidAndPlay(MusicBean bean) {
        // With an empty list nothing plays and no callback fires.
        if (musicBeanList != null && musicBeanList.size() != 0) {
            int index = 0;
            for (int i = 0; i < musicBeanList.size(); ++i) {
                if (musicBeanList.get(i).equals(bean)) {
                    index = i;
                    break;
                }
            }
            // If no entry matches, index stays 0 and the first track plays. A bean whose tid is
            // null never matches, because equals rejects it.
            nowIndex = index;
            play();
        }
    }

    /**
     * Builds each entry's local file name from its url: slashes become underscores and one leading
     * underscore is dropped. For example, /music/a.mp3 gives music_a.mp3 in izda/mp3 on external
     * storage. downloadFile and downloadNextFile use the same rule, so a finished download is the
     * file that play() finds through realPath.
     */
    private void initFilePath() {
        if (musicBeanList.size() != 0) {
            File sdDir = Environment.getExternalStorageDirectory();//获取根目录
            File destDir = new File(sdDir, "/izda/mp3/");
            if (!destDir.exists()) {
                destDir.mkdirs();
            }
            for (int i = 0; i < PlayerManager.musicBeanList.size(); i++) {
                MusicBean bean = PlayerManager.musicBeanList.get(i);
                String name = bean.url.replace("/", "_");
                if (name.startsWith("_")) {
                    name = name.substring(1);
                }
                String path = destDir.getAbsolutePath() + "/" + name;
                bean.realPath = path;
            }
        }
    }

    /**
     * 播放下一首
     */
    public void playNext() {
        if (musicBeanList.size() == 0) {
            // An empty playlist has no track to move to; play() reports it.
            play();
            return;
        }
        if (playType == TYPE_PLAY_NORMAL) {
            // Wraps from the last index, or any index past it, to 0. With 3 tracks: 2 goes to 0,
            // and 1 goes to 2.
            if (nowIndex >= musicBeanList.size() - 1) {
                nowIndex = 0;
                nowMusicBean = musicBeanList.get(nowIndex);
            } else {
                nowMusicBean = musicBeanList.get(++nowIndex);
            }
        } else if (playType == TYPE_PLAY_RANDOM) {
            // Only the index is picked here; play() loads nowMusicBean through getNowMusic.
            nowIndex = randomIndex();
        }
        play();
    }

    /**
     * A random index other than nowIndex; with one track, that track's.
     */
    private int randomIndex() {
        // Draws again while the pick equals nowIndex. With one track the loop ends at once and 0
        // is returned; with two tracks the result is always the other one.
        Random random = new Random();
        int index = random.nextInt(musicBeanList.size());
        while (index == nowIndex && musicBeanList.size() > 1) {
            index = random.nextInt(musicBeanList.size());
        }
        return index;
    }

    /**
     * Times are in milliseconds, the unit of getDuration and seekTo. A time past the end seeks to
     * the end.
     */
    public void playToSeek(int time) {
        if (nowMusicBean == null) {
            return;
        }
        if (time > mediaPlayer.getDuration()) {
            mediaPlayer.seekTo(mediaPlayer.getDuration());
            return;
        }
        mediaPlayer.seekTo(time);

    }

    /**
     * 播放上一首
     */
    public void playBefore() {
        if (musicBeanList.size() == 0) {
            play();
            return;
        }
        // In order, with 4 tracks: index 0 becomes 4 here and then 3 after the decrement, which is
        // the last track; index 2 becomes 1.
        if (playType != TYPE_PLAY_RANDOM) {
            if (nowIndex < 0) {
                return;
            }
            if (nowIndex == 0) {
                // 下面的自减会落到最后一首
                nowIndex = musicBeanList.size();
            }
        } else if (playType == TYPE_PLAY_RANDOM) {
            nowIndex = randomIndex() + 1;
        }
        // The decrement applies to all play types; in random mode nowIndex is one past the pick.
        nowMusicBean = musicBeanList.get(--nowIndex);
        play();
    }


    /**
     * Unlike setMusicList, this does not fill in realPath on the added bean.
     */
    public static void add(MusicBean musicBean) {
        musicBeanList.add(musicBean);
    }

    public static void addAll(List<MusicBean> all) {
        musicBeanList.addAll(all);
    }

    /**
     * 初始化 mediaplayer
     */
    private void initMediaPlayer() {
        mediaPlayer = new MediaPlayer();
        // The stream type is set before any track is prepared, as MediaPlayer requires for it to
        // take effect.
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
    }

    /**
     * 初始化 audiomanager
     */
    private void initAudioManager() {
        // Puts the device audio into a communication mode with the speakerphone on, so that the
        // default currentMode, MODE_SPEAKER, matches the route at start.
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);

        } else {

            audioManager.setMode(AudioManager.MODE_IN_CALL);

        }
        audioManager.setSpeakerphoneOn(true);//使用扬声器播放
    }

    /**
     * 播放
     */
    public void play() {
        // The cached file wins whenever it exists. Otherwise the stream URL is mediaHost and url
        // joined with no separator added, so mediaHost must end where url begins.
        MusicBean music = getNowMusic();

        if (music == null) {
            if (callback != null) {
                callback.prepareFalid();
            }
        } else {
            File file = new File(music.realPath);
            if (file.exists()) {
                playByPath(music.realPath, callback);
            } else {
                String url = music.mediaHost + music.url;
                playByUrl(url, callback);
            }
        }

    }

    /**
     * Downloads the track to the same izda/mp3 name that initFilePath assigns and plays it once
     * saved. If a later entry exists, it then starts fetching that one.
     */
    private void downloadFile(MusicBean music, final PlayCallback callback) {
        if (music != null) {
            File sdDir = Environment.getExternalStorageDirectory();//获取根目录
            File destDir = new File(sdDir, "/izda/mp3/");
            if (!destDir.exists()) {
                destDir.mkdirs();
            }
            String url = music.mediaHost + music.url;
            String name = music.url.replace("/", "_");
            if (name.startsWith("_")) {
                name = name.substring(1);
            }
            String filePath = destDir.getAbsolutePath() + "/" + name;
            RequestParams params = new RequestParams(url);
            params.setSaveFilePath(filePath);
            // prepare fires here, at the start of the download; playByPath does not fire it again.
            if (callback != null) {
                callback.prepare();
            }

            x.http().get(params, new Callback.CommonCallback<File>() {
                @Override
                public void onSuccess(File result) {
                    Logger.d(result.getPath());
                    playByPath(result.getAbsolutePath(), callback);
                    // Reads nowIndex at completion time, which may have changed since the download
                    // began.
                    if (nowIndex < musicBeanList.size() - 1) {
                        downloadNextFile(musicBeanList.get(nowIndex + 1));
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });
        }
    }

    /**
     * Fetches the file just as downloadFile does but only saves and logs it, so a later play()
     * finds it on disk through realPath.
     */
    public void downloadNextFile(MusicBean music) {
        if (music != null) {
            File sdDir = Environment.getExternalStorageDirectory();//获取根目录
            File destDir = new File(sdDir, "/izda/mp3/");
            if (!destDir.exists()) {
                destDir.mkdirs();
            }
            String url = music.mediaHost + music.url;
            String name = music.url.replace("/", "_");
            if (name.startsWith("_")) {
                name = name.substring(1);
            }
            String filePath = destDir.getAbsolutePath() + "/" + name;
            RequestParams params = new RequestParams(url);
            params.setSaveFilePath(filePath);

            x.http().get(params, new Callback.CommonCallback<File>() {
                @Override
                public void onSuccess(File result) {
                    Logger.d(result.getPath());
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });
        }
    }

    /**
     * 得到SD卡根目录
     *
     * @return
     */
    public String getSDPath() {
        // Returns the external storage root when media is mounted, else null.
        File sdDir = null;
        boolean sdCardExist = Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
        if (sdCardExist) {
            sdDir = Environment.getExternalStorageDirectory(); // 获取跟目录
        }
        return sdDir == null ? null : sdDir.toString();
    }

    /**
     * 通过url播放
     *
     * @param path
     */
    public void playByUrl(final String path, final PlayCallback callback) {
        // The given callback replaces the stored one. It may be null.
        this.callback = callback;

        try {
            // reset() returns the used player to the idle state, which setDataSource requires.
            mediaPlayer.reset();
            isPause = false;
            mediaPlayer.setDataSource(context, Uri.parse(path));
            // prepareAsync returns at once; prepare fires now, and playback starts later in
            // onPrepared, after callback.onPrepared.
            mediaPlayer.prepareAsync();
            if (callback != null) {
                callback.prepare();
            }
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    if (callback != null) {
                        callback.onPrepared();
                    }
                    mediaPlayer.start();
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Completion restores headset or speaker routing before telling the callback;
                    // the next track is not started here.
                    resetPlayMode();
                    if (callback != null) {
                        callback.onComplete();
                    }
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.prepareFalid();
            }
        }
    }


    /**
     * Follows the same steps as playByUrl for a local path, but does not call callback.prepare; it
     * also records the path in nowPlayPath.
     */
    public void playByPath(final String path, final PlayCallback callback) {
        this.callback = callback;

        try {
            nowPlayPath = path;
            mediaPlayer.reset();
            isPause = false;
            mediaPlayer.setDataSource(context, Uri.parse(path));
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    if (callback != null) {
                        callback.onPrepared();
                    }
                    mediaPlayer.start();
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    resetPlayMode();
                    if (callback != null) {
                        callback.onComplete();
                    }
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.prepareFalid();
            }
        }
    }

    /**
     * Returns null only for an empty list. Otherwise it reads nowIndex directly and stores the
     * entry in nowMusicBean.
     */
    private MusicBean getNowMusic() {
        if (musicBeanList.size() == 0)
            return null;
        nowMusicBean = musicBeanList.get(nowIndex);
        return nowMusicBean;
    }

    /**
     * 是否暂停
     *
     * @return
     */
    public boolean isPause() {
        return isPause;
    }

    /**
     * 暂停
     */
    public void pause() {
        // Acts only while playing, so pausing a stopped or preparing player leaves isPause false,
        // and resume() then does nothing.
        if (isPlaying()) {
            isPause = true;
            mediaPlayer.pause();
        }
    }

    /**
     * 继续
     */
    public void resume() {
        if (isPause) {
            isPause = false;
            mediaPlayer.start();
        }
    }

    /**
     * 开始播放
     */
    public void start() {
        // Same as resume(): it only restarts a paused player and never loads a new track.
        if (isPause) {
            isPause = false;
            mediaPlayer.start();
        }
    }

    public int getCurrentMode() {
        return currentMode;
    }

    /**
     * 切换到听筒模式
     */
    public void changeToEarpieceMode() {
        currentMode = MODE_EARPIECE;
        audioManager.setSpeakerphoneOn(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        }
    }


    /**
     * 切换到耳机模式
     */
    public void changeToHeadsetMode() {
        currentMode = MODE_HEADSET;
        audioManager.setSpeakerphoneOn(false);
    }

    /**
     * 切换到内置模式
     */
    public void changeToSpeakerMode() {
        currentMode = MODE_SPEAKER;
        audioManager.setSpeakerphoneOn(true);
    }

    /**
     * 重置播放模式
     */
    public void resetPlayMode() {
        // Picks headset when a wired headset is plugged in, else speaker. It never picks earpiece,
        // so a finished track undoes changeToEarpieceMode.
        if (audioManager.isWiredHeadsetOn()) {
            changeToHeadsetMode();
        } else {
            changeToSpeakerMode();
        }
    }

    /**
     * 增大音量
     */
    public void raiseVolume() {
        // Raises by one step only below the maximum, and shows the system volume UI.
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (currentVolume < audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)) {
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                    AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
        }
    }

    /**
     * 降低音量
     */
    public void lowerVolume() {
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Lowers by one step only above 0.
        if (currentVolume > 0) {
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                    AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
        }
    }

    /**
     * 关闭
     */
    public void stop() {
        // Only a playing player is stopped. A paused one stays paused, isPause keeps its value and
        // onStop does not fire.
        if (isPlaying()) {
            try {
                mediaPlayer.stop();
                if (callback != null) {
                    callback.onStop();
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 是否正在播放
     *
     * @return
     */
    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    /**
     * prepare fires before async preparation and onPrepared fires just before start. prepareFalid
     * fires when the playlist is empty or the track cannot be opened.
     */
    public interface PlayCallback {
        void prepareFalid();

        void prepare();

        void onPrepared();

        /**
         * Fires after resetPlayMode when a track ends; PlayerManager does not move to the next
         * track itself.
         */
        void onComplete();

        /**
         * Fired only by stop(), and only when the player was playing.
         */
        void onStop();
    }
}
