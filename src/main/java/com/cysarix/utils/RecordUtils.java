/*
 * Records microphone audio to an AMR-NB file capped at 15 seconds, plays files back with a
 * MediaPlayer, and animates a recording-level image. startRecord releases any existing
 * MediaRecorder and builds a new one each time, and stopRecord stops, resets and releases it,
 * leaving the field null. updateMicStatus turns the peak amplitude into an index into a
 * caller-supplied image array and reposts itself every SPACE milliseconds while the recorder
 * exists. mRecorder is public, so outside code sees it become null after a stop or a failed start.
 */
package com.cysarix.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;

/**
 * 录音工具类
 */
public class RecordUtils {
	private File mAudioFile;

	private MediaPlayer mPlayer;

	private AudioManager mAudioManager;
	public MediaRecorder mRecorder;

	@SuppressWarnings("unused")
	private Context context;
	private final Handler mHandler = new Handler();
	private Runnable mUpdateMicStatusTimer;

	private int mMinVol;
	private int mMaxVol;
	private int mCurrentVol;

	private int mCurrentDB; // 简单设置10多个级别代表声音的变化
	private ImageView iv_record_anim;
	private int[] picArr;
	private int BASE = 600; // 振幅基准值
	private int SPACE = 200; // 刷新间隔(毫秒)

	public RecordUtils(Context context) {
		this.context = context;
		mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		mRecorder= new MediaRecorder();
		initRecorder();
		initPlayer();
	}

	private void initRecorder() {
		// MediaRecorder needs the source, then the output format, then the encoder. The output
		// file is set in startRecord, before prepare.
		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		mRecorder.setAudioEncodingBitRate(8000);
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		/* 设置最长录制时间，单位为毫秒。*/
		mRecorder.setMaxDuration(15000);
	}

	private void initPlayer() {
		mPlayer = new MediaPlayer();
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

		// 重新创建并初始化录音器
		if (mRecorder != null) {
			// Releasing first frees the previous recorder, whether it came from the constructor or
			// an earlier recording.
			mRecorder.release();
		}
		mRecorder= new MediaRecorder();
		mRecorder.reset();
		initRecorder();
		// 设置输出文件
		mRecorder.setOutputFile(fileFolder + "/" + fileName);
		// prepare and start share one try. A failure in either resets, releases and nulls the
		// recorder, then returns before the level runnable is created.
		try {
			// 准备录制
			mRecorder.prepare();
			mRecorder.start();
		} catch (Exception e) {
			Log.i("info", "录音异常啊 啊啊啊 啊......................");
			e.printStackTrace();
			mRecorder.reset();
			mRecorder.release();
			mRecorder = null;
			return;
		}
		// updateMicStatus should first be called after a successful start, since this runnable is
		// what it reposts.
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
		try {
			if (mRecorder != null) {
				Log.i("info", "准备停止录音....");
				// stop throws when nothing valid was recorded; the catch still resets and releases
				// the recorder so the microphone is freed.
				mRecorder.stop();
				Log.i("info", "录音停止");
				mRecorder.reset();
				mRecorder.release();
				mRecorder = null;
			}
		} catch (Exception e) {
			Log.i("info", "停止录音异常啊啊啊 ..............");
			mRecorder.reset();
			mRecorder.release();
			mRecorder = null;
			e.printStackTrace();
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
		// Nothing plays when the file is missing or is a directory. reset lets the player be
		// reused, and after stopPlay a new one is created.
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
			// An existing file is left as it is; the recorder writes to this path after prepare.
			mAudioFile.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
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
			// For example, a peak amplitude of 6000 over BASE 600 gives ratio 10, db 20 and level
			// 5. A ratio of 1 or less gives db 0, so level 0, which then becomes 1.
			int ratio = mRecorder.getMaxAmplitude() / BASE; 
			int db = 0;// 分贝
			if (ratio > 1) {
				db = (int) (20 * Math.log10(ratio));
			}
			mCurrentDB = db / 4;
			// Even levels rise by one and levels above 10 become 13, so picArr needs an entry at
			// the index reached.
			if (mCurrentDB % 2 == 0) {
				mCurrentDB += 1;
			}
			if (mCurrentDB > 10) {
				mCurrentDB = 13;
			}
			iv_record_anim.setImageResource(picArr[mCurrentDB]);
			// The switch replaces the image just set: level 5 shows picArr[7], and level 9 and
			// above show the last entry.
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
			// The loop ends once stopRecord nulls the recorder or the view passed in is null.
			mHandler.postDelayed(mUpdateMicStatusTimer, SPACE);
		}
	}

}
