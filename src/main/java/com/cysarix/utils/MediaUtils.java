/*
 * Records microphone audio to an AMR-NB file, plays files back with a MediaPlayer or a SoundPool,
 * and plays three preloaded prompt sounds. The constructor sets up the recorder, player and pool;
 * startRecord resets and reconfigures the recorder before recording, and stopRecord stops and
 * releases it. While recording, updateMicStatus maps the peak amplitude to an image from a
 * caller-supplied array and reposts itself every SPACE milliseconds until the recorder is gone.
 * The prompt IDs are static, so each new instance overwrites them.
 */
package com.cysarix.utils;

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

/**
 * 录音、播放及提示音工具类
 */
public class MediaUtils {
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
	
	private File mAudioFile;
	
	private MediaPlayer mPlayer;
	
	private AudioManager mAudioManager;
	private MediaRecorder mRecorder;
	private SoundPool soundPool;
	private Context context;
	private final Handler mHandler = new Handler();
	private Runnable mUpdateMicStatusTimer;
	private int mRecordSoundId;

	private int mMinVol;
	private int mMaxVol;
	private int mCurrentVol;

	private int mCurrentDB; // 简单设置10多个级别代表声音的变化
	private ImageView iv_record_anim;
	private int[] picArr;
	private int BASE = 600; // 振幅基准值
	private int SPACE = 200; // 刷新间隔(毫秒)

	public MediaUtils(Context context) {
		this.context = context;
		mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		initRecorder();
		initPlayer();
		initSoundPool();
		initSounds();
	}

	// 加载所有提示音
	private void initSounds() {
		// load returns sample IDs at once, but the sounds become playable only after asynchronous
		// loading; callers pass these static IDs to startPlaySound.
		QRCODE_COMPLETED = soundPool.load(context, R.raw.qrcode_completed, 1);
		SENT_MESSAGE = soundPool.load(context, R.raw.sent_message, 1);
		AFTER_UPLOAD_VOICE = soundPool.load(context, R.raw.after_upload_voice, 1);
	}

	private void initRecorder() {
		if (mRecorder == null) {
			mRecorder = new MediaRecorder();
		}
		// 这里使用的是MIC的声音信息
		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		// MediaRecorder needs the source, then the output format, then the encoder. The output
		// file is set later in startRecord, before prepare.
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		mRecorder.setAudioEncodingBitRate(8000);
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		/* 设置最长录制时间，单位为毫秒。*/
		mRecorder.setMaxDuration(15000);
	}

	private void initPlayer() {
		mPlayer = new MediaPlayer();
	}

	private void initSoundPool() {
		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
	}

	/**
	 * 开始录音
	 * 
	 * @param fileFolder
	 *            音频文件存放路径
	 * @param fileName
	 *            音频文件名称
	 */
	public void startRecord(String fileFolder, String fileName) {
		makeFileDirs(fileFolder, fileName);

		// 重新初始化录音器
		if (mRecorder != null) {
			// reset drops all settings, so initRecorder must run again before the output file is
			// set. If an earlier failure nulled the recorder, initRecorder builds a new one.
			mRecorder.reset();
		}
		initRecorder();
		// 设置输出文件
		mRecorder.setOutputFile(fileFolder + "/" + fileName);
		try {
			// 准备录制
			mRecorder.prepare();
		} catch (Exception e) {
			Log.i("info", "录音异常啊 啊啊啊 啊......................");
			e.printStackTrace();
			// After a failed prepare the recorder is released and nulled, so stopRecord and
			// updateMicStatus skip it and the next startRecord builds a fresh one.
			mRecorder.release();
			mRecorder = null;
			return;
		}
		
		// 开始录制
		mRecorder.start();
		// The runnable exists only after a successful start, so updateMicStatus should first be
		// called after startRecord; from then on it keeps reposting this runnable.
		mUpdateMicStatusTimer = new Runnable() {
			public void run() {
				updateMicStatus(iv_record_anim, picArr);
			}
		};
		Log.i("info", "录音开始了.......");

	}

	/**
	 * 录音停止
	 * 
	 */
	public void stopRecord() {
		if (mRecorder != null) {
			try {
				// stop throws a RuntimeException when nothing valid was recorded; catching it lets
				// release still run.
				mRecorder.stop();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			mRecorder.release();
			mRecorder = null;
		}
	}

	/**
	 * 开始播放录音
	 * 
	 * @param fileFolder
	 *            音频文件存放路径
	 * @param fileName
	 *            音频文件名称 play the record
	 */
	public void startPlay(String fileFolder, String fileName) {
		mAudioFile = new File(fileFolder, fileName);
		if (mAudioFile.exists() && mAudioFile.isFile()) {
			if (mPlayer == null) {
				initPlayer();
			}
			try {
				mPlayer.reset();
				mPlayer.setDataSource(fileFolder + "/" + fileName);
				mPlayer.prepare();
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			mPlayer.start();
		}
	}

	/**
	 * 停止播放
	 * 
	 */
	public void stopPlay() {
		if (mPlayer != null) {
			mPlayer.stop();
			mPlayer.release();
			mPlayer = null;
		}
	}

	/**
	 * 确保文件夹存在
	 * 
	 * @param fileFolder
	 *            音频文件存放路径
	 * @param fileName
	 *            音频文件名称
	 */
	private void makeFileDirs(String fileFolder, String fileName) {
		File fileDir = new File(fileFolder);
		if (!fileDir.exists()) {
			fileDir.mkdirs();
		}
		mAudioFile = new File(fileFolder, fileName);
		try {
			mAudioFile.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 使用SoundPool来优化播放
	 * 
	 * @param fileFolder
	 * @param fileName
	 */
	public void startPlayBySoundPool(String fileFolder, String fileName) {
		// Zero means no recording is loaded yet; otherwise the previous recording's sample is
		// unloaded before the next one loads.
		if (mRecordSoundId != 0) {
			soundPool.unload(mRecordSoundId);
		}
		soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			public void onLoadComplete(SoundPool pool, int sampleId, int status) {
				// Loading is asynchronous, so playback starts only when the load succeeded and the
				// finished sample is the latest recording; the prompt sounds never match.
				if (status == 0 && sampleId == mRecordSoundId) {
					pool.play(sampleId, 1.0f, 1.0f, 1, 0, 1.0f);
				}
			}
		});
		mRecordSoundId = soundPool.load(fileFolder + "/" + fileName, 1);
	}

	/**
	 * 使用SoundPool来播放提示音
	 * 
	 * @param soundId
	 */
	public void startPlaySound(int soundId) {
		soundPool.play(soundId, 1.0f, 1.0f, 1, 0, 1.0f);
	}

	public void stopPlayBySoundPool() {
		if (soundPool != null) {
			// soundPool is created only in the constructor, so after this the instance cannot play
			// prompts or recordings again.
			soundPool.release();
			soundPool = null;

		}
	}

	/**
	 * 更新话筒状态
	 * 
	 * 每SPACE毫秒更新一次
	 * 
	 */
	public void updateMicStatus(ImageView iv_record_anim, int[] picArr) {
		this.iv_record_anim = iv_record_anim;
		this.picArr = picArr;
		// ratio越大，取的振幅越大
		if (mRecorder != null && iv_record_anim != null) {
			// For example, a peak amplitude of 6000 gives ratio 10, db 20 and level 5. An
			// amplitude below 1200 gives a ratio of 0 or 1, so db 0 and level 0.
			int ratio = mRecorder.getMaxAmplitude() / BASE; 
			int db = 0;// 分贝
			if (ratio > 1) {
				db = (int) (20 * Math.log10(ratio));
			}
			System.out.println("分贝值："+db+"     "+Math.log10(ratio));
			mCurrentDB = db / 4;
			// Even levels rise by one and levels above 10 become 13, so picArr must have an entry
			// at the index reached.
			if (mCurrentDB % 2 == 0) { // 0, 2，4
				mCurrentDB += 1;
			}
			if (mCurrentDB > 10) {
				mCurrentDB = 13;
			}
			iv_record_anim.setImageResource(picArr[mCurrentDB]);
			// The switch replaces the image just set. Levels 4 to 8 show entries 5, 7, 9, 10 and
			// 11, and level 9 and above show the last entry, so level 5 shows picArr[7].
			switch (mCurrentDB) {
			case 0:
				iv_record_anim.setImageResource(picArr[0]);
				break;
			case 1:
				iv_record_anim.setImageResource(picArr[1]);
				break;
			case 2:
				iv_record_anim.setImageResource(picArr[2]);
				break;
			case 3:
				iv_record_anim.setImageResource(picArr[3]);
				break;
			case 4:
				iv_record_anim.setImageResource(picArr[5]);
				break;
			case 5:
				iv_record_anim.setImageResource(picArr[7]);
				break;
			case 6:
				iv_record_anim.setImageResource(picArr[9]);
				break;
			case 7:
				iv_record_anim.setImageResource(picArr[10]);
				break;
			case 8:
				iv_record_anim.setImageResource(picArr[11]);
				break;
			case 9:
				iv_record_anim.setImageResource(picArr[picArr.length - 1]);
				break;
			case 10:
				iv_record_anim.setImageResource(picArr[picArr.length - 1]);
				break;
			case 11:
				iv_record_anim.setImageResource(picArr[picArr.length - 1]);
				break;
			case 12:
				iv_record_anim.setImageResource(picArr[picArr.length - 1]);
				break;
			case 13:
				iv_record_anim.setImageResource(picArr[picArr.length - 1]);
				break;
			case 14:
				iv_record_anim.setImageResource(picArr[picArr.length - 1]);
				break;
			default:
				iv_record_anim.setImageResource(picArr[picArr.length - 1]);
				break;
			}
			// Reposting every SPACE (200) ms keeps the animation running until stopRecord nulls
			// the recorder or the view passed in is null.
			mHandler.postDelayed(mUpdateMicStatusTimer, SPACE);
		}
	}

}
