/*
 * Records microphone clips as AMR-NB files, plays them with MediaPlayer, and animates a mic-level
 * image while recording. The public recorder is rebuilt for each clip in startRecord, which also
 * creates the Runnable that updateMicStatus reposts every SPACE ms. Callers start the loop with
 * updateMicStatus after startRecord, and it stops once stopRecord sets the recorder to null.
 */
package com.velneren.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;

//录音、播放的 工具类
public class RecordUtils {

	private File mAudioFile;
	public  MediaRecorder mRecorder;
	private MediaPlayer mPlayer;
	private AudioManager mAudioManager;
	private final Handler mHandler = new Handler();

	private Runnable mUpdateMicStatusTimer;
	private int mCurrentVol;
	private int mMinVol;
	private int mMaxVol;
	private int mCurrentDB;
	private int BASE = 600;
	private int SPACE = 200;
	private ImageView iv_record_anim;
	private int[] picArr;

	private Context context;

	public RecordUtils(Context context) {

		this.context = context;
		mAudioManager = (AudioManager) context.getSystemService(android.content.Context.AUDIO_SERVICE);
		// The recorder must exist before initRecorder, which only configures it.
		mRecorder = new MediaRecorder();
		initRecorder();
		initPlayer();
	}

	// 初始化 录音设备
	private void initRecorder() {
		// The source comes before the format and the format before the encoder, as MediaRecorder
		// requires. The output file is added in startRecord before prepare, and recording is
		// capped at 15000 ms.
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

	// 录音
	public void startRecord(String voicePath, String fileName) {
		makeFileDirs(voicePath, fileName);
		if (mRecorder != null) {
			mRecorder.release();
		}
		// A released recorder cannot be reused, so each clip gets a new one; reset leaves it idle
		// for initRecorder.
		mRecorder = new MediaRecorder();
		mRecorder.reset();// 清除之前的配置
		initRecorder();
		mRecorder.setOutputFile(voicePath + "/" + fileName);
		try {
			// start is inside the try, so a failure in either call resets, releases and nulls the
			// recorder, which makes stopRecord and updateMicStatus do nothing.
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
		try {
			// stop throws when no audio was captured, for example right after start. The catch
			// still resets and releases it, so the recorder ends up null either way.
			if (mRecorder != null) {
				Log.i("info", "准备停止录音....");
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

	// 播放录音
	public void startPlay(String voicePath, String fileName) {
		mAudioFile = new File(voicePath, fileName);
		if (mAudioFile.exists() && mAudioFile.isFile()) { // 如果文件存在的话
			if (mPlayer == null) {
				initPlayer();
			}
			try {
				// reset lets the one player take a new data source; a missing file or failed
				// prepare plays nothing.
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
		mCurrentDB = db / 4;
		// Even levels become odd, so within the 0 to 32767 amplitude range the level is 1, 3, 5, 7
		// or 9.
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
		// Reposts the Runnable, which repeats this call with the stored view and frames.
		mHandler.postDelayed(mUpdateMicStatusTimer, SPACE);
	}
}
