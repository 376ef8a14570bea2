package com.sec.game.gamecast.view.activity;

import android.app.Activity;
import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdeno.gamecast.MovieMetaParser;
import com.sec.game.gamecast.common.R;
import com.sec.game.gamecast.common.analytics.TapjoyManager;
import com.sec.game.gamecast.common.constant.Define;
import com.sec.game.gamecast.common.controller.GameCastDBManager;
import com.sec.game.gamecast.common.logger.SLog;
import com.sec.game.gamecast.common.model.LocalVideoMetaData;
import com.sec.game.gamecast.common.ui.Toaster;
import com.sec.game.gamecast.common.utility.CommonUtil;
import com.sec.game.gamecast.common.utility.MP4ParserVideoUtils;

import java.io.File;
import java.nio.ByteBuffer;

/**
 * Cuts the part between a start and an end second out of a recorded video into a new MP4 in
 * Define.GAMECAST_VIDEO_TRIM_FOLDER and adds it to the video list. Extras: "filename" (path of
 * the video) and "filename_trim" (game title). Ends with RESULT_TRIMMED after a save, which
 * closes the player that started it.
 */
public class TrimVideoActivity extends Activity {

	public static final int RESULT_TRIMMED = 50000;

	private static final int DEFAULT_BUFFER_SIZE = 1024 * 1024;

	private String mFilePath;
	private String mGameTitle;
	private int mDuration;

	private SeekBar mStartBar;
	private SeekBar mEndBar;
	private TextView mStartText;
	private TextView mEndText;
	private Button mSaveBtn;
	private Button mCancelBtn;
	private ProgressBar mProgress;

	private TrimTask mTask = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trim_video);

		mFilePath = getIntent().getStringExtra("filename");
		mGameTitle = getIntent().getStringExtra("filename_trim");

		MP4ParserVideoUtils parser = new MP4ParserVideoUtils();
		parser.executeSyncMetaData(mFilePath, this);
		mDuration = parser.getDuration();

		((TextView) findViewById(R.id.trim_title)).setText(mGameTitle);
		((TextView) findViewById(R.id.trim_file_name)).setText(parser.getFileName());
		mStartBar = (SeekBar) findViewById(R.id.trim_start_seekbar);
		mEndBar = (SeekBar) findViewById(R.id.trim_end_seekbar);
		mStartText = (TextView) findViewById(R.id.trim_start_time);
		mEndText = (TextView) findViewById(R.id.trim_end_time);
		mSaveBtn = (Button) findViewById(R.id.trim_save_button);
		mCancelBtn = (Button) findViewById(R.id.trim_cancel_button);
		mProgress = (ProgressBar) findViewById(R.id.trim_progress);

		TapjoyManager.getInstance(this).sendTrimClick();

		// A video whose length cannot be read, or that is shorter than a second, cannot be cut.
		if (mDuration < 1) {
			Toaster.makeText(this, R.string.trim_toast_failed, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

		mStartBar.setMax(mDuration);
		mEndBar.setMax(mDuration);
		mStartBar.setProgress(0);
		mEndBar.setProgress(mDuration);
		updateTimes();

		// The start always stays at least one second before the end.
		mStartBar.setOnSeekBarChangeListener(new SimpleSeekBarListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (progress >= mEndBar.getProgress()) {
					seekBar.setProgress(mEndBar.getProgress() - 1);
				}
				updateTimes();
			}
		});
		mEndBar.setOnSeekBarChangeListener(new SimpleSeekBarListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (progress <= mStartBar.getProgress()) {
					seekBar.setProgress(mStartBar.getProgress() + 1);
				}
				updateTimes();
			}
		});

		mCancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TapjoyManager.getInstance(TrimVideoActivity.this).sendTrimCancel();
				finish();
			}
		});
		mSaveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setSaving(true);
				mTask = new TrimTask(mStartBar.getProgress(), mEndBar.getProgress());
				mTask.execute();
			}
		});
	}

	@Override
	public void onBackPressed() {
		// While a save runs, Back is ignored so the new file is not left half written.
		if (mTask != null) {
			return;
		}
		TapjoyManager.getInstance(this).sendTrimCancel();
		super.onBackPressed();
	}

	private void updateTimes() {
		mStartText.setText(CommonUtil.convertTimeFormat(mStartBar.getProgress() * 1000));
		mEndText.setText(CommonUtil.convertTimeFormat(mEndBar.getProgress() * 1000));
	}

	private void setSaving(boolean saving) {
		mProgress.setVisibility(saving ? View.VISIBLE : View.GONE);
		mSaveBtn.setEnabled(!saving);
		mCancelBtn.setEnabled(!saving);
		mStartBar.setEnabled(!saving);
		mEndBar.setEnabled(!saving);
	}

	private class TrimTask extends AsyncTask<Void, Void, Boolean> {
		private final int startSec;
		private final int endSec;
		private final Context context;

		TrimTask(int startSec, int endSec) {
			this.startSec = startSec;
			this.endSec = endSec;
			this.context = getApplicationContext();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			File src = new File(mFilePath);
			CommonUtil.makeDirectory(Define.GAMECAST_VIDEO_TRIM_FOLDER);
			File trimDir = new File(Define.GAMECAST_VIDEO_TRIM_FOLDER);
			String name = CommonUtil.getProperNextFileName(trimDir,
					CommonUtil.getFilenameWithoutExtension(src.getName()), "mp4") + ".mp4";
			File dst = new File(trimDir, name);

			// An end at the very last second keeps everything up to the end of the file.
			long endUs = (endSec >= mDuration) ? Long.MAX_VALUE : endSec * 1000000L;
			int[] frameSize = new int[2];
			if (!trim(src.getAbsolutePath(), dst.getAbsolutePath(), startSec * 1000000L, endUs, frameSize)) {
				dst.delete();
				return false;
			}

			// Registered like a new recording: metadata and thumbnail from the file, the game
			// details from the source video's row.
			LocalVideoMetaData meta = MovieMetaParser.getInstance(context).getSyncMetaData(dst.getAbsolutePath());
			if (meta == null) {
				dst.delete();
				return false;
			}
			LocalVideoMetaData origin = GameCastDBManager.getInstance().getLocalVideoDataFromFileName(context, src.getName());
			meta.setDeviceId("deviceId");
			if (origin != null) {
				meta.setPkgName(origin.getPkgName());
				meta.setGameTitle(origin.getGameTitle());
				meta.setGameIconUrl(origin.getGameIconUrl());
				meta.setGameIconFileName(origin.getGameIconFileName());
				meta.setFrameWidth(origin.getFrameWidth());
				meta.setFrameHeight(origin.getFrameHeight());
				meta.setOrientation(origin.getOrientation());
			} else {
				meta.setPkgName("");
				meta.setGameTitle(mGameTitle);
				meta.setFrameWidth(frameSize[0]);
				meta.setFrameHeight(frameSize[1]);
			}
			meta.setVideoHash(CommonUtil.makeFileHash(dst));
			GameCastDBManager.getInstance().insertLocalVideoData(context, meta);
			CommonUtil.putSharedPreferenceBoolean(context, "game_video_list_view_reload", true);
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			mTask = null;
			if (result) {
				TapjoyManager.getInstance(context).sendTrimSave();
				setResult(RESULT_TRIMMED);
				finish();
			} else {
				setSaving(false);
				Toaster.makeText(TrimVideoActivity.this, R.string.trim_toast_failed, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Copies the audio and video samples between startUs and endUs from src into a new MP4 at
	 * dst, without re-encoding. The copy starts at the key frame at or before startUs, and the
	 * times are shifted so the new file starts at 0. frameSize receives the video width and
	 * height.
	 */
	private static boolean trim(String src, String dst, long startUs, long endUs, int[] frameSize) {
		MediaExtractor extractor = new MediaExtractor();
		MediaMuxer muxer = null;
		boolean started = false;
		try {
			extractor.setDataSource(src);
			muxer = new MediaMuxer(dst, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);

			int trackCount = extractor.getTrackCount();
			int[] trackMap = new int[trackCount];
			int bufferSize = DEFAULT_BUFFER_SIZE;
			for (int i = 0; i < trackCount; i++) {
				MediaFormat format = extractor.getTrackFormat(i);
				String mime = format.getString(MediaFormat.KEY_MIME);
				trackMap[i] = -1;
				if (mime == null || !(mime.startsWith("video/") || mime.startsWith("audio/"))) {
					continue;
				}
				if (mime.startsWith("video/")) {
					frameSize[0] = format.getInteger(MediaFormat.KEY_WIDTH);
					frameSize[1] = format.getInteger(MediaFormat.KEY_HEIGHT);
				}
				if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
					bufferSize = Math.max(bufferSize, format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
				}
				extractor.selectTrack(i);
				trackMap[i] = muxer.addTrack(format);
			}

			extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
			muxer.start();
			started = true;

			ByteBuffer buffer = ByteBuffer.allocate(bufferSize);
			MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
			long baseUs = -1;
			int written = 0;
			while (true) {
				int size = extractor.readSampleData(buffer, 0);
				if (size < 0) {
					break;
				}
				int track = extractor.getSampleTrackIndex();
				long timeUs = extractor.getSampleTime();
				if (timeUs > endUs) {
					// This track is done; the others may still have samples before the end.
					extractor.unselectTrack(track);
					continue;
				}
				if (baseUs < 0) {
					baseUs = timeUs;
				}
				if (timeUs >= baseUs) {
					info.offset = 0;
					info.size = size;
					info.presentationTimeUs = timeUs - baseUs;
					info.flags = ((extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0) ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
					muxer.writeSampleData(trackMap[track], buffer, info);
					written++;
				}
				extractor.advance();
			}
			muxer.stop();
			started = false;
			return written > 0;
		} catch (Exception e) {
			SLog.e("TrimVideoActivity: trim failed : " + e);
			return false;
		} finally {
			if (muxer != null) {
				try {
					if (started) {
						muxer.stop();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				muxer.release();
			}
			extractor.release();
		}
	}

	private static abstract class SimpleSeekBarListener implements SeekBar.OnSeekBarChangeListener {
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	}
}
