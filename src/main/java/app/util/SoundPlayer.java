/*
 * Holds one SoundPool and a table of sounds keyed by resource id, all reached through a single
 * shared instance. initialize must run first: it stores the context and builds the pool, and
 * loading and playing use both. loadSound registers an item and starts loading it; the pool's
 * load-complete listener then marks that item loaded or resets it, and playSound records on the
 * item the stream it started.
 */
package app.util;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.SparseArray;

import java.util.concurrent.atomic.AtomicReference;

public class SoundPlayer {

    private static final SoundPlayer instance = new SoundPlayer();

    private Context context;
    private SoundPool soundPool;
    /**
     * Keyed by resource id; each SoundItem carries the pool's sound id.
     */
    private final SparseArray<SoundItem> items = new SparseArray<>(100);
    private HandlerThread handlerThread;
    private Handler handler;

    private SoundPlayer() {}

    public static SoundPlayer getInstance() {
        return instance;
    }

    /**
     * Scans the values linearly and returns the first item with this resource id, or null.
     */
    public SoundItem findByResId(int resId) {
        for (int i = 0; i < items.size(); i++) {
            SoundItem item = items.valueAt(i);
            if (item.resId == resId) {
                return item;
            }
        }
        return null;
    }

    /**
     * Items reset after a failed load hold sound id 0.
     */
    public SoundItem findBySoundId(int soundId) {
        for (int i = 0; i < items.size(); i++) {
            SoundItem item = items.valueAt(i);
            if (item.getSoundId() == soundId) {
                return item;
            }
        }
        return null;
    }

    public void createPool() {
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
            .setLegacyStreamType(AudioManager.STREAM_RING)
            .build();
        // At most 4 sounds play at once.
        soundPool = new SoundPool.Builder()
            // 同时播放的最大音频流数目，超出时按优先级停止播放
            .setMaxStreams(4)
            // 音频属性
            .setAudioAttributes(audioAttributes)
            .build();
        // getLooper waits until the started thread has a looper and gives null only if the thread
        // is not alive; in that case the method returns before the load-complete listener is set.
        handlerThread = new HandlerThread("SoundPoolPlayer");
        handlerThread.start();
        Looper looper = handlerThread.getLooper();
        if (looper == null) {
            return;
        }
        handler = new Handler(looper);
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                SoundItem item = findBySoundId(sampleId);
                if (item != null) {
                    // Status 0 means success; any other status puts the item back to NOT_LOADED
                    // with sound id 0.
                    if (status == 0) {
                        item.markLoaded();
                    } else {
                        item.reset();
                    }
                }
            }
        });
    }

    public int load(int resId) {
        return loadSound(resId, 1);
    }

    public int loadSound(int resId, int priority) {
        SoundItem item = findByResId(resId);
        // A repeat request returns the stored sound id without loading again, even while the first
        // load is still running.
        if (item != null) {
            return item.getSoundId();
        }
        item = new SoundItem(resId);
        // The item is stored before its load starts so the listener can find it by sound id.
        items.append(resId, item);
        if (item.load(context, soundPool, priority)) {
            return item.getSoundId();
        } else {
            return -1;
        }
    }

    /**
     * Plays at the same volume on both sides, with priority 0, no looping and normal speed.
     */
    public int play(int soundId, float leftVolume) {
        return playSound(soundId, leftVolume, leftVolume, 0, 0, 1);
    }

    /**
     * @param soundId      加载音频资源后的id
     * @param leftVolume   左音量 取值范围为0-1
     * @param rightVolume  右音量 取值范围为0-1
     * @param priority     优先级，超出最大音频流数目时
     *                     根据优先级停止一些音乐的播放。
     * @param loop         循环模式 0不循环,-1无限循环,其它数字为重复播放次数
     * @param playbackRate 播放速度，取值范围0.5-2 正常速度为1.0，0.5表示减速一半，2表示2倍
     * @return int 这个steamId用来停止播放音乐时使用
     */
    public int playSound(int soundId, float leftVolume, float rightVolume, int priority, int loop, float playbackRate) {
        // SoundPool.play returns 0 when it cannot start the sound, so only positive ids are
        // recorded.
        int streamID = soundPool.play(soundId, leftVolume, rightVolume, priority, loop, playbackRate);
        DebugLog.debugPrint("SoundPoolUtils", "play soundID=" + soundId + ", streamID=" + streamID);
        if (streamID > 0) {
            SoundItem item = findBySoundId(soundId);
            if (item != null) {
                // Only the latest stream id of the item is kept.
                item.streamId = streamID;
            }
        }
        return streamID;
    }

    public void initialize(Context context) {
        this.context = context;
        createPool();
    }

    public static class SoundItem {

        /**
         * 10 to the power -0.3, about 0.501.
         */
        private static final float DEFAULT_VOLUME = (float) Math.pow(10, -1.5f / 5f);

        private int soundId;
        private int resId;
        private int streamId = -1;
        /**
         * Moves from NOT_LOADED to LOADING in load, then to LOADED in markLoaded or back to
         * NOT_LOADED in reset.
         */
        private final AtomicReference<SoundItem.LoadState> state = new AtomicReference<>(SoundItem.LoadState.NOT_LOADED);

        public SoundItem(int resId) {
            this.resId = resId;
        }

        public int getSoundId() {
            return soundId;
        }

        boolean load(Context context, SoundPool soundPool, int priority) {
            // The compare-and-set lets only one caller start a load from NOT_LOADED; any other
            // gets false.
            if (!state.compareAndSet(SoundItem.LoadState.NOT_LOADED, SoundItem.LoadState.LOADING)) {
                return false;
            }
            soundId = soundPool.load(context, resId, priority);
            return true;
        }

        public void reset() {
            soundId = 0;
            state.set(SoundItem.LoadState.NOT_LOADED);
        }

        public void markLoaded() {
            state.set(SoundItem.LoadState.LOADED);
        }

        public enum LoadState {
            NOT_LOADED,
            LOADING,
            LOADED,
        }

    }

}
