/*
 * Plays short sounds through a one-stream SoundPool on the ring stream, at the ring volume read at
 * construction. Three bundled sounds are loaded into static sample ids. The load-complete listener
 * plays any other sample, such as one from preLoadVoice or startPlayByFilepath, as soon as it
 * finishes loading.
 */
package com.velneren.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

import com.velneren.watch.R;

/**
 * 声音播放 的工具类
 */

public class SoundUtils {
    public SoundPool soundPool;
    public static int QRCODE_COMPLETED;
    public static int SENT_MESSAGE;
    public static int AFTER_UPLOAD_VOICE;

    private AudioManager mAudioManager;//音频
    /**
     * Read once in the constructor, so later ring volume changes have no effect. Playback volume
     * is current / max, for example 5 / 7 ≈ 0.71.
     */
    public static float maxStreamVolume;//最大声音
    public static float currentStreamVolume;//当前的声音
    private Context context;

    private boolean isInitSoundsSuccessful = false;

    public SoundUtils(Context context) {
        this.context = context;
        initSoundPool();
        initSounds();

        mAudioManager = (AudioManager) context.getSystemService(android.content.Context.AUDIO_SERVICE);
        currentStreamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_RING);//获取当前的 铃声音量
        maxStreamVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                // Status 0 means the sample loaded; the three bundled ids are skipped so they play
                // only when asked.
                switch (status) {
                    case 0://音频加载成功，内置提示音之外的音频加载后立即播放
                        if (sampleId != QRCODE_COMPLETED && sampleId != SENT_MESSAGE
                                && sampleId != AFTER_UPLOAD_VOICE) {
                            startPlayByStreamId(sampleId);
                        }
                        break;
                }
            }
        });
    }

    private void initSounds() {
        QRCODE_COMPLETED = soundPool.load(context, R.raw.qrcode_completed, 1);
        SENT_MESSAGE = soundPool.load(context, R.raw.sent_message, 1);
        AFTER_UPLOAD_VOICE = soundPool.load(context, R.raw.after_upload_voice, 1);
    }

    private void initSoundPool() {
        // With one stream, a new play may stop a sound that is still playing.
        soundPool = new SoundPool(1, AudioManager.STREAM_RING, 0);
    }

    // 利用SoundPool 播放音乐文件
    public void startPlayByFilepath(String voicePath, String fileName) {
        Log.i("info", "startPlayByFilepath");
        // load is asynchronous, so the sample may not be ready for this play call; the listener
        // also plays it once loading completes.
        int streamID = soundPool.load(voicePath + "/" + fileName, 1);
        soundPool.play(streamID, currentStreamVolume / maxStreamVolume, currentStreamVolume / maxStreamVolume, 1, 0, 1f);
    }
    
    // 播放指定ID的 音频
    public void startPlayByStreamId(int streamId) {
        Log.i("info", "startPlayByStreamId");
        soundPool.play(streamId, currentStreamVolume / maxStreamVolume, currentStreamVolume / maxStreamVolume, 1, 0, 1f);
    }

    //播放已加载的声音
    public void startPlaySound(int resId) {
        Log.i("info", "startPlaySound");
        soundPool.play(resId, currentStreamVolume / maxStreamVolume, currentStreamVolume / maxStreamVolume, 1, 0, 1f);
    }

    // 释放SoundPool 资源
    public void stopPlayBySoundPool() {
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
    }

    //预加载宝宝的语音聊天记录到内存中
    public int preLoadVoice(String voicePath, String fileName) {
        // Returns a sample id for the play methods; the listener plays the clip once it has
        // loaded.
        int streamID = soundPool.load(voicePath + "/" + fileName, 1);
        return streamID;
    }

    //预加载宝宝的语音聊天记录到内存中
    public int preLoadVoice(String voicePath) {
        int streamID = soundPool.load(voicePath, 1);
        return streamID;
    }
}
