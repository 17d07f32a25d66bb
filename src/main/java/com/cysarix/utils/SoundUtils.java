/*
 * Plays short prompt sounds and voice files through one SoundPool on the ring stream, at a volume
 * taken from the ring stream's level when the instance is built. The constructor loads three
 * prompts into static ID fields and registers a load listener that plays every other sample as
 * soon as it loads successfully. As a result, preLoadVoice both loads a file and starts it once
 * ready. stopPlayBySoundPool releases the pool, and only the constructor creates it.
 */
package com.cysarix.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

import com.velneren.watch.R;

/**
 * 使用SoundPool播放提示音及语音的工具类
 */
public class SoundUtils {
	/**
	 * 发送消息的提示音
	 */
	public static int SENT_MESSAGE;
	/**
	 * 二维码识别成功的提示音
	 */
	public static int QRCODE_COMPLETED;
	/**
	 * 上传完语音的提示音
	 */
	public static int AFTER_UPLOAD_VOICE;

	private Context context;
	public SoundPool soundPool;
	private boolean isInitSoundsSuccessful = false;
	
	private AudioManager mAudioManager; 
	/**
	 * These are static and set only in the constructor, so all instances share the latest values.
	 * A ring volume of 5 out of 7 plays at about 0.71 on both channels.
	 */
	public static float currentStreamVolume, maxStreamVolume;
	

	public SoundUtils(Context context) {
		this.context = context;
		initSoundPool();
		initSounds();
		
		this.mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		currentStreamVolume = (float) mAudioManager.getStreamVolume(AudioManager.STREAM_RING); 
		maxStreamVolume = (float) mAudioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
		
		// 非提示音的语音加载完成后立即播放
		soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			
			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
				switch (status) {
				case 0:
					// Status 0 means the load succeeded. The three prompt IDs are excluded so that
					// loading them does not play them.
					if (sampleId != QRCODE_COMPLETED && sampleId != SENT_MESSAGE && sampleId != AFTER_UPLOAD_VOICE) {
						startPlayByStreamId(sampleId);
					}
					break;

				default:
					break;
				}
			}
		}); 
		
	}

	// 加载所有提示音
	private void initSounds() {
		QRCODE_COMPLETED = soundPool.load(context, R.raw.qrcode_completed, 1);
		SENT_MESSAGE = soundPool.load(context, R.raw.sent_message, 1);
		AFTER_UPLOAD_VOICE = soundPool.load(context, R.raw.after_upload_voice, 1);
	}

	private void initSoundPool() {
		// With a limit of one stream, only one sound plays at a time.
		soundPool = new SoundPool(1, AudioManager.STREAM_RING, 0);
	}

	
	/**
	 * 使用SoundPool来优化播放
	 * 
	 * @param fileFolder
	 * @param fileName
	 */
	public void startPlayByFilepath(String fileFolder, String fileName) {
		Log.i("info", "startPlayByFilepath");
		// load returns before decoding finishes, and the listener also plays this sample when its
		// load completes.
		int id = soundPool.load(fileFolder + "/" + fileName, 1);
		soundPool.play(id,currentStreamVolume / maxStreamVolume, currentStreamVolume / maxStreamVolume, 1, 0, 1.0f);
	}

	/**
	 * 直接来播放加载好的提示音
	 * 
	 * @param streamId
	 */
	public void startPlayByStreamId(int streamId) {
		Log.i("info", "startPlayByStreamId");
		soundPool.play(streamId,currentStreamVolume / maxStreamVolume, currentStreamVolume / maxStreamVolume, 1, 0, 1.0f);
	}

	/**
	 * 使用SoundPool来播放提示音
	 * 
	 * @param soundId
	 */
	public void startPlaySound(int soundId) {
		Log.i("info", "startPlaySound");
		soundPool.play(soundId,currentStreamVolume / maxStreamVolume, currentStreamVolume / maxStreamVolume, 1, 0, 1.0f);
	}

	public void stopPlayBySoundPool() {
		if (soundPool != null) {
			soundPool.release();
			soundPool = null;
		}
	}
	
	/**
	 * 预加载语音，并返回音频ID
	 * @param fileDir
	 * @param fileName
	 * @return
	 */
	public int  preLoadVoice (String fileDir, String fileName){
		return soundPool.load(fileDir+"/"+fileName, 1);
	}
	
	/**
	 * 预加载语音，并返回音频ID
	 * @param filePath
	 * @return
	 */
	public int  preLoadVoice (String filePath){
		return soundPool.load(filePath, 1);
	}

}
