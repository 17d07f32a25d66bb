/*
 * Records microphone clips as AMR-NB files, plays them with MediaPlayer or SoundPool, and animates
 * a mic-level image while recording. The constructor builds the recorder, player and pool and
 * loads three bundled sounds. startRecord rebuilds the recorder for each clip and creates the
 * Runnable that updateMicStatus reposts every SPACE ms. Callers start that loop by calling
 * updateMicStatus after startRecord, and it ends once stopRecord sets the recorder to null.
 */
package com.velneren.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.SoundPool;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import com.velneren.watch.R;

import java.io.File;
import java.io.IOException;

//录音、播放的 工具类
public class MediaUtils {

	private File mAudioFile;
	private MediaRecorder mRecorder;
	private MediaPlayer mPlayer;
	private AudioManager mAudioManager;
	private final Handler mHandler = new Handler();
	private SoundPool soundPool;
	/**
	 * Sample ids from load; each new instance overwrites them with ids valid only in its own pool.
	 */
	public static int QRCODE_COMPLETED;
	public static int SENT_MESSAGE;
	public static int AFTER_UPLOAD_VOICE;

	private Runnable mUpdateMicStatusTimer;
	private int mRecordSoundId;
	private int mCurrentVol;
	private int mMinVol;
	private int mMaxVol;
	private int mCurrentDB;
	/**
	 * BASE divides the raw amplitude before the decibel step; SPACE is the animation delay in
	 * milliseconds.
	 */
	private int BASE = 600;
	private int SPACE = 200;
	private ImageView iv_record_anim;
	private int[] picArr;

	private Context context;

	public MediaUtils(Context context) {

		this.context = context;
		mAudioManager = (AudioManager) context.getSystemService(android.content.Context.AUDIO_SERVICE);

		initRecorder();
		initPlayer();
		initSoundPool();
		initSounds();
	}

	private void initSounds() {
		QRCODE_COMPLETED = soundPool.load(context, R.raw.qrcode_completed, 1);
		SENT_MESSAGE = soundPool.load(context, R.raw.sent_message, 1);
		AFTER_UPLOAD_VOICE = soundPool.load(context, R.raw.after_upload_voice, 1);
	}

	// 初始化 录音设备
	private void initRecorder() {
		// MediaRecorder needs the source before the format and the format before the encoder; the
		// output file is set later in startRecord, before prepare. Recording stops by itself after
		// 15000 ms.
		mRecorder = new MediaRecorder();
		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC); // 设置麦克风
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		mRecorder.setAudioEncodingBitRate(8000);
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		mRecorder.setMaxDuration(15000);// 最长录制 15 秒
	}

	// 初始化 播放设备
	private void initPlayer() {
		mPlayer = new MediaPlayer();
	}

	// 初始化 SoundPool
	private void initSoundPool() {
		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
	}

	// 录音
	public void startRecord(String voicePath, String fileName) {
		makeFileDirs(voicePath, fileName);
		if (mRecorder != null) {
			// A released recorder cannot be reused, so a freshly configured one replaces it.
			mRecorder.release();
		}
		initRecorder();// 每次录音使用重新配置的录音设备
		mRecorder.setOutputFile(voicePath + "/" + fileName);
		try {
			mRecorder.prepare();
		} catch (Exception e) {
			Log.i("info", "录音异常啊 啊啊啊 啊......................");
			e.printStackTrace();
			mRecorder.release();
			mRecorder = null;
			return;
		}
		mRecorder.start();
		mUpdateMicStatusTimer = new Runnable() {
			@Override
			public void run() {
				updateMicStatus(iv_record_anim, picArr);
			}
		};
		Log.i("info", "录音开始了.......");
	}

	// 停止录音
	public void stopRecord() {
		if (mRecorder != null) {
			try {
				// stop throws a RuntimeException when no audio was captured, for example right
				// after start; catching it lets release still run.
				mRecorder.stop();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			mRecorder.release();
			mRecorder = null;
		}
	}

	// 播放录音
	public void startPlay(String voicePath, String fileName) {
		mAudioFile = new File(voicePath, fileName);
		if (mAudioFile.exists() && mAudioFile.isFile()) { // 如果文件存在的话
			if (mPlayer == null) {
				initPlayer();
			}
			try {
				// reset returns the reused player to idle so a new source can be set; a missing
				// file or failed prepare plays nothing.
				mPlayer.reset();
				mPlayer.setDataSource(voicePath + "/" + fileName); // 播放指定路径的音乐文件
				mPlayer.prepare();
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			mPlayer.start();
		}
	}

	// 停止播放 录音
	public void stopPlay() {
		if (mPlayer != null) {
			mPlayer.stop();
			mPlayer.release();
			mPlayer = null;
		}
	}

	// 创建录音目录
	private void makeFileDirs(String voicePath, String fileName) {
		File fileDir = new File(voicePath);
		if (!fileDir.exists()) {
			fileDir.mkdirs();
		}
		this.mAudioFile = new File(voicePath, fileName);
		try {
			mAudioFile.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// 利用SoundPool 播放音乐文件
	public void startPlayBySoundPool(String voicePath, String fileName) {
		// Only the latest clip stays loaded. Because load completes asynchronously, the
		// one-element array lets the listener match the id assigned after registration; the clip
		// plays once, at full volume, only if its load succeeded.
		if (mRecordSoundId != 0) {
			soundPool.unload(mRecordSoundId);
		}
		final int[] streamID = new int[1];
		soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			@Override
			public void onLoadComplete(SoundPool pool, int sampleId, int status) {
				if (sampleId == streamID[0] && status == 0) {
					pool.play(sampleId, 1, 1, 1, 0, 1f);
				}
			}
		});
		streamID[0] = soundPool.load(voicePath + "/" + fileName, 1);
		mRecordSoundId = streamID[0];
	}
	
	//播放已加载的声音
	public void startPlaySound(int resId) {
		// resId is a sample id from load, such as SENT_MESSAGE, not a resource id.
		soundPool.play(resId, 1, 1, 1, 0, 1f);
	}

	// 释放SoundPool 资源
	public void stopPlayBySoundPool() {
		// Once released the pool is null, so the play methods must not be called again on this
		// instance.
		if (soundPool != null) {
			soundPool.release();
			soundPool = null;
		}
	}

	public void updateMicStatus(ImageView iv_voice_anim, int[] picArr) {
		this.iv_record_anim = iv_voice_anim;
		this.picArr = picArr;
		if (mRecorder == null || iv_record_anim == null) {
			return;
		}
		// 首先获取分贝值
		int ratio = mRecorder.getMaxAmplitude() / BASE;
		int db = 0;// 分贝
		if (ratio > 1) {
			db = (int) (20 * Math.log10(ratio));
		}
		System.out.println("分贝值：" + db + "     " + Math.log10(ratio));
		mCurrentDB = db / 4;
		// Even levels move to the next odd one; with ratio at most 54 (about 34 dB, level 8 then
		// 9) the level is 1, 3, 5, 7 or 9.
		if (mCurrentDB % 2 == 0) {
			mCurrentDB++;
		}
		if(mCurrentDB > 10){
			mCurrentDB = 13;
		}
		this.iv_record_anim.setImageResource(picArr[mCurrentDB]);
		// The switch replaces the frame set above: levels 1, 3, 5, 7 and 9 show frames 1, 3, 7, 10
		// and the last, so picArr needs at least 11 entries.
		switch (mCurrentDB) {
		case 0:
			this.iv_record_anim.setImageResource(picArr[0]);
			break;
		case 1:
			this.iv_record_anim.setImageResource(picArr[1]);
			break;
		case 2:
			this.iv_record_anim.setImageResource(picArr[2]);
			break;
		case 3:
			this.iv_record_anim.setImageResource(picArr[3]);
			break;
		case 4:
			this.iv_record_anim.setImageResource(picArr[5]);
			break;
		case 5:
			this.iv_record_anim.setImageResource(picArr[7]);
			break;
		case 6:
			this.iv_record_anim.setImageResource(picArr[9]);
			break;
		case 7:
			this.iv_record_anim.setImageResource(picArr[10]);
			break;
		case 8:
			this.iv_record_anim.setImageResource(picArr[11]);
			break;
		case 9:
			this.iv_record_anim.setImageResource(picArr[picArr.length - 1]);
			break;
		case 10:
			this.iv_record_anim.setImageResource(picArr[picArr.length - 1]);
			break;
		case 11:
			this.iv_record_anim.setImageResource(picArr[picArr.length - 1]);
			break;
		case 12:
			this.iv_record_anim.setImageResource(picArr[picArr.length - 1]);
			break;
		case 13:
			this.iv_record_anim.setImageResource(picArr[picArr.length - 1]);
			break;
		case 14:
			this.iv_record_anim.setImageResource(picArr[picArr.length - 1]);
			break;
		default:
			this.iv_record_anim.setImageResource(picArr[picArr.length - 1]);
			break;
		}
		// The view and frames were stored above, so the posted Runnable repeats this call with
		// them.
		mHandler.postDelayed(mUpdateMicStatusTimer, SPACE);
	}
}
